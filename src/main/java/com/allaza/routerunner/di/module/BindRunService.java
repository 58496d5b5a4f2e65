// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.service.RunService;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindRunService.RunServiceSubcomponent.class)
public abstract class BindRunService {

  @Subcomponent
  public interface RunServiceSubcomponent extends AndroidInjector<RunService> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RunService> {}
  }
}
