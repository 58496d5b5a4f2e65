// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.di.module;

import android.content.Context;
import com.allaza.routerunner.core.module.AppModule;
import com.allaza.routerunner.core.units.UnitsFormatter;
import com.allaza.routerunner.prefs.UserPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the UnitsFormatter, which needs both a Context and UserPreferences: get resolves the
 * two providers, passes both values to the module's provideUnits, and throws a
 * NullPointerException on a null result.
 */
public final class AppModule_ProvideUnitsFormatterFactory implements Factory<UnitsFormatter> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<UserPreferences> prefsProvider;

  public AppModule_ProvideUnitsFormatterFactory(AppModule module, Provider<Context> contextProvider, Provider<UserPreferences> prefsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public UnitsFormatter get() {
    // The Context provider is called before the preferences provider because Java evaluates
    // arguments left to right; both are resolved again on every get, since this factory keeps no
    // cached value.
    return Preconditions.checkNotNull(
        module.provideUnits(contextProvider.get(), prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creation entry point with the same effect as the constructor.
   */
  public static AppModule_ProvideUnitsFormatterFactory create(AppModule module, Provider<Context> contextProvider, Provider<UserPreferences> prefsProvider) {
    return new AppModule_ProvideUnitsFormatterFactory(module, contextProvider, prefsProvider);
  }
}
