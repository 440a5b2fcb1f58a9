/*
 * Logs debug, info and warning messages under the simple name of the source object's runtime
 * class, so a subclass logs under its own name rather than its parent's.
 */
package com.velrotor.reader.base.utils

import android.util.Log

/**
 * Logs under the simple class name of the caller.
 */
object Logging {
    fun debug(source: Any, message: String) {
        Log.d(source.javaClass.simpleName, message)
    }

    fun info(source: Any, message: String) {
        Log.i(source.javaClass.simpleName, message)
    }

    fun warning(source: Any, message: String) {
        Log.w(source.javaClass.simpleName, message)
    }
}
