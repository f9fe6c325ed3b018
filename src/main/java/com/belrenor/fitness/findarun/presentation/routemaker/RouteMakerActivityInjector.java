/*
 * Injects a RouteMakerActivity's dependencies by assigning each one to the matching activity
 * field. Each of the four static methods sets a single field and reads nothing back.
 */
package com.belrenor.fitness.findarun.presentation.routemaker;

import androidx.lifecycle.ViewModelProvider;

import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.belrenor.fitness.findarun.prefs.AppPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class RouteMakerActivityInjector {
    public static void setAnalytics(RouteMakerActivity activity, FirebaseAnalytics analytics) {
        activity.mFirebaseAnalytics = analytics;
    }

    public static void setAppPrefStore(RouteMakerActivity activity, AppPreferences appPrefStore) {
        activity.appPrefStore = appPrefStore;
    }

    /**
     * Only the factory is stored here; no ViewModel is created at this point, and the factory is
     * not invoked.
     */
    public static void setViewModelFactory(RouteMakerActivity activity, ViewModelProvider.Factory viewModelFactory) {
        activity.viewModelFactory = viewModelFactory;
    }

    public static void setResourceProvider(RouteMakerActivity activity, ResourceProvider resourceProvider) {
        activity.resourceProvider = resourceProvider;
    }
}
