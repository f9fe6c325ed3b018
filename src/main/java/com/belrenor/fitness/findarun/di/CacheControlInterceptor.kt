/*
 * Replaces the Cache-Control header on each request with public, max-age=<maxAge seconds> before
 * passing it down the chain; 180 gives three minutes.
 */
package com.belrenor.fitness.findarun.di

import okhttp3.Interceptor
import okhttp3.Response

class CacheControlInterceptor(private val maxAge: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val newRequest = originalRequest.newBuilder()
                .header("Cache-Control", "public, max-age=$maxAge")
                .build()

        return chain.proceed(newRequest)
    }
}
