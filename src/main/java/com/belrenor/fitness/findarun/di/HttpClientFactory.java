package com.belrenor.fitness.findarun.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Calls NetworkModule to build the OkHttpClient from e_2 and the Context. It does no caching of
 * its own.
 */
public final class HttpClientFactory implements Provider<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<c.e.a.e_2> gson;

  private final Provider<Context> context;

  public HttpClientFactory(NetworkModule module, Provider<c.e.a.e_2> gson,
      Provider<Context> context) {
    this.module = module;
    this.gson = gson;
    this.context = context;
  }

  public static HttpClientFactory create(NetworkModule module, Provider<c.e.a.e_2> gson,
      Provider<Context> context) {
    return new HttpClientFactory(module, gson, context);
  }

  @Override
  public OkHttpClient get() {
    // Both dependencies are resolved before the module call, so a failure while creating either
    // one surfaces here.
    OkHttpClient provided = module.provideOkHttpClient(gson.get(), context.get());
    // A null client fails here instead of inside Retrofit later.
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }
}
