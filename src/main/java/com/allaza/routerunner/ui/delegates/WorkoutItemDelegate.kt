/*
 * Shows one stored workout per row and reports taps on it. The delegate handles WorkoutItem
 * entries, and each holder formats the wrapped WorkoutRoute through the shared UnitsFormatter. The
 * route is kept in the row's tag so that a click can hand it to the WorkoutLoadCallback. bind must
 * run before a click does anything, since the tag is only set there.
 */
package com.allaza.routerunner.ui.delegates

import android.support.v7.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allaza.routerunner.R
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.core.units.UnitsFormatter
import com.allaza.routerunner.db.model.WorkoutRoute
import com.allaza.routerunner.ui.callback.WorkoutLoadCallback
import com.allaza.routerunner.ui.model.WorkoutItem

/**
 * Both dependencies are passed on to every holder this delegate creates, so all rows share one
 * callback and one formatter.
 */
class WorkoutItemDelegate constructor(private val workoutClickListener: WorkoutLoadCallback,
                                      private val workoutHelper: UnitsFormatter) : AbsListItemAdapterDelegate<WorkoutItem, ComparableItem, WorkoutItemDelegate.WorkoutItemViewHolder>() {
	override fun isForViewType(item: ComparableItem, payload: List<ComparableItem>, position: Int): Boolean {
		return item is WorkoutItem
	}

	override fun onCreateViewHolder(parent: ViewGroup): WorkoutItemViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.delegate_workout_item, parent, false)
		return WorkoutItemViewHolder(view, workoutClickListener, workoutHelper)
	}

	override fun onBindViewHolder(item: WorkoutItem, viewHolder: WorkoutItemViewHolder, payload: List<Any>) {
		viewHolder.bind(item.workout)
	}

	class WorkoutItemViewHolder(itemView: View,
	                            private val workoutClickListener: WorkoutLoadCallback,
	                            private val workoutHelper: UnitsFormatter)
		: RecyclerView.ViewHolder(itemView), View.OnClickListener {
		private val dateView: TextView = itemView.findViewById(R.id.workout_info_date)
		private val distanceView: TextView = itemView.findViewById(R.id.workout_info_distance)
		private val timeView: TextView = itemView.findViewById(R.id.workout_info_time)
		private val speedView: TextView = itemView.findViewById(R.id.workout_info_speed)
		private val paceView: TextView = itemView.findViewById(R.id.workout_info_pace)
		private val kcalView: TextView = itemView.findViewById(R.id.workout_info_kcal)

		init {
			// Registered once per holder rather than per bind; the listener stays valid across
			// recycling because it reads the current workout from the tag.
			itemView.setOnClickListener(this)
		}

		override fun onClick(view: View?) {
			val workout = view?.tag as? WorkoutRoute
			// A tap is forwarded only when the tag holds a WorkoutRoute and the clicked view's id
			// is delegate_workout_item; otherwise it is dropped without any effect.
			if (workout != null && view?.id == R.id.delegate_workout_item) {
				workoutClickListener.onWorkoutLoaded(workout)
			}
		}

		fun bind(workoutWithLocations: WorkoutRoute) {
			// onClick reads the bound workout back from the tag
			itemView.tag = workoutWithLocations
			dateView.text = workoutHelper.formatDateTime(workoutWithLocations.workout.date)
			distanceView.text = workoutHelper.formatDistance(workoutWithLocations.workout.distance)
			timeView.text = workoutHelper.formatDuration(workoutWithLocations.workout.duration)
			speedView.text = workoutHelper.formatSpeed(workoutWithLocations.workout.averageSpeed)
			// Speed and pace both come from the same averageSpeed value, formatted two ways.
			paceView.text = workoutHelper.formatPace(workoutWithLocations.workout.averageSpeed)
			kcalView.text = workoutHelper.formatCalories(workoutWithLocations.workout.calories)
		}
	}
}
