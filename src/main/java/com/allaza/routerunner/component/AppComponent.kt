package com.allaza.routerunner.component

import a.a.b_2
import android.app.Application
import com.allaza.routerunner.AppApplication

interface AppComponent : b_2<AppApplication> {
    /**
     * The builder takes the plain Application type, not AppApplication.
     */
    interface Builder {
        fun setApplication(application: Application): Builder
        fun build(): AppComponent
    }
}
