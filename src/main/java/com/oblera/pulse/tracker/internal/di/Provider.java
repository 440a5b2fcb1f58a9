/*
 * A single get method through which other code obtains its dependencies.
 */
package com.oblera.pulse.tracker.internal.di;

/**
 * Supplies an instance of T. Whether each call returns a new or a shared instance is up to the
 * implementation.
 */
public interface Provider<T> {

    T get();
}
