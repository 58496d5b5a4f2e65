// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.core.module.NetworkModule;
import com.allaza.routerunner.maps.api.MapsApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the MapsApi: get resolves a Retrofit from its provider and hands it to the module's
 * provideDirectionsService, rejecting a null result with a NullPointerException.
 */
public final class NetworkModule_ProvideApiServiceFactory implements Factory<MapsApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideApiServiceFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MapsApi get() {
    // Nothing is cached: every get requests a Retrofit and calls the module again, so reuse of one
    // API instance has to come from outside this factory.
    return Preconditions.checkNotNull(
        module.provideDirectionsService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideApiServiceFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideApiServiceFactory(module, retrofitProvider);
  }
}
