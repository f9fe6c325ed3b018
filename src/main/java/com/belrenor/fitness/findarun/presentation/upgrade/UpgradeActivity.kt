/*
 * Shows the upgrade screen and links a billing processor to the presenter. onCreate creates and
 * starts the processor, and every billing callback is forwarded to the presenter. In turn, the
 * activity carries out the presenter's requests to show messages, show the price and launch a
 * purchase. The presenter receives this activity as its view through onItemSelected. The processor
 * is released in onDestroy, so all billing calls must fall between onCreate and onDestroy.
 */
package com.belrenor.fitness.findarun.presentation.upgrade

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.android.AndroidInjection
import javax.inject.Inject

class UpgradeActivity : AppCompatActivity(), UpgradeView, BillingProcessor.IBillingHandler {

    @Inject
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    @Inject
    lateinit var presenter: UpgradePresenter
    @Inject
    lateinit var resourceProvider: ResourceProvider

    /**
     * Created in onCreate; reading it before then throws, so every callback here assumes onCreate
     * has already run.
     */
    lateinit var billingProcessor: BillingProcessor

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun purchaseProduct(productId: String): Boolean {
        return billingProcessor.purchase(this, productId)
    }

    /**
     * The presenter marks details ready and shows the price before owned purchases are reloaded.
     */
    override fun onBillingInitialized() {
        presenter.onBillingInitialized()
        billingProcessor.loadOwnedPurchasesFromGoogle()
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        presenter.onProductPurchased(productId, details)
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        presenter.onPurchaseError(errorCode, error)
    }

    override fun getFirebaseAnalytics(): FirebaseAnalytics {
        return mFirebaseAnalytics
    }

    /**
     * Passes the ids of owned products to the presenter, which treats owned upgrade ids as already
     * bought.
     */
    override fun onPurchaseHistoryRestored() {
        val products = billingProcessor.listOwnedProducts()
        presenter.checkOwnedProducts(products)
    }

    override fun showProductPrice(productId: String) {

        // Returns early, leaving the layout's default texts, when there are no listing details or
        // no price text.
        val productDetails : SkuDetails = billingProcessor.getPurchaseListingDetails(productId) ?: return
        // display product price
        productDetails.priceText ?: return
        val tv = findViewById<TextView>(R.id.textView4)
        tv.text = resourceProvider.getFormattedString(R.string.subscribe_now_for_month, productDetails.priceText)
        val buyButton = findViewById<AppCompatButton>(R.id.buyButton)
        buyButton.text = resourceProvider.getFormattedString(R.string.buy_now_with_price, productDetails.priceText)
    }

    /**
     * Purchase results go to the billing processor first; only results it does not handle reach
     * the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun onBuyButtonClicked(v : View) {
        presenter.onBuyClicked()
        // The click is logged even when the presenter refuses to buy because details are not ready
        // yet.
        mFirebaseAnalytics.logEvent("buy_button_clicked" ,null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the analytics and presenter fields are set
        // before their first use below.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_upgrade)
        mFirebaseAnalytics.logEvent("opened_pro_dialog", null)

        val licenseKey = presenter.getLicenseKey()
        // Instantiate billing with the app's licence key
        billingProcessor = BillingProcessor(this, licenseKey, this)

        // Start the billing service
        billingProcessor.initialize()

        presenter.onItemSelected(this)
        presenter.onReset()
    }

    override fun onDestroy() {

        billingProcessor.release()
        super.onDestroy()
    }
}
