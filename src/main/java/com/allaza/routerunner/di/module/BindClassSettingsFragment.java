// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.routesheet.RouteBottomSheetFragment;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindClassSettingsFragment.ClassSettingsFragmentSubcomponent.class)
public abstract class BindClassSettingsFragment {

  @Subcomponent
  public interface ClassSettingsFragmentSubcomponent extends AndroidInjector<RouteBottomSheetFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RouteBottomSheetFragment> {}
  }
}
