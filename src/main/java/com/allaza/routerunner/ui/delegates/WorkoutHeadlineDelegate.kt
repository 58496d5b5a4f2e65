package com.allaza.routerunner.ui.delegates

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allaza.routerunner.R
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.ui.model.IdItem

/**
 * Renders IdItem rows as a plain text headline.
 */
class WorkoutHeadlineDelegate : com.a.a.b_2<IdItem, ComparableItem, WorkoutHeadlineDelegate.HeadlineViewHolder>() {
	override fun a(item: ComparableItem, payload: List<ComparableItem>, position: Int): Boolean {
		// Matches on type alone, so every IdItem in the list becomes a headline.
		return item is IdItem
	}

	override fun b(parent: ViewGroup): HeadlineViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.delegate_workout_headline, parent, false)
		return HeadlineViewHolder(view)
	}

	override fun a(item: IdItem, viewHolder: HeadlineViewHolder, payload: List<Any>) {
		viewHolder.bind(item)
	}

	class HeadlineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		private val headlineView: TextView = itemView.findViewById(R.id.delegate_workout_headline)

		fun bind(item: IdItem) {
			// Shows the key as it is; it is not looked up as a string resource.
			headlineView.text = item.key
		}
	}
}
