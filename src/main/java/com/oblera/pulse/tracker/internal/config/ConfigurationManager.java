/*
 * Fetches the configuration file and stores the entry the fetch returns, folding concurrent
 * requests into one fetch. fetchConfiguration queues each callback in a shared list, and only the
 * caller that finds the list empty starts a network task. When that task finishes, it drains the
 * list and calls every waiting callback. runWhenUrlKnown builds on this so code that needs a
 * service URL can wait for the configuration to supply one.
 */
package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.repository.Configuration;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the configuration file and stores the selected entry in {@link ConfigurationDao}.
 * Callers that ask while a fetch is running wait for that same fetch.
 */
public class ConfigurationManager {

    public interface Callback {
        /**
         * Called when a fetch has ended, whether or not a configuration was stored: on the network
         * thread, or on the caller's thread when the configuration URL is empty.
         */
        void onConfigurationFetchFinished();
    }

    private final Provider<String> configurationUrlProvider;
    private final NetworkTaskFactory networkTaskFactory;
    private final ConfigurationDao configurationDao;

    /** Callbacks of the fetch in progress; empty when no fetch runs. */
    private final List<Callback> waitingCallbacks = new ArrayList<>();

    ConfigurationManager(Provider<String> configurationUrlProvider,
                         NetworkTaskFactory networkTaskFactory,
                         ConfigurationDao configurationDao) {
        this.configurationUrlProvider = configurationUrlProvider;
        this.networkTaskFactory = networkTaskFactory;
        this.configurationDao = configurationDao;
    }

    /**
     * Runs the action when the URL is known; while it is empty, fetches the configuration first
     * and runs the action only if that gave a URL.
     */
    public void runWhenUrlKnown(final Provider<String> urlProvider, final Runnable action) {
        if (!TextUtils.isEmpty(urlProvider.get())) {
            action.run();
            return;
        }
        fetchConfiguration(new Callback() {
            @Override
            public void onConfigurationFetchFinished() {
                // The URL is read again because the fetch may have stored a configuration that
                // supplies it; if it is still empty, the action is dropped, not retried.
                if (!TextUtils.isEmpty(urlProvider.get())) {
                    action.run();
                }
            }
        });
    }

    /**
     * Fetches the configuration file, saves the selected entry when there is one, then calls back.
     * With an empty configuration URL nothing is requested and the callback runs at once.
     */
    public void fetchConfiguration(Callback callback) {
        // This check comes before any queuing, so with no configuration URL the list is never
        // touched and the callback runs on the calling thread.
        if (TextUtils.isEmpty(configurationUrlProvider.get())) {
            callback.onConfigurationFetchFinished();
            return;
        }
        synchronized (waitingCallbacks) {
            // Adding and testing the size under one lock lets exactly one caller start the task.
            // For example, three callers in a row see sizes 1, 2 and 3; only the first goes on,
            // and the others wait in the list.
            waitingCallbacks.add(callback);
            if (waitingCallbacks.size() > 1) {
                return;
            }
        }
        networkTaskFactory.fetchConfiguration(new NetworkTaskFactory.Callback() {
            @Override
            public void onConfigurationFetched(Configuration configuration) {
                // A null result still reaches every waiting callback, so a failed fetch leaves no
                // one waiting, and a later call starts a new fetch.
                if (configuration != null) {
                    configurationDao.save(configuration);
                }
                List<Callback> callbacks;
                synchronized (waitingCallbacks) {
                    // The list is copied and cleared under the lock, and the callbacks run outside
                    // it. A callback that calls fetchConfiguration again therefore starts a fresh
                    // fetch instead of joining the one that just ended.
                    callbacks = new ArrayList<>(waitingCallbacks);
                    waitingCallbacks.clear();
                }
                for (Callback waiting : callbacks) {
                    waiting.onConfigurationFetchFinished();
                }
            }
        });
    }
}
