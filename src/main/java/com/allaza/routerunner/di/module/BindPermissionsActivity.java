// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.permission.PermissionsActivity;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindPermissionsActivity.PermissionsActivitySubcomponent.class)
public abstract class BindPermissionsActivity {

  @Subcomponent
  public interface PermissionsActivitySubcomponent extends AndroidInjector<PermissionsActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<PermissionsActivity> {}
  }
}
