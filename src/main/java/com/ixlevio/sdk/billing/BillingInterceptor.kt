package com.ixlevio.sdk.billing

import com.ixlevio.grpc.premium.StartPremiumReq

/**
 * Handed in through BillingModule.setBillingInterceptor; may supply a pre-filled premium request.
 */
interface BillingInterceptor {
    val interceptorPremiumReqBuilder: StartPremiumReq.Builder?
}
