// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.dialog.CustomRouteDialogFragment;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindCustomRouteDialogFragment.CustomRouteDialogFragmentSubcomponent.class)
public abstract class BindCustomRouteDialogFragment {

  @Subcomponent
  public interface CustomRouteDialogFragmentSubcomponent extends AndroidInjector<CustomRouteDialogFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<CustomRouteDialogFragment> {}
  }
}
