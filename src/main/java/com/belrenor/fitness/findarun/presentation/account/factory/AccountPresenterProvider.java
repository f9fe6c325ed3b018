/*
 * Supplies AccountPresenter instances on demand: each get() pulls a RoutesRepository and an
 * AppPreferences from their providers and hands both to AccountPresenterFactory.createPresenter.
 * The providers are held, not resolved, until get() runs, so every call asks them again.
 */
package com.belrenor.fitness.findarun.presentation.account.factory;

import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository;
import com.belrenor.fitness.findarun.presentation.account.AccountPresenter;
import com.belrenor.fitness.findarun.prefs.AppPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AccountPresenterProvider implements Provider<AccountPresenter> {

    /**
     * Object whose createPresenter builds the presenter; get() calls it directly, so it must not
     * be null.
     */
    private final AccountPresenterFactory module;
    private final Provider<RoutesRepository> routesRepositoryProvider;
    private final Provider<AppPreferences> appPreferencesProvider;

    public AccountPresenterProvider(AccountPresenterFactory module, Provider<RoutesRepository> routesRepositoryProvider, Provider<AppPreferences> appPreferencesProvider) {
        this.module = module;
        this.routesRepositoryProvider = routesRepositoryProvider;
        this.appPreferencesProvider = appPreferencesProvider;
    }

    /**
     * Does nothing beyond the constructor and adds no caching, so each call makes a separate
     * provider.
     */
    public static AccountPresenterProvider create(AccountPresenterFactory module, Provider<RoutesRepository> routesRepositoryProvider, Provider<AppPreferences> appPreferencesProvider) {
        return new AccountPresenterProvider(module, routesRepositoryProvider, appPreferencesProvider);
    }

    /**
     * If createPresenter returns null, Preconditions.checkNotNull throws a NullPointerException,
     * so callers never receive a null presenter.
     */
    @Override
    public AccountPresenter get() {
        // Repository first, preferences second. The result goes through Preconditions.checkNotNull with a message that
        // this method must not return null.
        return Preconditions.checkNotNull(module.createPresenter(routesRepositoryProvider.get(), appPreferencesProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
