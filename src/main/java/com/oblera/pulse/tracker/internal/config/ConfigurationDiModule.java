package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;
import com.oblera.pulse.tracker.internal.network.NetworkDiModule;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule;
import com.oblera.pulse.tracker.internal.utils.ObjectUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Configuration ({@code com.oblera.pulse.tracker.internal.config}) module contain fetcher and parsing logic
 * of Configuration file that holds information such as the data collector URL.
 */

public class ConfigurationDiModule {

    final PulseEnvironmentDiModule pulseEnvironmentDiModule;
    final RepositoryDiModule repositoryDiModule;
    final NetworkDiModule networkDiModule;

    public ConfigurationDiModule(PulseEnvironmentDiModule pulseEnvironmentDiModule,
                                 RepositoryDiModule repositoryDiModule,
                                 NetworkDiModule networkDiModule) {
        this.pulseEnvironmentDiModule = pulseEnvironmentDiModule;
        this.repositoryDiModule = repositoryDiModule;
        this.networkDiModule = networkDiModule;
    }

    /**
     * Factories
     **/

    final Provider<ConverterFactory> converterFactoryProvider = new SingletonProvider<ConverterFactory>() {
        @Override
        protected ConverterFactory create() {
            return new ConverterFactory(provideConfigurationName());
        }
    };

    final Provider<NetworkTaskFactory> networkTaskFactoryProvider = new SingletonProvider<NetworkTaskFactory>() {
        @Override
        protected NetworkTaskFactory create() {
            // Passes a Provider rather than a wrapper, so each get() builds a fresh wrapper and
            // Retrofit service that read the configuration URL at that moment.
            return new NetworkTaskFactory(provideNetworkTaskManager(), new Provider<ConfigurationServiceWrapper>() {
                @Override
                public ConfigurationServiceWrapper get() {
                    return provideConfigurationServiceWrapper();
                }
            });
        }
    };

    /**
     * Managers
     **/

    final Provider<ConfigurationManager> configurationManagerProvider = new SingletonProvider<ConfigurationManager>() {
        @Override
        protected ConfigurationManager create() {
            // The URL is handed over as a Provider, so the environment is re-read on every get()
            // rather than fixed when the manager is created.
            return new ConfigurationManager(new Provider<String>() {
                @Override
                public String get() {
                    return provideConfigurationUrl();
                }
            }, provideNetworkTaskFactory(), provideConfigurationDao());
        }
    };

    /**
     * Exposed API (Root API)
     **/

    /**
     * Provides Configuration Manager, main entry point to load SDK configurations from persistent storage
     * or fetch Configuration manifest from remote locations.
     */
    public ConfigurationManager provideConfigurationManager() {
        return configurationManagerProvider.get();
    }

    /**
     * Internal API
     **/

    /**
     * Provides name of the Configuration entry to pick from the Configuration file available
     * on remote host
     */

    String provideConfigurationName() {
        // The option is expected to be set, since the value goes through requireNonNull. A value
        // that is not a String fails the cast with ClassCastException.
        return (String) ObjectUtils.requireNonNull(providePulseEnvironment().getConfigurationOption("configuration_name"));
    }

    /**
     * Provides Configuration Service that is used for actual data communication to fetch
     * Configuration file from remote server
     */

    ConfigurationService provideConfigurationService() {
        // A new Retrofit instance and service are built on every call. Nothing here is cached
        // between calls.
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(provideOkHttpClient());
        // Retrofit rejects an empty or malformed base URL, and one whose path does not end in "/",
        // with IllegalArgumentException. The service path is resolved relative to this URL.
        builder.baseUrl(provideConfigurationUrl());
        // Retrofit asks converter factories in the order they were added. This one must come first
        // so it claims Configuration responses. It then delegates the envelope map to the Gson
        // factory added next.
        builder.addConverterFactory(provideConverterFactory());
        builder.addConverterFactory(provideGsonConverterFactory());
        return builder.build().create(ConfigurationService.class);
    }

    /**
     * Provides ConfigurationServiceWrapper instances, that hides details of service layer
     * from high-level logic.
     */

    ConfigurationServiceWrapper provideConfigurationServiceWrapper() {
        return new ConfigurationServiceWrapper(provideConfigurationService());
    }

    /**
     * Provides Configuration server URL
     */

    String provideConfigurationUrl() {
        final PulseEnvironment env = providePulseEnvironment();
        final String optionUrl = (String) env.getConfigurationOption("configuration_url");
        // The "configuration_url" option overrides the environment URL. Only null falls back to
        // the environment, so an empty option string is still used.
        return optionUrl == null ? env.getConfigurationUrl() : optionUrl;
    }

    /**
     * ConverterFactory required by Retrofit components to serialize and deserialize objects from
     * network response
     */

    ConverterFactory provideConverterFactory() {
        return converterFactoryProvider.get();
    }

    /**
     * Provides Gson Converter Factory that is reponsible for conversion of data to and from JSON
     * (de)serialization
     */

    GsonConverterFactory provideGsonConverterFactory() {
        return networkDiModule.provideGsonConverterFactory();
    }

    /**
     * Provides Factory of NetworkTasks, units of software components that wraps
     * and handles calls to Network components and related asynchronous calls
     */

    NetworkTaskFactory provideNetworkTaskFactory() {
        return networkTaskFactoryProvider.get();
    }

    /**
     * Provides Manager of NetworkTasks, component responsible for handling of
     * all asynchronous task related to Network calls
     */

    NetworkTaskManager provideNetworkTaskManager() {
        return networkDiModule.provideNetworkTaskManager();
    }

    /**
     * Provides OkHttpClient, the HTTP client used as an engine by Retrofit library to
     * perform all actual Network data communication
     */

    OkHttpClient provideOkHttpClient() {
        return networkDiModule.provideOkHttpClient();
    }

    /**
     * Provides DAO (data access objects) instances
     * Fetched Configuration content is stored in persistent storage and managed through
     * repository layer
     */

    ConfigurationDao provideConfigurationDao() {
        return repositoryDiModule.provideConfigurationDao();
    }

    /**
     * Provides instances of PulseEnvironment that holds information about current user's and system
     * context.
     */

    PulseEnvironment providePulseEnvironment() {
        return pulseEnvironmentDiModule.providePulseEnvironment();
    }
}
