package com.belrenor.fitness.findarun.presentation.account.factory;

import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository;
import com.belrenor.fitness.findarun.presentation.account.AccountPresenter;
import com.belrenor.fitness.findarun.prefs.AppPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The presenter's inputs are fetched only when get() runs. A separate supplier, module, does the
 * actual construction.
 */
public final class AccountPresenterProvider implements Provider<AccountPresenter> {

    private final AccountPresenterFactory module;
    private final Provider<RoutesRepository> databaseProvider;
    private final Provider<AppPreferences> repositoryProvider;

    public AccountPresenterProvider(AccountPresenterFactory module, Provider<RoutesRepository> databaseProvider, Provider<AppPreferences> repositoryProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static AccountPresenterProvider create(AccountPresenterFactory module, Provider<RoutesRepository> databaseProvider, Provider<AppPreferences> repositoryProvider) {
        return new AccountPresenterProvider(module, databaseProvider, repositoryProvider);
    }

    @Override
    public AccountPresenter get() {
        // Repository first, preferences second. The result goes through Preconditions.checkNotNull with a message that
        // this method must not return null.
        return Preconditions.checkNotNull(module.createPresenter(databaseProvider.get(), repositoryProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
