/*
 * Computes a RecyclerView diff between two ComparableItem lists on the computation scheduler and
 * delivers the result on the Android main thread. Rows are matched with isSameItem, and their
 * contents are compared with equals.
 */
package com.allaza.routerunner.util

import android.support.v7.util.DiffUtil
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.Callable

fun List<ComparableItem>.calculateDiffAsync(newList: List<ComparableItem>): Single<DiffUtil.DiffResult> {
    // Both lists are captured by reference, so they must stay unchanged until the Single
    // completes.
    val diffCallback = createDiffCallback(this, newList)
    return Single.fromCallable(Callable {
        DiffUtil.calculateDiff(diffCallback)
    }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
}

private fun createDiffCallback(oldList: List<ComparableItem>, newList: List<ComparableItem>): DiffUtil.Callback {
    return object : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Item identity decides which rows are moved, inserted or removed; contents equality
            // then decides whether a matched row is rebound.
            return oldList[oldItemPosition].isSameItem(newList[newItemPosition])
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }
}
