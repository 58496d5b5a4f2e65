// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.main.MainActivity;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindMainActivity.MainActivitySubcomponent.class)
public abstract class BindMainActivity {

  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MainActivity> {}
  }
}
