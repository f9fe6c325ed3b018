/*
 * Sits between the LoggingInterceptor provider and RetrofitFactory in the network chain. Each get
 * resolves both of its inputs and then delegates to NetworkModule.provideOkHttpClient.
 */
package com.belrenor.fitness.findarun.di;

import android.content.Context;

import dagger.internal.Preconditions;

import com.ihsanbal.logging.LoggingInterceptor;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Calls NetworkModule to build the OkHttpClient from the LoggingInterceptor and the Context. It does no caching of
 * its own.
 */
public final class HttpClientFactory implements Provider<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<LoggingInterceptor> loggingInterceptor;

  private final Provider<Context> context;

  public HttpClientFactory(NetworkModule module, Provider<LoggingInterceptor> loggingInterceptor,
      Provider<Context> context) {
    this.module = module;
    this.loggingInterceptor = loggingInterceptor;
    this.context = context;
  }

  /**
   * The component passes in DoubleCheck-wrapped interceptor and context providers, so those inputs
   * are shared singletons even though this factory keeps no result itself.
   */
  public static HttpClientFactory create(NetworkModule module, Provider<LoggingInterceptor> loggingInterceptor,
      Provider<Context> context) {
    return new HttpClientFactory(module, loggingInterceptor, context);
  }

  @Override
  public OkHttpClient get() {
    OkHttpClient provided = module.provideOkHttpClient(loggingInterceptor.get(), context.get());
    // A null client is rejected here with a NullPointerException carrying the given message.
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }
}
