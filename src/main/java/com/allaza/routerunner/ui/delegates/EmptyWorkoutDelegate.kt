/*
 * Supplies the list row shown for an EmptyItem: the adapter picks this delegate when an entry is
 * an EmptyItem, and it inflates a fixed layout with no data to bind.
 */
package com.allaza.routerunner.ui.delegates

import android.support.v7.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allaza.routerunner.R
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.ui.model.EmptyItem

class EmptyWorkoutDelegate : AbsListItemAdapterDelegate<EmptyItem, ComparableItem, EmptyWorkoutDelegate.EmptyWorkoutViewHolder>() {
	override fun isForViewType(item: ComparableItem, payload: List<ComparableItem>, position: Int): Boolean {
		// The type check alone decides, and the position and list are ignored.
		return item is EmptyItem
	}

	override fun onCreateViewHolder(parent: ViewGroup): EmptyWorkoutViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.delegate_workout_overall_empty, parent, false)
		return EmptyWorkoutViewHolder(view)
	}

	/**
	 * Left empty because the inflated layout holds nothing that depends on the item.
	 */
	override fun onBindViewHolder(item: EmptyItem, viewHolder: EmptyWorkoutViewHolder, payload: List<Any>) {
	}

	class EmptyWorkoutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
