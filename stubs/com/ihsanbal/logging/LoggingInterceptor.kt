// Stand-in for the LoggingInterceptor library (not served here): an OkHttp interceptor, built by
// its Builder, that logs requests and responses through android.util.Log when loggable.
package com.ihsanbal.logging

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

enum class Level { NONE, BASIC, HEADERS, BODY }

class LoggingInterceptor private constructor(private val builder: Builder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Any level but NONE logs only the method, URL and status code here, where the library
        // adds headers and bodies at higher levels.
        val logs = builder.loggable && builder.level != Level.NONE
        if (logs) Log.println(builder.type, builder.requestTag, "${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        if (logs) Log.println(builder.type, builder.responseTag, "${response.code()} ${request.url()}")
        return response
    }

    class Builder {
        internal var loggable = true
        internal var level = Level.BASIC
        internal var type = Log.INFO
        internal var requestTag = "Request"
        internal var responseTag = "Response"

        fun loggable(loggable: Boolean) = apply { this.loggable = loggable }
        fun setLevel(level: Level) = apply { this.level = level }
        fun log(type: Int) = apply { this.type = type }
        fun request(tag: String) = apply { requestTag = tag }
        fun response(tag: String) = apply { responseTag = tag }
        fun build() = LoggingInterceptor(this)
    }
}
