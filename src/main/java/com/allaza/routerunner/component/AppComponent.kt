/*
 * Dagger injector for AppApplication; its Builder takes the Application before build creates the
 * component.
 */
package com.allaza.routerunner.component

import dagger.android.AndroidInjector
import android.app.Application
import com.allaza.routerunner.AppApplication

interface AppComponent : AndroidInjector<AppApplication> {
    interface Builder {
        fun application(application: Application): Builder
        fun build(): AppComponent
    }
}
