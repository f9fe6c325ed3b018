/*
 * Static setters place a presenter, analytics instance and resource provider into an
 * UpgradeActivity's fields. injectUserStore is the method that assigns the resourceProvider field.
 */
package com.belrenor.fitness.findarun.presentation.upgrade;

import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class UpgradeInjector {
  public static void injectPresenter(UpgradeActivity instance, UpgradePresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectAnalytics(UpgradeActivity instance, FirebaseAnalytics firebaseAnalytics) {
    instance.mFirebaseAnalytics = firebaseAnalytics;
  }

  public static void injectUserStore(UpgradeActivity instance, ResourceProvider resourceProvider) {
    instance.resourceProvider = resourceProvider;
  }
}
