/*
 * Supplies the network objects: an OkHttpClient with default settings, a GsonConverterFactory and
 * the NetworkTaskManager. Each provide method returns what its provider's get gives, and each
 * provider builds its object in create.
 */
package com.oblera.pulse.tracker.internal.network;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkDiModule {

    final Provider<OkHttpClient> okHttpClientProvider = new SingletonProvider<OkHttpClient>() {
        @Override
        protected OkHttpClient create() {
            return new OkHttpClient();
        }
    };

    final Provider<GsonConverterFactory> gsonConverterFactoryProvider = new SingletonProvider<GsonConverterFactory>() {
        @Override
        protected GsonConverterFactory create() {
            // Converter built over a default Gson instance.
            return GsonConverterFactory.create();
        }
    };

    final Provider<NetworkTaskManager> networkTaskManagerProvider = new SingletonProvider<NetworkTaskManager>() {
        @Override
        protected NetworkTaskManager create() {
            // The NetworkTaskManager constructor is package-private, so this module, in the same
            // package, is where managers are made.
            return new NetworkTaskManager();
        }
    };

    public NetworkDiModule() {
    }

    public OkHttpClient provideOkHttpClient() {
        return okHttpClientProvider.get();
    }

    public GsonConverterFactory provideGsonConverterFactory() {
        return gsonConverterFactoryProvider.get();
    }

    public NetworkTaskManager provideNetworkTaskManager() {
        return networkTaskManagerProvider.get();
    }
}
