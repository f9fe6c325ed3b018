package com.belrenor.fitness.findarun.presentation.routemaker;

import androidx.lifecycle.ViewModelProvider;

import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.belrenor.fitness.findarun.prefs.AppPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Each setter assigns one activity field directly and checks nothing, so a null argument is stored
 * as is.
 */
public final class RouteMakerActivityInjector {
    public static void setAnalytics(RouteMakerActivity activity, FirebaseAnalytics analytics) {
        activity.mFirebaseAnalytics = analytics;
    }

    public static void setActivityRepository(RouteMakerActivity activity, AppPreferences routePrefStore) {
        activity.appPrefStore = routePrefStore;
    }

    /**
     * The activity keeps whatever factory it is given here.
     */
    public static void setViewModelFactory(RouteMakerActivity activity, ViewModelProvider.Factory viewModelFactory) {
        activity.viewModelFactory = viewModelFactory;
    }

    public static void setSessionManager(RouteMakerActivity activity, ResourceProvider sessionManager) {
        activity.resourceProvider = sessionManager;
    }
}
