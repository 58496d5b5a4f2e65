/*
 * Extension that tints a drawable through DrawableCompat, which may return a wrapper instead of
 * the receiver, so callers must use the returned Drawable.
 */
package com.allaza.routerunner.drawable

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat

/**
 * Tints drawable with a color specified by a resource id.
 */
fun Drawable.tintDrawable(context: Context, @ColorRes color: Int): Drawable {
    val wrapDrawable = DrawableCompat.wrap(this)
    wrapDrawable?.apply {
        DrawableCompat.setTint(this, ContextCompat.getColor(context, color))
    }
    return wrapDrawable
}
