/*
 * Dagger Android injector type for RouteMakerActivity; its nested Builder creates the injector for
 * one activity instance.
 */
package com.belrenor.fitness.findarun.di.activity;

import com.belrenor.fitness.findarun.presentation.routemaker.RouteMakerActivity;

import dagger.android.AndroidInjector;

public interface RouteMakerActivitySubcomponent extends AndroidInjector<RouteMakerActivity> {

    abstract class Builder extends AndroidInjector.Builder<RouteMakerActivity> {}

}
