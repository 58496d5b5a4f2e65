package com.allaza.routerunner.ui.run

import b.a.b.b_2
import com.allaza.routerunner.db.AppDatabase

class RunPresenter constructor(
        private val database: AppDatabase
) {
    private var view: RunContract.RunView? = null
    private val disposables: b_2 = b_2()


    fun attachView(view: RunContract.RunView) {
        this.view = view
    }

    fun detachView() {
        disposables.a()
        // Dropping the reference stops the presenter holding the fragment after detach; attachView
        // sets it again.
        view = null
    }
}
