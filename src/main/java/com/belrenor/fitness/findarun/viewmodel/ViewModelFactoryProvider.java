package com.belrenor.fitness.findarun.viewmodel;

import androidx.lifecycle.y;

import java.util.Map;

import f.a.a_2;

public final class ViewModelFactoryProvider implements a_2<MapViewModelFactory> {
    private final a_2<Map<Class<? extends y>, a_2<y>>> mapProvider;

    public ViewModelFactoryProvider(a_2<Map<Class<? extends y>, a_2<y>>> mapProvider) {
        this.mapProvider = mapProvider;
    }

    public static ViewModelFactoryProvider create(a_2<Map<Class<? extends y>, a_2<y>>> mapProvider) {
        return new ViewModelFactoryProvider(mapProvider);
    }

    @Override
    public MapViewModelFactory get() {
        // Each call builds a new factory and reads the map from mapProvider at that moment, not
        // when this provider was constructed.
        return new MapViewModelFactory(mapProvider.get());
    }
}
