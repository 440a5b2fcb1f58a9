/*
 * Sets up app-wide state when the process starts: the ContextHolder, the lifecycle watcher, the
 * CoreComponent and the trackers. It then announces ON_CREATE.
 */
package com.velrotor.reader;

import androidx.lifecycle.Lifecycle;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.ForegroundBackgroundWatcher;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.tracking.PulseTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;

import java.util.Collections;

public class Application extends android.app.Application {

    private static ForegroundBackgroundWatcher foregroundBackgroundWatcher;

    private CoreComponent coreComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so that everything built below, and CoreComponent.appResources, can read the
        // context and resources from ContextHolder.
        ContextHolder.getInstance().set(this, new AppResources(this));
        foregroundBackgroundWatcher = new ForegroundBackgroundWatcher();
        coreComponent = new CoreComponent();
        TrackingUtilities.INSTANCE.setTrackers(Collections.singletonList(new PulseTracker(this)));
        // Emitted last, after the trackers are set, so anything they start collecting already has
        // the event waiting.
        foregroundBackgroundWatcher.emit(Lifecycle.Event.ON_CREATE);
    }

    public CoreComponent getCoreComponent() {
        return coreComponent;
    }

    /**
     * Static and filled in onCreate; it is null before that.
     */
    public static ForegroundBackgroundWatcher getForegroundBackgroundWatcher() {
        return foregroundBackgroundWatcher;
    }

    public static AppResources getVR() {
        return ContextHolder.getInstance().getAppResources();
    }
}
