/*
 * Builds ConfigurationDao, IdentityDao and EventDao, each over its own named preferences file. The
 * files are opened through the context that PulseEnvironmentDiModule supplies. The provide methods
 * return their provider's get, and each provider's create opens its file through preferences.
 */
package com.oblera.pulse.tracker.internal.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;

/**
 * Gives the DAOs. Each keeps its data in its own private SharedPreferences file of the app.
 */
public class RepositoryDiModule {

    /**
     * Source of the Context that every preferences file is opened with.
     */
    final PulseEnvironmentDiModule pulseEnvironmentDiModule;

    final Provider<ConfigurationDao> configurationDaoProvider = new SingletonProvider<ConfigurationDao>() {
        @Override
        protected ConfigurationDao create() {
            return new ConfigurationDao(preferences("com.oblera.pulse.tracker.configuration"));
        }
    };

    final Provider<IdentityDao> identityDaoProvider = new SingletonProvider<IdentityDao>() {
        @Override
        protected IdentityDao create() {
            return new IdentityDao(preferences("com.oblera.pulse.tracker.identity"));
        }
    };

    final Provider<EventDao> eventDaoProvider = new SingletonProvider<EventDao>() {
        @Override
        protected EventDao create() {
            return new EventDao(preferences("com.oblera.pulse.tracker.events"));
        }
    };

    public RepositoryDiModule(PulseEnvironmentDiModule pulseEnvironmentDiModule) {
        this.pulseEnvironmentDiModule = pulseEnvironmentDiModule;
    }

    public ConfigurationDao provideConfigurationDao() {
        return configurationDaoProvider.get();
    }

    public IdentityDao provideIdentityDao() {
        return identityDaoProvider.get();
    }

    public EventDao provideEventDao() {
        return eventDaoProvider.get();
    }

    /**
     * Reads the context from the environment each time a DAO is built, so the environment must be
     * able to supply one before the first provide call. MODE_PRIVATE keeps the file readable only
     * by this app.
     */
    SharedPreferences preferences(String name) {
        return pulseEnvironmentDiModule.providePulseEnvironment().getContext()
                .getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
