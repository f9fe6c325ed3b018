/*
 * Static setters write the preferences store, analytics, presenter and resource provider straight
 * into a RouteViewerActivity's fields. No method reads a field another one sets, so the calls can
 * run in any order.
 */
package com.belrenor.fitness.findarun.presentation.routeviewer;

import com.belrenor.fitness.findarun.prefs.AppPreferences;
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class RouteViewerInjector {
  public static void injectAppPrefStore(RouteViewerActivity instance, AppPreferences appPrefStore) {
    instance.appPrefStore = appPrefStore;
  }

  public static void injectAnalytics(RouteViewerActivity instance, FirebaseAnalytics firebaseAnalytics) {
    instance.mFirebaseAnalytics = firebaseAnalytics;
  }

  public static void injectPresenter(RouteViewerActivity instance, RouteViewerPresenter presenter) {
    instance.mPresenter = presenter;
  }

  /**
   * The activity keeps whatever instance is passed, including null, since nothing here checks the
   * argument.
   */
  public static void injectResourceProvider(RouteViewerActivity instance, ResourceProvider resourceProvider) {
    instance.resourceProvider = resourceProvider;
  }
}
