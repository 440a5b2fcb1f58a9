/*
 * Wraps one single-thread executor, so network work never runs in parallel and never on the
 * caller's thread.
 */
package com.oblera.pulse.tracker.internal.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs network tasks one after the other on a single background thread, in the order they were
 * handed over.
 */
public class NetworkTaskManager {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PulseNetwork");
            // A daemon thread doesn't stop the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    NetworkTaskManager() {
    }

    /**
     * Queues the task and returns at once.
     */
    public void execute(Runnable task) {
        // If a task throws, the executor makes a new thread through this factory and keeps running
        // the later tasks.
        executor.execute(task);
    }
}
