// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.di.module;

import android.content.Context;
import com.allaza.routerunner.core.module.AppModule;
import com.allaza.routerunner.prefs.UserPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies UserPreferences by resolving a Context and passing it to the module's
 * providePreferences; a null return becomes a NullPointerException with the message below.
 */
public final class AppModule_ProvideEventTrackerFactory implements Factory<UserPreferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideEventTrackerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserPreferences get() {
    // Nothing is cached here: every get repeats the Context lookup and the module call, so any
    // sharing of one preferences object has to come from outside this factory.
    return Preconditions.checkNotNull(
        module.providePreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvideEventTrackerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideEventTrackerFactory(module, contextProvider);
  }
}
