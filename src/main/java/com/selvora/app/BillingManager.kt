/*
 * Connects to Google Play Billing as soon as the manager is constructed. After a successful setup
 * it loads details for the two subscriptions and re-reads the subscriptions the user already owns.
 * Product details are kept in monthlyProduct and yearlyProduct, and the UI hands one of them back
 * to launchBillingFlow. Purchases reach handlePurchase by two routes, the restore query at start
 * and onPurchasesUpdated after a flow. One BillingClient serves every call until destroy ends the
 * connection.
 */
package com.selvora.app

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * These IDs are used both to ask Play for product details and to pick each product back out of the
 * answer.
 */
private const val PRO_MONTHLY_ID = "selvora_pro_monthly"
private const val PRO_YEARLY_ID = "selvora_pro_yearly"

// ============================================================
//  BillingManager
//  Google Play Billing for the two Pro subscriptions. A purchased
//  subscription, new or restored at start, sets Pro in FreemiumManager.
// ============================================================
class BillingManager(app: Application, private val freemium: FreemiumManager) : PurchasesUpdatedListener {

    /** Null until the Play Store has answered the product query. */
    var monthlyProduct: ProductDetails? = null
        /**
         * Only the product query callback writes these fields; callers can read them but not
         * replace them.
         */
        private set
    var yearlyProduct: ProductDetails? = null
        private set

    /**
     * Registering this object as the listener is what routes purchase flow results to
     * onPurchasesUpdated.
     */
    private val client = BillingClient.newBuilder(app)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /**
     * The connection starts in the constructor, so both product fields stay null until setup and
     * the query have both finished.
     */
    init {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Without the Play Store this is BILLING_UNAVAILABLE: no products, and Pro stays as stored.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return
                // Both queries are asynchronous and independent, so products and restored
                // purchases can arrive in either order.
                queryProducts()
                restorePurchases()
            }

            // A disconnect leaves monthlyProduct, yearlyProduct and Pro exactly as they were.
            override fun onBillingServiceDisconnected() = Unit
        })
    }

    private fun queryProducts() {
        // Builds one SUBS entry per ID, so both products go out in a single request.
        val products = listOf(PRO_MONTHLY_ID, PRO_YEARLY_ID).map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }
        // On a failed answer the method returns early and both fields keep their previous values.
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, list ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryProductDetailsAsync
            // Each product is matched by ID, so the order of the list does not matter; if only the
            // yearly product comes back, monthlyProduct becomes null.
            monthlyProduct = list.firstOrNull { it.productId == PRO_MONTHLY_ID }
            yearlyProduct = list.firstOrNull { it.productId == PRO_YEARLY_ID }
        }
    }

    private fun restorePurchases() {
        // Owned subscriptions go through the same handlePurchase as new ones, so one left
        // unacknowledged is acknowledged at the next start.
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        // Nothing here sets Pro to false, so an empty list leaves the stored Pro state untouched.
        client.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) purchases.forEach(::handlePurchase)
        }
    }

    /** Starts the Play purchase screen for the product's first offer. */
    fun launchBillingFlow(activity: Activity, product: ProductDetails) {
        // If the product has no offer, the method returns without opening any screen.
        val offerToken = product.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: return
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(product)
            .setOfferToken(offerToken)
            .build()
        // Each flow carries exactly one product with the offer token chosen above.
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build())
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancelled or failed flows are ignored, and so is a null list on success.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) purchases?.forEach(::handlePurchase)
    }

    /** Pending purchases wait for their update; a purchased one is acknowledged and grants Pro. */
    private fun handlePurchase(purchase: Purchase) {
        // Pending purchases and any other state not yet PURCHASED are skipped until a later update
        // reports them as purchased.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // The acknowledgement's result is not checked.
            client.acknowledgePurchase(params) { }
        }
        // Pro is set without waiting for the acknowledgement, and again for every purchased entry,
        // including repeats.
        freemium.setPro(true)
    }

    fun destroy() {
        // After this call the client's connection is closed for this manager.
        client.endConnection()
    }
}
