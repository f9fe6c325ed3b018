package com.belrenor.fitness.findarun.presentation.routemaker;

import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository;
import com.belrenor.fitness.findarun.prefs.AppPreferences;

import f.a.a_2;

/**
 * Although named as a presenter provider, this supplies RouteMakerViewModel instances.
 */
public final class RoutePresenterProvider implements a_2<RouteMakerViewModel> {
    private final a_2<RoutesRepository> databaseProvider;
    private final a_2<AppPreferences> repositoryProvider;
    private final a_2<ResourceProvider> sessionProvider;
    private final a_2<SnappedRouteLoader> trackerProvider;
    private final a_2<RouteLoader> calculatorProvider;
    private final a_2<CalorieBurnCalculator> mapperProvider;
    private final a_2<AddressResolver> storeProvider;

    /**
     * The constructor only stores the seven providers. None of them is queried until get() is
     * called.
     */
    public RoutePresenterProvider(a_2<RoutesRepository> databaseProvider, a_2<AppPreferences> repositoryProvider,
                                  a_2<ResourceProvider> sessionProvider, a_2<SnappedRouteLoader> trackerProvider,
                                  a_2<RouteLoader> calculatorProvider, a_2<CalorieBurnCalculator> mapperProvider,
                                  a_2<AddressResolver> storeProvider) {
        this.databaseProvider = databaseProvider;
        this.repositoryProvider = repositoryProvider;
        this.sessionProvider = sessionProvider;
        this.trackerProvider = trackerProvider;
        this.calculatorProvider = calculatorProvider;
        this.mapperProvider = mapperProvider;
        this.storeProvider = storeProvider;
    }

    /**
     * This is equivalent to calling the constructor. The parameter order is the same and must stay
     * the same.
     */
    public static RoutePresenterProvider create(a_2<RoutesRepository> databaseProvider, a_2<AppPreferences> repositoryProvider,
                                                a_2<ResourceProvider> sessionProvider, a_2<SnappedRouteLoader> trackerProvider,
                                                a_2<RouteLoader> calculatorProvider, a_2<CalorieBurnCalculator> mapperProvider,
                                                a_2<AddressResolver> storeProvider) {
        return new RoutePresenterProvider(databaseProvider, repositoryProvider, sessionProvider,
                trackerProvider, calculatorProvider, mapperProvider, storeProvider);
    }

    @Override
    public RouteMakerViewModel get() {
        // Each call creates a new view model and asks every provider for a value again. The
        // argument order mirrors the field order, so reordering fields or parameters means
        // changing this call too.
        return new RouteMakerViewModel(databaseProvider.get(), repositoryProvider.get(),
                sessionProvider.get(), trackerProvider.get(),
                calculatorProvider.get(), mapperProvider.get(),
                storeProvider.get());
    }
}
