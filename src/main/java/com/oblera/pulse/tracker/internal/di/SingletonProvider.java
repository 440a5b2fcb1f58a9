/*
 * Creates one instance lazily, using double-checked locking on the provider itself.
 */
package com.oblera.pulse.tracker.internal.di;

/**
 * Provider that calls {@link #create()} once, on the first {@link #get()}, and returns that same
 * instance afterwards. Safe to call from several threads.
 */
public abstract class SingletonProvider<T> implements Provider<T> {

    private volatile T instance;

    protected abstract T create();

    @Override
    public T get() {
        // The volatile field is read once into a local for the fast path. The second read inside
        // the lock stops two threads that both saw null from each calling create. If create
        // returns null, the next get calls it again.
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = create();
                    instance = result;
                }
            }
        }
        return result;
    }
}
