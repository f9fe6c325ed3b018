/*
 * Declares what the presenter can ask of the upgrade screen. It also extends the billing callback
 * handler, so the view itself receives billing events.
 */
package com.belrenor.fitness.findarun.presentation.upgrade

import com.anjlab.android.iab.v3.BillingProcessor
import com.belrenor.fitness.findarun.ui.SelectableItem
import com.google.firebase.analytics.FirebaseAnalytics

interface UpgradeView : SelectableItem, BillingProcessor.IBillingHandler {

    fun showMessage(message: String)
    fun purchaseProduct(productId: String): Boolean
    fun getFirebaseAnalytics(): FirebaseAnalytics
    fun showProductPrice(productId: String)
}
