/*
 * Recolors a Snackbar's view with the accent color and returns the same Snackbar so calls can be
 * chained.
 */
package com.allaza.routerunner.util

import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import com.allaza.routerunner.R

fun Snackbar.applyAccentBackground(): Snackbar {
    getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
    return this
}
