/*
 * Factory methods for app-wide objects. The application context comes from the Application, and
 * the Room database, user preferences and units formatter are each built from that context. A
 * separate method creates an event tracker.
 */
package com.allaza.routerunner.core.module

import android.app.Application
import android.arch.persistence.room.Room
import android.content.Context
import com.allaza.routerunner.core.units.UnitsFormatter
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.tracking.EventTracker

@Suppress("unused")
class AppModule {

    fun provideHelper(): EventTracker {
        return EventTracker()
    }

    fun provideContext(application: Application): Context {
        return application.applicationContext
    }

    fun provideDatabase(context: Context): AppDatabase {
        // The registered migrations carry existing data forward from versions 1 and 2; Room throws
        // when it opens a version that has no migration path.
        return Room.databaseBuilder(context, AppDatabase::class.java, "database_route_runner")
                .addMigrations(AppDatabase.migration1To2())
                .addMigrations(AppDatabase.migration2To3())
                .build()
    }

    fun providePreferences(context: Context): UserPreferences {
        return UserPreferences(context)
    }

    fun provideUnits(context: Context, prefs: UserPreferences): UnitsFormatter {
        return UnitsFormatter(prefs, context)
    }
}
