/*
 * On start, connects an identification source to a processor. Each time the source asks for
 * identification with a user id, the manager waits for a CIS URL, fetching the configuration if
 * that URL is empty. It then hands that user id to the processor. When the processor saves an
 * identity, registered listeners hear of it; the dispatcher's source is one of them and checks for
 * events to send.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.config.ConfigurationManager;
import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.repository.Identity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Identifies this installation with CIS when its source fires, and stores the identity. While
 * the CIS URL is empty, the configuration is fetched first.
 */
public class IdentificationManager {

    public interface Listener {
        /**
         * Called on the network thread after an identity was saved.
         */
        void onIdentitySaved(Identity identity);
    }

    private final ConfigurationManager configurationManager;
    private final Provider<String> cisUrlProvider;
    private final ProcessorFactory processorFactory;
    private final SourceFactory sourceFactory;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;

    IdentificationManager(ConfigurationManager configurationManager, Provider<String> cisUrlProvider,
                          ProcessorFactory processorFactory, SourceFactory sourceFactory) {
        this.configurationManager = configurationManager;
        this.cisUrlProvider = cisUrlProvider;
        this.processorFactory = processorFactory;
        this.sourceFactory = sourceFactory;
    }

    /**
     * Starts identification. Later calls do nothing.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        // The flag is set under the lock, so only the first start creates a processor and a
        // source.
        started = true;
        final ProcessorFactory.Processor processor = processorFactory.createProcessor(new ProcessorFactory.Callback() {
            @Override
            public void onIdentitySaved(Identity identity) {
                // The listener list is read at each save, so a listener added after start still
                // hears later saves.
                for (Listener listener : listeners) {
                    listener.onIdentitySaved(identity);
                }
            }
        });
        sourceFactory.createSource(new SourceFactory.Callback() {
            @Override
            public void onIdentificationNeeded(final String userId) {
                // Each request captures its own userId; if the CIS URL is still empty after the
                // configuration fetch, that request is dropped.
                configurationManager.runWhenUrlKnown(cisUrlProvider, new Runnable() {
                    @Override
                    public void run() {
                        processor.process(userId);
                    }
                });
            }
        }).start();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
