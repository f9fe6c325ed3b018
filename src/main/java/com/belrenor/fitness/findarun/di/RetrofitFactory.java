/*
 * Builds a Retrofit instance by passing the OkHttpClient from its provider to
 * NetworkModule.provideRetrofit on each get call, with no caching of its own.
 */
package com.belrenor.fitness.findarun.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Provider<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClient;

  public RetrofitFactory(NetworkModule module, Provider<OkHttpClient> okHttpClient) {
    this.module = module;
    this.okHttpClient = okHttpClient;
  }

  public static RetrofitFactory create(NetworkModule module, Provider<OkHttpClient> okHttpClient) {
    return new RetrofitFactory(module, okHttpClient);
  }

  @Override
  public Retrofit get() {
    // Resolving the client first may build the LoggingInterceptor and the Context.
    Retrofit provided = module.provideRetrofit(okHttpClient.get());
    // A null from provideRetrofit fails here with NullPointerException instead of reaching
    // RouteService creation.
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }
}
