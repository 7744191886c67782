package com.ixlevio.sdk.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode

class BillingResponse(private val code: Int) {
    val isOk: Boolean
        get() = code == BillingResponseCode.OK

    /** Codes that mark a programming or console mistake rather than a passing failure. */
    val isTerribleFailure: Boolean
        get() = code == BillingResponseCode.DEVELOPER_ERROR || code == BillingResponseCode.ITEM_UNAVAILABLE ||
                code == BillingResponseCode.FEATURE_NOT_SUPPORTED || code == BillingResponseCode.ITEM_NOT_OWNED
}
