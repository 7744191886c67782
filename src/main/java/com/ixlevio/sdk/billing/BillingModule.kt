/*
 * Bridges Google Play Billing to a React Native app and reports every purchase to a remote premium
 * service over gRPC. JavaScript first calls startSetup to attach to the shared
 * BillingClientLifecycle and replay cached purchases, then queries products, which are cached by
 * id for later checkouts. startShopping opens a bidirectional stream held in rpc. startCheckout or
 * replaceSku send a Checkout action on that stream and then launch the Play purchase flow. Play
 * reports results through onPurchasesUpdated, which turns each purchase into a StartPremiumReq;
 * the tokens in the server's PurchaseSuccess are stored as the user's credentials, and progress
 * and failures reach JavaScript as device events.
 */
package com.ixlevio.sdk.billing

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsResult
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import com.ixlevio.grpc.premium.Checkout
import com.ixlevio.grpc.premium.CheckoutFailure
import com.ixlevio.grpc.premium.CustomerAction
import com.ixlevio.grpc.premium.KnockKnock
import com.ixlevio.grpc.premium.MerchantResponse
import com.ixlevio.grpc.premium.PremiumGrpc
import com.ixlevio.grpc.premium.ProductReplacement
import com.ixlevio.grpc.premium.PurchaseSuccess
import com.ixlevio.grpc.premium.StartPremiumReq
import com.ixlevio.sdk.GrpcEngine
import com.ixlevio.sdk.IxlevioTrackerStore
import com.ixlevio.sdk.acounts.IxlevioAccountManager
import com.ixlevio.sdk.acounts.IxlevioCredentials
import com.ixlevio.sdk.analytics.AnalyticsModule
import io.grpc.Channel
import io.grpc.stub.StreamObserver
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONException

/**
 * Registered both as a React Native native module and as the listener that BillingClientLifecycle
 * calls with setup, purchase and consume results.
 */
class BillingModule(
    context: ReactApplicationContext
) : ReactContextBaseJavaModule(context), BillingClientLifecycle.BillingUpdatesListener {

    /**
     * Null until startSetup runs. JS-facing queries use a safe call, so before setup they query
     * nothing.
     */
    private var client: BillingClientLifecycle? = null
    /**
     * Request side of the shopping stream opened by startShopping; null before that and after
     * completeShopping. Checkout, hello, failure and purchase actions are written to it, and
     * startPremium switches to a unary call while it is null.
     */
    private var rpc: StreamObserver<CustomerAction>? = null
    /**
     * Result of the latest successful product query, keyed by product id. Each query replaces the
     * whole map rather than merging into it. postValue applies the new map on the main thread
     * later, so an immediate read of value can still see the previous map.
     */
    private val productsWithProductDetails = MutableLiveData<Map<String, ProductDetails>>()

    /**
     * Set to STANDART by startCheckout and to REPLACE by replaceSku, then read by startPremium
     * when the purchase result arrives. It decides whether the result is sent as a plain purchase
     * or as a product replacement.
     */
    private var mode = PurchaseMode.STANDART

    /**
     * Name under which JavaScript finds this module.
     */
    override fun getName(): String {
        return "IxlevioBillingModule"
    }


    /**
     * Gives JavaScript the four listener event names that sendEvent emits. The two premium event
     * names, for shopping responses and purchase failures, are not part of this map.
     */
    override fun getConstants(): MutableMap<String, Any> {
        val constants: HashMap<String, Any> = HashMap()
        constants["OnPurchasesUpdatedEvent"] =
            OnPurchasesUpdatedEvent
        constants["OnConsumeFinishedEvent"] =
            OnConsumeFinishedEvent
        constants["OnBillingClientSetupFinishedEvent"] =
            OnBillingClientSetupFinishedEvent
        constants["OnBillingClientSetupFailedEvent"] =
            OnBillingClientSetupFailedEvent
        return constants
    }

    /**
     * Emits through the RCTDeviceEventEmitter JS module. params may be null for an event without a
     * payload.
     */
    private fun sendEvent(eventName: String, params: WritableMap?) {
        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    /**
     * Every failure reaches JavaScript. Only failures with source "local", meaning they were
     * detected on the device, are also sent to the server through checkoutFailure.
     */
    private fun sendPurchaseFailure(code:String, message: String, source: String) {
        sendEvent(EventPremiumPurchaseFailed, Arguments.createMap().apply {
            putString("code", code)
            putString("message", message)
        })
        if(source == "local") {
            checkoutFailure("[${code}]: $message", code)
        }
    }

    /**
     * Writes a CheckoutFailure action to the open stream. Without a stream it returns early, so
     * failures raised before startShopping reach JavaScript only.
     */
    private fun checkoutFailure(reason: String, code:String) {
        if (rpc == null) {
            return
        }
        Log.e(TAG, "checkoutFailure:$code - $reason")
        val req = CustomerAction.newBuilder()
            .setFailure(
                CheckoutFailure.newBuilder().setCode(code)
                    .setReason(reason).build()
            ).build()
        rpc!!.onNext(req)
    }


    /**
     * Settles the JS promise of a product query. OK with products caches them and resolves an
     * array built by productToMap. OK with an empty list clears the cache and rejects with
     * invalid-product-result. Any other code rejects with the numeric code as a string plus the
     * debug message; codes that BillingResponse marks as terrible are logged with Log.wtf.
     */
    private fun handleProductResponse(
        result: BillingResult, data: QueryProductDetailsResult, promise: Promise
    ) {

        val productDetails = data.productDetailsList
        // Products Play could not return are only logged. They appear neither in the cache nor in
        // the resolved array.
        data.unfetchedProductList.forEach {
            Log.w(TAG, "unfetched product: ${it.productId} type=${it.productType} code=${it.statusCode}")
        }
        val responseCode = result.responseCode
        val error = BillingResponse(responseCode)
        val debugMessage = result.debugMessage
        if (error.isOk) {

            if (productDetails.isEmpty()) {
                // Clears the cache so a product from an earlier query cannot be checked out after
                // an empty answer.
                productsWithProductDetails.postValue(mapOf())
                Log.e(
                    TAG,
                    "onProductDetailsResponse: Found null ProductDetails. Check to see if the products you requested are correctly published " +
                            "in the Google Play Console."
                )
                promise.reject("invalid-product-result", "Product list returned empty or null")
            } else {
                val products = Arguments.createArray()
                // If two entries share a product id, associate keeps the last one.
                val details = productDetails.associate { e -> e.productId to e }
                productsWithProductDetails.postValue(details)
                productDetails.forEach { product ->
                    products.pushMap(productToMap(product))
                }
                promise.resolve(products)
            }
        } else if (error.isTerribleFailure) {
            Log.wtf(TAG, "onProductDetailsResponse: $responseCode $debugMessage")
            promise.reject(responseCode.toString(), debugMessage)
        } else {
            Log.e(TAG, "onProductDetailsResponse: $responseCode $debugMessage")
            promise.reject(responseCode.toString(), debugMessage)
        }
    }


    /**
     * Flattens ProductDetails into the map that JavaScript reads. One-time products (type "inapp")
     * take their price from the single one-time offer. Subscriptions take the recurring price from
     * getFullPrice, an optional intro phase from getIntro, parsed period units, and the raw offers
     * under subscriptionOfferDetails.
     */
    private fun productToMap(data: ProductDetails): WritableMap {
        val map = Arguments.createMap()
        map.putString("type", data.productType)
        map.putString("productIdentifier", data.productId)
        map.putString("localizedTitle", data.title)
        map.putString("localizedDescription", data.description)

        if(data.productType == "inapp") {
            // With no one-time offer, the map carries only type, id, title and description.
            val details = data.oneTimePurchaseOfferDetails ?: return map
                map.putString("priceText", details.formattedPrice)
                map.putString("priceAmountMicros", details.priceAmountMicros.toString())
                map.putString("currencyCode", details.priceCurrencyCode)
            return map
        }

        // Filled only for subscriptions. When subscriptionOfferDetails is null, this array is
        // still put (empty) and no price fields are set.
        val offerDetails = Arguments.createArray()
        data.subscriptionOfferDetails?.let { details ->
            details.forEach { item ->
                offerDetails.pushMap(convertSubscriptionOfferDetails(item))
            }

            // The intro and full price can come from different offers, because each helper scans
            // every offer on its own.
            val firstPrice = getIntro(details)
            val fullPrice = getFullPrice(details)
            map.putString("priceAmountMicros", fullPrice.priceAmountMicros.toString())
            map.putString("currencyCode", fullPrice.priceCurrencyCode)
            map.putString("priceText", fullPrice.formattedPrice)
            map.putString("subscriptionPeriod", fullPrice.billingPeriod)

            // Example: an offer with phases [P1W at 0, P1M at 4990000] gives
            // introductoryPricePeriod P1W, freeTrialPeriod P1W, payment mode freeTrial, unit week
            // with 1 unit, and cycles from that phase's billingCycleCount.
            firstPrice?.let {
                map.putString("introductoryPriceAmountMicros", firstPrice.priceAmountMicros.toString())
                map.putString("introductoryPricePeriod", firstPrice.billingPeriod)
                map.putInt("introductoryPriceCycles", firstPrice.billingCycleCount)

                // A zero-priced intro phase counts as a free trial. Any priced intro phase is
                // reported as payAsYouGo.
                if(firstPrice.priceAmountMicros == 0L) {
                    map.putString("freeTrialPeriod", firstPrice.billingPeriod)
                    map.putString("introductoryPricePaymentMode", "freeTrial")
                } else {
                    map.putString("introductoryPricePaymentMode", "payAsYouGo")
                }

                val introductoryPricePeriod = parsePricePeriod(firstPrice.billingPeriod)
                // A period that parsePricePeriod cannot read (empty unit) leaves out the unit
                // fields rather than sending a zero count.
                if(introductoryPricePeriod.first != "") {
                    map.putString("introductoryPricePeriodUnit", introductoryPricePeriod.first)
                    map.putInt("introductoryPricePeriodNumberOfUnits", introductoryPricePeriod.second)
                }
            }

            // Example: a full-price period of P3M gives subscriptionPeriodUnit month with 3 units.
            val subscriptionPeriod = parsePricePeriod(fullPrice.billingPeriod)
            if(subscriptionPeriod.first != "") {
                map.putString("subscriptionPeriodUnit", subscriptionPeriod.first)
                map.putInt("subscriptionPeriodNumberOfUnits", subscriptionPeriod.second)
            }
        }
        map.putArray("subscriptionOfferDetails", offerDetails)
        return map
    }

    // Channel to the premium service, authorized with the current user's access token if any.
    private fun channel(): Channel {
        // Without stored credentials, the channel is built with no authorization header.
        val headers = HashMap<String, String>()
        IxlevioAccountManager.shared()?.get()?.let {
            headers["authorization"] = "Bearer " + it.accessToken
        }
        return GrpcEngine.instance().byServiceName("premium", headers)
    }

    /**
     * Acts only on the first call; later calls do nothing because client is already set. The
     * listener is registered first, and then purchases the client cached before any listener
     * existed are replayed.
     */
    @ReactMethod
    fun startSetup() {
        Log.d(TAG, "Billing start setup ${client == null}")
        if(client == null) {
            client = BillingClientLifecycle.getInstance(
                reactApplicationContext
            )
            Log.d(TAG, "Billing Set Listener")
            client!!.setListener(this)
            // Each cached purchase goes to acknowledgeIfNeeded, but startPremium runs only for
            // purchases whose isAcknowledged is true. The cache is then cleared so the same
            // purchases are not replayed again.
            if (client!!.pendingPurchases.isNotEmpty()) {
                Log.d(TAG, "Replaying ${client!!.pendingPurchases.size} cached purchases")
                client!!.pendingPurchases.forEach {
                    client!!.acknowledgeIfNeeded(it)
                    if (it.isAcknowledged) {
                        startPremium(it)
                    }
                }
                client!!.pendingPurchases.clear()
            }
        }
    }

    /**
     * Sorts every id by the single type argument: "subs" puts them all in the subscription list,
     * and any other value treats them all as one-time products. Null entries are skipped.
     */
    @ReactMethod
    fun getSkuDetails(skus: ReadableArray, type: String, promise: Promise) {
        val subs = mutableListOf<String>()
        val inapps = mutableListOf<String>()
        for (i in 0 until skus.size()) {
            val sku = skus.getString(i) ?: continue
            if (type == "subs") {
                subs.add(sku)
            } else {
                inapps.add(sku)
            }
        }
        client?.queryProducts(subs, inapps) { result, data ->
            handleProductResponse(result, data, promise)
        }
    }

    /**
     * Like getSkuDetails, but takes subscription and one-time ids as separate arrays, so both
     * kinds are fetched in one query. The result replaces the whole product cache.
     */
    @ReactMethod
    fun getPackages(subs: ReadableArray, inapps: ReadableArray, promise: Promise) {
        val subList = mutableListOf<String>()
        val inappList = mutableListOf<String>()
        for (i in 0 until subs.size()) {
            subs.getString(i)?.let { subList.add(it) }
        }
        for (i in 0 until inapps.size()) {
            inapps.getString(i)?.let { inappList.add(it) }
        }
        client?.queryProducts(subList, inappList) { result, data ->
            handleProductResponse(result, data, promise)
        }
    }

    /**
     * Switches an existing subscription to newProductId. It first sends a replacement Checkout on
     * the stream, then launches the Play flow with the old purchase token so Play replaces that
     * subscription. The new product must be in the cache from an earlier query.
     */
    private fun replacePurchaseInner(newProductId: String, token: String) {
        val skuDetailsParamsList: MutableList<BillingFlowParams.ProductDetailsParams> = ArrayList()
        val productDetails = productsWithProductDetails.value?.get(newProductId)
        if (productDetails == null) {
            sendPurchaseFailure(ErrorProductIdNotFound, "Product not found", "local")
            return
        }

        val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
        val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)

        // The user id is passed as both the account id and the profile id, so Play ties the
        // purchase to this user. Without credentials, neither id is set.
        val credentials = IxlevioAccountManager.shared()?.get()
        credentials?.let {
            billingFlowParamsBuilder
                .setObfuscatedAccountId(it.userId)
                .setObfuscatedProfileId(it.userId)
        }

        // The offer token of the first subscription offer is used for the new plan.
        var offerToken = ""
        if (offerToken.isNullOrEmpty() && productDetails.subscriptionOfferDetails != null){
            offerToken = productDetails.subscriptionOfferDetails!!.first()?.offerToken ?: ""
        }

        // The server is sent the full recurring price, not any intro phase.
        val priceDetail = getFullPrice(productDetails.subscriptionOfferDetails!!)
        val priceAmount = priceDetail.priceAmountMicros
        val priceCurrency = priceDetail.priceCurrencyCode

        productDetailsParamsBuilder.setOfferToken(offerToken)
        val oldToken = BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(token)
        // price is sent as whole units and the remaining micros
        val millionLong: Long = 1000000
        // Example: 4990000 micros gives priceHigher 4 and priceLower 990000.
        val shopReq =
            Checkout.newBuilder().setCurrency(priceCurrency).setPackageId(newProductId).setIsReplacement(true)
                .setPriceHigher((priceAmount / millionLong).toInt())
                .setPriceLower((priceAmount % millionLong).toInt()).build()

        // The Checkout action is written before the Play flow starts, so the server holds the
        // product and price before any purchase result arrives.
        val req = CustomerAction.newBuilder().setCheckout(shopReq).build()
        rpc!!.onNext(req)

        skuDetailsParamsList.add(productDetailsParamsBuilder.build())
        billingFlowParamsBuilder.setSubscriptionUpdateParams(oldToken.build())
        billingFlowParamsBuilder.setProductDetailsParamsList(skuDetailsParamsList)
        // With no foreground activity, the flow is not launched and only an error is logged,
        // although the Checkout action has already been sent.
        val activity = currentActivity
        var responseCode: Int? = null
        if (activity != null) {
            Log.d(TAG, "launch Billing Flow")
            responseCode = client?.launchBillingFlow(activity, billingFlowParamsBuilder.build())
        }
        if (responseCode == null) {
            Log.e(TAG, "launch billing flow returned nil")
        } else {
            Log.w(TAG, "launch billing flow returned $responseCode")
        }
    }

    /**
     * Sets REPLACE before the asynchronous fetch of active purchases, so the resulting purchase is
     * reported as a ProductReplacement. The token comes from the first active purchase that
     * contains oldSku, or is empty if none matches.
     */
    @ReactMethod
    fun replaceSku(oldSku: String, newSku: String) {
        mode = PurchaseMode.REPLACE
        client!!.fetchActivePurchases { _, pl ->
            var token = ""
            for (p in pl) {
                if (p.products.contains(oldSku)) {
                    token = p.purchaseToken
                    break
                }
            }
            replacePurchaseInner(newSku, token)
        }
    }

    /**
     * Opens the shopping stream and stores its request side in rpc. Calling this again overwrites
     * rpc with the new stream's request side.
     */
    @ReactMethod
    fun startShopping() {
        Log.d(TAG, "startShopping")
        val channel = channel()
        rpc = PremiumGrpc.newStub(channel)
            .shopping(object : StreamObserver<MerchantResponse> {
                // Each server message is forwarded to JavaScript as base64 of its protobuf bytes
                // with done=false. A confirmation is first applied through completePremium, so the
                // credentials are stored before JavaScript sees the message.
                override fun onNext(value: MerchantResponse) {
                    Log.d(TAG, "Shopping response onNext: ${value.responseCase}")

                    if (value.responseCase == MerchantResponse.ResponseCase.CONFIRMATION) {
                        completePremium(value.confirmation)
                    }

                    val data = Base64.encodeToString(value.toByteArray(), Base64.NO_WRAP)
                    sendEvent(EventPremiumShoppingResponse, Arguments.createMap().apply {
                        putBoolean("done", false)
                        putString("data", data)
                    })
                }

                // Errors and completion both send done=true, and only errors add a message. rpc is
                // left as it is here, so it keeps pointing at the finished stream until
                // completeShopping runs.
                override fun onError(t: Throwable) {
                    Log.d(TAG, "Shopping response onError: ${t.localizedMessage}")
                    sendEvent(EventPremiumShoppingResponse, Arguments.createMap().apply {
                        putBoolean("done", true)
                        putString("error", t.localizedMessage)
                    })
                }

                override fun onCompleted() {
                    Log.d(TAG, "Shopping response onCompleted ")
                    sendEvent(EventPremiumShoppingResponse, Arguments.createMap().apply {
                        putBoolean("done", true)
                    })
                }

            })
    }

    /**
     * Starts a standard purchase and needs both an open stream and a cached product, otherwise a
     * local failure is reported. Subscriptions are charged the full recurring phase, and one-time
     * products the price of their one-time offer. The Checkout action is written before the Play
     * flow is launched.
     */
    @ReactMethod
    fun startCheckout(productId: String, offerToken: String) {
        Log.d(TAG, "startCheckout")
        // Reset here so a previous replaceSku does not make this purchase report as a replacement.
        mode = PurchaseMode.STANDART
        if (rpc == null) {
            sendPurchaseFailure(ErrorConnectionNotFound, "Connection is closed", "local")
            return
        }

        val productDetails = productsWithProductDetails.value?.get(productId)
        if(productDetails == null) {
            sendPurchaseFailure(ErrorProductIdNotFound, "Product not found", "local")
            return
        }

        val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
        val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)

        val credentials = IxlevioAccountManager.shared()?.get()
        credentials?.let {
            billingFlowParamsBuilder
                .setObfuscatedAccountId(it.userId)
                .setObfuscatedProfileId(it.userId)
        }
        
        val millionLong: Long = 1000000
        var offerTokenV = offerToken
        val priceAmount: Long
        val priceCurrency: String

        if(productDetails.productType == BillingClient.ProductType.SUBS) {
            // An empty token from JavaScript falls back to the first offer's token. A non-empty
            // token is passed to Play unchanged.
            if(offerTokenV.isEmpty()) {
                offerTokenV = productDetails.subscriptionOfferDetails?.first()?.offerToken ?: offerTokenV
            }
            val subDetail = productDetails.subscriptionOfferDetails!!
            val priceDetail = getFullPrice(subDetail)
            priceAmount = priceDetail.priceAmountMicros
            priceCurrency = priceDetail.priceCurrencyCode
            productDetailsParamsBuilder.setOfferToken(offerTokenV)
        } else {
            // Non-subscription products take the price of their one-time offer.
            priceAmount = productDetails.oneTimePurchaseOfferDetails!!.priceAmountMicros
            priceCurrency = productDetails.oneTimePurchaseOfferDetails!!.priceCurrencyCode
        }

        billingFlowParamsBuilder.setProductDetailsParamsList(listOf(productDetailsParamsBuilder.build()))

        // price is sent as whole units and the remaining micros
        val req = CustomerAction.newBuilder().setCheckout(
            Checkout.newBuilder().setCurrency(priceCurrency)
            .setPackageId(productId)
            .setPriceHigher((priceAmount / millionLong).toInt())
            .setPriceLower((priceAmount % millionLong).toInt())
            .build()
        ).build()
        rpc!!.onNext(req)

        val activity = currentActivity
        var responseCode: Int? = null
        if (activity != null) {
            Log.d(TAG, "launch Billing Flow")
            responseCode = client?.launchBillingFlow(activity, billingFlowParamsBuilder.build())
        }
        if (responseCode == null) {
            Log.e(TAG, "launch billing flow returned nil")
        } else {
            Log.w(TAG, "launch billing flow returned $responseCode")
        }
    }

    /**
     * Sends a KnockKnock greeting on the open stream. It carries the package name, the app
     * version, the device's ANDROID_ID, os "android", "play" as the preferred service, the tracker
     * id and the country. It does nothing without a stream or a foreground activity.
     */
    @ReactMethod
    private fun sayHello() {
                Log.d(TAG, "sayHello")
        if (rpc == null) {
            return
        }

        val activity = currentActivity ?: return
        val packageManager = activity.packageManager
        val packageName = activity.packageName
        // Stays "0.0.0" when the package is not found or has no versionName.
        var version = "0.0.0"
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            version = packageInfo.versionName ?: "0.0.0"
        }catch (e: PackageManager.NameNotFoundException) {
        }

        val hello = KnockKnock.newBuilder()
            .setAppId(packageName)
            .setAppVersion(version)
            .setDeviceId(
                Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
            )
            .setOs("android")
            .setPreferredService("play")
            .setTrackerId(IxlevioTrackerStore.trackerId)
            .setCountry(getCurrentCountry())
            .build()
        val req = CustomerAction.newBuilder().setHello(hello).build()
        rpc!!.onNext(req)
    }

    /**
     * Half-closes the stream from the client side and clears rpc, so later purchases go through
     * the unary startPremium call instead. A second call does nothing.
     */
    @ReactMethod
    fun completeShopping() {
        Log.d(TAG, "completeShopping")
        val stream = rpc
        if (stream != null) {
            stream.onCompleted()
            rpc = null
        }
    }

    /**
     * Stores the access and refresh tokens from a PurchaseSuccess as the current credentials,
     * keeping managedBy from any stored credentials. A success without a token changes nothing. A
     * JSONException is reported as a remote invalid-token failure, which reaches JavaScript but
     * not the server.
     */
    private fun completePremium(ps: PurchaseSuccess) {
        if (!ps.hasToken()) {
            return
        }
        val t = ps.token
        try {
            val credentials = IxlevioCredentials(t.accessToken, t.refreshToken)
            val storedCredentials = IxlevioAccountManager.shared()?.get()
            storedCredentials?.let {
                credentials.managedBy = it.managedBy
            }
            IxlevioAccountManager.shared()?.upsert(credentials)
        } catch (e: JSONException) {
            e.printStackTrace()
            sendPurchaseFailure("invalid-token", "", "remote")
        }
    }

    /**
     * Uses the country of the first system locale. If that locale has no country (for example a
     * language-only "en"), it falls back to the SIM's country ISO in upper case, which can itself
     * be empty without a SIM.
     */
    private fun getCurrentCountry(): String {
        val localeCompat = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
        val locale = localeCompat.get(0)
        var localeCode = locale!!.country
        if(localeCode.isEmpty()) {
            val telephonyManager =
                reactApplicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            localeCode = telephonyManager.simCountryIso.uppercase(Locale.getDefault())
        }
        return localeCode
    }

    /**
     * Reads client, which startSetup assigns before it registers this module as listener.
     */
    override fun onBillingClientSetupFinished() {
        val params = Arguments.createMap().apply {
            putBoolean("SubscriptionsSupported", client!!.areSubscriptionsSupported())
        }
        sendEvent(OnBillingClientSetupFinishedEvent, params)
    }

    /**
     * Passes the setup failure code and Play's debug message to JavaScript.
     */
    override fun onBillingClientSetupFailed(resultCode: Int, debugMessage: String) {
        val params = Arguments.createMap().apply {
            putInt("resultCode", resultCode)
            putString("message", debugMessage)
        }
        sendEvent(OnBillingClientSetupFailedEvent, params)
    }

    /**
     * Passes the consumed purchase token and its billing response code to JavaScript.
     */
    override fun onConsumeFinished(token: String, @BillingClient.BillingResponseCode result: Int) {
        val params = Arguments.createMap().apply {
            putString("token", token)
            putInt("resultCode", result)
        }
        sendEvent(OnConsumeFinishedEvent, params)
    }

    /**
     * Logs one analytics subscribe event for each purchased product found in the cache, and skips
     * products that are not there. One-time products log "lifetime". A subscription with an intro
     * phase logs "trial" at the intro price, otherwise "subscribe" at the full price. Micros
     * become units, e.g. 4990000 gives 4.99.
     */
    fun logPurchase(p:Purchase) {
        for (product in p.products) {
            val details: ProductDetails = productsWithProductDetails.value?.get(product) ?: continue
            if(details.productType == BillingClient.ProductType.INAPP) {
                AnalyticsModule.instance().logSubscribeEvent("lifetime",
                    p.orderId,details.oneTimePurchaseOfferDetails!!.priceCurrencyCode, details.oneTimePurchaseOfferDetails!!.priceAmountMicros / 1e6f)
            } else {
                val introPricing = getIntro(details.subscriptionOfferDetails!!)
                val fullPricing = getFullPrice(details.subscriptionOfferDetails!!)
                if(introPricing == null){
                    AnalyticsModule.instance().logSubscribeEvent("subscribe",
                        p.orderId,fullPricing.priceCurrencyCode, fullPricing.priceAmountMicros / 1e6f)
                } else {
                    AnalyticsModule.instance().logSubscribeEvent("trial",
                        p.orderId,introPricing.priceCurrencyCode, introPricing.priceAmountMicros / 1e6f)
                }
            }
        }
    }

    // Sends the request over the open shopping stream, or as a single call when no stream is open.
    private fun startPremium(req: StartPremiumReq, purchase: Purchase?) {
        // Only the first product id of the purchase names the replacement. purchase is null for
        // custom subscriptions.
        val firstProduct = purchase?.products?.get(0)
        if (rpc != null) {
            // mode holds whatever the last startCheckout or replaceSku set.
            val action: CustomerAction = when (mode) {
                PurchaseMode.REPLACE -> CustomerAction.newBuilder().setReplacement(
                    ProductReplacement.newBuilder()
                        .setReq(req)
                        .setPackageId(firstProduct)
                ).build()
                PurchaseMode.STANDART -> CustomerAction.newBuilder().setPurchase(req).build()
                else -> return
            }

            rpc!!.onNext(action)
        } else {
            // Without a stream, one unary call is made. Because of directExecutor, the callback
            // runs on the thread that completes the future. A null result is ignored, and errors
            // become remote "invalid receipt" failures.
            val channel = channel()
            val stub = PremiumGrpc.newFutureStub(channel).startPremium(req)
            Futures.addCallback(
                stub,
                object : FutureCallback<PurchaseSuccess> {
                    override fun onSuccess(result: PurchaseSuccess?) {
                        if (result == null) {
                            return
                        }
                        completePremium(result)
                    }

                    override fun onFailure(t: Throwable) {
                        sendPurchaseFailure(
                            "invalid receipt",
                            t.localizedMessage,
                            "remote"
                        )
                    }
                },
                MoreExecutors.directExecutor()
            )
        }
    }

    /**
     * Reports a purchase made outside Play. Service and receipt come from JavaScript, and optional
     * string custom fields are added after appid. It does nothing without stored credentials, and
     * it goes through startPremium with no Purchase attached.
     */
    @ReactMethod
    fun startCustomSubscription(service: String, receipt: String, customFields: ReadableMap?) {
        val credentials = IxlevioAccountManager.shared()?.get()
        credentials?.let {
            Log.d(TAG, "start Premium Custom $service, $receipt")
            var req = StartPremiumReq.newBuilder()
                .setClientId(
                    IxlevioAccountManager.shared()!!.clientId()
                )
                .setUserId(it.userId)
                .setRefreshToken(
                    it.refreshToken
                )
                .setReceipt(receipt)
                .setService(service)
                .putCustomFields("appid", reactApplicationContext.packageName)
            val iterator = customFields?.keySetIterator()
            while (iterator != null && iterator.hasNextKey()) {
                val key = iterator.nextKey()
                // A JavaScript key named appid replaces the package name set above, because a
                // later put on a protobuf map field overwrites the earlier entry.
                req = req.putCustomFields(key, customFields!!.getString(key))
            }

            startPremium(req.build(), null)
        }
    }

    /**
     * Builds the Play request for a purchase. The receipt is the purchase token, and the first
     * product id, the package name and the raw purchase JSON go in as custom fields. Without
     * stored credentials, the purchase is not reported to the server.
     */
    private fun startPremium(purchase: Purchase) {
        val p = purchase.products[0]
        Log.d(TAG, "start Premium $p, ${purchase.products}")

        val credentials = IxlevioAccountManager.shared()?.get() ?: return
        // A registered BillingInterceptor supplies the builder. Fields it already holds are kept
        // unless the setters below overwrite them.
        val req =
            billingInterceptor?.interceptorPremiumReqBuilder ?: StartPremiumReq.newBuilder()
        val request = req
            .setClientId(
                IxlevioAccountManager.shared()!!.clientId()
            )
            .setUserId(credentials.userId)
            .setRefreshToken(credentials.refreshToken)
            .setReceipt(purchase.purchaseToken)
            .setService("play")
            .putCustomFields("package-id", p)
            .putCustomFields("appid", purchase.packageName)
            .putCustomFields("original-json", purchase.originalJson)
            .build()
        startPremium(request, purchase)
    }

    /**
     * Any code other than OK or ITEM_ALREADY_OWNED becomes a local failure whose code is the
     * numeric billing response. That failure also reaches the server when a stream is open. For
     * accepted codes, each purchase is sent to the server, logged to analytics and then
     * acknowledged if needed; an empty list does nothing.
     */
    override fun onPurchasesUpdated(resultCode: Int, purchases: List<Purchase>) {
        Log.d(
            TAG,
            "onPurchasesUpdated: $resultCode products=${purchases.size}"
        )
        if (resultCode != BillingClient.BillingResponseCode.OK &&  resultCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            sendPurchaseFailure(
                resultCode.toString(),
                "",
                "local"
            )
            return
        }

        for (p in purchases) {
            startPremium(p)
            logPurchase(p)
            client?.acknowledgeIfNeeded(p)
        }
    }


    /**
     * Selects how startPremium wraps a request on the stream.
     */
    enum class PurchaseMode {
        STANDART, REPLACE
    }


    companion object {
        private const val EventPremiumShoppingResponse = "IxlevioPremiumShoppingResponse"
        private const val EventPremiumPurchaseFailed = "IxlevioPremiumPurchaseFailed"

        private const val OnPurchasesUpdatedEvent = "OnBillingPurchasesUpdated"
        private const val OnConsumeFinishedEvent = "OnBillingConsumeFinished"
        private const val OnBillingClientSetupFinishedEvent = "OnBillingClientSetupFinished"
        private const val OnBillingClientSetupFailedEvent = "OnBillingClientSetupFailed"


        private const val TAG = "BillingModule"
        private const val ErrorConnectionNotFound = "Connection Not Found"
        private const val ErrorProductIdNotFound = "ProductIdNotFound"

        /**
         * Shared by every instance of the module through the companion object, and read each time
         * a Play purchase request is built.
         */
        private var billingInterceptor: BillingInterceptor? = null


        @JvmStatic
        fun setBillingInterceptor(interceptor: BillingInterceptor) {
            billingInterceptor = interceptor
        }

        /**
         * Converts Play recurrence modes to text for JavaScript. Any other mode becomes "non".
         */
        private fun recurrenceModeText(v: Int): String {
            return when (v) {
                ProductDetails.RecurrenceMode.FINITE_RECURRING -> "finite"
                ProductDetails.RecurrenceMode.INFINITE_RECURRING -> "infinite"
                else -> "non"
            }
        }

        /**
         * Copies one subscription offer into a JS map, with its pricing phases in order. offerId
         * is left out when the offer has none, as for a plain base plan.
         */
        private fun convertSubscriptionOfferDetails(m: ProductDetails.SubscriptionOfferDetails): WritableMap {
            val map = Arguments.createMap()
            map.putString("basePlanId", m.basePlanId)
            map.putString("offerToken", m.offerToken)
            m.offerId?.let {
                map.putString("offerId", it)
            }
            map.putArray("offerTags", Arguments.createArray().apply {
                m.offerTags.forEach { tag -> this.pushString(tag) }
            })
            map.putArray("pricingPhases", Arguments.createArray().apply {
                m.pricingPhases.pricingPhaseList.forEach { phase ->
                    val m = Arguments.createMap()
                    m.putString("priceAmountMicros", phase.priceAmountMicros.toString())
                    m.putString("priceCurrencyCode", phase.priceCurrencyCode)
                    m.putString("formattedPrice", phase.formattedPrice)
                    m.putString("billingPeriod", phase.billingPeriod)
                    m.putString("recurrenceMode", recurrenceModeText(phase.recurrenceMode))
                    m.putInt("billingCycleCount", phase.billingCycleCount)
                    pushMap(m)
                }
            })
            return map
        }

        /**
         * Looks only at offers with more than one phase. The first pass returns the first
         * zero-priced phase of any such offer. Otherwise the second pass returns the first phase
         * of the first multi-phase offer. The result is null when every offer has a single phase.
         * Example: offers [[P1M 4990000], [P1W 0, P1M 4990000]] give the P1W phase.
         */
        private fun getIntro(details: List<ProductDetails.SubscriptionOfferDetails>): ProductDetails.PricingPhase? {
            details.forEach {
                if(it.pricingPhases.pricingPhaseList.size > 1) {
                    it.pricingPhases.pricingPhaseList.forEach { phase ->
                        if(phase.priceAmountMicros == 0L) {
                            return phase
                        }
                    }
                }
            }

            details.forEach {
                if(it.pricingPhases.pricingPhaseList.size > 1) {
                    return it.pricingPhases.pricingPhaseList.first()
                }
            }
            return null
        }

        /**
         * Prefers the only phase of the first single-phase offer, which is the plain recurring
         * price. Otherwise it takes the last phase of the first multi-phase offer. Example: offers
         * [[P1W 0, P1M 4990000]] give the P1M phase at 4990000 micros.
         */
        private fun getFullPrice(details: List<ProductDetails.SubscriptionOfferDetails>): ProductDetails.PricingPhase {
            details.forEach {
                if(it.pricingPhases.pricingPhaseList.size == 1) {
                    return it.pricingPhases.pricingPhaseList[0]
                }
            }
            details.forEach {
                if(it.pricingPhases.pricingPhaseList.size > 1) {
                    return it.pricingPhases.pricingPhaseList.last()
                }
            }
            return details[0].pricingPhases.pricingPhaseList.last()
        }

        /**
         * Matches ISO-8601 periods made of years, months, weeks and days, such as P1Y, P3M or P1W,
         * ignoring case. Each part is optional and may carry a sign.
         */
        private val DURATION_PATTERN: Pattern = Pattern.compile(
            "P(?:([-+]?[0-9]+)Y)?"
                    + "(?:([-+]?[0-9]+)M)?"
                    + "(?:([-+]?[0-9]+)W)?"
                    + "(?:([-+]?[0-9]+)D)?",
            Pattern.CASE_INSENSITIVE)

        /**
         * Returns only the largest unit present, so P1Y2M gives ("year", 1) and the months are
         * dropped. A string that does not match, or a bare "P", gives ("", 0), which callers read
         * as an unknown period.
         */
        private fun parsePricePeriod(period: String): Pair<String, Int> {
            val m = DURATION_PATTERN.matcher(period)
            if (m.matches()) {
                val year = m.group(1)
                val month = m.group(2)
                val week = m.group(3)
                val day = m.group(4)

                if (year != null) {
                    return Pair("year", year.toInt())
                } else if(month != null) {
                    return Pair("month", month.toInt())
                } else if(week != null) {
                    return Pair("week", week.toInt())
                } else if(day != null) {
                    return Pair("day", day.toInt())
                }

            }
            return Pair("", 0)
        }
    }
}
