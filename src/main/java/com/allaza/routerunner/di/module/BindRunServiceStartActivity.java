// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.service.RunServiceStartActivity;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindRunServiceStartActivity.RunServiceStartActivitySubcomponent.class)
public abstract class BindRunServiceStartActivity {

  @Subcomponent
  public interface RunServiceStartActivitySubcomponent extends AndroidInjector<RunServiceStartActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RunServiceStartActivity> {}
  }
}
