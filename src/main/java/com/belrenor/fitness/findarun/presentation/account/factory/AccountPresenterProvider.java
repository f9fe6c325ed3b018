package com.belrenor.fitness.findarun.presentation.account.factory;

import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository;
import com.belrenor.fitness.findarun.presentation.account.AccountPresenter;
import com.belrenor.fitness.findarun.prefs.AppPreferences;

import d.a.e_2;
import f.a.a_2;

/**
 * The presenter's inputs are fetched only when get() runs. A separate supplier, module, does the
 * actual construction.
 */
public final class AccountPresenterProvider implements a_2<AccountPresenter> {

    private final AccountPresenterFactory module;
    private final a_2<RoutesRepository> databaseProvider;
    private final a_2<AppPreferences> repositoryProvider;

    public AccountPresenterProvider(AccountPresenterFactory module, a_2<RoutesRepository> databaseProvider, a_2<AppPreferences> repositoryProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static AccountPresenterProvider create(AccountPresenterFactory module, a_2<RoutesRepository> databaseProvider, a_2<AppPreferences> repositoryProvider) {
        return new AccountPresenterProvider(module, databaseProvider, repositoryProvider);
    }

    @Override
    public AccountPresenter get() {
        // Repository first, preferences second. The result goes through e_2.b with a message that
        // this method must not return null.
        return e_2.b(module.createPresenter(databaseProvider.get(), repositoryProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
