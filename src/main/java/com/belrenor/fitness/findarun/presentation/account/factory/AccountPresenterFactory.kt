/*
 * Builds the account screen's presenter by handing the routes repository and app preferences to
 * AccountPresenterImpl, returning it as the AccountPresenter interface, a new instance on each
 * call.
 */
package com.belrenor.fitness.findarun.presentation.account.factory

import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository
import com.belrenor.fitness.findarun.presentation.account.AccountPresenter
import com.belrenor.fitness.findarun.presentation.account.AccountPresenterImpl

class AccountPresenterFactory {

    fun createPresenter(
        routesRepositoryHandler: RoutesRepository,
        appPreferencesStore: AppPreferences
    ): AccountPresenter {
        return AccountPresenterImpl(
            routesRepositoryHandler,
            appPreferencesStore
        )
    }
}
