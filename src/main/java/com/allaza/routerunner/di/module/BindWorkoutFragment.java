// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.workouts.WorkoutFragment;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindWorkoutFragment.WorkoutFragmentSubcomponent.class)
public abstract class BindWorkoutFragment {

  @Subcomponent
  public interface WorkoutFragmentSubcomponent extends AndroidInjector<WorkoutFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<WorkoutFragment> {}
  }
}
