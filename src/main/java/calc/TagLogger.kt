/*
 * Sends error messages to Android's log under one fixed tag.
 */
package calc

import android.util.Log

class TagLogger(val tag: String) {

    fun e(message: String) {
        Log.e(tag, message)
    }
}
