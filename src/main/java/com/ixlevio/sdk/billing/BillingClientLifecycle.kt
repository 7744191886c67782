/*
 * Wraps the Play Billing client so that one process-wide object manages its connection, purchases
 * and product queries for a lifecycle owner. onCreate builds and connects a fresh BillingClient,
 * onDestroy ends it, and a disconnect schedules a reconnect after two seconds. When setup
 * succeeds, owned subscriptions are queried, purchased but unacknowledged ones are acknowledged,
 * and results go to the registered BillingUpdatesListener. Purchases are buffered in
 * pendingPurchases while no listener is set. Product details for subscriptions and one-time
 * products are fetched as two single-value flows, zipped, and merged into one callback; onCreate
 * must run before any method that reads the lateinit billingClient.
 */
package com.ixlevio.sdk.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.facebook.react.bridge.Arguments
import com.ixlevio.sdk.analytics.AnalyticsModule
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The constructor is private, so instances come only from getInstance, which passes just the
 * context. The default scope therefore always applies, and because it uses a SupervisorJob, a
 * failed product query coroutine does not cancel the others.
 */
class BillingClientLifecycle private constructor(
    private val applicationContext: Context,
    private val externalScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener {
    companion object {
        private const val TAG = "BillingLifecycle"
        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside synchronized keeps two racing threads from building two
         * instances. On later calls the context argument is ignored.
         */
        fun getInstance(applicationContext: Context): BillingClientLifecycle =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingClientLifecycle(
                    applicationContext
                ).also {
                    INSTANCE = it
                }
            }
    }

    /**
     * Reading this before the first onCreate throws UninitializedPropertyAccessException, and that
     * includes queryProducts and fetchActivePurchases.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Can be assigned directly or through setListener. While it is null, setup results are dropped
     * and queried purchases pile up in pendingPurchases.
     */
    var eventListener: BillingUpdatesListener? = null

    interface BillingUpdatesListener {
        fun onBillingClientSetupFinished()
        fun onBillingClientSetupFailed(code: Int, message: String)
        fun onConsumeFinished(token: String, result: Int)
        fun onPurchasesUpdated(resultCode: Int, purchases: List<Purchase>)
    }

    /**
     * Filled only by onQueryPurchasesResponse, and only while eventListener is null. Nothing in
     * this class drains or clears it.
     */
    val pendingPurchases: MutableList<Purchase> = mutableListOf()

    override fun onCreate(owner: LifecycleOwner) {
        Log.d(TAG, "ON_CREATE")
        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store in onDestroy().
        billingClient = BillingClient.newBuilder(applicationContext)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        // A freshly built client is not yet connected, so this normally passes. The outcome comes
        // back through onBillingSetupFinished or onBillingServiceDisconnected on this object.
        if (!billingClient.isReady) {
            Log.d(TAG, "BillingClient: Start connection...")
            billingClient.startConnection(this)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Log.d(TAG, "ON_DESTROY")
        // The connection is only ended when it is ready. The field keeps pointing at the ended
        // client until the next onCreate replaces it.
        if (billingClient.isReady) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection")
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onBillingSetupFinished: $responseCode $debugMessage")
        // Only OK counts as success. The subscription query is started before the listener hears
        // about setup, and its result arrives later in onQueryPurchasesResponse. Every other code
        // is passed to onBillingClientSetupFailed along with the debug message.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // query existing subscriptions
            queryPurchases()
            eventListener?.onBillingClientSetupFinished()
        } else {
            eventListener?.onBillingClientSetupFailed(responseCode, debugMessage)
        }
    }

    override fun onBillingServiceDisconnected() {
        // Try to restart the connection after a short delay.
        Log.d(TAG, "onBillingServiceDisconnected")
        // Each disconnect creates a new Timer that fires once after 2000 ms and reconnects
        // whatever client billingClient holds at that moment.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                billingClient.startConnection(this@BillingClientLifecycle)
            }
        }, 2000)
    }

    /**
     * Example: with subs=["a"] and inapps=[], the in-app flow emits a synthetic OK with empty
     * lists and makes no Play call, while the subs flow queries "a". The merged result then holds
     * only the subscription details. The handler runs on a Dispatchers.Default thread, not on the
     * caller's thread.
     */
    fun queryProducts(subs: List<String>, inapps: List<String>, handler: ProductDetailsResponseListener) {
        val detailsInApps: Flow<Pair<BillingResult, QueryProductDetailsResult>> = getDetailsFlow(emptyList(), inapps)
        val detailsSubs: Flow<Pair<BillingResult, QueryProductDetailsResult>> = getDetailsFlow(subs, emptyList())

        Log.d(TAG, "check SUBS=${subs.size} INAPPS=${inapps.size} products")
        // Each flow emits exactly one value, so zip yields one pair and collect runs once per
        // queryProducts call.
        val subsWithInappsFlow = detailsInApps.zip(detailsSubs) { inapps, subs -> inapps to subs }

        externalScope.launch {
            subsWithInappsFlow.collect { p ->
                val inapps = p.first
                val subs = p.second
                val subsResponseCode = BillingResponse(subs.first.responseCode)
                val inappsResponseCode = BillingResponse(inapps.first.responseCode)
                // On failure the handler gets the failing BillingResult with empty lists. If both
                // queries fail, the in-app result is the one reported.
                if (!inappsResponseCode.isOk || !subsResponseCode.isOk) {
                    if (inappsResponseCode.isOk) {
                        Log.e(TAG, "subs result is not OK")
                        handler.onProductDetailsResponse(subs.first, QueryProductDetailsResult.create(mutableListOf(), mutableListOf()))
                        return@collect
                    }
                    Log.e(TAG, "inapp result is not OK")
                    handler.onProductDetailsResponse(inapps.first, QueryProductDetailsResult.create(mutableListOf(), mutableListOf()))
                    return@collect
                }
                val productDetailsList = inapps.second.productDetailsList + subs.second.productDetailsList
                val unfetchedProductList = inapps.second.unfetchedProductList + subs.second.unfetchedProductList
                val mergedResult: QueryProductDetailsResult = QueryProductDetailsResult.create(productDetailsList, unfetchedProductList)
                Log.d(TAG, "both subs(${subs.second.productDetailsList.size}) and inapps(${inapps.second.productDetailsList.size}) are OK, ${mergedResult.productDetailsList.size} products received, ${mergedResult.unfetchedProductList.size} unfetched")
                // Both results are OK at this point, so passing the in-app BillingResult carries
                // the same response code the subs result would.
                handler.onProductDetailsResponse(inapps.first, mergedResult)
            }
        }
    }

    /**
     * Builds SUBS products first, then INAPP ones. queryProducts calls it with one list empty, so
     * each query covers a single product type.
     */
    private fun getDetailsFlow(subs: List<String>, inapps: List<String>): Flow<Pair<BillingResult, QueryProductDetailsResult>> {
        val productList = mutableListOf<QueryProductDetailsParams.Product>()

        for (id in subs) {
            val product = QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(
                BillingClient.ProductType.SUBS
            ).build()
            productList.add(product)
        }
        for (id in inapps) {
            val product = QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(
                BillingClient.ProductType.INAPP
            ).build()
            productList.add(product)
        }
        // Querying with no products is never attempted. Instead a locally built OK result with
        // empty lists stands in for the answer.
        if (productList.isEmpty()) {
            Log.d(TAG, "product list empty, return empty result")
            val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
            return flow {
                emit(
                    ok to QueryProductDetailsResult.create(mutableListOf(), mutableListOf())
                )
            }
        }

        val params = QueryProductDetailsParams.newBuilder().setProductList(
            productList
        ).build()

        // The flow is cold, so queryProductDetailsAsync only runs when the zipped flow is
        // collected inside queryProducts' coroutine. suspendCancellableCoroutine turns the
        // callback into a single suspended result.
        return flow {
            val subSKUDetailsResult = suspendCancellableCoroutine { continuation ->
                billingClient.queryProductDetailsAsync(params) { billingResult, queryProductDetailsResult ->
                    continuation.resume(billingResult to queryProductDetailsResult)
                }
            }
            emit(
                subSKUDetailsResult
            )
        }
    }

    /**
     * Queries subscription purchases only, with this object as the listener. That routes results
     * through onQueryPurchasesResponse, which buffers and acknowledges them.
     */
    private fun queryPurchases() {
        if (!billingClient.isReady) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready")
            billingClient.startConnection(this)
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this)
    }

    /**
     * Uses the same subscription query but sends results straight to the caller's listener. That
     * bypasses pendingPurchases and acknowledgeIfNeeded.
     */
    fun fetchActivePurchases(cb: PurchasesResponseListener) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), cb)
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        val responseCode = billingResult.responseCode
        Log.d(TAG, "onQueryPurchasesResponse code=${billingResult.responseCode} purchasesList=${purchasesList.size}")
        // Acknowledgement is attempted for every returned purchase whatever the response code.
        // Buffering depends on whether a listener exists at that moment.
        for (p in purchasesList) {
            if (eventListener == null) {
                Log.d(TAG, "Event listener not set yet, adding to pending purchases")
                pendingPurchases.add(p)
            }
            acknowledgeIfNeeded(p)
        }
        eventListener?.onPurchasesUpdated(responseCode, purchasesList)
    }

    /**
     * Fired by the client for purchase flows. A null list becomes empty, so the listener never
     * receives null. No acknowledgement happens on this path.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, mutableList: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        val ml = mutableList ?: mutableListOf()
        Log.d(TAG, "onPurchasesUpdated: $responseCode '$debugMessage' '${ml.size}'")

        eventListener?.onPurchasesUpdated(responseCode, ml)
    }

    //Calls BillingClient to start purchase process
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        // When the client is not ready, an analytics error event is sent, but the launch call
        // below still runs. Its response is then reported as well.
        if (!billingClient.isReady) {
            val errMessage  = "launchBillingFlow: BillingClient is not ready"
            Log.e(TAG, errMessage)
            val eventPayload = Arguments.createMap()
            eventPayload.putString("message", errMessage)
            AnalyticsModule.instance().customevent("launchBillingFlow:error",eventPayload)
        }
        // The raw response code is returned to the caller and also sent to analytics as a string
        // under "code".
        val br = billingClient.launchBillingFlow(activity, params)
        val responseCode = br.responseCode
        val debugMessage = br.debugMessage
        Log.d(TAG, "launchBillingFlow: BillingResponse $responseCode $debugMessage")
        val eventPayload = Arguments.createMap()
        eventPayload.putString("code", responseCode.toString())
        eventPayload.putString("message", debugMessage)
        AnalyticsModule.instance().customevent("launchBillingFlow:response",eventPayload)
        return responseCode
    }

    fun setListener(listener: BillingUpdatesListener){
        eventListener = listener
    }
    
    /**
     * Any code other than OK, for example FEATURE_NOT_SUPPORTED, yields false and logs a warning.
     */
    fun areSubscriptionsSupported(): Boolean {
        val responseCode =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: $responseCode")
        }
        return responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Purchases in the PENDING state, and purchases that are already acknowledged, are skipped.
     * The acknowledgement result is only logged; it is neither retried nor reported to
     * eventListener.
     */
    fun acknowledgeIfNeeded(purchase: Purchase) {
        // Check if the purchase is already acknowledged or if it's pending
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient.acknowledgePurchase(
                acknowledgePurchaseParams,
                object : AcknowledgePurchaseResponseListener {
                    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "Purchase acknowledged successfully: ${purchase.purchaseToken}")
                        } else {
                            Log.e(TAG, "Failed to acknowledge purchase: ${billingResult.debugMessage}")
                        }
                    }
                })
        }
    }
}
