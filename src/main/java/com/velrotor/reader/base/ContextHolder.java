/*
 * A process-wide singleton created eagerly with the class. set replaces both values at once, and
 * both getters return null until set has run, which Application.onCreate does first.
 */
package com.velrotor.reader.base;

import android.content.Context;

/**
 * Holds the application context and its resources for code that has no context of its own.
 */
public final class ContextHolder {

    private static final ContextHolder INSTANCE = new ContextHolder();

    private Context context;

    private AppResources appResources;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public void set(Context context, AppResources appResources) {
        this.context = context;
        this.appResources = appResources;
    }

    public Context getContext() {
        return context;
    }

    public AppResources getAppResources() {
        return appResources;
    }
}
