/*
 * Holds the attached run view and a disposable set; detaching disposes the set and drops the view.
 */
package com.allaza.routerunner.ui.run

import io.reactivex.disposables.CompositeDisposable
import com.allaza.routerunner.db.AppDatabase

class RunPresenter constructor(
        private val database: AppDatabase
) {
    private var view: RunContract.RunView? = null
    private val disposables: CompositeDisposable = CompositeDisposable()


    fun attachView(view: RunContract.RunView) {
        this.view = view
    }

    fun detachView() {
        // A disposed CompositeDisposable disposes anything added later.
        disposables.dispose()
        view = null
    }
}
