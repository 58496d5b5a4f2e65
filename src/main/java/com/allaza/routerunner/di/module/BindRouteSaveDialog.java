// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.dialog.RouteSaveDialog;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindRouteSaveDialog.RouteSaveDialogSubcomponent.class)
public abstract class BindRouteSaveDialog {

  @Subcomponent
  public interface RouteSaveDialogSubcomponent extends AndroidInjector<RouteSaveDialog> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RouteSaveDialog> {}
  }
}
