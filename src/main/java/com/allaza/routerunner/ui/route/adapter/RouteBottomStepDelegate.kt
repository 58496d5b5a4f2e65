/*
 * Renders one route step as a row in an adapter-delegate list. The delegate claims any
 * DirectionsResponse.Step item and inflates a row whose root view reports clicks to the shared
 * listener. On each bind it fills the row's instructions, distance and line image from the step.
 * Each row carries its step and adapter position as view tags, so the listener can tell which step
 * was tapped without holding the list itself.
 */
package com.allaza.routerunner.ui.route.adapter

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.allaza.routerunner.R
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.maps.response.DirectionsResponse

class RouteBottomStepDelegate(private val onClickListener: View.OnClickListener ) : AbsListItemAdapterDelegate<DirectionsResponse.Step, ComparableItem, RouteBottomStepDelegate.RouteBottomStepViewHolder>() {


    override fun isForViewType(item: ComparableItem, payloads: MutableList<ComparableItem>, position: Int): Boolean {
        return item is DirectionsResponse.Step
    }

    override fun onCreateViewHolder(parent: ViewGroup): RouteBottomStepViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.delegate_route_bottom_step, parent, false)
        val viewHolder = RouteBottomStepViewHolder(view)
        // One listener is shared by every row, so rows are told apart only by the tags set in
        // onBindViewHolder.
        viewHolder.rootView.setOnClickListener(onClickListener)
        return viewHolder
    }

    override fun onBindViewHolder(item: DirectionsResponse.Step, viewHolder: RouteBottomStepViewHolder, payloads: MutableList<Any>) {
        viewHolder.rootView.tag = item
        // The position is read at bind time, so this tag holds the position as of the last bind.
        viewHolder.rootView.setTag(R.id.tag_position, viewHolder.adapterPosition)
        // Div blocks become line breaks before the HTML is parsed
        val html = item.htmlInstructions?.replace("<div.*?>".toRegex(), "<br />")?.replace("</div>".toRegex(), "")
        // A null htmlInstructions leaves spanned null, which makes the visibility check below hide
        // the text view.
        val spanned = html?.let { Html.fromHtml(it) }
        viewHolder.textView.text = spanned
        viewHolder.textView.visibility = if (TextUtils.isEmpty(spanned)) View.GONE else View.VISIBLE
        viewHolder.distanceView.text = item.distance?.text
        // Visibility is judged from the text just set, so a null distance also hides the view.
        viewHolder.distanceView.visibility = if (TextUtils.isEmpty(viewHolder.distanceView.text)) View.GONE else View.VISIBLE
        val imageDrawable: Drawable = viewHolder.line.drawable
        // Drawable levels run from 0 to 10000, so a highlighted step sets half the maximum level
        // and every other step sets the full level.
        imageDrawable.level = if (item.highlighted) 5000 else 10000
    }

    class RouteBottomStepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView.findViewById(R.id.delegate_route_bottom_step_root)
        val textView: TextView = itemView.findViewById(R.id.delegate_route_bottom_step_tv_text)
        val distanceView: TextView = itemView.findViewById(R.id.delegate_route_bottom_step_tv_duration)
        val line: ImageView = itemView.findViewById(R.id.delegate_route_bottom_step_iv_line)
    }
}
