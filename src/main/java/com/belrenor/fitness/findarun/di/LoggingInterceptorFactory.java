/*
 * Exposes NetworkModule.provideLoggingInterceptor as a Provider of LoggingInterceptor. The module
 * is the only state, stored by the constructor and by create, and get() calls the module method,
 * checks the result and returns it.
 */
package com.belrenor.fitness.findarun.di;

import dagger.internal.Preconditions;

import com.ihsanbal.logging.LoggingInterceptor;

import javax.inject.Provider;

/**
 * Supplies the LoggingInterceptor from NetworkModule. A new value is produced on each get(); the component adds the
 * caching.
 */
public final class LoggingInterceptorFactory implements Provider<LoggingInterceptor> {
  private final NetworkModule module;

  public LoggingInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  public static LoggingInterceptorFactory create(NetworkModule module) {
    return new LoggingInterceptorFactory(module);
  }

  @Override
  public LoggingInterceptor get() {
    LoggingInterceptor provided = module.provideLoggingInterceptor();
    // The module must not return null, or get() throws.
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }
}
