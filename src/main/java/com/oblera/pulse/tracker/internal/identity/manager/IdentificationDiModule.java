/*
 * Wires the identity subsystem. It takes shared objects from the thread, environment, repository,
 * configuration, identity client and network modules and builds the CIS client, the converters,
 * the merge helper, the task, processor and source factories, and the IdentificationManager. The
 * long-lived objects come from SingletonProvider fields whose create methods call the provide
 * methods, so dependencies are resolved when create runs, not in the constructor. The Retrofit
 * service is not held in any field: it is rebuilt on each provideCisService call and reads the CIS
 * URL at that moment.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.config.ConfigurationDiModule;
import com.oblera.pulse.tracker.internal.config.ConfigurationManager;
import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;
import com.oblera.pulse.tracker.internal.identity.client.IdentityClient;
import com.oblera.pulse.tracker.internal.identity.client.IdentityClientDiModule;
import com.oblera.pulse.tracker.internal.network.NetworkDiModule;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.repository.Configuration;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;
import com.oblera.pulse.tracker.internal.threads.ThreadsDiModule;
import com.oblera.pulse.tracker.internal.utils.TextUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IdentificationDiModule {
    final ThreadsDiModule threadsDiModule;
    final PulseEnvironmentDiModule pulseEnvironmentDiModule;
    final RepositoryDiModule repositoryDiModule;
    final ConfigurationDiModule configurationDiModule;
    final IdentityClientDiModule identityClientDiModule;
    final NetworkDiModule networkDiModule;

    /**
     * The converter factory keeps the PulseEnvironment it is given at creation but reads the
     * advertising ID from it on each request.
     */
    final Provider<ConverterFactory> converterFactoryProvider = new SingletonProvider<ConverterFactory>() {
        @Override
        protected ConverterFactory create() {
            return new ConverterFactory(providePulseEnvironment());
        }
    };

    /**
     * MergeHelper has no dependencies. Both the network task factory and the processor factory get
     * it through provideMergeHelper.
     */
    final Provider<MergeHelper> mergeHelperProvider = new SingletonProvider<MergeHelper>() {
        @Override
        protected MergeHelper create() {
            return new MergeHelper();
        }
    };

    final Provider<NetworkTaskFactory> networkTaskFactoryProvider = new SingletonProvider<NetworkTaskFactory>() {
        @Override
        protected NetworkTaskFactory create() {
            // The wrapper is passed as a Provider rather than an instance, so each get builds a
            // fresh Retrofit service against the current CIS URL instead of a URL fixed when the
            // factory was created.
            return new NetworkTaskFactory(provideMergeHelper(), provideNetworkTaskManager(), new Provider<CisServiceWrapper>() {
                @Override
                public CisServiceWrapper get() {
                    return provideCisServiceWrapper();
                }
            });
        }
    };

    final Provider<ProcessorFactory> processorFactoryProvider = new SingletonProvider<ProcessorFactory>() {
        @Override
        protected ProcessorFactory create() {
            return new ProcessorFactory(provideIdentityDao(), provideMergeHelper(), provideNetworkTaskFactory());
        }
    };

    final Provider<SourceFactory> sourceFactoryProvider = new SingletonProvider<SourceFactory>() {
        @Override
        protected SourceFactory create() {
            return new SourceFactory(provideBusinessThreadHandler(), provideIdentityDao(), provideIdentityClient());
        }
    };

    final Provider<IdentificationManager> identificationManagerProvider = new SingletonProvider<IdentificationManager>() {
        @Override
        protected IdentificationManager create() {
            // The CIS URL is likewise handed over as a Provider, so IdentificationManager sees the
            // value that is current at each get.
            return new IdentificationManager(provideConfigurationManager(), new Provider<String>() {
                @Override
                public String get() {
                    return provideCisUrl();
                }
            }, provideProcessorFactory(), provideSourceFactory());
        }
    };

    /**
     * Only stores the six modules. The parameter order differs from the field order, so callers
     * must pass the environment module first.
     */
    public IdentificationDiModule(PulseEnvironmentDiModule pulseEnvironmentDiModule, ThreadsDiModule threadsDiModule, RepositoryDiModule repositoryDiModule, ConfigurationDiModule configurationDiModule, IdentityClientDiModule identityClientDiModule, NetworkDiModule networkDiModule) {
        this.threadsDiModule = threadsDiModule;
        this.pulseEnvironmentDiModule = pulseEnvironmentDiModule;
        this.repositoryDiModule = repositoryDiModule;
        this.configurationDiModule = configurationDiModule;
        this.identityClientDiModule = identityClientDiModule;
        this.networkDiModule = networkDiModule;
    }

    HandlerWrapper provideBusinessThreadHandler() {
        return threadsDiModule.provideBusinessThreadHandler();
    }

    CisService provideCisService() {
        // Builds a new Retrofit instance on every call, and nothing here keeps it.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(provideOkHttpClient());
        builder.baseUrl(provideCisUrl());
        // Order matters here. ConverterFactory must come before Gson so that Identity bodies go
        // through the envelope mapping, while Gson acts as its delegate for IdentityData and
        // IdentityEnvelope. If the two were swapped, Gson would bind Identity directly.
        builder.addConverterFactory(provideConverterFactory());
        builder.addConverterFactory(provideGsonConverterFactory());
        return builder.build().create(CisService.class);
    }

    CisServiceWrapper provideCisServiceWrapper() {
        // Each call wraps a newly built service.
        return new CisServiceWrapper(provideCisService());
    }

    String provideCisUrl() {
        // The environment option wins whenever it is non-null, even when it is empty: an option of
        // "" is returned without looking at the stored configuration.
        String cisUrl = (String)providePulseEnvironment().getConfigurationOption("cis_url");
        if (cisUrl != null) {
            return cisUrl;
        }

        // Otherwise uses the stored configuration's cis value, but only if a configuration exists
        // and its value is non-empty.
        Configuration currentConfiguration = provideConfigurationDao().get();
        // Falls back to an empty URL when no CIS url is known.
        return currentConfiguration != null && !TextUtils.isEmpty(currentConfiguration.cis) ? currentConfiguration.cis : "";
    }

    ConfigurationDao provideConfigurationDao() {
        return repositoryDiModule.provideConfigurationDao();
    }

    ConfigurationManager provideConfigurationManager() {
        return configurationDiModule.provideConfigurationManager();
    }

    ConverterFactory provideConverterFactory() {
        return converterFactoryProvider.get();
    }

    GsonConverterFactory provideGsonConverterFactory() {
        return networkDiModule.provideGsonConverterFactory();
    }

    /**
     * The only public provide method in this module; all the others are package-private.
     */
    public IdentificationManager provideIdentificationManager() {
        return identificationManagerProvider.get();
    }

    IdentityClient provideIdentityClient() {
        return identityClientDiModule.provideIdentityClient();
    }

    IdentityDao provideIdentityDao() {
        return repositoryDiModule.provideIdentityDao();
    }

    MergeHelper provideMergeHelper() {
        return mergeHelperProvider.get();
    }

    NetworkTaskFactory provideNetworkTaskFactory() {
        return networkTaskFactoryProvider.get();
    }

    NetworkTaskManager provideNetworkTaskManager() {
        return networkDiModule.provideNetworkTaskManager();
    }

    /**
     * The HTTP client and the Gson factory come from the network module, so CIS calls use that
     * module's client setup.
     */
    OkHttpClient provideOkHttpClient() {
        return networkDiModule.provideOkHttpClient();
    }

    ProcessorFactory provideProcessorFactory() {
        return processorFactoryProvider.get();
    }

    PulseEnvironment providePulseEnvironment() {
        return pulseEnvironmentDiModule.providePulseEnvironment();
    }

    SourceFactory provideSourceFactory() {
        return sourceFactoryProvider.get();
    }
}
