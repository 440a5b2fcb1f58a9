/*
 * Supplies the business thread's Handler, built in the provider's create over a new HandlerThread.
 */
package com.oblera.pulse.tracker.internal.threads;

import android.os.HandlerThread;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;

public class ThreadsDiModule {

    final Provider<HandlerWrapper> businessThreadHandlerProvider = new SingletonProvider<HandlerWrapper>() {
        @Override
        protected HandlerWrapper create() {
            // One thread for the whole module, started on first use. Daemon, so it never keeps
            // the JVM alive on its own.
            HandlerThread thread = new HandlerThread("PulseBusinessThread");
            thread.setDaemon(true);
            // start must come before getLooper, which waits until the started thread has prepared
            // its looper.
            thread.start();
            // Jobs posted through this handler all run on this one thread, so two of them never
            // run at the same time.
            return new HandlerWrapper(thread.getLooper());
        }
    };

    public ThreadsDiModule() {
    }

    /**
     * Provides the Handler of the business thread, where sources check their conditions.
     */
    public HandlerWrapper provideBusinessThreadHandler() {
        return businessThreadHandlerProvider.get();
    }
}
