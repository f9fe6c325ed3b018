/*
 * Writes collaborators straight into non-private fields of an existing AccountActivity, one static
 * method per dependency, so the activity gets its analytics, presenter and resource provider
 * without building them itself.
 */
package com.belrenor.fitness.findarun.presentation.account;

import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AccountActivityInjector {

    /**
     * No null check happens here, so a null argument is stored as is and only fails later where
     * the activity uses the field.
     */
    public static void setAnalytics(AccountActivity accountActivity, FirebaseAnalytics analytics) {
        accountActivity.mFirebaseAnalytics = analytics;
    }

    public static void setPresenter(AccountActivity accountActivity, AccountPresenter presenter) {
        accountActivity.mPresenter = presenter;
    }

    public static void setResourceProvider(AccountActivity accountActivity, ResourceProvider resourceProvider) {
        accountActivity.resourceProvider = resourceProvider;
    }
}
