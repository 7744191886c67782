// Stand-in for the premium/billing server (gRPC, plaintext, on localhost only). It answers unpaid:
// Shopping accepts the stream and records the customer's actions but never confirms, and ends the
// stream with PERMISSION_DENIED on a purchase or a replacement; StartPremium answers
// PERMISSION_DENIED. JS reaches it after GrpcModule.connect("premium", target, true).
package com.ixlevio.host

import com.ixlevio.grpc.premium.CustomerAction
import com.ixlevio.grpc.premium.MerchantResponse
import com.ixlevio.grpc.premium.PremiumGrpc
import com.ixlevio.grpc.premium.PurchaseSuccess
import com.ixlevio.grpc.premium.StartPremiumReq
import io.grpc.Server
import io.grpc.Status
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.stub.StreamObserver
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.TimeUnit

class PremiumServer(private val requestedPort: Int = 0) : PremiumGrpc.PremiumImplBase() {
    /** Every CustomerAction received on a Shopping stream, in order. */
    val actions: MutableList<CustomerAction> = Collections.synchronizedList(mutableListOf())
    /** Every StartPremium request received. */
    val premiumRequests: MutableList<StartPremiumReq> = Collections.synchronizedList(mutableListOf())
    private var server: Server? = null

    val port: Int get() = server!!.port
    val target: String get() = "localhost:$port"

    fun start(): PremiumServer {
        server = NettyServerBuilder.forAddress(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort))
            .addService(this).build().start()
        return this
    }

    fun stop() {
        server?.shutdownNow()?.awaitTermination(5, TimeUnit.SECONDS)
    }

    private fun unpaid() = Status.PERMISSION_DENIED.withDescription("no payment confirmed").asRuntimeException()

    override fun startPremium(request: StartPremiumReq, responseObserver: StreamObserver<PurchaseSuccess>) {
        premiumRequests += request
        responseObserver.onError(unpaid())
    }

    override fun shopping(responseObserver: StreamObserver<MerchantResponse>): StreamObserver<CustomerAction> =
        object : StreamObserver<CustomerAction> {
            private var closed = false

            override fun onNext(value: CustomerAction) {
                actions += value
                if (!closed && (value.hasPurchase() || value.hasReplacement())) {
                    closed = true
                    responseObserver.onError(unpaid())
                }
            }

            override fun onError(t: Throwable) {
                closed = true
            }

            override fun onCompleted() {
                if (!closed) {
                    closed = true
                    responseObserver.onCompleted()
                }
            }
        }
}
