package com.belrenor.fitness.findarun.di

import com.belrenor.fitness.findarun.data.network.webservice.error.ErrorMessageMapper
import okhttp3.Interceptor
import okhttp3.Response

object ErrorResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        // Any client or server error status, 400 to 599, throws, so callers get no response for
        // those codes.
        if (response.code() in 400..599) throw ErrorMessageMapper
                .toApiException(response)

        return response
    }
}
