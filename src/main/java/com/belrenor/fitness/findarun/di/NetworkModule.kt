/*
 * Builds the Retrofit RouteService on an OkHttp client that has a disk cache, a logging network
 * interceptor and two application interceptors. Retrofit parses JSON with Gson and adapts calls to
 * RxJava 2 types.
 */
package com.belrenor.fitness.findarun.di

import android.content.Context
import android.util.Log
import com.belrenor.fitness.findarun.network.api.RouteService
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {
    @Provides
    @Singleton
    fun provideRemoteAPI(retrofit: Retrofit): RouteService = retrofit.create(RouteService::class.java)

    @Provides
    @Singleton
    fun provideOkHttpClient(interceptor: LoggingInterceptor, context: Context): OkHttpClient {
        // 5242880 bytes is 5 × 1024 × 1024, a 5 MiB cache in the app's cache directory.
        val cacheSize = 5242880L
        val okHttpCache = Cache(context.cacheDir, cacheSize)
        // Application interceptors run in the order they are added, so CacheControlInterceptor
        // runs first and the error check, nested inside it, throws back through it for 4xx and 5xx
        // codes. The network interceptor sees only traffic that reaches the network, not cache
        // hits.
        return OkHttpClient.Builder()
                .cache(okHttpCache)
                .addNetworkInterceptor(interceptor)
                .addInterceptor(CacheControlInterceptor(180))
                .addInterceptor(ErrorResponseInterceptor)
                .build()
    }

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): LoggingInterceptor {
        return LoggingInterceptor.Builder()
                .loggable(false)
                .setLevel(Level.NONE)
                .log(Log.INFO)
                .request("Request")
                .response("Response")
                .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(System.getProperty(ROUTING_URL_PROPERTY, "https://functions.example/map-matching/")!!)
                .client(client)
                .build()
    }

    companion object {
        /** The setting that points the app at another map-matching server, such as a local one. */
        const val ROUTING_URL_PROPERTY = "findarun.routing.url"
    }
}
