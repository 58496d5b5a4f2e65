/*
 * Shows a full-screen route picker: a frameless dialog with a toolbar and a RecyclerView of three
 * fixed rows, each opening a different follow-up dialog. onViewCreated builds the rows and hands
 * them to RouteListAdapter with this fragment as the click listener, so onClick dispatches on the
 * type of the clicked view's tag. The random and custom rows open their dialog on the same
 * fragment manager and dismiss this one right away. The load row first reads route summaries from
 * the database on the io scheduler. Back on the main thread, it either shows a snackbar when there
 * are none or opens RouteLoadDialog with them and dismisses.
 */
package com.allaza.routerunner.ui.dialog

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allaza.routerunner.R
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.util.applyAccentBackground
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

class RouteSelectionFragment : DialogFragment(), View.OnClickListener {

    @Inject lateinit var database: AppDatabase

    @Inject lateinit var tracker: EventTracker

    override fun onCreate(bundle: Bundle?) {
        dagger.android.support.AndroidSupportInjection.inject(this)
        super.onCreate(bundle)
        // Frameless dialog with the app theme
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View? {
        // Returns null when inflater is null; the layout is not attached to group here.
        return inflater?.inflate(R.layout.fragment_route, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        //Build ui
        view.findViewById<Toolbar>(R.id.fragment_route_tb).apply {
            setNavigationOnClickListener {
                this@RouteSelectionFragment.dismiss()
            }
        }
        view.findViewById<RecyclerView>(R.id.fragment_route_rv).apply {
            layoutManager = LinearLayoutManager(this@RouteSelectionFragment.context)
            addItemDecoration(RouteSpacingDecoration(this@RouteSelectionFragment.context))
            // The rows are fixed and shown in this order; onClick picks its action by each row's
            // type, not by its position.
            adapter = RouteListAdapter(arrayListOf<RouteRow>().apply {
                add(WaypointRow())
                add(StartRow())
                add(StopRow())
            }, this@RouteSelectionFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped when dialog or its window is null.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onClick(view: View?) {
        // A null view, a missing tag or any other tag type matches no branch, so the click is
        // ignored.
        val tag = view?.tag
        when (tag) {
            is WaypointRow -> {
                // Random selected
                // Track
                tracker.trackEvent("route_selection", mapOf("id" to "random"))
                val dialog = RandomRouteDialog()
                // The follow-up dialog is shown on the same fragment manager before this one
                // dismisses itself.
                dialog.show(fragmentManager, null)
                dismiss()
            }
            is StartRow -> {
                // Custom selected
                // Track
                tracker.trackEvent("route_selection", mapOf("id" to "custom"))
                val dialog = CustomRouteDialogFragment()
                dialog.show(fragmentManager, null)
                dismiss()
            }
            is StopRow -> {
                // Load selected
                // Track
                tracker.trackEvent("route_selection", mapOf("id" to "load"))
                // Unlike the other branches, this one closes the dialog only after a non-empty
                // read; on error it just logs and stays open.
                Observable //
                        .fromCallable { database.routeDao().getAllSummaries() } //
                        .singleOrError() //
                        .subscribeOn(Schedulers.io()) //
                        .observeOn(AndroidSchedulers.mainThread()) //
                        .subscribeBy(onError = {
                            timber.log.Timber.e(it, "Error while reading route database items")
                        }, onSuccess = {
                            if (it.isEmpty()) {
                                //No items, show SnackBar to notify user
                                getView()?.let {
                                    // Nothing is shown when getView() is null, and dismiss() is not called in
                                    // this branch.
                                    Snackbar.make(it, R.string.route_load_empty, Snackbar.LENGTH_SHORT).applyAccentBackground().show()
                                }
                            } else {
                                // The summaries are copied into a new ArrayList before being
                                // passed to newInstance.
                                val dialog = RouteLoadDialog.newInstance(ArrayList(it))
                                dialog.show(fragmentManager, null)
                                dismiss()
                            }
                        })
            }
        }
    }
}
