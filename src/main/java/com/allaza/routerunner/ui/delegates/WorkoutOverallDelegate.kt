/*
 * Renders a summary row for a LocationSample using the same info fields as a workout row, minus
 * the date. The delegate claims LocationSample entries, and the holder formats distance, duration,
 * speed, pace and calories through the shared UnitsFormatter. This holder sets no click listener,
 * so the row does not respond to taps.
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
import com.allaza.routerunner.ui.model.LocationSample

class WorkoutOverallDelegate constructor(private val workoutHelper: UnitsFormatter) : AbsListItemAdapterDelegate<LocationSample, ComparableItem, WorkoutOverallDelegate.OverallViewHolder>() {
	override fun isForViewType(item: ComparableItem, payload: List<ComparableItem>, position: Int): Boolean {
		return item is LocationSample
	}

	override fun onCreateViewHolder(parent: ViewGroup): OverallViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.delegate_workout_overall, parent, false)
		// The formatter is handed to each holder so bind can format values without reaching back
		// to the delegate.
		return OverallViewHolder(view, workoutHelper)
	}

	override fun onBindViewHolder(item: LocationSample, viewHolder: OverallViewHolder, payload: List<Any>) {
		viewHolder.bind(item)
	}

	class OverallViewHolder(itemView: View, private val workoutHelper: UnitsFormatter) : RecyclerView.ViewHolder(itemView) {
		private val dateView: TextView = itemView.findViewById(R.id.workout_info_date)
		private val distanceView: TextView = itemView.findViewById(R.id.workout_info_distance)
		private val timeView: TextView = itemView.findViewById(R.id.workout_info_time)
		private val speedView: TextView = itemView.findViewById(R.id.workout_info_speed)
		private val paceView: TextView = itemView.findViewById(R.id.workout_info_pace)
		private val kcalView: TextView = itemView.findViewById(R.id.workout_info_kcal)

		fun bind(item: LocationSample) {
			// Hidden on every bind, and nothing here makes it visible again, so the date field
			// never shows for these rows.
			dateView.visibility = View.GONE
			distanceView.text = workoutHelper.formatDistance(item.distance)
			timeView.text = workoutHelper.formatDuration(item.duration)
			speedView.text = workoutHelper.formatSpeed(item.averageSpeed)
			// As in the workout row, pace and speed both come from averageSpeed.
			paceView.text = workoutHelper.formatPace(item.averageSpeed)
			kcalView.text = workoutHelper.formatCalories(item.calories)
		}
	}
}
