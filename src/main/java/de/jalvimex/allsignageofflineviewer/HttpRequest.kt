/*
 * Launches a coroutine in the caller's scope and runs Http.get on the IO dispatcher. It then
 * reports back in that scope's context: a non-null body goes to onResponse, and null becomes an
 * Exception naming the url, passed to onError.
 */
package de.jalvimex.allsignageofflineviewer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fetches the url off the main thread and answers in the caller's scope.
 */
class HttpRequest(private val url: String) {

    fun execute(scope: CoroutineScope, callback: Callback) {
        scope.launch {
            val response = withContext(Dispatchers.IO) { Http.get(url) }
            if (response != null) {
                callback.onResponse(response)
            } else {
                callback.onError(Exception("No response from $url"))
            }
        }
    }

    interface Callback {
        fun onResponse(response: String)

        fun onError(error: Exception)
    }
}
