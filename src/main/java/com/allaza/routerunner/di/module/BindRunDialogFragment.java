// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.dialog.run.RunDialogFragment;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindRunDialogFragment.RunDialogFragmentSubcomponent.class)
public abstract class BindRunDialogFragment {

  @Subcomponent
  public interface RunDialogFragmentSubcomponent extends AndroidInjector<RunDialogFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RunDialogFragment> {}
  }
}
