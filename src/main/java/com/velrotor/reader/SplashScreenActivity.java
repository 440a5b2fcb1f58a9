/*
 * Gets the CoreComponent through the Application and fills this activity's fields from it. It then
 * moves on to LoginBuyActivity within the same onCreate.
 */
package com.velrotor.reader;

import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.ui.LoginBuyActivity;

/**
 * Launcher: injected, it opens the sign-in screen and finishes.
 */
public class SplashScreenActivity extends BaseKtActivity {

    AudioRepository audioRepository;

    AppPrefs appPrefs;

    AppResources appResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Works only when the running Application is the app's own class, because
        // CoreComponentWrapper casts to it.
        CoreComponent core = CoreComponentWrapper.getCoreComponent(getApplication());
        // The component's accessors are passed as method references, so the injector gets each
        // value by calling back into the component.
        SplashScreenActivity_MembersInjector.create(core::viewModelFactory, core::appResources,
                core::audioPlayerHelper, core::audioRepository, core::appPrefs).injectMembers(this);
        startActivity(new Intent(this, LoginBuyActivity.class));
        // Finishing removes this screen from the back stack, so pressing Back in LoginBuyActivity
        // doesn't return here.
        finish();
    }
}
