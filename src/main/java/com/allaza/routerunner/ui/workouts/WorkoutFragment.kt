/*
 * Workouts screen that shows the presenter's rows and lets the user export all workouts. When its
 * view is created it attaches to the presenter, builds a WorkoutAdapter and asks for a load. The
 * presenter answers through showLoading, showWorkouts, showError and shareFile, and onDestroyView
 * detaches it again. A new list is applied by an off-thread diff when the adapter already holds
 * items. A tap on a workout row comes back through onWorkoutLoaded, which opens the detail dialog.
 */
package com.allaza.routerunner.ui.workouts

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import com.allaza.routerunner.R
import com.allaza.routerunner.db.model.WorkoutRoute
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.util.calculateDiffAsync
import com.allaza.routerunner.ui.main.MainHost
import com.allaza.routerunner.ui.spacing.SpacingItemDecoration
import com.allaza.routerunner.ui.workoutdetail.WorkoutDetailFragment
import com.allaza.routerunner.ui.callback.WorkoutLoadCallback
import com.allaza.routerunner.core.units.UnitsFormatter
import dagger.android.support.AndroidSupportInjection
import timber.log.Timber
import javax.inject.Inject

class WorkoutFragment : Fragment(),
        SharedPreferences.OnSharedPreferenceChangeListener,
        WorkoutContract.View,
        WorkoutLoadCallback {
    @Inject
    lateinit var presenter: WorkoutPresenter
    @Inject
    lateinit var workoutHelper: UnitsFormatter
    private lateinit var mainManager: MainHost

    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var errorView: View? = null
    private var adapter: WorkoutAdapter? = null
    private var diffDisposable: Disposable? = null
    private var workouts = emptyList<ComparableItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so presenter and workoutHelper are set before any
        // later callback uses them.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the export item does not appear.
        setHasOptionsMenu(true)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity must implement MainHost, or this cast throws on attach.
        mainManager = context as MainHost
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_workout, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view must be attached before loadWorkouts, because the presenter sends results
        // through its view reference and drops them while it is null.
        presenter.attachView(this)

        // Paired with removeListener in onDestroyView, so workoutHelper no longer holds this
        // fragment after its view is gone.
        workoutHelper.addListener(this)

        recyclerView = view?.findViewById(R.id.fragment_workout_recycler)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(SpacingItemDecoration(context))
        // Built from the last list shown, so a recreated view shows the old rows until the new
        // load arrives; on first creation the list is empty.
        adapter = WorkoutAdapter(workouts, this, workoutHelper)
        recyclerView?.adapter = adapter

        presenter.loadWorkouts()
    }

    override fun onDestroyView() {
        // Clears the presenter's subscriptions, which ends the database stream feeding this view.
        presenter.detachView()
        // A diff still running was made for the old adapter; the new view loads its list anew.
        diffDisposable?.dispose()
        workoutHelper.removeListener(this)
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_workouts, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // GPX is the positive button and CSV the negative one; each starts an export whose
            // file comes back through shareFile.
            R.id.menu_workouts_export ->
                AlertDialog.Builder(context)
                        .setTitle(R.string.workout_export_dialog_title)
                        .setMessage(R.string.workout_export_dialog_message)
                        .setPositiveButton(R.string.workout_export_dialog_gpx, { _, _ -> presenter.exportGpx() })
                        .setNegativeButton(R.string.workout_export_dialog_csv, { _, _ -> presenter.exportCsv() })
                        .setNeutralButton(R.string.workout_export_dialog_cancel, null)
                        .show()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Any preference key rebinds every row; no diff is made, because the items themselves are
        // unchanged.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun showWorkouts(items: List<ComparableItem>) {
        errorView?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        workouts = items
        // With items already shown, a diff is calculated to animate the changes
        adapter?.getItems().let {
            if (it != null) {
                // A diff still running for an older list is cancelled, so only the latest list is
                // dispatched.
                diffDisposable?.dispose()
                diffDisposable = it.calculateDiffAsync(workouts).subscribeBy(
                        onError = {
                            Timber.e(it, "error while calculating workout diff result")
                            adapter?.setItems(workouts)
                            adapter?.notifyDataSetChanged()
                        },
                        onSuccess = {
                            adapter?.setItems(workouts)
                            it.dispatchUpdatesTo(adapter)
                        }
                )

            } else {
                // Reached only when getItems gives null; with no adapter both calls do nothing.
                adapter?.setItems(workouts)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun showLoading() {
        errorView?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
    }

    override fun showError(throwable: Throwable) {
        errorView?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    override fun shareFile(uri: Uri) {
        // Lets the user pick any app that accepts a file stream of any type to receive the
        // exported file.
        Intent(Intent.ACTION_SEND).apply {
            type = "*/*"
            putExtra(Intent.EXTRA_STREAM, uri)
        }.also {
            startActivity(Intent.createChooser(it, context.getString(R.string.workout_export)))
        }
    }

    override fun onWorkoutLoaded(workoutWithLocations: WorkoutRoute) {
        // Reached from a workout row through the callback handed to WorkoutAdapter; the detail
        // dialog is opened through the host's runOnReady rather than at once.
        mainManager.runOnReady { WorkoutDetailFragment.newInstance(workoutWithLocations).show(fragmentManager, null) }
    }

}
