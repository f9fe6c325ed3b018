/*
 * Builds a MapViewModelFactory from a map that links ViewModel classes to their providers,
 * fetching that map from mapProvider at the moment get() runs rather than at construction.
 */
package com.belrenor.fitness.findarun.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactoryProvider implements Provider<MapViewModelFactory> {
    private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider;

    public ViewModelFactoryProvider(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider) {
        this.mapProvider = mapProvider;
    }

    public static ViewModelFactoryProvider create(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider) {
        return new ViewModelFactoryProvider(mapProvider);
    }

    @Override
    public MapViewModelFactory get() {
        // Each call makes a new factory, so two calls give two distinct MapViewModelFactory
        // objects, each wrapping whatever map mapProvider returned then.
        return new MapViewModelFactory(mapProvider.get());
    }
}
