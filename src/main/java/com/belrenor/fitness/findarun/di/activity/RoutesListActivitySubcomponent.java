/*
 * Dagger Android injector type for RoutesListActivity; its nested Builder creates the injector for
 * one activity instance.
 */
package com.belrenor.fitness.findarun.di.activity;

import com.belrenor.fitness.findarun.presentation.routeslist.RoutesListActivity;

import dagger.android.AndroidInjector;

public interface RoutesListActivitySubcomponent extends AndroidInjector<RoutesListActivity> {

    abstract class Builder extends AndroidInjector.Builder<RoutesListActivity> {}

}
