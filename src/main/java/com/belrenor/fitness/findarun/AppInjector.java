/*
 * Assigns collaborators into an App instance by writing its androidInjector and appPrefs fields
 * directly; the two methods are independent, can be called in either order, and calling one again
 * overwrites the earlier value.
 */
package com.belrenor.fitness.findarun;

import android.app.Activity;

import com.belrenor.fitness.findarun.prefs.AppPreferences;

import dagger.android.DispatchingAndroidInjector;

/**
 * Static setters that write straight into App's fields. Nulls are stored unchecked.
 */
public final class AppInjector {
  public static void injectAndroidInjector(App instance, DispatchingAndroidInjector<Activity> androidInjector) {
    instance.androidInjector = androidInjector;
  }

  public static void injectAppPrefs(App instance, AppPreferences appPrefs) {
    instance.appPrefs = appPrefs;
  }
}
