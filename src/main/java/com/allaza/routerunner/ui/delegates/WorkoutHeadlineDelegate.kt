/*
 * Renders a headline row for IdItem entries in the workout list: the delegate claims any IdItem,
 * inflates the headline layout, and the holder writes the item's key into its one TextView on each
 * bind.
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
import com.allaza.routerunner.ui.model.IdItem

class WorkoutHeadlineDelegate : AbsListItemAdapterDelegate<IdItem, ComparableItem, WorkoutHeadlineDelegate.HeadlineViewHolder>() {
	override fun isForViewType(item: ComparableItem, payload: List<ComparableItem>, position: Int): Boolean {
		return item is IdItem
	}

	override fun onCreateViewHolder(parent: ViewGroup): HeadlineViewHolder {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		val view = LayoutInflater.from(parent.context).inflate(R.layout.delegate_workout_headline, parent, false)
		return HeadlineViewHolder(view)
	}

	override fun onBindViewHolder(item: IdItem, viewHolder: HeadlineViewHolder, payload: List<Any>) {
		viewHolder.bind(item)
	}

	class HeadlineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		/**
		 * Looked up once when the holder is created, so rebinding a recycled row skips the search.
		 */
		private val headlineView: TextView = itemView.findViewById(R.id.delegate_workout_headline)

		fun bind(item: IdItem) {
			// Shows the string resource the key names.
			headlineView.setText(item.key)
		}
	}
}
