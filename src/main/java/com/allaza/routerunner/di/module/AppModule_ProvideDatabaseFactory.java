// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.di.module;

import android.content.Context;
import com.allaza.routerunner.core.module.AppModule;
import com.allaza.routerunner.db.AppDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the AppDatabase: each get resolves a Context from its provider, passes it to the
 * module's provideDatabase, and throws a NullPointerException if that call returns null.
 */
public final class AppModule_ProvideDatabaseFactory implements Factory<AppDatabase> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideDatabaseFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    // The Context is fetched again on every call and nothing is cached here, so whether callers
    // share one database depends on the Context provider and the module, not on this factory.
    return Preconditions.checkNotNull(
        module.provideDatabase(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvideDatabaseFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideDatabaseFactory(module, contextProvider);
  }
}
