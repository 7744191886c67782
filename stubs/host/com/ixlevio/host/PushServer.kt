// Stand-in for the project's push-devices + tracker server: PushDevice and MobileTracker over gRPC
// with TLS on localhost, with a self-signed certificate for "localhost" made when it starts. The
// certificate is added to the trust store the client's default TLS context reads
// (javax.net.ssl.trustStore), so the app's own channel (useTransportSecurity) trusts it.
package com.ixlevio.host

import com.ixlevio.grpc.*
import io.grpc.Server
import io.grpc.Status
import io.grpc.StatusRuntimeException
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder
import io.grpc.stub.StreamObserver
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Provider
import java.security.Security
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PushServer private constructor() {
    val devices: MutableMap<String, Device> = ConcurrentHashMap()
    val events: MutableList<MobileEvent> = Collections.synchronizedList(mutableListOf())
    val updates: MutableList<UpdateDeviceReq> = Collections.synchronizedList(mutableListOf())
    private lateinit var server: Server
    val port: Int get() = server.port
    val target: String get() = "localhost:$port"

    private inner class Devices : PushDeviceGrpc.PushDeviceImplBase() {
        override fun registerDevice(req: RegisterDeviceReq, out: StreamObserver<Device>) {
            val d = Device.newBuilder().setHandle(UUID.randomUUID().toString()).setToken(req.token)
                .setVendorId(req.vendorId).setService(req.service).setLanguage(req.language)
                .setTimezoneOffsetSec(req.timezoneOffsetSec).build()
            devices[d.handle] = d
            out.onNext(d)
            out.onCompleted()
        }

        override fun updateDevice(req: UpdateDeviceReq, out: StreamObserver<Device>) {
            updates += req
            val n = req.device
            reply(n.handle, out) { old ->
                val b = old.toBuilder()
                for (p in req.fields.pathsList) when {
                    p == "token" -> b.token = n.token
                    p == "language" -> b.language = n.language
                    p == "timezone_offset_sec" -> b.timezoneOffsetSec = n.timezoneOffsetSec
                    p.startsWith("labels.") -> p.removePrefix("labels.").let { k ->
                        if (n.containsLabels(k)) b.putLabels(k, n.getLabelsOrThrow(k)) else b.removeLabels(k)
                    }
                    else -> throw Status.INVALID_ARGUMENT.withDescription("unknown path $p").asRuntimeException()
                }
                b.build()
            }
        }

        override fun anonymizeDevice(req: AnonymizeDeviceReq, out: StreamObserver<Device>) =
            reply(req.handle, out) { it.toBuilder().clearLabels().clearToken().build() }

        /** Stores and answers [change] of the device kept under [handle]; an unknown handle: NOT_FOUND. */
        @Synchronized
        private fun reply(handle: String, out: StreamObserver<Device>, change: (Device) -> Device) {
            val d = try {
                change(devices[handle] ?: throw Status.NOT_FOUND.withDescription("device $handle").asRuntimeException())
            } catch (e: StatusRuntimeException) {
                return out.onError(e)
            }
            devices[handle] = d
            out.onNext(d)
            out.onCompleted()
        }
    }

    private inner class Tracker : MobileTrackerGrpc.MobileTrackerImplBase() {
        override fun event(req: MobileEvent, out: StreamObserver<MobileEventRes>) {
            events += req
            out.onNext(MobileEventRes.getDefaultInstance())
            out.onCompleted()
        }
    }

    fun stop() {
        server.shutdownNow().awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS)
    }

    companion object {
        fun start(): PushServer {
            val kp = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
            val now = System.currentTimeMillis()
            val name = X500Name("CN=localhost")
            val holder = JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), Date(now - 60_000), Date(now + 86_400_000), name, kp.public)
                .addExtension(Extension.subjectAlternativeName, false, GeneralNames(GeneralName(GeneralName.dNSName, "localhost")))
                .build(JcaContentSignerBuilder("SHA256withECDSA").build(kp.private))
            val cert = JcaX509CertificateConverter().getCertificate(holder)
            trust(cert)
            val s = PushServer()
            s.server = NettyServerBuilder.forAddress(InetSocketAddress("localhost", 0))
                .sslContext(GrpcSslContexts.configure(SslContextBuilder.forServer(kp.private, cert)).build())
                .addService(s.Devices()).addService(s.Tracker())
                .build().start()
            return s
        }

        /**
         * Adds [cert] to the trust store named by javax.net.ssl.trustStore (made if unset), then
         * changes the provider list, which makes Conscrypt's default context (the one the client's
         * OkHttp channel asks for under Robolectric) drop its cached trust managers and read it again.
         */
        @Synchronized
        private fun trust(cert: X509Certificate) {
            val pass = System.getProperty("javax.net.ssl.trustStorePassword") ?: "changeit"
            val ks = KeyStore.getInstance("PKCS12")
            val old = System.getProperty("javax.net.ssl.trustStore")?.let(::File)
            if (old != null && old.exists()) old.inputStream().use { ks.load(it, pass.toCharArray()) } else ks.load(null, null)
            ks.setCertificateEntry("push-${cert.serialNumber}", cert)
            val f = File.createTempFile("trust", ".p12").apply { deleteOnExit() }
            f.outputStream().use { ks.store(it, pass.toCharArray()) }
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("javax.net.ssl.trustStorePassword", pass)
            System.setProperty("javax.net.ssl.trustStore", f.path)
            Security.getProvider("PushServerTrust")?.let { Security.removeProvider(it.name) }
            Security.addProvider(object : Provider("PushServerTrust", "${cert.serialNumber}", "changes the provider list") {})
        }
    }
}

/** Idles the main looper until [done] holds, for at most 10 s. */
fun eventually(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The device the app keeps after registering (Remote's preferences), or null. */
fun storedDevice(context: android.content.Context): Device? =
    context.getSharedPreferences("com.ixlevio.push", android.content.Context.MODE_PRIVATE).getString("device", null)
        ?.let { Device.parseFrom(android.util.Base64.decode(it, 0)) }
