/*
 * Builds RouteMakerViewModel instances on demand from seven injected providers: the repository,
 * preferences, resources, both route loaders, the calorie calculator and the address resolver. The
 * constructor and the static create store the providers without touching them, and get() resolves
 * all seven in field order before passing them to the view model's constructor. Whether two view
 * models share a dependency depends only on what each provider returns, because nothing is cached
 * here.
 */
package com.belrenor.fitness.findarun.presentation.routemaker;

import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository;
import com.belrenor.fitness.findarun.prefs.AppPreferences;

import javax.inject.Provider;

/**
 * Keeps no view model reference between calls, so it can be handed to any code that expects a
 * Provider of RouteMakerViewModel.
 */
public final class RouteMakerViewModelProvider implements Provider<RouteMakerViewModel> {
    /**
     * All seven fields are final and set once in the constructor; a null provider is stored as is
     * and only fails when get() calls it.
     */
    private final Provider<RoutesRepository> routesRepositoryProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<ResourceProvider> resourceProviderProvider;
    private final Provider<SnappedRouteLoader> snappedRouteLoaderProvider;
    private final Provider<RouteLoader> routeLoaderProvider;
    private final Provider<CalorieBurnCalculator> calorieBurnCalculatorProvider;
    private final Provider<AddressResolver> addressResolverProvider;

    /**
     * The constructor only stores the seven providers. None of them is queried until get() is
     * called.
     */
    public RouteMakerViewModelProvider(Provider<RoutesRepository> routesRepositoryProvider, Provider<AppPreferences> appPreferencesProvider,
                                       Provider<ResourceProvider> resourceProviderProvider, Provider<SnappedRouteLoader> snappedRouteLoaderProvider,
                                       Provider<RouteLoader> routeLoaderProvider, Provider<CalorieBurnCalculator> calorieBurnCalculatorProvider,
                                       Provider<AddressResolver> addressResolverProvider) {
        this.routesRepositoryProvider = routesRepositoryProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.resourceProviderProvider = resourceProviderProvider;
        this.snappedRouteLoaderProvider = snappedRouteLoaderProvider;
        this.routeLoaderProvider = routeLoaderProvider;
        this.calorieBurnCalculatorProvider = calorieBurnCalculatorProvider;
        this.addressResolverProvider = addressResolverProvider;
    }

    /**
     * This is equivalent to calling the constructor. The parameter order is the same and must stay
     * the same.
     */
    public static RouteMakerViewModelProvider create(Provider<RoutesRepository> routesRepositoryProvider, Provider<AppPreferences> appPreferencesProvider,
                                                     Provider<ResourceProvider> resourceProviderProvider, Provider<SnappedRouteLoader> snappedRouteLoaderProvider,
                                                     Provider<RouteLoader> routeLoaderProvider, Provider<CalorieBurnCalculator> calorieBurnCalculatorProvider,
                                                     Provider<AddressResolver> addressResolverProvider) {
        return new RouteMakerViewModelProvider(routesRepositoryProvider, appPreferencesProvider, resourceProviderProvider,
                snappedRouteLoaderProvider, routeLoaderProvider, calorieBurnCalculatorProvider, addressResolverProvider);
    }

    /**
     * Java evaluates the get() calls below left to right, so routesRepositoryProvider is asked
     * first and addressResolverProvider last; a provider that throws stops construction before the
     * view model exists.
     */
    @Override
    public RouteMakerViewModel get() {
        // Each call creates a new view model and asks every provider for a value again. The
        // argument order mirrors the field order, so reordering fields or parameters means
        // changing this call too.
        return new RouteMakerViewModel(routesRepositoryProvider.get(), appPreferencesProvider.get(),
                resourceProviderProvider.get(), snappedRouteLoaderProvider.get(),
                routeLoaderProvider.get(), calorieBurnCalculatorProvider.get(),
                addressResolverProvider.get());
    }
}
