// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.dialog.RandomRouteDialog;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindRandomRouteDialog.RandomRouteDialogSubcomponent.class)
public abstract class BindRandomRouteDialog {

  @Subcomponent
  public interface RandomRouteDialogSubcomponent extends AndroidInjector<RandomRouteDialog> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RandomRouteDialog> {}
  }
}
