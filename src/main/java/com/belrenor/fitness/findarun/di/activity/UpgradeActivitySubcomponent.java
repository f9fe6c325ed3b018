/*
 * Dagger Android injector type for UpgradeActivity; its nested Builder creates the injector for
 * one activity instance.
 */
package com.belrenor.fitness.findarun.di.activity;

import com.belrenor.fitness.findarun.presentation.upgrade.UpgradeActivity;

import dagger.android.AndroidInjector;

public interface  UpgradeActivitySubcomponent extends AndroidInjector<UpgradeActivity> {

    abstract class Builder extends AndroidInjector.Builder<UpgradeActivity> {}

}
