// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.core.module.AppModule;
import com.allaza.routerunner.tracking.EventTracker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies an EventTracker to the graph by calling the module's provideHelper method on every get,
 * with no caching here, and turns a null result into a NullPointerException carrying the message
 * below.
 */
public final class AppModule_ProvideAppConfigFactory implements Factory<EventTracker> {
  private final AppModule module;

  public AppModule_ProvideAppConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public EventTracker get() {
    return Preconditions.checkNotNull(
        module.provideHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creation entry point with the same effect as the constructor.
   */
  public static AppModule_ProvideAppConfigFactory create(AppModule module) {
    return new AppModule_ProvideAppConfigFactory(module);
  }
}
