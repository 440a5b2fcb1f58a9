/*
 * Gets the CoreComponent by casting to the app's Application, which throws ClassCastException for
 * any other Application class.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.Application;

public final class CoreComponentWrapper {

    public static CoreComponent getCoreComponent(android.app.Application application) {
        return ((Application) application).getCoreComponent();
    }
}
