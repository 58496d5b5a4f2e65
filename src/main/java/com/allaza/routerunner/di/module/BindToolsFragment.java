// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.run.RunFragment;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindToolsFragment.ToolsFragmentSubcomponent.class)
public abstract class BindToolsFragment {

  @Subcomponent
  public interface ToolsFragmentSubcomponent extends AndroidInjector<RunFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RunFragment> {}
  }
}
