/*
 * Tests the billing module against a fake Play client and local gRPC premium servers. setUp starts
 * the refusing premium server, builds MainActivity so that its lifecycle creates the real billing
 * client, starts the host, and seeds a session owned by this app's authority. fakePlay then swaps
 * the lifecycle's private client for FakePlay by reflection. Tests drive startSetup, product
 * queries, shopping streams, checkout and onPurchasesUpdated, then read what the servers recorded
 * and which events the host captured. Waits go through eventually and through idling the main
 * looper, because replies arrive on other threads or as posted tasks.
 */
package com.ixlevio.sdk.billing

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.ixlevio.deploygate.MainActivity
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.grpc.premium.*
import com.ixlevio.host.PremiumServer
import com.ixlevio.host.RecordingPromise
import com.ixlevio.host.RnHost
import com.ixlevio.host.eventually
import com.ixlevio.sdk.GrpcEngine
import com.ixlevio.sdk.IxlevioTrackerStore
import com.ixlevio.sdk.acounts.ContentUtils
import com.ixlevio.sdk.acounts.IxlevioAccountManager
import com.ixlevio.sdk.acounts.IxlevioCredentials
import io.grpc.Server
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.stub.StreamObserver
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress

/** Test-only Play double: answers with the asked products it knows, owns one purchase, launches flows. */
private class FakePlay(private val catalog: List<ProductDetails>, private val owned: List<Purchase>) : BillingClient() {
    /**
     * Every flow passed to launchBillingFlow, kept so tests can count launches.
     */
    val launched = mutableListOf<BillingFlowParams>()
    /**
     * Returned by isReady; the replaceSku test turns it off.
     */
    var ready = true
    private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
    override fun queryProductDetailsAsync(p: QueryProductDetailsParams, l: ProductDetailsResponseListener) {
        // Reads the asked product ids from the params and answers OK with only the catalog entries
        // whose ids were asked; unknown ids give fewer products, and the second list is always
        // empty.
        val ids = (p.zza() as List<QueryProductDetailsParams.Product>).map { it.zza() }
        l.onProductDetailsResponse(ok, QueryProductDetailsResult.create(catalog.filter { it.productId in ids }, listOf()))
    }
    /**
     * Always answers OK with the owned purchases, passed as a mutable copy.
     */
    override fun queryPurchasesAsync(p: QueryPurchasesParams, l: PurchasesResponseListener) = l.onQueryPurchasesResponse(ok, owned.toMutableList())
    override fun launchBillingFlow(a: Activity, p: BillingFlowParams): BillingResult { launched += p; return ok }
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = l.onAcknowledgePurchaseResponse(ok)
    override fun isReady() = ready
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun isFeatureSupported(f: String) = ok
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = ok
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = ok
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = ok
    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) {}
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) {}
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) {}
    override fun endConnection() {}
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) {}
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) {}
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) {}
    /**
     * Never calls the listener back, so a test that needs a finished setup calls
     * onBillingSetupFinished on the lifecycle itself.
     */
    override fun startConnection(l: BillingClientStateListener) {}
}

/** Test-only premium service that confirms every purchase on the shopping stream with new tokens. */
private class PaidPremium(private val success: PurchaseSuccess) : PremiumGrpc.PremiumImplBase() {
    /**
     * Every action received on the shopping stream, in order of arrival.
     */
    val actions = mutableListOf<CustomerAction>()
    override fun shopping(out: StreamObserver<MerchantResponse>) = object : StreamObserver<CustomerAction> {
        override fun onNext(a: CustomerAction) {
            actions += a
            // Only purchase actions get a reply, a confirmation carrying the PurchaseSuccess given
            // at construction; hello, checkout and failure actions are only recorded.
            if (a.hasPurchase()) out.onNext(MerchantResponse.newBuilder().setConfirmation(success).build())
        }
        override fun onError(t: Throwable) {}
        // When the client closes its side, the server completes too, so the client sees the stream
        // end.
        override fun onCompleted() = out.onCompleted()
    }
}

@RunWith(RobolectricTestRunner::class)
class BillingModuleTest {
    /**
     * The premium test server that refuses purchases, as the last tests show; it records stream
     * actions and unary premium requests.
     */
    private val unpaid = PremiumServer()
    /**
     * Set only by the test that needs a confirming server; tearDown shuts it down when present.
     */
    private var paidServer: Server? = null
    private lateinit var app: MainApplication
    private lateinit var activity: ActivityController<MainActivity>
    private lateinit var billing: BillingModule
    private lateinit var authority: String

    /**
     * Builds one pricing phase as JSON; the formatted price divides micros by 1e6, so 12_990_000
     * gives €12.99.
     */
    private fun phase(micros: Long, period: String, mode: Int, cycles: Int) =
        """{"priceAmountMicros":$micros,"priceCurrencyCode":"EUR","formattedPrice":"€${micros / 1e6}","billingPeriod":"$period","recurrenceMode":$mode,"billingCycleCount":$cycles}"""
    private fun offer(token: String, vararg phases: String) =
        """{"basePlanId":"base","offerIdToken":"$token","offerTags":["t"],"pricingPhases":[${phases.joinToString(",")}]}"""
    /**
     * The product details are created through their private one-string constructor, fed with JSON.
     */
    private fun product(id: String, type: String, details: String): ProductDetails =
        ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
            .newInstance("""{"productId":"$id","type":"$type","title":"$id","name":"$id","description":"d",$details}""")
    /**
     * The order id is made from the token, so each purchase built here is distinct.
     */
    private fun purchase(id: String, token: String, acknowledged: Boolean = false) = Purchase(
        """{"orderId":"GPA.$token","packageName":"com.ixlevio.deploygate","productId":"$id","purchaseTime":1,"purchaseState":1,"purchaseToken":"$token","acknowledged":$acknowledged}""", "sig")
    /**
     * The tag claim lets the same subject give distinct tokens, as the "old" and "paid"
     * credentials do.
     */
    private fun jwt(sub: String, tag: String) = "e30." + Base64.encodeToString(
        """{"sub":"$sub","email":"a@b.c","aud":"app","iss":"https://connect.ixlevio.com","tag":"$tag"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP) + ".sig"

    /** gold: a free-trial offer and a monthly one; silver: one paid-intro offer; lifetime: in-app. */
    private val catalog by lazy { listOf(
        product("gold", "subs", """"subscriptionOfferDetails":[${offer("tok-trial", phase(0, "P1W", 2, 1), phase(12_990_000, "P1M", 1, 0))},${offer("tok-month", phase(12_990_000, "P1M", 1, 0))}]"""),
        product("silver", "subs", """"subscriptionOfferDetails":[${offer("tok-silver", phase(990_000, "P1Y6M", 2, 1), phase(4_990_000, "P1Y", 1, 0))}]"""),
        product("lifetime", "inapp", """"oneTimePurchaseOfferDetails":{"priceAmountMicros":49990000,"priceCurrencyCode":"EUR","formattedPrice":"€49.99"}""")) }

    @Before
    fun setUp() {
        unpaid.start()
        app = RuntimeEnvironment.getApplication() as MainApplication
        RnHost.setUp()
        // MainActivity's lifecycle starts the billing connection before JS calls startSetup.
        activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
        RnHost.start(app, activity.get())
        billing = RnHost.module("IxlevioBillingModule")
        // Drains the work posted during start before the account is seeded.
        idle()
        authority = ContentUtils.authorityName(app)
        // Seeds the shared account manager with a session owned by this app's authority, so
        // purchase requests have a user id and a refresh token to send.
        IxlevioAccountManager.shared()!!.upsert(IxlevioCredentials(jwt("user-1", "old"), "refresh-1", null, null, authority))
    }

    @After
    fun tearDown() {
        // Closes any open shopping stream first, before the premium channel and the servers go
        // down; byServiceName may give null when a test never connected.
        billing.completeShopping()
        RnHost.module<GrpcEngine>("GrpcModule").byServiceName("premium")?.shutdownNow()
        unpaid.stop()
        paidServer?.shutdownNow()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs call with a new promise, waits until it settles, then drains the main looper so that
     * posted follow-up work has run.
     */
    private fun settled(call: (RecordingPromise) -> Unit) = RecordingPromise().also { p -> call(p); eventually("promise") { p.settled }; idle() }

    /**
     * The private field of BillingClientLifecycle that holds the Play client, opened so tests can
     * read or replace it.
     */
    private fun playClient() = BillingClientLifecycle::class.java.getDeclaredField("billingClient").apply { isAccessible = true }

    /** Play answers through the double; then JS calls startSetup, unless told otherwise. */
    private fun fakePlay(owned: Purchase = purchase("silver", "old-token"), setup: Boolean = true) = FakePlay(catalog, listOf(owned)).also {
        playClient().set(BillingClientLifecycle.getInstance(app), it)
        if (setup) billing.startSetup()
    }

    /**
     * Loads gold and silver as subscriptions and lifetime as an in-app product, so checkout can
     * find their prices.
     */
    private fun loadProducts() = settled { billing.getPackages(JavaOnlyArray.of("gold", "silver"), JavaOnlyArray.of("lifetime"), it) }

    private fun premium(target: String) = RnHost.module<GrpcEngine>("GrpcModule").connect("premium", target, true)

    private fun events(name: String) = RnHost.eventsNamed(name).map { it as ReadableMap }
    private fun failures() = events("IxlevioPremiumPurchaseFailed").map { it.getString("code") }
    private fun shoppingEnd() = events("IxlevioPremiumShoppingResponse").firstOrNull { it.getBoolean("done") }
    private fun analytics() = events("IxlevioAnalyticsEvent").map { it.getString("name") }

    /**
     * Compares only the expected keys; numbers in a ReadableMap come back as Double, which is why
     * counts are written as 1.0.
     */
    private fun ReadableMap.subset(expected: Map<String, Any>) = assertEquals(expected, toHashMap().filterKeys { it in expected })

    @Test
    fun aRecreatedMainActivityConnectsANewClientWhoseSetupJsHears() {
        billing.startSetup()
        val lifecycle = BillingClientLifecycle.getInstance(app)
        val first = playClient().get(lifecycle)
        assertTrue(events("OnBillingClientSetupFailed").isEmpty())
        // Recreating the activity runs its lifecycle again, which the next asserts show builds a
        // new client whose setup result still reaches JS.
        activity.recreate()
        idle()
        assertNotSame(first, playClient().get(lifecycle))
        // no Play service here: the new client's connection fails as offline
        eventually("setup failed") { events("OnBillingClientSetupFailed").isNotEmpty() }
        // The first setup-failed event carries BILLING_UNAVAILABLE as its result code.
        assertEquals(BillingResponseCode.BILLING_UNAVAILABLE, events("OnBillingClientSetupFailed")[0].getInt("resultCode"))
    }

    @Test
    fun purchasesFoundBeforeJsListensAreReplayedByStartSetup() {
        // setup is false, so JS has not called startSetup yet when Play answers.
        fakePlay(purchase("gold", "found-token", acknowledged = true), setup = false)
        val lifecycle = BillingClientLifecycle.getInstance(app)
        // Play answers MainActivity's connection while JS has set no listener yet
        lifecycle.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build())
        // The purchase found before any listener exists is held as pending.
        assertEquals(1, lifecycle.pendingPurchases.size)
        premium(unpaid.target)
        billing.startSetup()
        eventually("replayed") { failures().isNotEmpty() }
        // startSetup replays the pending purchase to the premium server, which refuses it; the
        // receipt sent is the found token.
        assertEquals("found-token", unpaid.premiumRequests.single().receipt)
        assertTrue(lifecycle.pendingPurchases.isEmpty())
        // The replay emits no OnBillingClientSetupFinished event for the earlier connection.
        assertTrue(events("OnBillingClientSetupFinished").isEmpty())
    }

    @Test
    fun getSkuDetailsResolvesTheMappedProduct() {
        fakePlay()
        val gold = (settled { billing.getSkuDetails(JavaOnlyArray.of("gold"), "subs", it) }.resolved as ReadableArray).getMap(0)!!
        // gold has two offers, and the trial offer supplies the intro fields: P1W at 0 micros, a
        // free trial, then the full price 12990000 over P1M.
        gold.subset(mapOf("type" to "subs", "productIdentifier" to "gold", "priceAmountMicros" to "12990000", "currencyCode" to "EUR",
            "subscriptionPeriod" to "P1M", "subscriptionPeriodUnit" to "month", "subscriptionPeriodNumberOfUnits" to 1.0,
            "introductoryPriceAmountMicros" to "0", "introductoryPricePeriod" to "P1W", "introductoryPriceCycles" to 1.0,
            "freeTrialPeriod" to "P1W", "introductoryPricePaymentMode" to "freeTrial",
            "introductoryPricePeriodUnit" to "week", "introductoryPricePeriodNumberOfUnits" to 1.0))
        val offers = gold.getArray("subscriptionOfferDetails")!!
        assertEquals(listOf("tok-trial", "tok-month"), (0 until offers.size()).map { offers.getMap(it)!!.getString("offerToken") })
        // The trial phase built with mode 2 and one cycle comes out as "finite" with a count of 1.
        offers.getMap(0)!!.getArray("pricingPhases")!!.getMap(0)!!.subset(mapOf("recurrenceMode" to "finite", "billingCycleCount" to 1.0))
    }

    @Test
    fun getPackagesMergesInappsAndSubsAndAnEmptyResultRejects() {
        fakePlay()
        val all = settled { billing.getPackages(JavaOnlyArray.of("silver"), JavaOnlyArray.of("lifetime"), it) }.resolved as ReadableArray
        // Destructuring expects the in-app product first and the subscription second in the merged
        // result.
        val (lifetime, silver) = (0 until all.size()).map { all.getMap(it)!! }
        lifetime.subset(mapOf("productIdentifier" to "lifetime", "priceAmountMicros" to "49990000", "priceText" to "€49.99"))
        assertFalse(lifetime.hasKey("subscriptionOfferDetails"))
        // Only a multi-phase offer: full price is its last phase, intro its first; only the largest unit counts.
        silver.subset(mapOf("priceAmountMicros" to "4990000", "subscriptionPeriodUnit" to "year", "introductoryPriceAmountMicros" to "990000",
            "introductoryPricePaymentMode" to "payAsYouGo", "introductoryPricePeriodUnit" to "year", "introductoryPricePeriodNumberOfUnits" to 1.0))
        // silver's first phase costs 990000 micros, not zero, so no free trial period is reported.
        assertFalse(silver.hasKey("freeTrialPeriod"))
        // An id the catalog lacks yields an empty list, which rejects with
        // "invalid-product-result".
        assertEquals("invalid-product-result", settled { billing.getSkuDetails(JavaOnlyArray.of("none"), "subs", it) }.rejectCode)
    }

    @Test
    fun shoppingSendsHelloThenCheckoutAndLaunchesTheFlow() {
        val play = fakePlay()
        loadProducts()
        premium(unpaid.target)
        billing.startShopping()
        // A device always has an ANDROID_ID; Robolectric starts without one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        RnHost.module<IxlevioTrackerStore>("IxlevioTrackerStore").setTrackerId("tr-1")
        // The private sayHello is called by reflection after ANDROID_ID and the tracker id are
        // set, so the hello carries both.
        BillingModule::class.java.getDeclaredMethod("sayHello").apply { isAccessible = true }.invoke(billing)
        billing.startCheckout("gold", "")
        eventually("hello and checkout") { unpaid.actions.size == 2 }
        val (hello, checkout) = unpaid.actions
        assertEquals(listOf("com.ixlevio.deploygate", "device-1", "android", "play", "tr-1"), hello.hello.run { listOf(appId, deviceId, os, preferredService, trackerId) })
        // The price 12_990_000 micros is sent split in two: priceHigher 12 and priceLower 990000.
        assertEquals(listOf("EUR", "gold", 12, 990000, false), checkout.checkout.run { listOf(currency, packageId, priceHigher, priceLower, isReplacement) })
        assertEquals(1, play.launched.size)
        // The only analytics event is the launch's response.
        assertEquals(listOf("launchBillingFlow:response"), analytics())
    }

    @Test
    fun checkoutFailsLocallyWithoutAStreamOrAProduct() {
        val play = fakePlay()
        loadProducts()
        premium(unpaid.target)
        // Before startShopping there is no stream, so checkout fails locally with "Connection Not
        // Found" and nothing is sent.
        billing.startCheckout("gold", "")
        billing.startShopping()
        // With the stream open, an unknown product sends a ProductIdNotFound failure to the server
        // and reports it locally as well.
        billing.startCheckout("none", "")
        eventually("failure sent") { unpaid.actions.isNotEmpty() }
        assertEquals("ProductIdNotFound", unpaid.actions[0].failure.code)
        billing.completeShopping()
        eventually("stream closed") { shoppingEnd() != null }
        // A stream closed by completeShopping ends with done set and no error key.
        assertFalse(shoppingEnd()!!.hasKey("error"))
        // Once the stream is closed, checkout fails locally again.
        billing.startCheckout("gold", "")
        assertEquals(listOf("Connection Not Found", "ProductIdNotFound", "Connection Not Found"), failures())
        // None of the three checkouts launches a Play flow.
        assertTrue(play.launched.isEmpty())
    }

    @Test
    fun aConfirmedPurchaseStoresNewCredentialsKeepingManagedBy() {
        fakePlay()
        loadProducts()
        val newToken = jwt("user-1", "paid")
        val paid = PaidPremium(PurchaseSuccess.newBuilder().setToken(Token.newBuilder().setAccessToken(newToken).setRefreshToken("refresh-2")).build())
        // A Netty server on a free loopback port serving the confirming PaidPremium.
        paidServer = NettyServerBuilder.forAddress(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).addService(paid).build().start()
        premium("localhost:${paidServer!!.port}")
        billing.startShopping()
        // Simulates Play reporting a successful gold purchase while the stream is open.
        billing.onPurchasesUpdated(BillingResponseCode.OK, listOf(purchase("gold", "pt-1")))
        eventually("new credentials") { IxlevioAccountManager.shared()!!.get()?.refreshToken == "refresh-2" }
        val creds = IxlevioAccountManager.shared()!!.get()!!
        // The new access token is stored while managedBy keeps the authority seeded in setUp.
        assertEquals(newToken to authority, creds.accessToken to creds.managedBy)
        val req = paid.actions.single().purchase
        // The purchase request carries the user id from the token's sub, the seeded refresh token,
        // the purchase token as receipt, and the product id under "package-id".
        assertEquals(listOf("user-1", "refresh-1", "pt-1", "play", "gold"), listOf(req.userId, req.refreshToken, req.receipt, req.service, req.customFieldsMap["package-id"]))
        assertTrue(events("IxlevioPremiumShoppingResponse")[0].hasKey("data"))
        assertEquals(listOf("trial"), analytics())
    }

    @Test
    fun theUnpaidServerRefusesPurchasesWithAndWithoutAStream() {
        billing.startSetup()
        premium(unpaid.target)
        // A user cancel is reported as a failure whose code is the response code as a string, "1"
        // for USER_CANCELED.
        billing.onPurchasesUpdated(BillingResponseCode.USER_CANCELED, listOf())
        // With no stream open, the purchase goes out as a unary premium request, which the server
        // refuses with "invalid receipt".
        billing.onPurchasesUpdated(BillingResponseCode.OK, listOf(purchase("gold", "pt-1")))
        eventually("refusal") { failures().size == 2 }
        assertEquals(listOf("1", "invalid receipt"), failures())
        assertEquals("pt-1", unpaid.premiumRequests.single().receipt)
        billing.startShopping()
        billing.onPurchasesUpdated(BillingResponseCode.OK, listOf(purchase("gold", "pt-2")))
        eventually("stream refused") { shoppingEnd() != null }
        // With a stream open, the refusal ends the stream, and its error starts with the gRPC
        // status PERMISSION_DENIED.
        assertTrue(shoppingEnd()!!.getString("error")!!.startsWith("PERMISSION_DENIED"))
        assertEquals("pt-2", unpaid.actions.single().purchase.receipt)
        // Refused purchases leave the seeded credentials unchanged.
        assertEquals("refresh-1", IxlevioAccountManager.shared()!!.get()!!.refreshToken)
    }

    @Test
    fun replaceSkuSendsAReplacementCheckoutThenTheReplacement() {
        val play = fakePlay().apply { ready = false }
        loadProducts()
        premium(unpaid.target)
        billing.startShopping()
        // Replacing silver with gold first sends a checkout marked as a replacement; after Play
        // reports the purchase, a replacement action follows carrying its receipt.
        billing.replaceSku("silver", "gold")
        billing.onPurchasesUpdated(BillingResponseCode.OK, listOf(purchase("gold", "pt-3")))
        eventually("checkout and replacement") { unpaid.actions.size == 2 }
        assertEquals(listOf("gold", 12, 990000, true), unpaid.actions[0].checkout.run { listOf(packageId, priceHigher, priceLower, isReplacement) })
        assertEquals("gold" to "pt-3", unpaid.actions[1].replacement.run { packageId to req.receipt })
        assertEquals(1, play.launched.size)
        // With the client not ready, analytics record a launch error before the response, while
        // exactly one flow reaches the double.
        assertEquals(listOf("launchBillingFlow:error", "launchBillingFlow:response"), analytics().take(2))
    }
}
