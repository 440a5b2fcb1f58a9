package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.config.ConfigurationDiModule;
import com.oblera.pulse.tracker.internal.config.ConfigurationManager;
import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;
import com.oblera.pulse.tracker.internal.event.client.EventClient;
import com.oblera.pulse.tracker.internal.event.client.EventClientDiModule;
import com.oblera.pulse.tracker.internal.identity.manager.IdentificationDiModule;
import com.oblera.pulse.tracker.internal.identity.manager.IdentificationManager;
import com.oblera.pulse.tracker.internal.network.NetworkDiModule;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.repository.Configuration;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.repository.EventDao;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;
import com.oblera.pulse.tracker.internal.threads.ThreadsDiModule;
import com.oblera.pulse.tracker.internal.utils.ObjectUtils;
import com.oblera.pulse.tracker.internal.utils.TextUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Dispatcher ({@code com.oblera.pulse.tracker.internal.event.dispatcher}) module is responsible
 * for dispatching events to the remote data collector endpoint.
 * <p>
 * Data updating is done with {@link EventUpdater} that updates event ID, device data and actor
 * of each event. The data collector URL is taken from the configuration options or from the
 * {@link com.oblera.pulse.tracker.internal.repository.Configuration} content, stored in
 * persistent storage and fetched from remote host.
 * <p>
 * {@code DispatchManager} is the main component responsible for steps coordination and is using
 * {@link ProcessorFactory} and {@link SourceFactory} to build them.
 */

public class DispatcherDiModule {

    final PulseEnvironmentDiModule pulseEnvironmentDiModule;
    final RepositoryDiModule repositoryDiModule;
    final NetworkDiModule networkDiModule;
    final ThreadsDiModule threadsDiModule;
    final ConfigurationDiModule configurationDiModule;
    final IdentificationDiModule identificationDiModule;
    final EventClientDiModule eventClientDiModule;

    /**
     * Parameter order differs from the field order (threads comes second), so callers must pass
     * arguments in this order.
     */
    public DispatcherDiModule(PulseEnvironmentDiModule pulseEnvironmentDiModule,
                              ThreadsDiModule threadsDiModule,
                              RepositoryDiModule repositoryDiModule,
                              NetworkDiModule networkDiModule,
                              ConfigurationDiModule configurationDiModule,
                              IdentificationDiModule identificationDiModule,
                              EventClientDiModule eventClientDiModule) {
        this.threadsDiModule = threadsDiModule;
        this.pulseEnvironmentDiModule = pulseEnvironmentDiModule;
        this.repositoryDiModule = repositoryDiModule;
        this.networkDiModule = networkDiModule;
        this.configurationDiModule = configurationDiModule;
        this.identificationDiModule = identificationDiModule;
        this.eventClientDiModule = eventClientDiModule;
    }

    /**
     * OkHttpClient Factory
     **/

    final Provider<OkHttpClient> okHttpClientProvider = new SingletonProvider<OkHttpClient>() {
        @Override
        protected OkHttpClient create() {
            // Derived from the shared client through newBuilder, so existing settings carry over.
            // Gzip compression is added only for data collector requests; the configuration fetch
            // client is unchanged.
            OkHttpClient.Builder builder = networkDiModule.provideOkHttpClient().newBuilder();
            builder.addInterceptor(provideGzipRequestInterceptor());
            return builder.build();
        }
    };

    /**
     * EventUpdater Factory
     **/

    final Provider<EventUpdater> eventUpdaterProvider = new SingletonProvider<EventUpdater>() {
        @Override
        protected EventUpdater create() {
            // Bundles the three per-event updaters: event ID, device data and actor.
            return new EventUpdater(
                    provideEventIdUpdater(),
                    provideDeviceUpdater(),
                    provideActorUpdater()
            );
        }
    };

    /**
     * EventLoader Factory
     **/

    final Provider<EventLoader> eventLoaderProvider = new SingletonProvider<EventLoader>() {
        @Override
        protected EventLoader create() {
            return new EventLoader(provideEventDao(), provideEventUpdater());
        }
    };

    /**
     * SourceFactory Factory
     **/

    final Provider<SourceFactory> sourceFactoryProvider = new SingletonProvider<SourceFactory>() {
        @Override
        protected SourceFactory create() {
            // The dispatch interval is read once, when this SourceFactory is created. Later
            // changes to the option are not seen by it.
            return new SourceFactory(
                    provideBusinessThreadHandler(),
                    provideEventDao(),
                    provideIdentityDao(),
                    provideEventClient(),
                    provideIdentificationManager(),
                    provideDispatchIntervalMs()
            );
        }
    };

    /**
     * ProcessorFactory Factory
     **/

    final Provider<ProcessorFactory> processorFactoryProvider = new SingletonProvider<ProcessorFactory>() {
        @Override
        protected ProcessorFactory create() {
            return new ProcessorFactory(
                    provideIdentityDao(),
                    provideEventDao(),
                    provideEventLoader(),
                    provideNetworkTaskFactory()
            );
        }
    };

    /**
     * EventIdUpdater Factory
     **/

    final Provider<EventIdUpdater> eventIdUpdaterProvider = new SingletonProvider<EventIdUpdater>() {
        @Override
        protected EventIdUpdater create() {
            return new EventIdUpdater();
        }
    };

    /**
     * ActorUpdater Factory
     **/

    final Provider<ActorUpdater> actorUpdaterProvider = new SingletonProvider<ActorUpdater>() {
        @Override
        protected ActorUpdater create() {
            return new ActorUpdater();
        }
    };

    /**
     * DeviceUpdater Factory
     **/

    final Provider<DeviceUpdater> deviceUpdaterProvider = new SingletonProvider<DeviceUpdater>() {
        @Override
        protected DeviceUpdater create() {
            return new DeviceUpdater(providePulseEnvironment());
        }
    };

    /**
     * NetworkTaskFactory Factory
     **/

    final Provider<NetworkTaskFactory> networkTaskFactoryProvider = new SingletonProvider<NetworkTaskFactory>() {
        @Override
        protected NetworkTaskFactory create() {
            // Passes a Provider rather than a wrapper, so each get() builds a new Retrofit service
            // with the data collector URL current at that time. A URL obtained after a
            // configuration fetch is then picked up.
            return new NetworkTaskFactory(
                    provideNetworkTaskManager(),
                    new Provider<DataCollectorServiceWrapper>() {
                        @Override
                        public DataCollectorServiceWrapper get() {
                            return provideDataCollectorServiceWrapper();
                        }
                    }
            );
        }
    };

    /**
     * ConverterFactory Factory
     **/

    final Provider<ConverterFactory> converterFactoryProvider = new SingletonProvider<ConverterFactory>() {
        @Override
        protected ConverterFactory create() {
            return new ConverterFactory();
        }
    };

    /**
     * DispatchManager Factory
     **/

    final Provider<DispatchManager> dispatchManagerProvider = new SingletonProvider<DispatchManager>() {
        @Override
        protected DispatchManager create() {
            // The URL is passed as a Provider so it is re-evaluated on each get(). It may be ""
            // while no URL is known.
            return new DispatchManager(
                    provideConfigurationManager(),
                    new Provider<String>() {
                        @Override
                        public String get() {
                            return provideDataCollectorUrl();
                        }
                    },
                    provideProcessorFactory(),
                    provideSourceFactory()
            );
        }
    };

    /**
     * Provides Actor Updater, single Processor responsible for updating Actor in all events in batch
     * with information of currently set
     */

    ActorUpdater provideActorUpdater() {
        return actorUpdaterProvider.get();
    }

    /**
     * Provides Business Thread Handler, component reserved for execution of jobs that are not
     * assigned to Android's MainThread.
     */

    HandlerWrapper provideBusinessThreadHandler() {
        return threadsDiModule.provideBusinessThreadHandler();
    }

    ConfigurationDao provideConfigurationDao() {
        return repositoryDiModule.provideConfigurationDao();
    }

    ConfigurationManager provideConfigurationManager() {
        return configurationDiModule.provideConfigurationManager();
    }

    /**
     * ConverterFactory required by Retrofit components to serialize and deserialize objects from
     * network response
     */

    ConverterFactory provideConverterFactory() {
        return converterFactoryProvider.get();
    }

    DataCollectorService provideDataCollectorService() {
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(provideOkHttpClient());
        // Retrofit rejects an empty or malformed base URL, and one whose path does not end in "/",
        // with IllegalArgumentException. So provideDataCollectorUrl must already yield a real URL
        // when a service is requested.
        builder.baseUrl(provideDataCollectorUrl());
        // Order matters: the Batch converter must precede Gson so it claims request bodies first.
        // Gson handles every other type.
        builder.addConverterFactory(provideConverterFactory());
        builder.addConverterFactory(provideGsonConverterFactory());
        return builder.build().create(DataCollectorService.class);
    }

    DataCollectorServiceWrapper provideDataCollectorServiceWrapper() {
        return new DataCollectorServiceWrapper(provideDataCollectorService());
    }

    /**
     * Provides Data Collector server URL
     */

    String provideDataCollectorUrl() {
        // Precedence: the "data_collector_url" option, then the stored configuration's
        // datacollector, then "". Only a null option falls through, so an empty option string is
        // returned as is.
        final String optionUrl = (String) providePulseEnvironment()
                .getConfigurationOption("data_collector_url");
        if (optionUrl != null) {
            return optionUrl;
        }
        // The stored configuration is read on every call, so a configuration saved after a fetch
        // takes effect on the next call.
        Configuration configuration = provideConfigurationDao().get();
        // Both a missing configuration and an empty datacollector field map to "", never to null.
        return configuration == null || TextUtils.isEmpty(configuration.datacollector) ?
                "" : configuration.datacollector;
    }

    /**
     * Provides Device Updater, single Processor responsible for updating Device Data in all events
     * in batch with information of currently set
     */

    DeviceUpdater provideDeviceUpdater() {
        return deviceUpdaterProvider.get();
    }

    /**
     * Provides dispatch interval value regulating minimal time interval between subsequent
     * dispatch cycles.
     */

    long provideDispatchIntervalMs() {
        // The option must be stored as a Long and is unboxed to long. A value boxed as Integer
        // fails the cast with ClassCastException.
        return (Long) ObjectUtils.requireNonNull(
                providePulseEnvironment().getConfigurationOption("interval_between_dispatches"));
    }

    /**
     * Public entry point of this module. DispatchManager coordinates the dispatch steps built by
     * the processor and source factories.
     */
    public DispatchManager provideDispatchManager() {
        return dispatchManagerProvider.get();
    }

    EventClient provideEventClient() {
        return eventClientDiModule.provideEventClient();
    }

    /**
     * Provides DAO (data access objects) instances responsible for management of
     * persistent storage of models and Configuration
     */

    EventDao provideEventDao() {
        return repositoryDiModule.provideEventDao();
    }

    /**
     * Provides Event Id Updater, single Processor responsible for updating Event ID in all events
     * in batch
     */

    EventIdUpdater provideEventIdUpdater() {
        return eventIdUpdaterProvider.get();
    }

    /**
     * Provides Event Loader instance that loads events from storage and updates them
     * with the Event Updater
     */

    EventLoader provideEventLoader() {
        return eventLoaderProvider.get();
    }

    /**
     * Provides Event Updater object that is responsible for setting event ID, device data
     * and actor within Event
     */

    EventUpdater provideEventUpdater() {
        return eventUpdaterProvider.get();
    }

    /**
     * Provides  Gson Converter Factory that is reponsible for conversion of data to and from JSON
     * (de)serialization
     */

    GsonConverterFactory provideGsonConverterFactory() {
        return networkDiModule.provideGsonConverterFactory();
    }

    /**
     * A new interceptor per call. The only caller here is the create() of okHttpClientProvider.
     */
    GzipRequestInterceptor provideGzipRequestInterceptor() {
        return new GzipRequestInterceptor();
    }

    IdentificationManager provideIdentificationManager() {
        return identificationDiModule.provideIdentificationManager();
    }

    /**
     * Provides DAO (data access objects) instances responsible for management of
     * persistent storage of models and Configuration
     */

    IdentityDao provideIdentityDao() {
        return repositoryDiModule.provideIdentityDao();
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
     * Provides OkHttpClient with gzip request compression, used as an engine by Retrofit library to
     * perform all actual Network data communication
     */

    OkHttpClient provideOkHttpClient() {
        return okHttpClientProvider.get();
    }

    /**
     * Provides Processor Factory, factory that is able to provide instances of all Processors used
     * in application
     */

    ProcessorFactory provideProcessorFactory() {
        return processorFactoryProvider.get();
    }

    /**
     * Provides instances of PulseEnvironment that holds information about current user's and system
     * context.
     */

    PulseEnvironment providePulseEnvironment() {
        return pulseEnvironmentDiModule.providePulseEnvironment();
    }

    /**
     * Provides Source Factory, factory that is able to provide instances of all Sources used
     * in application
     */

    SourceFactory provideSourceFactory() {
        return sourceFactoryProvider.get();
    }
}
