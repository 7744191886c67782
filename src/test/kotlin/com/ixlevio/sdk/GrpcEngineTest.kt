/*
 * Exercises the GrpcModule over a loopback Netty server whose methods move raw bytes. Payloads
 * from JS travel as Base64 strings, unary calls settle a promise with the answer or with a
 * status-name reject code, and streams report through ServerStreamData events keyed by stream id.
 * A server interceptor records each call's headers so tests can check global, per-call and deleted
 * headers. Further tests cover deadlines given in milliseconds, typed stubs and channel caching;
 * each test opens a fresh server and a channel named echo to it, and closes both afterwards.
 */
package com.ixlevio.sdk

import android.util.Base64
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.grpc.PushDeviceGrpc
import com.ixlevio.grpc.RegisterDeviceReq
import com.ixlevio.grpc.Device
import com.ixlevio.host.RecordingPromise
import com.ixlevio.host.RnHost
import com.ixlevio.host.eventually
import io.grpc.*
import io.grpc.inprocess.InProcessChannelBuilder
import io.grpc.inprocess.InProcessServerBuilder
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.stub.ClientCalls
import io.grpc.stub.ServerCalls
import io.grpc.stub.StreamObserver
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class GrpcEngineTest {
    /**
     * capture writes to this list from server threads while test code reads it, hence the
     * copy-on-write list; seen.last() holds the headers of the latest call.
     */
    private val seen = CopyOnWriteArrayList<Metadata>()
    private lateinit var server: Server
    private lateinit var target: String
    private lateinit var grpc: GrpcEngine

    /**
     * Passes bytes through unchanged, so a payload reaches the handlers byte for byte.
     */
    private object Raw : MethodDescriptor.Marshaller<ByteArray> {
        override fun stream(value: ByteArray): InputStream = value.inputStream()
        override fun parse(stream: InputStream): ByteArray = stream.readBytes()
    }

    /**
     * Builds a descriptor under service pkg.Svc, for example pkg.Svc/Echo; the module calls it by
     * the path /pkg.Svc/Echo.
     */
    private fun method(name: String, type: MethodDescriptor.MethodType) =
        MethodDescriptor.newBuilder(Raw, Raw).setFullMethodName("pkg.Svc/$name").setType(type).build()

    /** Echo answers "re:" + request; Fail answers NOT_FOUND; Hang never answers; Split answers each byte;
     *  Chat echoes every message; Join answers all messages joined once the client completes. */
    private fun service(): ServerServiceDefinition {
        // With joined false each message is echoed at once; with joined true the bytes accumulate
        // and go out as one message on completion, so x then y gives xy.
        fun echoes(out: StreamObserver<ByteArray>, joined: Boolean) = object : StreamObserver<ByteArray> {
            val all = mutableListOf<Byte>()
            override fun onNext(v: ByteArray) { if (joined) all += v.toList() else out.onNext(v) }
            override fun onError(t: Throwable) {}
            override fun onCompleted() { if (joined) out.onNext(all.toByteArray()); out.onCompleted() }
        }
        return ServerServiceDefinition.builder("pkg.Svc")
            .addMethod(method("Echo", MethodDescriptor.MethodType.UNARY), ServerCalls.asyncUnaryCall { r, o -> o.onNext("re:".toByteArray() + r); o.onCompleted() })
            .addMethod(method("Fail", MethodDescriptor.MethodType.UNARY), ServerCalls.asyncUnaryCall { _, o -> o.onError(Status.NOT_FOUND.asException()) })
            .addMethod(method("Hang", MethodDescriptor.MethodType.UNARY), ServerCalls.asyncUnaryCall { _, _ -> })
            .addMethod(method("Split", MethodDescriptor.MethodType.SERVER_STREAMING), ServerCalls.asyncServerStreamingCall { r, o -> r.forEach { o.onNext(byteArrayOf(it)) }; o.onCompleted() })
            .addMethod(method("Chat", MethodDescriptor.MethodType.BIDI_STREAMING), ServerCalls.asyncBidiStreamingCall { o -> echoes(o, false) })
            .addMethod(method("Join", MethodDescriptor.MethodType.CLIENT_STREAMING), ServerCalls.asyncClientStreamingCall { o -> echoes(o, true) })
            .build()
    }

    /**
     * Records the headers of every incoming call, then hands the call on unchanged.
     */
    private val capture = object : ServerInterceptor {
        override fun <Q, A> interceptCall(call: ServerCall<Q, A>, headers: Metadata, next: ServerCallHandler<Q, A>): ServerCall.Listener<Q> {
            seen += headers
            return next.startCall(call, headers)
        }
    }

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free loopback port, and server.port reports it for the
        // target string.
        server = NettyServerBuilder.forAddress(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
            .addService(ServerInterceptors.intercept(service(), capture)).build().start()
        target = "localhost:${server.port}"
        RnHost.start(RuntimeEnvironment.getApplication() as MainApplication)
        grpc = RnHost.module("GrpcModule")
        // Opens the module's channel to this server under the name echo; later calls reach it by
        // target.
        grpc.connect("echo", target, true)
    }

    @After
    fun tearDown() {
        grpc.byTarget(target)?.shutdownNow()
        server.shutdownNow()
    }

    private fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.NO_WRAP)
    private fun text(b: Any?) = String(Base64.decode(b as String, Base64.NO_WRAP))

    /**
     * Runs the call with a fresh promise, then waits until the promise resolves or rejects before
     * returning it.
     */
    private fun settled(call: (RecordingPromise) -> Unit) = RecordingPromise().also { p -> call(p); eventually("promise") { p.settled } }

    private fun key(k: String) = Metadata.Key.of(k, Metadata.ASCII_STRING_MARSHALLER)

    private fun streamEvents(id: Int): List<ReadableMap> =
        RnHost.eventsNamed("ServerStreamData").map { it as ReadableMap }.filter { it.getInt("streamId") == id }

    /**
     * Waits for the done event of this stream id, then returns every event recorded for that id in
     * order.
     */
    private fun awaitDone(id: Int): List<ReadableMap> {
        eventually("stream $id done") { streamEvents(id).any { it.getBoolean("done") } }
        return streamEvents(id)
    }

    @Test
    fun unaryAnswersAsBase64AndRejectsWithTheStatusName() {
        assertEquals("re:hi", text(settled { grpc.unary(target, "/pkg.Svc/Echo", b64("hi"), it) }.resolved))
        // Nothing was connected to localhost:1, and the reject code is no-connection; with Fail,
        // the code is the gRPC status name.
        assertEquals("no-connection", settled { grpc.unary("localhost:1", "/pkg.Svc/Echo", b64("hi"), it) }.rejectCode)
        assertEquals("NOT_FOUND", settled { grpc.unary(target, "/pkg.Svc/Fail", b64("hi"), it) }.rejectCode)
    }

    @Test
    fun headersReachTheServerAndAnOutlivedDeadlineRejects() {
        grpc.addHeader("x-app", "deploygate")
        // A deadline of 0 lets the call run without one, and the per-call map adds x-call beside
        // the global x-app.
        val p = settled { grpc.unaryCustomHeader(target, "/pkg.Svc/Echo", b64("hi"), 0f, JavaOnlyMap.of("x-call", "42"), it) }
        assertEquals("re:hi", text(p.resolved))
        assertEquals("deploygate", seen.last().get(key("x-app")))
        assertEquals("42", seen.last().get(key("x-call")))
        // Hang never answers, so the 200 ms deadline expires and the reject code is
        // DEADLINE_EXCEEDED; null headers are accepted.
        assertEquals("DEADLINE_EXCEEDED", settled { grpc.unaryCustomHeader(target, "/pkg.Svc/Hang", b64("hi"), 200f, null, it) }.rejectCode)
    }

    @Test
    fun serverStreamEmitsEachAnswerThenDone() {
        // Stream id 7 tags every ServerStreamData event; the Base64 of ab is two bytes, so Split
        // answers a and b as two messages.
        grpc.serverStream(target, "/pkg.Svc/Split", b64("ab"), 0f, null, 7)
        val events = awaitDone(7)
        assertEquals(listOf("a", "b"), events.filter { !it.getBoolean("done") }.map { text(it.getString("data")) })
        assertTrue(events.last().getBoolean("done") && !events.last().hasKey("error"))
    }

    @Test
    fun bidiAndClientStreamsWriteRequestsAndCompleteOnDone() {
        // The last argument is true for this bidi method and false for the client-streaming Join
        // below.
        grpc.stream(target, "/pkg.Svc/Chat", 0f, null, 1, true)
        grpc.sendStreamData(1, b64("x"), false)
        // Waiting for the echo of x before sending y shows the bidi answer arrives while the
        // stream is still open.
        eventually("bidi answer") { streamEvents(1).isNotEmpty() }
        grpc.sendStreamData(1, b64("y"), false)
        // Empty data with done true ends the client side, which lets the server complete the
        // stream.
        grpc.sendStreamData(1, "", true)
        val bidi = awaitDone(1)
        assertEquals(listOf("x", "y"), bidi.filter { !it.getBoolean("done") }.map { text(it.getString("data")) })

        grpc.stream(target, "/pkg.Svc/Join", 0f, null, 2, false)
        grpc.sendStreamData(2, b64("x"), false)
        grpc.sendStreamData(2, b64("y"), false)
        grpc.sendStreamData(2, "", true)
        val client = awaitDone(2)
        // Join sends its one message only after completion, so exactly one data event, xy,
        // precedes done.
        assertEquals(listOf("xy"), client.filter { !it.getBoolean("done") }.map { text(it.getString("data")) })
        assertFalse(client.last().hasKey("error"))
    }

    @Test
    fun typedStubCallsItsServiceWithTheGlobalHeaders() {
        val name = InProcessServerBuilder.generateName()
        val impl = object : PushDeviceGrpc.PushDeviceImplBase() {
            override fun registerDevice(request: RegisterDeviceReq, out: StreamObserver<Device>) {
                out.onNext(Device.newBuilder().setHandle("h-" + request.token).build()); out.onCompleted()
            }
        }
        val inProc = InProcessServerBuilder.forName(name).addService(ServerInterceptors.intercept(impl, capture)).build().start()
        val channel = InProcessChannelBuilder.forName(name).build()
        try {
            grpc.addHeader("x-app", "deploygate")
            // attachHeaders wraps a typed stub so its calls carry the module's global headers; the
            // service turns token tok into handle h-tok.
            val stub = grpc.attachHeaders(PushDeviceGrpc.newBlockingStub(channel))
            assertEquals("h-tok", stub.registerDevice(RegisterDeviceReq.newBuilder().setToken("tok").build()).handle)
            assertEquals("deploygate", seen.last().get(key("x-app")))
        } finally {
            channel.shutdownNow(); inProc.shutdownNow()
        }
    }

    @Test
    fun globalAndCallHeadersMerge() {
        grpc.addHeader("x-a", "global")
        grpc.addHeader("x-gone", "1")
        grpc.deleteHeader("x-gone")
        val headers = JavaOnlyMap.of("x-a", "call", "x-null", null)
        settled { grpc.unaryCustomHeader(target, "/pkg.Svc/Echo", b64("hi"), 0f, headers, it) }
        // The per-call path sends a key found in both maps with both values; null values are skipped.
        assertEquals(listOf("global", "call"), seen.last().getAll(key("x-a"))!!.toList())
        assertFalse(seen.last().containsKey(key("x-null")) || seen.last().containsKey(key("x-gone")))
        // byServiceName lets the custom value replace the global one.
        val channel = grpc.byServiceName("echo", mapOf("x-a" to "call"))
        ClientCalls.blockingUnaryCall(channel, grpc.methodOf("/pkg.Svc/Echo", MethodDescriptor.MethodType.UNARY), CallOptions.DEFAULT, b64("hi"))
        assertEquals(listOf("call"), seen.last().getAll(key("x-a"))!!.toList())
    }

    @Test
    fun deadlineAppliesAboveOneHundredthOfAMillisecond() {
        // 0.01 is not above the threshold, so the call runs with no deadline and Echo answers.
        assertEquals("re:hi", text(settled { grpc.unaryCustomHeader(target, "/pkg.Svc/Echo", b64("hi"), 0.01f, null, it) }.resolved))
        // 0.02 is above the threshold and rounds to a 0 ms deadline.
        assertEquals("DEADLINE_EXCEEDED", settled { grpc.unaryCustomHeader(target, "/pkg.Svc/Echo", b64("hi"), 0.02f, null, it) }.rejectCode)
    }

    @Test
    fun connectIfNotCachesByNameThenByTarget() {
        val first = grpc.byServiceName("echo")
        // A known name wins over a new target: the existing channel comes back and nothing opens
        // for localhost:2.
        assertSame(first, grpc.connectIfNot("echo", "localhost:2", false))
        assertNull(grpc.byTarget("localhost:2"))
        // A known target is reused under the new name other, which byServiceName then resolves to
        // the same channel.
        assertSame(first, grpc.connectIfNot("other", target, false))
        assertSame(first, grpc.byServiceName("other"))
        // An unknown name with a null target yields null.
        assertNull(grpc.connectIfNot("none", null, true))
        // Calls resolve channels by target only, never by name.
        assertEquals("no-connection", settled { grpc.unary("echo", "/pkg.Svc/Echo", b64("hi"), it) }.rejectCode)
    }
}
