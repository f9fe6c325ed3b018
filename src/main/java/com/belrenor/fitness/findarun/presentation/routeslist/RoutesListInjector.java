/*
 * Static setters write a presenter, analytics instance and remote-config instance straight into a
 * RoutesListActivity's fields. Each method assigns exactly one field, so a field stays unset until
 * its matching method is called.
 */
package com.belrenor.fitness.findarun.presentation.routeslist;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class RoutesListInjector {
  public static void injectPresenter(RoutesListActivity instance, RoutesListPresenter presenter) {
    instance.mPresenter = presenter;
  }

  public static void injectAnalytics(RoutesListActivity instance, FirebaseAnalytics firebaseAnalytics) {
    instance.mFirebaseAnalytics = firebaseAnalytics;
  }

  public static void injectRemoteConfig(RoutesListActivity instance, FirebaseRemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }
}
