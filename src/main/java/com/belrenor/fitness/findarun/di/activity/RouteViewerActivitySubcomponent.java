/*
 * Dagger Android injector type for RouteViewerActivity; its nested Builder creates the injector
 * for one activity instance.
 */
package com.belrenor.fitness.findarun.di.activity;

import com.belrenor.fitness.findarun.presentation.routeviewer.RouteViewerActivity;

import dagger.android.AndroidInjector;

public interface RouteViewerActivitySubcomponent extends AndroidInjector<RouteViewerActivity> {

    abstract class Builder extends AndroidInjector.Builder<RouteViewerActivity> {}

}
