/*
 * Decides how the upgrade screen responds to billing events. Buying is blocked until billing is
 * ready. Pro status is granted when the subscription is bought or found owned, and billing error
 * codes become user messages. Granting sets the pro preference first and then syncs routes through
 * the repository.
 */
package com.belrenor.fitness.findarun.presentation.upgrade

import com.anjlab.android.iab.v3.TransactionDetails
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.crashlytics.android.Crashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class UpgradePresenterImpl(
        private val resourceProvider: ResourceProvider,
        private val appPreferencesStore: AppPreferences,
        private val respoHandler: RoutesRepository,
        firebaseRemoteConfig: FirebaseRemoteConfig) : UpgradePresenter {

    /**
     * Set by onItemSelected; any other call before that throws because the property is still
     * uninitialized.
     */
    private lateinit var view: UpgradeView
    /**
     * Becomes true once billing initializes and never goes back to false, so later buy clicks go
     * straight to the purchase.
     */
    private var detailsReady = false

    override fun onItemSelected(item: UpgradeView) {
        this.view = item
    }

    override fun onReset() {
    }

    override fun onBillingInitialized() {
        detailsReady = true
        view.showProductPrice(PRODUCT_SUB)
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // Only the subscription id grants pro here; any other id, including PRODUCT_PRO, just
        // shows the unknown purchase message.
        if (productId == PRODUCT_SUB) {
            markUpgradePurchased()
            view.showMessage(resourceProvider.getString(R.string.upgrade_success))
        } else {
            view.showMessage(resourceProvider.getString(R.string.unknown_purchase))
        }
    }

    override fun onPurchaseError(errorCode: Int, error: Throwable?) {

        Crashlytics.logException(error)

        // Google Play billing response codes
        when (errorCode) {
            1 -> {
                view.getFirebaseAnalytics().logEvent("cancelled_purchase", null)
            }
            2, 6 -> {
                view.showMessage(resourceProvider.getString(R.string.error_failed_connect_purchase))

            }
            3, 5 -> {
                view.showMessage(resourceProvider.getString(R.string.error_app_not_support_purchase))
            }
            4 -> {
                view.showMessage(resourceProvider.getString(R.string.error_product_unavailable))
            }
            7 -> handleAlreadyOwned()
        }
    }

    override fun checkOwnedProducts(listOwnedProducts: List<String>) {
        for (owned in listOwnedProducts) {
            // Each matching id runs handleAlreadyOwned separately, so owning both ids shows the
            // message and grants pro twice.
            if (owned == PRODUCT_SUB || owned == PRODUCT_PRO)
                handleAlreadyOwned()
        }
    }

    override fun getLicenseKey(): String {

        return resourceProvider.getString(R.string.google_play_licence)
    }

    override fun onBuyClicked() {

        if (!detailsReady) {
            view.showMessage(resourceProvider.getString(R.string.still_retrieving_details))
            return
        }

        view.purchaseProduct(PRODUCT_SUB)
    }

    private fun markUpgradePurchased() {
        // remember upgrade was purchased
        appPreferencesStore.setUserPro()

        respoHandler.syncRoutes()

    }

    private fun handleAlreadyOwned() {
        view.showMessage(resourceProvider.getString(R.string.product_already_owned))
        markUpgradePurchased()
    }


    companion object {

        private val PRODUCT_SUB = "findarun_sub"
        private val PRODUCT_PRO = "findarun_pro"
    }
}
