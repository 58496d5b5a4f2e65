/*
 * Shows BannerItem rows of a mixed ComparableItem list as ad banners. isForViewType claims only
 * BannerItem, onCreateViewHolder inflates the container layout, and onBindViewHolder passes the
 * item to the holder. The holder reuses the AdView already in that container or creates one.
 */
package com.allaza.routerunner.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.allaza.routerunner.R
import com.allaza.routerunner.util.createAdRequest
import com.allaza.routerunner.util.ComparableItem

class AdBannerDelegate : AbsListItemAdapterDelegate<BannerItem, ComparableItem, AdBannerDelegate.AdBannerViewHolder>() {

    override fun isForViewType(item: ComparableItem, payload: MutableList<ComparableItem>, position: Int): Boolean {
        return item is BannerItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): AdBannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.delegate_ad_banner, parent, false)
        return AdBannerViewHolder(view)
    }

    override fun onBindViewHolder(item: BannerItem, viewHolder: AdBannerViewHolder, payload: MutableList<Any>) {
        viewHolder.bind(item)
    }

    class AdBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val adContainer = itemView.findViewById<ViewGroup>(R.id.delegate_ad_banner_vg)

        fun bind(item: BannerItem) {
            // Try to reuse AdView
            val view = adContainer.getChildAt(0) ?: AdView(itemView.context)
            // The cast holds because bind only ever puts an AdView into the container; a fresh
            // container has no child at index 0, so a new AdView is made.
            view as AdView

            // Only a view without a size gets SMART_BANNER; a reused view keeps the size it
            // already has.
            if (view.adSize == null) {
                view.adSize = AdSize.SMART_BANNER
            }

            val adId = itemView.context.getString(item.adUnitResId)
            // Reload if AD ID changed
            val reload = view.adUnitId != adId
            // Set AD ID if none is set yet
            if (view.adUnitId == null) {
                // The unit id is assigned only when none is set, and reload was computed before
                // this, so a brand-new view (null id) always loads once.
                view.adUnitId = adId
            }
            // Reload ad
            if (reload) {
                view.loadAd(createAdRequest(itemView.context))
            }

            // Add to min wrapper view
            adContainer.removeAllViews()
            // The old view is removed and re-added after being read, so exactly one child sits at
            // index 0 for the next bind.
            adContainer.addView(view)
        }
    }
}
