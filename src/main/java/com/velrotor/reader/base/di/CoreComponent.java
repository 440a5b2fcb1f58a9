/*
 * Builds its objects as fields when the component is created, so each accessor returns the same
 * instance for the component's whole life. The AuthenticateManager pairs SPiDAuthenticate, as its
 * provider, with a new AuthenticateApi.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.authenticate.AuthenticateApi;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.spid.SPiDAuthenticate;

/**
 * The app's singletons, created with the application.
 */
public class CoreComponent {

    /**
     * Application creates one component in onCreate, so these fields live as long as the process
     * does.
     */
    private final ViewModelFactory viewModelFactory = new ViewModelFactory();

    private final AudioPlayerHelper audioPlayerHelper = new AudioPlayerHelper();

    private final AudioRepository audioRepository = new AudioRepository();

    private final AppPrefs appPrefs = new AppPrefs();

    private final AuthenticateManager authenticateManager =
            new AuthenticateManager(new SPiDAuthenticate(), new AuthenticateApi());

    public AppResources appResources() {
        // Not stored: each call reads ContextHolder. It therefore gives null unless
        // ContextHolder.set ran first, and Application.onCreate calls set before creating the
        // component.
        return ContextHolder.getInstance().getAppResources();
    }

    public ViewModelFactory viewModelFactory() {
        return viewModelFactory;
    }

    public AudioPlayerHelper audioPlayerHelper() {
        return audioPlayerHelper;
    }

    public AudioRepository audioRepository() {
        return audioRepository;
    }

    public AppPrefs appPrefs() {
        return appPrefs;
    }

    public AuthenticateManager authenticateManager() {
        return authenticateManager;
    }
}
