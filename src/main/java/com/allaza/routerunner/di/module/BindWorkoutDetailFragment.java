// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.workoutdetail.WorkoutDetailFragment;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindWorkoutDetailFragment.WorkoutDetailFragmentSubcomponent.class)
public abstract class BindWorkoutDetailFragment {

  @Subcomponent
  public interface WorkoutDetailFragmentSubcomponent extends AndroidInjector<WorkoutDetailFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<WorkoutDetailFragment> {}
  }
}
