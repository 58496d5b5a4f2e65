package com.allaza.routerunner.ui.dialog

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.a.h
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allaza.routerunner.R
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.extensions.applyAccentBackground
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.ui.route.decor.RouteSpacingDecoration
import com.allaza.routerunner.ui.route.item.RouteRow
import com.allaza.routerunner.ui.route.item.StartRow
import com.allaza.routerunner.ui.route.item.StopRow
import com.allaza.routerunner.ui.route.item.WaypointRow
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class RouteSelectionFragment : h(), View.OnClickListener {

    @Inject lateinit var database: AppDatabase

    @Inject lateinit var tracker: EventTracker

    override fun a(bundle: Bundle?) {
        a.a.a.a_2.a(this)
        super.a(bundle)
        // Frameless dialog style (2) with the app theme
        a(2, R.style.AppTheme)
    }

    override fun a(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View? {
        // Returns null when no inflater is given; the view is not attached to group here.
        return inflater?.inflate(R.layout.fragment_route, group, false)
    }

    override fun a(view: View, bundle: Bundle?) {
        super.a(view, bundle)

        //Build ui
        view.findViewById<Toolbar>(R.id.fragment_route_tb).apply {
            setNavigationOnClickListener {
                this@RouteSelectionFragment.b()
            }
        }
        view.findViewById<RecyclerView>(R.id.fragment_route_rv).apply {
            layoutManager = LinearLayoutManager(this@RouteSelectionFragment.m())
            a(RouteSpacingDecoration(this@RouteSelectionFragment.m()))
            // This list sets the row order; onClick matches each row by the type of its tag.
            adapter = RouteListAdapter(arrayListOf<RouteRow>().apply {
                add(WaypointRow())
                add(StartRow())
                add(StopRow())
            }, this@RouteSelectionFragment)
        }
    }

    override fun f() {
        super.f()
        // Skipped when c() or its window is null.
        c()?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onClick(view: View?) {
        // A null tag, or any tag other than the three row types, is ignored.
        val tag = view?.tag
        when (tag) {
            is WaypointRow -> {
                // Random selected
                // Track
                tracker.trackEvent("route_selection", mapOf("id" to "random"))
                val dialog = RandomRouteDialog()
                dialog.a(p(), null)
                b()
            }
            is StartRow -> {
                // Custom selected
                // Track
                tracker.trackEvent("route_selection", mapOf("id" to "custom"))
                val dialog = CustomRouteDialogFragment()
                dialog.a(p(), null)
                b()
            }
            is StopRow -> {
                // Load selected
                // Track
                tracker.trackEvent("route_selection", mapOf("id" to "load"))
                // fromCallable emits exactly one list, so singleOrError fails only if the query
                // throws. The query runs on io and the result is handled on the main thread.
                Observable //
                        .fromCallable { database.routeDao().getAll() } //
                        .singleOrError() //
                        .subscribeOn(Schedulers.io()) //
                        .observeOn(AndroidSchedulers.mainThread()) //
                        .subscribeBy(onError = {
                            g.a.a_2.a(it, "Error while reading route database items")
                        }, onSuccess = {
                            if (it.isEmpty()) {
                                //No items, show SnackBar to notify user
                                w()?.let {
                                    // Nothing is shown when w() is null, and b() is not called in
                                    // this branch.
                                    Snackbar.make(it, R.string.route_load_empty, Snackbar.LENGTH_SHORT).applyAccentBackground().c()
                                }
                            } else {
                                // Copied into an ArrayList because newInstance takes that type.
                                val dialog = RouteLoadDialog.newInstance(ArrayList(it))
                                dialog.a(p(), null)
                                b()
                            }
                        })
            }
        }
    }
}
