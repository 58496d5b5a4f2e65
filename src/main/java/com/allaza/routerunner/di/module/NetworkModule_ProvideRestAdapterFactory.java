// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.core.module.NetworkModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Supplies the Retrofit adapter: get resolves an OkHttpClient from its provider and passes it to
 * the module's provideRetrofit, throwing a NullPointerException if the module returns null.
 */
public final class NetworkModule_ProvideRestAdapterFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideRestAdapterFactory(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The client is fetched before the module call on every get, so a client provider that fails
    // makes this call fail before any Retrofit is built.
    return Preconditions.checkNotNull(
        module.provideRetrofit(okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideRestAdapterFactory create(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    // Static creation entry point with the same effect as the constructor.
    return new NetworkModule_ProvideRestAdapterFactory(module, okHttpClientProvider);
  }
}
