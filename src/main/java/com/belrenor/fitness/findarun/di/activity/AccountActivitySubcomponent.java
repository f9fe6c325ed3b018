/*
 * Dagger Android injector type for AccountActivity; its nested Builder creates the injector for
 * one activity instance.
 */
package com.belrenor.fitness.findarun.di.activity;

import com.belrenor.fitness.findarun.presentation.account.AccountActivity;

import dagger.android.AndroidInjector;

public interface  AccountActivitySubcomponent extends AndroidInjector<AccountActivity> {

    abstract class Builder extends AndroidInjector.Builder<AccountActivity> {}

}
