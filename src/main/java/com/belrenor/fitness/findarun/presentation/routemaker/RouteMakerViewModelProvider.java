package com.belrenor.fitness.findarun.presentation.routemaker;

import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository;
import com.belrenor.fitness.findarun.prefs.AppPreferences;

import javax.inject.Provider;

/**
 * Although named as a presenter provider, this supplies RouteMakerViewModel instances.
 */
public final class RoutePresenterProvider implements Provider<RouteMakerViewModel> {
    private final Provider<RoutesRepository> databaseProvider;
    private final Provider<AppPreferences> repositoryProvider;
    private final Provider<ResourceProvider> sessionProvider;
    private final Provider<SnappedRouteLoader> trackerProvider;
    private final Provider<RouteLoader> calculatorProvider;
    private final Provider<CalorieBurnCalculator> mapperProvider;
    private final Provider<AddressResolver> storeProvider;

    /**
     * The constructor only stores the seven providers. None of them is queried until get() is
     * called.
     */
    public RoutePresenterProvider(Provider<RoutesRepository> databaseProvider, Provider<AppPreferences> repositoryProvider,
                                  Provider<ResourceProvider> sessionProvider, Provider<SnappedRouteLoader> trackerProvider,
                                  Provider<RouteLoader> calculatorProvider, Provider<CalorieBurnCalculator> mapperProvider,
                                  Provider<AddressResolver> storeProvider) {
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
    public static RoutePresenterProvider create(Provider<RoutesRepository> databaseProvider, Provider<AppPreferences> repositoryProvider,
                                                Provider<ResourceProvider> sessionProvider, Provider<SnappedRouteLoader> trackerProvider,
                                                Provider<RouteLoader> calculatorProvider, Provider<CalorieBurnCalculator> mapperProvider,
                                                Provider<AddressResolver> storeProvider) {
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
