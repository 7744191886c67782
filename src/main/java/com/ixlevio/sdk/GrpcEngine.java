/*
 * Lets JavaScript make gRPC calls over OkHttp channels, with every request and response passed as
 * a Base64 string so raw bytes never cross the bridge. connect caches channels by name and by
 * target. Each call method looks up its service argument in the target map, then wraps that
 * channel so it merges the global headers from addHeader and deleteHeader with any per-call
 * headers. Unary calls settle a Promise. Streaming calls report each message, completion or error
 * to JS as "ServerStreamData" events tagged with a stream id, and JS feeds client and bidi streams
 * through sendStreamData using the same id.
 */
package com.ixlevio.sdk;

import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ClientInterceptors;
import io.grpc.ForwardingClientCall;
import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCallStreamObserver;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class GrpcEngine extends ReactContextBaseJavaModule {

    /**
     * Maps a name to a channel; several names share one channel when they connect to the same
     * target.
     */
    private Map<String, ManagedChannel> channelsByName = new HashMap<>();
    /**
     * Holds one channel per target string; the call methods search this map through byTarget.
     */
    private Map<String, ManagedChannel> channelsByTarget = new HashMap<>();
    /**
     * Global headers added to calls whose channel is resolved through channel,
     * channelWithCustomHeaders or byServiceName; they are read each time a channel is wrapped, so
     * a change applies only to calls made afterwards.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * Client and bidirectional streams, keyed by the id JS chose; a reused id replaces the earlier
     * entry. An entry is removed when its call ends.
     */
    private Map<Integer, ClientCallStreamObserver<String>> streams = new ConcurrentHashMap<Integer, ClientCallStreamObserver<String>>();

    /**
     * Holds the most recently constructed module; instance() returns null until one is built.
     */
    private static GrpcEngine _instance;

    public static GrpcEngine instance() {
        return _instance;
    }

    public GrpcEngine(ReactApplicationContext reactContext) {
        super(reactContext);
        _instance = this;
    }

    /**
     * A cached match on name wins first, then a match on target, and only when neither exists is a
     * new channel built. Example: connect("A","h:443") builds a channel, connect("B","h:443")
     * reuses it under B, and connect("A","x:1") still returns the h:443 channel. A null target
     * with no cached match returns null.
     */
    public ManagedChannel connectIfNot(String name, String target, boolean isPlainTextEnabled) {
        Log.i("GrpcEngine", String.format( "connect to %s of %s",  name, target));
        if (channelsByName.containsKey(name)) {
            return channelsByName.get(name);
        }
        if (channelsByTarget.containsKey(target)) {
            ManagedChannel channel = channelsByTarget.get(target);
            channelsByName.put(name, channel);
            return channel;
        }
        if (target == null) {
            return null;
        }

        OkHttpChannelBuilder builder = OkHttpChannelBuilder.forTarget(target);
        if (isPlainTextEnabled) {
            builder.usePlaintext();
        } else {
            builder.useTransportSecurity();
        }

        ManagedChannel channel = builder.build();
        channelsByTarget.put(target, channel);
        channelsByName.put(name, channel);
        return channel;
    }

    @Override
    public String getName() {
        return "GrpcModule";
    }

    public ManagedChannel byServiceName(String name) {
        return channelsByName.get(name);
    }

    /**
     * When name is unknown, falls back to the channel registered as "Discovery", and returns null
     * if that is missing too.
     */
    public ManagedChannel byServiceNameOrDefault(String name) {
        ManagedChannel channel = channelsByName.get(name);
        if (channel != null) {
            return channel;
        }
        return channelsByName.get("Discovery");
    }

    public ManagedChannel byTarget(String target) {
        return channelsByTarget.get(target);
    }

    /**
     * Custom values are copied after global ones into one HashMap, so a per-call header replaces a
     * global header with the same key.
     */
    public Channel byServiceName(String name, Map<String, String> customHeaders) {
        ManagedChannel channel = byServiceNameOrDefault(name);
        if (channel == null) {
            return null;
        }
        if (headers.isEmpty() && customHeaders.isEmpty()) {
            return channel;
        }
        Map<String, String> allHeaders = new HashMap<>();
        for (String key : headers.keySet()) {
            allHeaders.put(key, headers.get(key));
        }
        for (String key : customHeaders.keySet()) {
            allHeaders.put(key, customHeaders.get(key));
        }

        Metadata h = new Metadata();
        for (String key : allHeaders.keySet()) {
            h.put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), allHeaders.get(key));
        }

        return ClientInterceptors.intercept(channel, newAttachHeadersInterceptor(h));
    }

    /**
     * Requests are Base64-decoded to wire bytes and responses are re-encoded, so this layer never
     * needs the message schema; NO_WRAP keeps line breaks out of the encoded text.
     */
    private MethodDescriptor.Marshaller<String> marshaller() {
        return new MethodDescriptor.Marshaller<String>() {
            @Override
            public InputStream stream(String value) {
                return new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP));
            }

            @Override
            public String parse(InputStream input) {
                // A read failure is logged and fails the call, so the caller gets an error.
                try {
                    return Base64.encodeToString(ByteStreams.toByteArray(input), Base64.NO_WRAP);
                } catch (IOException e) {
                    Log.e("GrpcSerilization:", e.getMessage());
                    throw Status.INTERNAL.withCause(e).asRuntimeException();
                }
            }
        };
    }

    /**
     * Strips one leading slash, so "/pkg.Svc/Call" and "pkg.Svc/Call" give the same full method
     * name.
     */
    MethodDescriptor<String, String> methodOf(String method, MethodDescriptor.MethodType type) {
        String name = method.startsWith("/") ? method.substring(1) : method;
        final MethodDescriptor.Marshaller<String> marshaller = marshaller();
        return MethodDescriptor.<String, String>newBuilder()
                .setType(type)
                .setFullMethodName(name)
                .setResponseMarshaller(marshaller)
                .setRequestMarshaller(marshaller)
                .build();
    }

    @ReactMethod
    public void unary(final String service, final String method, String data, final Promise result) {
        CallOptions callOpt = CallOptions.DEFAULT;
        Channel channel = channel(service);
        if (channel == null) {
            result.reject("no-connection", "Unable to connect to server");
            return;
        }
        ListenableFuture<String> future = ClientCalls.futureUnaryCall(
                channel.newCall(methodOf(method, MethodDescriptor.MethodType.UNARY), callOpt),
                data);

        Futures.addCallback(future, new FutureCallback<String>() {
            @Override
            public void onSuccess(@Nullable String res) {
                result.resolve(res);
            }

            @Override
            public void onFailure(Throwable t) {
                // When the status has no description, the code name, e.g. "UNAVAILABLE", also
                // serves as the message.
                Status status = Status.fromThrowable(t);
                String code = status.getCode().toString();
                String msg = status.getDescription();
                if (msg == null) {
                    msg = code;
                }
                result.reject(code, msg, t);
            }
        }, MoreExecutors.directExecutor());
    }

    @ReactMethod
    public void unaryCustomHeader(final String service, final String method, final String data, Float timeout, ReadableMap readableHeaders, final Promise result) {
        Channel nc = channel(service);
        if (nc == null) {
            result.reject("no-connection", "Unable to connect to server");
            return;
        }

        CallOptions callOpt = CallOptions.DEFAULT;
        // Timeout is in milliseconds and rounded, and a value of 0.01 or less means no deadline;
        // for example, 1500.4 gives a 1500 ms deadline.
        if (timeout > 0.01) {
            callOpt = callOpt.withDeadlineAfter(Math.round(timeout), TimeUnit.MILLISECONDS);
        }

        Map<String, String> customHeaders = new HashMap<>();

        // Keeps only headers whose value reads as a non-null string.
        if (readableHeaders != null) {
            ReadableMapKeySetIterator iterator = readableHeaders.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                String val = readableHeaders.getString(key);
                if (val != null) {
                    customHeaders.put(key, val);
                }
            }
        }

        // The channel lookup above only proved a channel exists; this rebuilds the channel with
        // the global headers plus the per-call ones.
        Channel custom = channelWithCustomHeaders(service, customHeaders);
        ListenableFuture<String> future = ClientCalls.futureUnaryCall(
                custom.newCall(methodOf(method, MethodDescriptor.MethodType.UNARY), callOpt),
                data);

        Futures.addCallback(future, new FutureCallback<String>() {
            @Override
            public void onSuccess(@Nullable String res) {
                result.resolve(res);
            }

            @Override
            public void onFailure(Throwable t) {
                Status status = Status.fromThrowable(t);
                String code = status.getCode().toString();
                String msg = status.getDescription();
                if (msg == null) {
                    msg = code;
                }
                result.reject(code, msg, t);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Each event carries streamId and done, with data set only for messages and error set only on
     * failure; done=true marks the last event for that id. Nothing is sent if the React context is
     * gone.
     */
    private void sendStreamDataToReact(int streamId, boolean done, String data, String error) {
        ReactApplicationContext reactApplicationContext = getReactApplicationContext();
        if (reactApplicationContext != null) {
            WritableMap params = Arguments.createMap();
            params.putInt("streamId", streamId);
            params.putBoolean("done", done);
            if (data != null) {
                params.putString("data", data);
            }
            if (error != null) {
                params.putString("error", error);
            }
            reactApplicationContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("ServerStreamData", params);
        }
    }


    @ReactMethod	
    void sendStreamData(int streamId, String data, boolean done) {
        if (done) {
            if (streams.containsKey(streamId)) {
                streams.get(streamId).onCompleted();
            }
        } else {
            if (streams.containsKey(streamId)) {
               streams.get(streamId).onNext(data);
            }
        }
    }

    @ReactMethod
    void stream(String service, String method, Float timeout, ReadableMap readableHeaders, final int streamId, boolean bidirectional) {
        Channel conn = channel(service);
        if (conn == null) {
            // A missing channel is reported as a single final event carrying the error
            // "no-connection".
            sendStreamDataToReact(streamId, true, null, "no-connection");
            return;
        }

        CallOptions callOpt = CallOptions.DEFAULT;
        if (timeout > 0.01) {
            callOpt = callOpt.withDeadlineAfter(Math.round(timeout), TimeUnit.MILLISECONDS);
        }

        Map<String, String> customHeaders = new HashMap<>();

        if (readableHeaders != null) {
            ReadableMapKeySetIterator iterator = readableHeaders.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                String val = readableHeaders.getString(key);
                if (val != null) {
                    customHeaders.put(key, val);
                }
            }
        }

        StreamObserver<String> called = new StreamObserver<String>() {
            @Override
            public void onNext(String s) {
                sendStreamDataToReact(streamId, false, s, null);
            }

            @Override
            public void onError(Throwable t) {
                // Dropping the entry stops later sendStreamData calls from reaching a finished
                // call.
                streams.remove(streamId);
                Status status = Status.fromThrowable(t);
                String code = status.getCode().toString();
                String msg = status.getDescription();
                if (msg == null) {
                    msg = code;
                }
                // The error text is "<CODE> <message>", for example "DEADLINE_EXCEEDED
                // DEADLINE_EXCEEDED" when the status has no description.
                sendStreamDataToReact(streamId, true, null, code + " " + msg);
            }

            @Override
            public void onCompleted() {
                streams.remove(streamId);
                sendStreamDataToReact(streamId, true, null, null);
            }
        };

        Channel custom = channelWithCustomHeaders(service, customHeaders);
        ClientCallStreamObserver<String> callOb;
        if (bidirectional) {
            callOb = (ClientCallStreamObserver<String>)ClientCalls.asyncBidiStreamingCall(
                custom.newCall(methodOf(method, MethodDescriptor.MethodType.BIDI_STREAMING), callOpt), called);
        } else {
            callOb = (ClientCallStreamObserver<String>)ClientCalls.asyncClientStreamingCall(
                custom.newCall(methodOf(method, MethodDescriptor.MethodType.CLIENT_STREAMING), callOpt), called);
        }
        // Storing the request observer under streamId lets sendStreamData find it.
        streams.put(streamId, callOb);
    }

    @ReactMethod
    void serverStream(String service, String method, String data, Float timeout, ReadableMap readableHeaders, final int streamId) {
        Channel conn = channel(service);
        if (conn == null) {
            sendStreamDataToReact(streamId, true, null, "no-connection");
            return;
        }

        CallOptions callOpt = CallOptions.DEFAULT;
        if (timeout > 0.01) {
            callOpt = callOpt.withDeadlineAfter(Math.round(timeout), TimeUnit.MILLISECONDS);
        }

        Map<String, String> customHeaders = new HashMap<>();

        if (readableHeaders != null) {
            ReadableMapKeySetIterator iterator = readableHeaders.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                String val = readableHeaders.getString(key);
                if (val != null) {
                    customHeaders.put(key, val);
                }
            }
        }

        StreamObserver<String> called = new StreamObserver<String>() {
            @Override
            public void onNext(String s) {
                sendStreamDataToReact(streamId, false, s, null);
            }

            @Override
            public void onError(Throwable t) {
                Status status = Status.fromThrowable(t);
                String code = status.getCode().toString();
                String msg = status.getDescription();
                if (msg == null) {
                    msg = code;
                }
                sendStreamDataToReact(streamId, true, null, code + " " + msg);
            }

            @Override
            public void onCompleted() {
                sendStreamDataToReact(streamId, true, null, null);
            }
        };

        Channel custom = channelWithCustomHeaders(service, customHeaders);
        ClientCalls.asyncServerStreamingCall(
                custom.newCall(methodOf(method, MethodDescriptor.MethodType.SERVER_STREAMING), callOpt),
                data, called);
    }

    @ReactMethod
    public void connect(String name, String target, boolean isPlaintext) {
        connectIfNot(name, target, isPlaintext);
    }

    @ReactMethod
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    @ReactMethod
    public void deleteHeader(String key) {
        headers.remove(key);
    }

    /**
     * Puts only the global headers on a generated stub, and returns the stub unchanged when none
     * are set.
     */
    public <T extends AbstractStub<T>> T attachHeaders(T stub) {
        if (headers.isEmpty()) {
            return stub;
        }
        Metadata h = new Metadata();
        for (String key : headers.keySet()) {
            h.put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), headers.get(key));
        }
        return MetadataUtils.attachHeaders(stub, h);
    }

    /**
     * Metadata.put appends, so a key present in both maps is sent with both values, unlike
     * byServiceName with custom headers.
     */
    public <T extends AbstractStub<T>> T attachHeaders(T stub, Map<String, String> customHeaders) {
        if (headers.isEmpty() && customHeaders.isEmpty()) {
            return stub;
        }

        Metadata h = new Metadata();
        for (String key : headers.keySet()) {
            h.put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), headers.get(key));
        }

        for (String key : customHeaders.keySet()) {
            h.put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), customHeaders.get(key));
        }

        return MetadataUtils.attachHeaders(stub, h);
    }

    /**
     * The argument is looked up in the target map, and only global headers are attached.
     */
    private Channel channel(String target) {
        ManagedChannel channel = byTarget(target);
        if (channel == null) {
            return null;
        }
        if (headers.isEmpty()) {
            return channel;
        }
        Metadata h = new Metadata();
        for (String key : headers.keySet()) {
            h.put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), headers.get(key));
        }
        return ClientInterceptors.intercept(channel, newAttachHeadersInterceptor(h));
    }

    /**
     * Global headers go in first and per-call headers second, and Metadata.put appends, so a
     * duplicated key carries both values.
     */
    private Channel channelWithCustomHeaders(String target, Map<String, String> customHeaders) {
        ManagedChannel channel = byTarget(target);
        if (channel == null) {
            return null;
        }

        if (headers.isEmpty() && customHeaders.isEmpty()) {
            return channel;
        }

        Metadata h = new Metadata();
        for (String key : headers.keySet()) {
            h.put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), headers.get(key));
        }
        for (String key : customHeaders.keySet()) {
            h.put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), customHeaders.get(key));
        }

        return ClientInterceptors.intercept(channel, newAttachHeadersInterceptor(h));
    }

    /**
     * Returns a client interceptor that attaches custom metadata to request
     * headers.
     */
    private static ClientInterceptor newAttachHeadersInterceptor(Metadata metadata) {
        return new HeaderAttachingClientInterceptor(metadata);
    }

    /**
     * A client interceptor that attaches custom metadata to request headers.
     */
    private static final class HeaderAttachingClientInterceptor implements ClientInterceptor {
        private final Metadata extraHeaders;

        HeaderAttachingClientInterceptor(Metadata extraHeaders) {
            this.extraHeaders = Preconditions.checkNotNull(extraHeaders, extraHeaders);
        }

        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                                                                   CallOptions callOptions, Channel next) {
            return new HeaderAttachingClientCall<ReqT, RespT>(next.newCall(method, callOptions));
        }

        private final class HeaderAttachingClientCall<ReqT, RespT>
                extends ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT> {
            HeaderAttachingClientCall(ClientCall<ReqT, RespT> call) {
                super(call);
            }

            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                // Adds the extra entries to the call's outgoing headers just before it starts and
                // keeps the entries already there.
                headers.merge(extraHeaders);
                super.start(responseListener, headers);
            }
        }
    }
}
