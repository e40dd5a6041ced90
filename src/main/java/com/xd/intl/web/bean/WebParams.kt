/*
 * Builds an immutable set of web-call parameters (activity, URL, function name and payload)
 * through a fluent Builder from newBuilder, since the constructor is private. Each setter returns
 * the same Builder so calls can be chained before build().
 */
package com.xd.intl.web.bean

import android.app.Activity

class WebParams private constructor(
    val activity: Activity,
    val url: String,
    val functionName: String = "",
    val data: Any? = ""
) {
    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder {
        /**
         * Stays null until activity() is called, and build() needs it set.
         */
        internal var activity: Activity? = null
        internal var url: String = ""
        internal var functionName: String = ""
        internal var data: Any? = ""

        fun activity(activity: Activity): Builder {
            this.activity = activity
            return this
        }

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun functionName(functionName: String): Builder {
            this.functionName = functionName
            return this
        }

        fun data(data: Any?): Builder {
            this.data = data
            return this
        }

        fun build(): WebParams {
            // activity!! throws NullPointerException if activity() was never called; unset url and
            // functionName stay empty, and unset data is an empty string, not null.
            return WebParams(activity = activity!!, url = url, functionName = functionName, data = data)
        }

    }
}
