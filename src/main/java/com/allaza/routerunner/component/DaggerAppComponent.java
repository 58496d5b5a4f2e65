/*
 * Builds and holds the app's dependency graph and performs member injection for the Application,
 * four activities, one service and twelve support fragments. Builder takes the Application,
 * creates the two modules and calls the private constructor, whose initialize step wires one
 * builder provider per injectable class plus cached providers for the shared objects.
 * inject(AppApplication) stores dispatching injectors in the application; each maps a class to a
 * provider that yields a fresh builder, which is seeded with the instance and built into a small
 * injector. That injector fills the instance's fields from the cached providers and, for some
 * classes, from a presenter made anew on each call. Later providers wrap earlier ones, so the
 * order of assignments in initialize matters.
 */
package com.allaza.routerunner.component;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;

import com.allaza.routerunner.AppApplication;
import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.db.AppDatabase;
import com.allaza.routerunner.core.module.AppModule;
import com.allaza.routerunner.di.module.AppModule_ProvideAppConfigFactory;
import com.allaza.routerunner.di.module.AppModule_ProvideContextFactory;
import com.allaza.routerunner.di.module.AppModule_ProvideDatabaseFactory;
import com.allaza.routerunner.di.module.AppModule_ProvideEventTrackerFactory;
import com.allaza.routerunner.di.module.AppModule_ProvideUnitsFormatterFactory;
import com.allaza.routerunner.di.module.BindClassSettingsFragment;
import com.allaza.routerunner.di.module.BindCustomRouteDialogFragment;
import com.allaza.routerunner.di.module.BindMainActivity;
import com.allaza.routerunner.di.module.BindPermissionsActivity;
import com.allaza.routerunner.di.module.BindRandomRouteDialog;
import com.allaza.routerunner.di.module.BindRouteLoadDialog;
import com.allaza.routerunner.di.module.BindRouteMapFragment;
import com.allaza.routerunner.di.module.BindRouteSaveDialog;
import com.allaza.routerunner.di.module.BindRouteSelectionFragment;
import com.allaza.routerunner.di.module.BindRunDialogFragment;
import com.allaza.routerunner.di.module.BindRunService;
import com.allaza.routerunner.di.module.BindRunServiceStartActivity;
import com.allaza.routerunner.di.module.BindSettingsActivity;
import com.allaza.routerunner.di.module.BindSettingsFragment;
import com.allaza.routerunner.di.module.BindToolsFragment;
import com.allaza.routerunner.di.module.BindWorkoutDetailFragment;
import com.allaza.routerunner.di.module.BindWorkoutFragment;
import com.allaza.routerunner.core.module.NetworkModule;
import com.allaza.routerunner.di.module.NetworkModule_ProvideApiServiceFactory;
import com.allaza.routerunner.di.module.NetworkModule_ProvideHttpClientFactory;
import com.allaza.routerunner.di.module.NetworkModule_ProvideRestAdapterFactory;
import com.allaza.routerunner.core.units.UnitsFormatter;
import com.allaza.routerunner.maps.api.MapsApi;
import com.allaza.routerunner.service.RunService;
import com.allaza.routerunner.service.RunServiceStartActivity;
import com.allaza.routerunner.service.RunServiceStartActivity_MembersInjector;
import com.allaza.routerunner.service.RunService_MembersInjector;
import com.allaza.routerunner.tracking.EventTracker;
import com.allaza.routerunner.ui.routesheet.RouteBottomSheetFragment;
import com.allaza.routerunner.ui.routesheet.RouteBottomSheetFragment_MembersInjector;
import com.allaza.routerunner.ui.run.RunFragment;
import com.allaza.routerunner.ui.run.RunFragment_MembersInjector;
import com.allaza.routerunner.ui.run.RunPresenter;
import com.allaza.routerunner.ui.dialog.run.RunDialogFragment;
import com.allaza.routerunner.ui.dialog.run.RunDialogFragment_MembersInjector;
import com.allaza.routerunner.ui.main.MainActivity;
import com.allaza.routerunner.ui.main.MainActivity_MembersInjector;
import com.allaza.routerunner.ui.main.RoutePresenter;
import com.allaza.routerunner.ui.map.RouteMapFragment;
import com.allaza.routerunner.ui.map.RouteMapFragment_MembersInjector;
import com.allaza.routerunner.ui.permission.PermissionsActivity;
import com.allaza.routerunner.ui.permission.PermissionsActivity_MembersInjector;
import com.allaza.routerunner.ui.permission.PermissionsPresenter;
import com.allaza.routerunner.ui.dialog.CustomRouteDialogFragment;
import com.allaza.routerunner.ui.dialog.CustomRouteDialogFragment_MembersInjector;
import com.allaza.routerunner.ui.dialog.RandomRouteDialog;
import com.allaza.routerunner.ui.dialog.RandomRouteDialog_MembersInjector;
import com.allaza.routerunner.ui.dialog.RouteLoadDialog;
import com.allaza.routerunner.ui.dialog.RouteLoadDialog_MembersInjector;
import com.allaza.routerunner.ui.dialog.RouteSaveDialog;
import com.allaza.routerunner.ui.dialog.RouteSaveDialog_MembersInjector;
import com.allaza.routerunner.ui.dialog.RouteSelectionFragment;
import com.allaza.routerunner.ui.dialog.RouteSelectionFragment_MembersInjector;
import com.allaza.routerunner.ui.settings.SettingsActivity;
import com.allaza.routerunner.ui.settings.SettingsActivity_MembersInjector;
import com.allaza.routerunner.ui.settings.SettingsFragment;
import com.allaza.routerunner.ui.settings.SettingsFragment_MembersInjector;
import com.allaza.routerunner.ui.workouts.WorkoutPresenter;
import com.allaza.routerunner.ui.workouts.WorkoutFragment;
import com.allaza.routerunner.ui.workouts.WorkoutFragment_MembersInjector;
import com.allaza.routerunner.ui.workoutdetail.WorkoutDetailPresenter;
import com.allaza.routerunner.ui.workoutdetail.WorkoutDetailFragment;
import com.allaza.routerunner.ui.workoutdetail.WorkoutDetailFragment_MembersInjector;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

/**
 * Root object graph for the app. Shared dependencies are held in DoubleCheck providers on this
 * object. Presenters are created anew inside the per-class injectors
 * below, each wrapping those shared instances.
 */
public final class DaggerAppComponent implements AppComponent {

  /**
   * Yields the exact Application passed to Builder on every get(). InstanceFactory creates
   * nothing, and contextModule is built on top of it.
   */
  private Provider<Application> applicationProvider;
  /**
   * The one cached AppDatabase. It goes into RunPresenter, PermissionsPresenter, WorkoutPresenter,
   * WorkoutDetailPresenter and the route-sheet presenter, and straight into RouteSaveDialog,
   * RouteLoadDialog, RouteSelectionFragment and RunService.
   */
  private Provider<AppDatabase> databaseProvider;
  /**
   * The one cached UserPreferences. Many injectors read it, and unitsFormatterProvider wraps it,
   * so whichever of those calls runs first creates the single instance.
   */
  private Provider<UserPreferences> userPreferencesProvider;
  /**
   * Cached HTTP client built from the context. Only retrofitProvider reads it.
   */
  private Provider<okhttp3.OkHttpClient> okHttpClientProvider;
  /**
   * Cached Retrofit built on the client. Only mapsApiProvider reads it.
   */
  private Provider<retrofit2.Retrofit> retrofitProvider;
  /**
   * Cached MapsApi. It reaches MainActivity's RoutePresenter and WorkoutDetailPresenter. Its first
   * get() also creates Retrofit and the client, in that order.
   */
  private Provider<MapsApi> mapsApiProvider;
  /**
   * Each builder provider field here is an anonymous Provider set in initialize whose get()
   * returns a new builder, so a seeded instance is never carried from one injection to the next.
   * The fields are placed into the class-keyed maps further down: four for activities, one for
   * RunService and twelve for support fragments.
   */
  private Provider<BindPermissionsActivity.PermissionsActivitySubcomponent.Builder>
      permissionsActivityInjectorProvider;
  private Provider<BindClassSettingsFragment.ClassSettingsFragmentSubcomponent.Builder>
      routeBottomSheetFragmentInjectorProvider;
  private Provider<BindRunService.RunServiceSubcomponent.Builder>
      serviceBuilderProvider;
  private Provider<BindToolsFragment.ToolsFragmentSubcomponent.Builder>
      runFragmentInjectorProvider;
  private Provider<BindRouteLoadDialog.RouteLoadDialogSubcomponent.Builder>
      routeLoadDialogInjectorProvider;
  private Provider<BindRouteSaveDialog.RouteSaveDialogSubcomponent.Builder>
      routeSaveDialogInjectorProvider;
  private Provider<BindRouteSelectionFragment.RouteSelectionFragmentSubcomponent.Builder>
      routeSelectionFragmentInjectorProvider;
  private Provider<BindRunDialogFragment.RunDialogFragmentSubcomponent.Builder>
      runDialogFragmentInjectorProvider;
  /**
   * Cached EventTracker, built from the AppModule alone with no Context. It fills the tracker
   * field in every injector except those for WorkoutFragment, RouteSaveDialog and RunService.
   */
  private Provider<EventTracker> eventTrackerProvider;
  private Provider<BindRouteMapFragment.RouteMapFragmentSubcomponent.Builder>
      routeMapFragmentInjectorProvider;
  private Provider<BindSettingsActivity.SettingsActivitySubcomponent.Builder>
      settingsActivityInjectorProvider;
  private Provider<BindMainActivity.MainActivitySubcomponent.Builder>
      mainActivityInjectorProvider;
  private Provider<BindRandomRouteDialog.RandomRouteDialogSubcomponent.Builder>
      randomRouteDialogInjectorProvider;
  private Provider<BindRunServiceStartActivity.RunServiceStartActivitySubcomponent.Builder>
      runServiceStartActivityInjectorProvider;
  /**
   * Cached UnitsFormatter. Its factory takes both the context and the UserPreferences provider, so
   * building it also brings UserPreferences into being if nothing has asked for it yet.
   */
  private Provider<UnitsFormatter> unitsFormatterProvider;
  private Provider<BindCustomRouteDialogFragment.CustomRouteDialogFragmentSubcomponent.Builder>
      customRouteDialogFragmentInjectorProvider;
  private Provider<BindWorkoutDetailFragment.WorkoutDetailFragmentSubcomponent.Builder>
      workoutDetailFragmentInjectorProvider;
  private Provider<BindWorkoutFragment.WorkoutFragmentSubcomponent.Builder>
      workoutFragmentInjectorProvider;
  private Provider<BindSettingsFragment.SettingsFragmentSubcomponent.Builder>
      settingsFragmentInjectorBuilderProvider;

  /**
   * Kept for context(), which calls the module directly instead of going through contextModule.
   */
  private AppModule appModule;

  /**
   * Not wrapped in DoubleCheck, so each get() asks the module for the Context again. The cached
   * providers that take it call it only while building their single instance.
   */
  private AppModule_ProvideContextFactory contextModule;

  /**
   * The same Application that applicationProvider wraps, kept for context().
   */
  private Application application;

  /**
   * Only Builder.build calls this, after it has rejected a missing Application and filled in both
   * modules.
   */
  private DaggerAppComponent(Builder builder) {
    this.initialize(builder);
  }

  /**
   * Callers must call application(...) before build(). Otherwise build() throws.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Wires every provider field. The builder providers come first because they depend on nothing,
   * and the shared providers follow in dependency order. Only wrapper objects are made here; the
   * database, client, prefs and the rest come into being on their first get(). The suppression
   * covers the raw anonymous Providers assigned to typed fields.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Example: when a MainActivity is injected, the activity map yields this provider. get()
    // returns a new MainActivityInjectorBuilder, the activity is seeded into it, and build()
    // returns a MainActivityInjector that sets the presenter, tracker and prefs.
    this.mainActivityInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new MainActivityInjectorBuilder();
          }
        };
    this.permissionsActivityInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new PermissionsActivityInjectorBuilder();
          }
        };
    this.settingsActivityInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new SettingsActivityInjectorBuilder();
          }
        };
    this.runServiceStartActivityInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new RunServiceStartActivityInjectorBuilder();
          }
        };
    this.serviceBuilderProvider =
        new Provider() {
          @Override
          public Object get() {
            return new RunServiceInjectorBuilder();
          }
        };
    // Feeds RouteMapFragment injection through HomeFragmentInjectorBuilder. The map key, not the
    // field or class name, decides which class uses it.
    this.routeMapFragmentInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new HomeFragmentInjectorBuilder();
          }
        };
    // Feeds RunFragment injection through ToolsComponentBuilder.
    this.runFragmentInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new ToolsComponentBuilder();
          }
        };
    // Feeds RunDialogFragment injection through ToolsFragmentInjectorBuilder.
    this.runDialogFragmentInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new ToolsFragmentInjectorBuilder();
          }
        };
    this.workoutFragmentInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new WorkoutFragmentInjectorBuilder();
          }
        };
    // Feeds RouteSelectionFragment injection through StatsFragmentInjectorBuilder.
    this.routeSelectionFragmentInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new StatsFragmentInjectorBuilder();
          }
        };
    this.randomRouteDialogInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new RandomRouteDialogInjectorBuilder();
          }
        };
    // Feeds CustomRouteDialogFragment injection through ChartInjectorBuilder.
    this.customRouteDialogFragmentInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new ChartInjectorBuilder();
          }
        };
    // Feeds RouteSaveDialog injection through SettingsFragmentInjectorBuilder. SettingsFragment
    // itself uses the provider assigned last.
    this.routeSaveDialogInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new SettingsFragmentInjectorBuilder();
          }
        };
    // Feeds RouteLoadDialog injection through BackupDialogInjectorBuilder.
    this.routeLoadDialogInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new BackupDialogInjectorBuilder();
          }
        };
    // Feeds RouteBottomSheetFragment injection through ClassSettingsInjectorBuilder.
    this.routeBottomSheetFragmentInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new ClassSettingsInjectorBuilder();
          }
        };
    // Feeds WorkoutDetailFragment injection through DetailActivityInjectorBuilder.
    this.workoutDetailFragmentInjectorProvider =
        new Provider() {
          @Override
          public Object get() {
            return new DetailActivityInjectorBuilder();
          }
        };
    // Feeds SettingsFragment injection through SettingsFragmentInjectorBuilderBuilder.
    this.settingsFragmentInjectorBuilderProvider =
        new Provider() {
          @Override
          public Object get() {
            return new SettingsFragmentInjectorBuilderBuilder();
          }
        };

    // Builder.build has already filled in both modules, so appModule is non-null here.
    // networkModule is read from the builder below and not stored.
    this.appModule = builder.appModule;
    this.application = builder.application;
    // Builder.application rejected null, so this provider always returns a non-null Application.
    this.applicationProvider = InstanceFactory.create(builder.application);
    // Root of the context chain. The database, UserPreferences, OkHttpClient and UnitsFormatter all
    // receive their Context through this factory.
    this.contextModule =
        AppModule_ProvideContextFactory.create(builder.appModule, this.applicationProvider);
    // DoubleCheck puts off creation until the first get() and then returns that same instance for
    // the life of the component. Every DoubleCheck provider below works the same way, which is why
    // one database, UserPreferences, EventTracker, UnitsFormatter and MapsApi are shared by all
    // injections.
    this.databaseProvider = DoubleCheck.provider(
        AppModule_ProvideDatabaseFactory.create(builder.appModule, this.contextModule));
    // Built from the context through the module and cached. MainActivity's presenter and its prefs
    // field therefore get the same object, as do RunService and every other prefs field.
    this.userPreferencesProvider = DoubleCheck.provider(
        AppModule_ProvideEventTrackerFactory.create(builder.appModule, this.contextModule));
    // These three form a chain. retrofitProvider reads okHttpClientProvider, and mapsApiProvider reads
    // retrofitProvider, so the three assignments must stay in this order.
    this.okHttpClientProvider = DoubleCheck.provider(
        NetworkModule_ProvideHttpClientFactory.create(builder.networkModule, this.contextModule));
    this.retrofitProvider = DoubleCheck.provider(
        NetworkModule_ProvideRestAdapterFactory.create(builder.networkModule, this.okHttpClientProvider));
    // A first get() here runs the whole chain: client, then Retrofit on that client, then MapsApi
    // on that Retrofit, with each result cached.
    this.mapsApiProvider = DoubleCheck.provider(
        NetworkModule_ProvideApiServiceFactory.create(builder.networkModule, this.retrofitProvider));
    // Its factory takes only the module, so this assignment does not depend on any provider above
    // it.
    this.eventTrackerProvider = DoubleCheck.provider(
        AppModule_ProvideAppConfigFactory.create(builder.appModule));
    // Takes both contextModule and the UserPreferences provider, so it has to
    // stay after both are assigned.
    this.unitsFormatterProvider =
        DoubleCheck.provider(AppModule_ProvideUnitsFormatterFactory.create(
            builder.appModule, this.contextModule, this.userPreferencesProvider));
  }

  /**
   * Each call asks the module for the Context afresh and does not go through a cached provider.
   * PermissionsPresenter, WorkoutPresenter and WorkoutDetailPresenter call this once per
   * injection.
   */
  public Context context() {
    return AppModule_ProvideContextFactory.provideContext(
        appModule, application);
  }

  /**
   * The single way into the graph for the application. It stores the dispatching injectors that
   * later activity, service and fragment injection use to find their builders.
   */
  @Override
  public void inject(AppApplication appApplication) {
    injectAppApplication(appApplication);
  }

  /**
   * Each getter builds a new map and a new dispatching injector, so all six are created afresh on
   * every call to inject(AppApplication).
   */
  private AppApplication injectAppApplication(AppApplication instance) {
    // Only the four classes keyed in the activity map have a builder.
    DaggerApplication_MembersInjector.injectActivityInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    // Receivers, framework fragments and content providers get injectors over empty maps, so no
    // class of those kinds has a builder here.
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(
        instance, getDispatchingAndroidInjectorOfBroadcastReceiver());
    DaggerApplication_MembersInjector.injectFragmentInjector(
        instance, getDispatchingAndroidInjectorOfFragment());
    DaggerApplication_MembersInjector.injectServiceInjector(
        instance, getDispatchingAndroidInjectorOfService());
    DaggerApplication_MembersInjector.injectContentProviderInjector(
        instance, getDispatchingAndroidInjectorOfContentProvider());
    // Called after the five framework injectors are stored. In dagger.android it marks the
    // application's members as injected.
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    // The support-library members injector adds the support fragment injector. That is the one
    // holding the twelve fragment entries.
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(
        instance, getDispatchingAndroidInjectorOfFragment2());
    return instance;
  }

  /**
   * The capacity of 4 matches the four put calls. The raw Provider casts let the typed builder
   * providers sit in a map declared to hold providers of injector factories.
   */
  @SuppressWarnings("rawtypes")
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getMapOfClassOfAndJavaxProviderOf$Factory() {
    return MapBuilder
        .<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
            newMapBuilder(
            4)
        .put(MainActivity.class, (Provider) mainActivityInjectorProvider)
        .put(PermissionsActivity.class, (Provider) permissionsActivityInjectorProvider)
        .put(SettingsActivity.class, (Provider) settingsActivityInjectorProvider)
        .put(RunServiceStartActivity.class, (Provider) runServiceStartActivityInjectorProvider)
        .build();
  }

  /**
   * Wraps a freshly built activity map. Nothing is cached, so each call yields a distinct
   * injector.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndJavaxProviderOf$Factory());
  }

  /**
   * Empty map, so no BroadcastReceiver class is bound.
   */
  private DispatchingAndroidInjector<BroadcastReceiver>
  getDispatchingAndroidInjectorOfBroadcastReceiver() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        Collections
            .<Class<? extends BroadcastReceiver>,
                Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>>
                emptyMap());
  }

  /**
   * Empty map for framework Fragments. The twelve fragment classes bound here all sit in the
   * support-fragment map instead.
   */
  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory
        .newDispatchingAndroidInjector(
            Collections
                .<Class<? extends Fragment>,
                    Provider<AndroidInjector.Factory<? extends Fragment>>>
                    emptyMap());
  }

  /**
   * Single-entry map, so RunService is the only service with a builder.
   */
  @SuppressWarnings("rawtypes")
  private Map<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>
      getMapOfClassOfAndJavaxProviderOf$Factory2() {
    return Collections
        .<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>singletonMap(
            RunService.class, (Provider) serviceBuilderProvider);
  }

  private DispatchingAndroidInjector<Service> getDispatchingAndroidInjectorOfService() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndJavaxProviderOf$Factory2());
  }

  /**
   * Empty map, so no ContentProvider class is bound.
   */
  private DispatchingAndroidInjector<ContentProvider> getDispatchingAndroidInjectorOfContentProvider() {
    return DispatchingAndroidInjector_Factory
        .newDispatchingAndroidInjector(
            Collections
                .<Class<? extends ContentProvider>,
                    Provider<AndroidInjector.Factory<? extends ContentProvider>>>
                    emptyMap());
  }

  /**
   * Twelve entries, matching the capacity passed to newMapBuilder. Binding another support
   * fragment means adding a provider field, its initialize entry, a put here and a matching
   * capacity.
   */
  @SuppressWarnings("rawtypes")
  private Map<Class<? extends android.support.v4.app.Fragment>,
      Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
      getMapOfClassOfAndJavaxProviderOf$Factory3() {
    return MapBuilder
        .<Class<? extends android.support.v4.app.Fragment>,
            Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>
            newMapBuilder(
            12)
        .put(RouteMapFragment.class, (Provider) routeMapFragmentInjectorProvider)
        .put(RunFragment.class, (Provider) runFragmentInjectorProvider)
        .put(RunDialogFragment.class, (Provider) runDialogFragmentInjectorProvider)
        .put(WorkoutFragment.class, (Provider) workoutFragmentInjectorProvider)
        .put(RouteSelectionFragment.class, (Provider) routeSelectionFragmentInjectorProvider)
        .put(RandomRouteDialog.class, (Provider) randomRouteDialogInjectorProvider)
        .put(CustomRouteDialogFragment.class, (Provider) customRouteDialogFragmentInjectorProvider)
        .put(RouteSaveDialog.class, (Provider) routeSaveDialogInjectorProvider)
        .put(RouteLoadDialog.class, (Provider) routeLoadDialogInjectorProvider)
        .put(RouteBottomSheetFragment.class, (Provider) routeBottomSheetFragmentInjectorProvider)
        .put(WorkoutDetailFragment.class, (Provider) workoutDetailFragmentInjectorProvider)
        .put(SettingsFragment.class, (Provider) settingsFragmentInjectorBuilderProvider)
        .build();
  }

  private DispatchingAndroidInjector<android.support.v4.app.Fragment>
      getDispatchingAndroidInjectorOfFragment2() {
    return DispatchingAndroidInjector_Factory
        .newDispatchingAndroidInjector(
            getMapOfClassOfAndJavaxProviderOf$Factory3());
  }

  /**
   * Every builder below follows this pattern. seedInstance rejects null through checkNotNull, and
   * build() throws IllegalStateException if seedInstance was never called, with a message such as
   * "com.allaza.routerunner.service.RunService must be set".
   */
  private final class RunServiceInjectorBuilder
      extends BindRunService.RunServiceSubcomponent.Builder {
    private RunService seed;

    @Override
    public void seedInstance(RunService seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindRunService.RunServiceSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(RunService.class.getCanonicalName() + " must be set");
      }
      // The seed only serves the check above. The injector fills whatever instance its inject()
      // receives.
      return new RunServiceInjector(this);
    }
  }

  /**
   * Builds the RouteMapFragment injector after the same seed check.
   */
  private final class HomeFragmentInjectorBuilder
      extends BindRouteMapFragment.RouteMapFragmentSubcomponent.Builder {
    private RouteMapFragment seed;

    @Override
    public void seedInstance(RouteMapFragment seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindRouteMapFragment.RouteMapFragmentSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(RouteMapFragment.class.getCanonicalName() + " must be set");
      }
      return new HomeFragmentInjector(this);
    }
  }

  /**
   * Builds the RunFragment injector after the same seed check.
   */
  private final class ToolsComponentBuilder
      extends BindToolsFragment.ToolsFragmentSubcomponent.Builder {
    private RunFragment seed;

    @Override
    public void seedInstance(RunFragment seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindToolsFragment.ToolsFragmentSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(RunFragment.class.getCanonicalName() + " must be set");
      }
      return new ToolsComponentImpl(this);
    }
  }

  /**
   * Builds the RunDialogFragment injector after the same seed check.
   */
  private final class ToolsFragmentInjectorBuilder
      extends BindRunDialogFragment.RunDialogFragmentSubcomponent.Builder {
    private RunDialogFragment seed;

    @Override
    public void seedInstance(RunDialogFragment seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindRunDialogFragment.RunDialogFragmentSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(RunDialogFragment.class.getCanonicalName() + " must be set");
      }
      return new ToolsFragmentInjector(this);
    }
  }

  /**
   * Supplies the shared EventTracker and UserPreferences to RouteMapFragment and keeps no state of its
   * own.
   */
  private final class HomeFragmentInjector
      implements BindRouteMapFragment.RouteMapFragmentSubcomponent {
    private HomeFragmentInjector(HomeFragmentInjectorBuilder builder) {
    }

    @Override
    public void inject(RouteMapFragment instance) {
      injectRouteMapFragment(instance);
    }

    private RouteMapFragment injectRouteMapFragment(
        RouteMapFragment instance) {
      // Returns the one cached tracker, built by whichever injection first asks for it.
      RouteMapFragment_MembersInjector.injectTracker(instance, eventTrackerProvider.get());
      RouteMapFragment_MembersInjector.injectPrefs(
          instance,
          userPreferencesProvider.get());
      return instance;
    }
  }

  /**
   * Injects RunFragment with a new presenter first, then the shared tracker and formatter.
   */
  private final class ToolsComponentImpl
      implements BindToolsFragment.ToolsFragmentSubcomponent {
    private ToolsComponentImpl(ToolsComponentBuilder builder) {
    }

    /**
     * A new presenter is created for every RunFragment injection, and each one wraps the same
     * shared database.
     */
    private RunPresenter getRunPresenter() {
      return new RunPresenter(databaseProvider.get());
    }

    @Override
    public void inject(RunFragment instance) {
      injectRunFragment(instance);
    }

    private RunFragment injectRunFragment(RunFragment instance) {
      // The presenter is built before the other fields. If nothing has asked for the database yet,
      // this call creates it.
      RunFragment_MembersInjector.injectPresenter(
          instance,
          getRunPresenter());
      RunFragment_MembersInjector.injectTracker(
          instance,
          eventTrackerProvider.get());
      RunFragment_MembersInjector.injectUnitsFormatter(
          instance,
          unitsFormatterProvider.get());
      return instance;
    }
  }

  /**
   * Injects RunDialogFragment with the shared prefs, tracker and formatter, and no presenter.
   */
  private final class ToolsFragmentInjector
      implements BindRunDialogFragment.RunDialogFragmentSubcomponent {
    private ToolsFragmentInjector(ToolsFragmentInjectorBuilder builder) {
    }

    @Override
    public void inject(RunDialogFragment instance) {
      injectRunDialogFragment(instance);
    }

    private RunDialogFragment injectRunDialogFragment(RunDialogFragment instance) {
      RunDialogFragment_MembersInjector.injectPrefs(
          instance,
          userPreferencesProvider.get());
      RunDialogFragment_MembersInjector.injectTracker(
          instance,
          eventTrackerProvider.get());
      // Prefs were fetched two lines up, so building the formatter here, if it is the first time,
      // reuses that cached UserPreferences.
      RunDialogFragment_MembersInjector.injectUnitsFormatter(
          instance,
          unitsFormatterProvider.get());
      return instance;
    }
  }

  /**
   * Builds the MainActivity injector after the same seed check.
   */
  private final class MainActivityInjectorBuilder
      extends BindMainActivity.MainActivitySubcomponent.Builder {
    private MainActivity seed;

    @Override
    public void seedInstance(MainActivity seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindMainActivity.MainActivitySubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainActivityInjector(this);
    }
  }

  /**
   * Builds the PermissionsActivity injector after the same seed check.
   */
  private final class PermissionsActivityInjectorBuilder
      extends BindPermissionsActivity.PermissionsActivitySubcomponent.Builder {
    private PermissionsActivity seed;

    @Override
    public void seedInstance(PermissionsActivity seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindPermissionsActivity.PermissionsActivitySubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(PermissionsActivity.class.getCanonicalName() + " must be set");
      }
      return new PermissionsActivityInjector(this);
    }
  }

  /**
   * Builds the injector for SettingsFragment. RouteSaveDialog's builder is
   * SettingsFragmentInjectorBuilder.
   */
  private final class SettingsFragmentInjectorBuilderBuilder
      extends BindSettingsFragment.SettingsFragmentSubcomponent.Builder {
    private SettingsFragment seed;

    @Override
    public void seedInstance(SettingsFragment seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindSettingsFragment.SettingsFragmentSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(SettingsFragment.class.getCanonicalName() + " must be set");
      }
      return new SettingsFragmentInjectorImpl(this);
    }
  }

  private final class MainActivityInjector
      implements BindMainActivity.MainActivitySubcomponent {
    private MainActivityInjector(MainActivityInjectorBuilder builder) {
    }

    @Override
    public void inject(MainActivity instance) {
      injectMainActivity(instance);
    }

    /**
     * A new presenter is created for every MainActivity injection. The MapsApi and UserPreferences
     * inside it are shared across the whole component.
     */
    private RoutePresenter getRoutePresenter() {
      // Arguments are evaluated left to right. On the first MainActivity injection,
      // mapsApiProvider.get() can create the client, Retrofit and MapsApi before UserPreferences
      // is fetched.
      return new RoutePresenter(
          mapsApiProvider.get(), userPreferencesProvider.get());
    }

    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectPresenter(instance, getRoutePresenter());
      MainActivity_MembersInjector.injectTracker(instance, eventTrackerProvider.get());
      // The same UserPreferences that went into the presenter, because the provider caches it.
      MainActivity_MembersInjector.injectPrefs(instance, userPreferencesProvider.get());
      return instance;
    }
  }

  private final class PermissionsActivityInjector
      implements BindPermissionsActivity.PermissionsActivitySubcomponent {
    private PermissionsActivityInjector(PermissionsActivityInjectorBuilder builder) {
    }

    @Override
    public void inject(PermissionsActivity instance) {
      injectPermissionsActivity(instance);
    }

    /**
     * Made anew on each injection from the cached database and a Context from context(), which is
     * not cached.
     */
    private PermissionsPresenter getPermissionsPresenter() {
      return new PermissionsPresenter(
          databaseProvider.get(), context());
    }

    private PermissionsActivity injectPermissionsActivity(PermissionsActivity instance) {
      // The tracker is set before the presenter is built. If building the presenter throws, the
      // tracker is already assigned.
      PermissionsActivity_MembersInjector.injectTracker(instance, eventTrackerProvider.get());
      PermissionsActivity_MembersInjector.injectPresenter(instance, getPermissionsPresenter());
      PermissionsActivity_MembersInjector.injectPrefs(instance, userPreferencesProvider.get());
      return instance;
    }
  }

  /**
   * Serves RouteSaveDialog. The matching injector is SettingsFragmentInjector.
   */
  private final class SettingsFragmentInjectorBuilder
      extends BindRouteSaveDialog.RouteSaveDialogSubcomponent.Builder {
    private RouteSaveDialog seed;

    @Override
    public void seedInstance(RouteSaveDialog seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindRouteSaveDialog.RouteSaveDialogSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(RouteSaveDialog.class.getCanonicalName() + " must be set");
      }
      return new SettingsFragmentInjector(this);
    }
  }

  /**
   * Serves RouteLoadDialog. The matching injector is BackupDialogInjector.
   */
  private final class BackupDialogInjectorBuilder
      extends BindRouteLoadDialog.RouteLoadDialogSubcomponent.Builder {
    private RouteLoadDialog seed;

    @Override
    public void seedInstance(RouteLoadDialog seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindRouteLoadDialog.RouteLoadDialogSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(RouteLoadDialog.class.getCanonicalName() + " must be set");
      }
      return new BackupDialogInjector(this);
    }
  }

  /**
   * Serves RandomRouteDialog after the same seed check.
   */
  private final class RandomRouteDialogInjectorBuilder
      extends BindRandomRouteDialog.RandomRouteDialogSubcomponent.Builder {
    private RandomRouteDialog seed;

    @Override
    public void seedInstance(RandomRouteDialog seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindRandomRouteDialog.RandomRouteDialogSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(RandomRouteDialog.class.getCanonicalName() + " must be set");
      }
      return new RandomRouteDialogInjector(this);
    }
  }

  /**
   * Injects RouteSaveDialog with the shared database only: no tracker, prefs or presenter.
   */
  private final class SettingsFragmentInjector
      implements BindRouteSaveDialog.RouteSaveDialogSubcomponent {
    private SettingsFragmentInjector(SettingsFragmentInjectorBuilder builder) {
    }

    @Override
    public void inject(RouteSaveDialog instance) {
      injectRouteSaveDialog(instance);
    }

    private RouteSaveDialog injectRouteSaveDialog(RouteSaveDialog instance) {
      RouteSaveDialog_MembersInjector.injectDatabase(
          instance,
          databaseProvider.get());
      return instance;
    }
  }

  /**
   * Serves CustomRouteDialogFragment. The matching injector is ChartInjector.
   */
  private final class ChartInjectorBuilder
      extends BindCustomRouteDialogFragment.CustomRouteDialogFragmentSubcomponent.Builder {
    private CustomRouteDialogFragment seed;

    @Override
    public void seedInstance(CustomRouteDialogFragment seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindCustomRouteDialogFragment.CustomRouteDialogFragmentSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(CustomRouteDialogFragment.class.getCanonicalName() + " must be set");
      }
      return new ChartInjector(this);
    }
  }

  private final class BackupDialogInjector
      implements BindRouteLoadDialog.RouteLoadDialogSubcomponent {
    private BackupDialogInjector(BackupDialogInjectorBuilder builder) {
    }

    @Override
    public void inject(RouteLoadDialog instance) {
      injectRouteLoadDialog(instance);
    }

    /**
     * The database is set before the tracker, so the first injection of this dialog may create the
     * database first.
     */
    private RouteLoadDialog injectRouteLoadDialog(RouteLoadDialog instance) {
      RouteLoadDialog_MembersInjector.injectDatabase(
          instance,
          databaseProvider.get());
      RouteLoadDialog_MembersInjector.injectTracker(
          instance,
          eventTrackerProvider.get());
      return instance;
    }
  }

  /**
   * Serves RouteSelectionFragment. The matching injector is StatsFragmentInjector.
   */
  private final class StatsFragmentInjectorBuilder
      extends BindRouteSelectionFragment.RouteSelectionFragmentSubcomponent.Builder {
    private RouteSelectionFragment seed;

    @Override
    public void seedInstance(RouteSelectionFragment seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindRouteSelectionFragment.RouteSelectionFragmentSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(RouteSelectionFragment.class.getCanonicalName() + " must be set");
      }
      return new StatsFragmentInjector(this);
    }
  }

  private final class StatsFragmentInjector
      implements BindRouteSelectionFragment.RouteSelectionFragmentSubcomponent {
    private StatsFragmentInjector(StatsFragmentInjectorBuilder builder) {
    }

    @Override
    public void inject(RouteSelectionFragment instance) {
      injectRouteSelectionFragment(instance);
    }

    /**
     * The same database-then-tracker order as RouteLoadDialog, with the same cached instances.
     */
    private RouteSelectionFragment injectRouteSelectionFragment(RouteSelectionFragment instance) {
      RouteSelectionFragment_MembersInjector.injectDatabase(
          instance,
          databaseProvider.get());
      RouteSelectionFragment_MembersInjector.injectTracker(
          instance,
          eventTrackerProvider.get());
      return instance;
    }
  }

  /**
   * Serves WorkoutFragment after the same seed check.
   */
  private final class WorkoutFragmentInjectorBuilder
      extends BindWorkoutFragment.WorkoutFragmentSubcomponent.Builder {
    private WorkoutFragment seed;

    @Override
    public void seedInstance(WorkoutFragment seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindWorkoutFragment.WorkoutFragmentSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(WorkoutFragment.class.getCanonicalName() + " must be set");
      }
      return new WorkoutFragmentInjector(this);
    }
  }

  private final class ChartInjector
      implements BindCustomRouteDialogFragment.CustomRouteDialogFragmentSubcomponent {
    private ChartInjector(ChartInjectorBuilder builder) {
    }

    @Override
    public void inject(CustomRouteDialogFragment instance) {
      injectCustomRouteDialogFragment(instance);
    }

    /**
     * Sets the shared prefs and tracker only. CustomRouteDialogFragment gets no presenter or
     * formatter.
     */
    private CustomRouteDialogFragment injectCustomRouteDialogFragment(
        CustomRouteDialogFragment instance) {
      CustomRouteDialogFragment_MembersInjector.injectPrefs(instance, userPreferencesProvider.get());
      CustomRouteDialogFragment_MembersInjector.injectTracker(instance, eventTrackerProvider.get());
      return instance;
    }
  }

  private final class RandomRouteDialogInjector
      implements BindRandomRouteDialog.RandomRouteDialogSubcomponent {
    private RandomRouteDialogInjector(RandomRouteDialogInjectorBuilder builder) {
    }

    @Override
    public void inject(RandomRouteDialog instance) {
      injectRandomRouteDialog(instance);
    }

    /**
     * The prefs are fetched before the formatter, so a first-time formatter build reuses the prefs
     * just created rather than creating them itself.
     */
    private RandomRouteDialog injectRandomRouteDialog(RandomRouteDialog instance) {
      RandomRouteDialog_MembersInjector.injectPrefs(instance, userPreferencesProvider.get());
      RandomRouteDialog_MembersInjector.injectTracker(instance, eventTrackerProvider.get());
      RandomRouteDialog_MembersInjector.injectUnitsFormatter(instance, unitsFormatterProvider.get());
      return instance;
    }
  }

  private final class SettingsFragmentInjectorImpl
      implements BindSettingsFragment.SettingsFragmentSubcomponent {
    private SettingsFragmentInjectorImpl(SettingsFragmentInjectorBuilderBuilder builder) {
    }

    @Override
    public void inject(SettingsFragment instance) {
      injectSettingsFragment(instance);
    }

    /**
     * SettingsFragment receives only the shared prefs and tracker.
     */
    private SettingsFragment injectSettingsFragment(
        SettingsFragment instance) {
      SettingsFragment_MembersInjector.injectPrefs(instance,
          userPreferencesProvider.get());
      SettingsFragment_MembersInjector.injectTracker(instance,
          eventTrackerProvider.get());
      return instance;
    }
  }

  private final class WorkoutFragmentInjector implements BindWorkoutFragment.WorkoutFragmentSubcomponent {
    private WorkoutFragmentInjector(WorkoutFragmentInjectorBuilder builder) {
    }

    /**
     * A new presenter is created for every WorkoutFragment injection. Because the provider is
     * cached, the presenter and the fragment field receive the same UnitsFormatter.
     */
    private WorkoutPresenter getWorkoutPresenter() {
      // Arguments run in order: database, Context, formatter. On a cold graph this one call can
      // create the database, UserPreferences and UnitsFormatter.
      return new WorkoutPresenter(
          databaseProvider.get(), context(), unitsFormatterProvider.get());
    }

    @Override
    public void inject(WorkoutFragment instance) {
      injectWorkoutFragment(instance);
    }

    private WorkoutFragment injectWorkoutFragment(WorkoutFragment instance) {
      WorkoutFragment_MembersInjector.injectPresenter(
          instance,
          getWorkoutPresenter());
      // Returns the same cached formatter the presenter just received.
      WorkoutFragment_MembersInjector.injectUnitsFormatter(
          instance,
          unitsFormatterProvider.get());
      return instance;
    }
  }

  /**
   * Serves SettingsActivity after the same seed check.
   */
  private final class SettingsActivityInjectorBuilder
      extends BindSettingsActivity.SettingsActivitySubcomponent.Builder {
    private SettingsActivity seed;

    @Override
    public void seedInstance(SettingsActivity seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindSettingsActivity.SettingsActivitySubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(SettingsActivity.class.getCanonicalName() + " must be set");
      }
      return new SettingsActivityInjector(this);
    }
  }

  /**
   * Serves RunServiceStartActivity after the same seed check.
   */
  private final class RunServiceStartActivityInjectorBuilder
      extends BindRunServiceStartActivity.RunServiceStartActivitySubcomponent.Builder {
    private RunServiceStartActivity seed;

    @Override
    public void seedInstance(RunServiceStartActivity seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindRunServiceStartActivity.RunServiceStartActivitySubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(RunServiceStartActivity.class.getCanonicalName() + " must be set");
      }
      return new RunServiceStartActivityInjector(this);
    }
  }

  /**
   * Serves RouteBottomSheetFragment. The matching injector is ClassSettingsInjector.
   */
  private final class ClassSettingsInjectorBuilder
      extends BindClassSettingsFragment.ClassSettingsFragmentSubcomponent.Builder {
    private RouteBottomSheetFragment seed;

    @Override
    public void seedInstance(RouteBottomSheetFragment seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindClassSettingsFragment.ClassSettingsFragmentSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(RouteBottomSheetFragment.class.getCanonicalName() + " must be set");
      }
      return new ClassSettingsInjector(this);
    }
  }

  /**
   * Serves WorkoutDetailFragment. The matching injector is DetailActivityInjector.
   */
  private final class DetailActivityInjectorBuilder
      extends BindWorkoutDetailFragment.WorkoutDetailFragmentSubcomponent.Builder {
    private WorkoutDetailFragment seed;

    @Override
    public void seedInstance(WorkoutDetailFragment seedInstance) {
      this.seed = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public BindWorkoutDetailFragment.WorkoutDetailFragmentSubcomponent build() {
      if (seed == null) {
        throw new IllegalStateException(WorkoutDetailFragment.class.getCanonicalName() + " must be set");
      }
      return new DetailActivityInjector(this);
    }
  }

  private final class SettingsActivityInjector
      implements BindSettingsActivity.SettingsActivitySubcomponent {
    private SettingsActivityInjector(SettingsActivityInjectorBuilder builder) {
    }

    @Override
    public void inject(SettingsActivity instance) {
      injectSettingsActivity(instance);
    }

    private SettingsActivity injectSettingsActivity(
        SettingsActivity instance) {
      // SettingsActivity gets only the shared tracker.
      SettingsActivity_MembersInjector.injectTracker(instance, eventTrackerProvider.get());
      return instance;
    }
  }

  private final class DetailActivityInjector
      implements BindWorkoutDetailFragment.WorkoutDetailFragmentSubcomponent {
    private DetailActivityInjector(DetailActivityInjectorBuilder builder) {
    }

    private WorkoutDetailPresenter getWorkoutDetailPresenter() {
      // A new presenter on each injection. Through it, WorkoutDetailFragment reaches the Context,
      // database, formatter and MapsApi, and with MapsApi the client and Retrofit. The tracker and
      // prefs then follow as fields, so this one injection touches every cached provider.
      return new WorkoutDetailPresenter(
          context(), databaseProvider.get(), unitsFormatterProvider.get(),
          mapsApiProvider.get());
    }

    @Override
    public void inject(WorkoutDetailFragment instance) {
      injectWorkoutDetailFragment(instance);
    }

    private WorkoutDetailFragment injectWorkoutDetailFragment(
        WorkoutDetailFragment instance) {
      WorkoutDetailFragment_MembersInjector.injectPresenter(instance, getWorkoutDetailPresenter());
      WorkoutDetailFragment_MembersInjector.injectTracker(instance, eventTrackerProvider.get());
      WorkoutDetailFragment_MembersInjector.injectUnitsFormatter(instance, unitsFormatterProvider.get());
      WorkoutDetailFragment_MembersInjector.injectPrefs(instance, userPreferencesProvider.get());
      return instance;
    }
  }

  private final class RunServiceStartActivityInjector
      implements BindRunServiceStartActivity.RunServiceStartActivitySubcomponent {
    private RunServiceStartActivityInjector(RunServiceStartActivityInjectorBuilder builder) {
    }

    @Override
    public void inject(RunServiceStartActivity instance) {
      injectRunServiceStartActivity(instance);
    }

    private RunServiceStartActivity injectRunServiceStartActivity(
        RunServiceStartActivity instance) {
      // RunServiceStartActivity gets the shared tracker and prefs, and no presenter.
      RunServiceStartActivity_MembersInjector.injectTracker(instance, eventTrackerProvider.get());
      RunServiceStartActivity_MembersInjector.injectPrefs(instance, userPreferencesProvider.get());
      return instance;
    }
  }

  private final class ClassSettingsInjector
      implements BindClassSettingsFragment.ClassSettingsFragmentSubcomponent {
    private ClassSettingsInjector(ClassSettingsInjectorBuilder builder) {
    }

    /**
     * Written out in full because the simple name RoutePresenter is imported from ui.main. This
     * route-sheet presenter takes only the shared database and is made anew on each injection.
     */
    private com.allaza.routerunner.ui.routesheet.RoutePresenter getRouteSheetPresenter() {
      return new com.allaza.routerunner.ui.routesheet.RoutePresenter(
          databaseProvider.get());
    }

    @Override
    public void inject(RouteBottomSheetFragment instance) {
      injectRouteBottomSheetFragment(instance);
    }

    private RouteBottomSheetFragment injectRouteBottomSheetFragment(RouteBottomSheetFragment instance) {
      // The formatter is set before the presenter here. The RunFragment, MainActivity,
      // WorkoutFragment and WorkoutDetailFragment injectors set their presenter first.
      RouteBottomSheetFragment_MembersInjector.injectUnitsFormatter(instance,
          unitsFormatterProvider.get());
      RouteBottomSheetFragment_MembersInjector.injectPresenter(instance,
          getRouteSheetPresenter());
      RouteBottomSheetFragment_MembersInjector.injectPrefs(instance,
          userPreferencesProvider.get());
      RouteBottomSheetFragment_MembersInjector.injectTracker(instance,
          eventTrackerProvider.get());
      return instance;
    }
  }

  /**
   * The only service injector. RunService receives the shared database, UserPreferences and
   * UnitsFormatter.
   */
  private final class RunServiceInjector implements BindRunService.RunServiceSubcomponent {
    private RunServiceInjector(RunServiceInjectorBuilder builder) {
    }

    /**
     * Database, prefs, then formatter. By the time the formatter is built, prefs already exist, so
     * the cached instance is reused.
     */
    private RunService injectRunService(RunService instance) {
      RunService_MembersInjector.injectDatabase(instance, databaseProvider.get());
      RunService_MembersInjector.injectPrefs(instance, userPreferencesProvider.get());
      RunService_MembersInjector.injectUnitsFormatter(instance,
          unitsFormatterProvider.get());
      return instance;
    }

    @Override
    public void inject(RunService instance) {
      injectRunService(instance);
    }
  }

  /**
   * Collects the Application, supplies both modules and creates the component.
   */
  private static final class Builder implements AppComponent.Builder {
    /**
     * Nothing in Builder assigns this or networkModule, so build() always creates both fresh.
     */
    private AppModule appModule;

    private NetworkModule networkModule;

    private Application application;

    @Override
    public Builder application(Application application) {
      // A null Application is rejected here, before build() runs. Returns this so the call can be
      // chained with build().
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // The modules are filled in before the Application check. A missing Application still
      // throws, with the message "android.app.Application must be set".
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      // The constructor runs initialize at once and keeps only what it copies, so the builder is
      // not held after this.
      return new DaggerAppComponent(this);
    }
  }
}
