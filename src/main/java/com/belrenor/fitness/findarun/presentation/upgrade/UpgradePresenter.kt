/*
 * Declares the presenter calls that the upgrade activity makes. Through SelectionListener, it also
 * takes the view via onItemSelected, which must come before the other calls.
 */
package com.belrenor.fitness.findarun.presentation.upgrade

import com.anjlab.android.iab.v3.TransactionDetails
import com.belrenor.fitness.findarun.ui.SelectionListener

interface UpgradePresenter : SelectionListener<UpgradeView> {

    fun onBillingInitialized()
    fun onProductPurchased(productId: String, details: TransactionDetails?)
    fun onPurchaseError(errorCode: Int, error: Throwable?)
    fun checkOwnedProducts(listOwnedProducts : List<String>)
    fun getLicenseKey(): String
    fun onBuyClicked()
}
