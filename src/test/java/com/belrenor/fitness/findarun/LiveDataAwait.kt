package com.belrenor.fitness.findarun

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the LiveData holds a value that passes [until]: background work
 * (Room queries, AsyncTasks, HTTP calls) delivers its results there.
 */
fun <T> LiveData<T>.await(until: (T?) -> Boolean = { it != null }): T? {
    val observer = Observer<T> { }
    observeForever(observer)
    try {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until(value)) return value
            Thread.sleep(10)
        }
        fail("LiveData never reached the expected value; last value: $value")
        return null
    } finally {
        removeObserver(observer)
    }
}
