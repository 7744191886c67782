/*
 * Connects a six-method RPC service to gRPC on both the client and the server side. Five methods
 * are unary and one is bidirectional streaming. Each method descriptor is built once, on first
 * use, under double-checked locking on the class object. The stubs, the server binding and the
 * service descriptor all read these same cached descriptors. Clients wrap a Channel in one of
 * three stubs, and each stub method passes the cached descriptor and the stub's CallOptions to
 * ClientCalls. On the server, bindService pairs each descriptor with a MethodHandlers that carries
 * an integer id and sends each incoming call to the matching AsyncService method.
 */
package com.ixlevio.grpc.premium;

import com.google.common.util.concurrent.ListenableFuture;

import io.grpc.BindableService;
import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractAsyncStub;
import io.grpc.stub.AbstractBlockingStub;
import io.grpc.stub.AbstractFutureStub;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

/**
 * Entry point for the ixlevio.premium.v1.Premium service. It holds lazily built method descriptors,
 * three client stub flavours, the server base type and the binding that routes calls to an
 * implementation.
 */
public final class PremiumGrpc {

  /**
   * The private constructor stops instances from being made, so every member is reached
   * statically.
   */
  private PremiumGrpc() {}

  /**
   * getServiceDescriptor registers under this name. Each descriptor getter repeats the same text
   * as a literal when it builds its full method name, so renaming the service means changing this
   * constant and all six literals together.
   */
  public static final String SERVICE_NAME = "ixlevio.premium.v1.Premium";

  /**
   * Cache for the StartPremium descriptor; it stays null until the first call to its getter. The
   * field must be volatile so that a thread reading it outside the lock sees a fully built
   * descriptor and never a half-published reference.
   */
  private static volatile MethodDescriptor<StartPremiumReq, PurchaseSuccess> getStartPremiumMethod;

  public static MethodDescriptor<StartPremiumReq, PurchaseSuccess> getStartPremiumMethod() {
    // The local copy lets the fast path read the volatile field once and return it without taking
    // the lock.
    MethodDescriptor<StartPremiumReq, PurchaseSuccess> getStartPremiumMethod;
    if ((getStartPremiumMethod = PremiumGrpc.getStartPremiumMethod) == null) {
      // Every descriptor getter and getServiceDescriptor lock the same class object. Java monitors
      // are reentrant, so getServiceDescriptor can call these getters while it already holds the
      // lock.
      synchronized (PremiumGrpc.class) {
        // The check is repeated inside the lock because another thread may have built and stored
        // the descriptor while this one waited, and a second build would replace the instance
        // other callers already hold.
        if ((getStartPremiumMethod = PremiumGrpc.getStartPremiumMethod) == null) {
          // generateFullMethodName joins the two parts with a slash, giving
          // "ixlevio.premium.v1.Premium/StartPremium". The marshallers take default instances as
          // prototypes for parsing bytes from the wire.
          PremiumGrpc.getStartPremiumMethod = getStartPremiumMethod = 
              MethodDescriptor.<StartPremiumReq, PurchaseSuccess>newBuilder()
                  .setType(MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(MethodDescriptor.generateFullMethodName(
                      "ixlevio.premium.v1.Premium", "StartPremium"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(ProtoLiteUtils.marshaller(
                      StartPremiumReq.getDefaultInstance()))
                  .setResponseMarshaller(ProtoLiteUtils.marshaller(
                      PurchaseSuccess.getDefaultInstance()))
                  .build();
        }
      }
    }
    // Returning the local, not the field, avoids a second volatile read. The value is either the
    // cached instance or the one just built.
    return getStartPremiumMethod;
  }

  private static volatile MethodDescriptor<SystemInfoReq, SystemInfoRes> getSystemInfoMethod;

  /**
   * Uses the same double-checked build as getStartPremiumMethod. Here the full name ends in
   * "/SystemInfo" and the marshallers use the SystemInfo request and response prototypes.
   */
  public static MethodDescriptor<SystemInfoReq, SystemInfoRes> getSystemInfoMethod() {
    MethodDescriptor<SystemInfoReq, SystemInfoRes> getSystemInfoMethod;
    if ((getSystemInfoMethod = PremiumGrpc.getSystemInfoMethod) == null) {
      synchronized (PremiumGrpc.class) {
        if ((getSystemInfoMethod = PremiumGrpc.getSystemInfoMethod) == null) {
          PremiumGrpc.getSystemInfoMethod = getSystemInfoMethod = 
              MethodDescriptor.<SystemInfoReq, SystemInfoRes>newBuilder()
                  .setType(MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(MethodDescriptor.generateFullMethodName(
                      "ixlevio.premium.v1.Premium", "SystemInfo"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(ProtoLiteUtils.marshaller(
                      SystemInfoReq.getDefaultInstance()))
                  .setResponseMarshaller(ProtoLiteUtils.marshaller(
                      SystemInfoRes.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getSystemInfoMethod;
  }

  /**
   * Cache for the Shopping descriptor, the only one of the six whose type is not UNARY.
   */
  private static volatile MethodDescriptor<CustomerAction, MerchantResponse> getShoppingMethod;

  public static MethodDescriptor<CustomerAction, MerchantResponse> getShoppingMethod() {
    MethodDescriptor<CustomerAction, MerchantResponse> getShoppingMethod;
    if ((getShoppingMethod = PremiumGrpc.getShoppingMethod) == null) {
      synchronized (PremiumGrpc.class) {
        if ((getShoppingMethod = PremiumGrpc.getShoppingMethod) == null) {
          // BIDI_STREAMING here is why bindService wraps this method with asyncBidiStreamingCall
          // and why the blocking and future stubs have no shopping method. Those stubs only model
          // a single response.
          PremiumGrpc.getShoppingMethod = getShoppingMethod = 
              MethodDescriptor.<CustomerAction, MerchantResponse>newBuilder()
                  .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                  .setFullMethodName(MethodDescriptor.generateFullMethodName(
                      "ixlevio.premium.v1.Premium", "Shopping"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(ProtoLiteUtils.marshaller(
                      CustomerAction.getDefaultInstance()))
                  .setResponseMarshaller(ProtoLiteUtils.marshaller(
                      MerchantResponse.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getShoppingMethod;
  }

  /**
   * Cache for the UserStatus descriptor. Its response type, UserReceipts, is the same one that
   * ExpireManualReceipt returns.
   */
  private static volatile MethodDescriptor<UserStatusReq, UserReceipts> getUserStatusMethod;

  public static MethodDescriptor<UserStatusReq, UserReceipts> getUserStatusMethod() {
    MethodDescriptor<UserStatusReq, UserReceipts> getUserStatusMethod;
    if ((getUserStatusMethod = PremiumGrpc.getUserStatusMethod) == null) {
      synchronized (PremiumGrpc.class) {
        if ((getUserStatusMethod = PremiumGrpc.getUserStatusMethod) == null) {
          // UserStatus and ExpireManualReceipt each build their own UserReceipts marshaller from
          // the same default-instance prototype. They therefore parse identical response bytes in
          // the same way.
          PremiumGrpc.getUserStatusMethod = getUserStatusMethod = 
              MethodDescriptor.<UserStatusReq, UserReceipts>newBuilder()
                  .setType(MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(MethodDescriptor.generateFullMethodName(
                      "ixlevio.premium.v1.Premium", "UserStatus"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(ProtoLiteUtils.marshaller(
                      UserStatusReq.getDefaultInstance()))
                  .setResponseMarshaller(ProtoLiteUtils.marshaller(
                      UserReceipts.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getUserStatusMethod;
  }

  /**
   * Cache for the ExpireManualReceipt descriptor, which is built lazily under the shared class
   * lock like the others.
   */
  private static volatile MethodDescriptor<ExpireManualReceiptReq, UserReceipts> getExpireManualReceiptMethod;

  public static MethodDescriptor<ExpireManualReceiptReq, UserReceipts> getExpireManualReceiptMethod() {
    MethodDescriptor<ExpireManualReceiptReq, UserReceipts> getExpireManualReceiptMethod;
    if ((getExpireManualReceiptMethod = PremiumGrpc.getExpireManualReceiptMethod) == null) {
      synchronized (PremiumGrpc.class) {
        if ((getExpireManualReceiptMethod = PremiumGrpc.getExpireManualReceiptMethod) == null) {
          PremiumGrpc.getExpireManualReceiptMethod = getExpireManualReceiptMethod = 
              MethodDescriptor.<ExpireManualReceiptReq, UserReceipts>newBuilder()
                  .setType(MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(MethodDescriptor.generateFullMethodName(
                      "ixlevio.premium.v1.Premium", "ExpireManualReceipt"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(ProtoLiteUtils.marshaller(
                      ExpireManualReceiptReq.getDefaultInstance()))
                  .setResponseMarshaller(ProtoLiteUtils.marshaller(
                      UserReceipts.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getExpireManualReceiptMethod;
  }

  /**
   * Cache for the UserReceiptChanges descriptor, a unary call with its own request and response
   * types.
   */
  private static volatile MethodDescriptor<UserReceiptChangesReq, UserReceiptChangesRes> getUserReceiptChangesMethod;

  public static MethodDescriptor<UserReceiptChangesReq, UserReceiptChangesRes> getUserReceiptChangesMethod() {
    MethodDescriptor<UserReceiptChangesReq, UserReceiptChangesRes> getUserReceiptChangesMethod;
    if ((getUserReceiptChangesMethod = PremiumGrpc.getUserReceiptChangesMethod) == null) {
      synchronized (PremiumGrpc.class) {
        if ((getUserReceiptChangesMethod = PremiumGrpc.getUserReceiptChangesMethod) == null) {
          // The full name comes out as the service name followed by "/UserReceiptChanges", and the
          // server matches incoming calls against that string.
          PremiumGrpc.getUserReceiptChangesMethod = getUserReceiptChangesMethod = 
              MethodDescriptor.<UserReceiptChangesReq, UserReceiptChangesRes>newBuilder()
                  .setType(MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(MethodDescriptor.generateFullMethodName(
                      "ixlevio.premium.v1.Premium", "UserReceiptChanges"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(ProtoLiteUtils.marshaller(
                      UserReceiptChangesReq.getDefaultInstance()))
                  .setResponseMarshaller(ProtoLiteUtils.marshaller(
                      UserReceiptChangesRes.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getUserReceiptChangesMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static PremiumStub newStub(Channel channel) {
    // The anonymous factory lets AbstractStub.newStub build the first stub with default
    // CallOptions. Later copies come from the stub's own build method.
    return PremiumStub.newStub(new AbstractStub.StubFactory<PremiumStub>() {
      @Override
      public PremiumStub newStub(Channel channel, CallOptions callOptions) {
        return new PremiumStub(channel, callOptions);
      }
    }, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static PremiumBlockingStub newBlockingStub(
      Channel channel) {
    // The factory gives the blocking stub its first instance on the given channel with default
    // CallOptions.
    return PremiumBlockingStub.newStub(new AbstractStub.StubFactory<PremiumBlockingStub>() {
      @Override
      public PremiumBlockingStub newStub(Channel channel, CallOptions callOptions) {
        return new PremiumBlockingStub(channel, callOptions);
      }
    }, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static PremiumFutureStub newFutureStub(
      Channel channel) {
    // The factory builds the future stub, and every call made through it returns a
    // ListenableFuture.
    return PremiumFutureStub.newStub(new AbstractStub.StubFactory<PremiumFutureStub>() {
      @Override
      public PremiumFutureStub newStub(Channel channel, CallOptions callOptions) {
        return new PremiumFutureStub(channel, callOptions);
      }
    }, channel);
  }

  /**
   * The server contract for the service: each method has a default, so an implementation overrides
   * only the calls it actually serves.
   */
  public interface AsyncService {

    /**
     * <pre>
     * Simple Start Premium scheme
     * </pre>
     */
    default void startPremium(StartPremiumReq request,
        StreamObserver<PurchaseSuccess> responseObserver) {
      // The default replies with gRPC status UNIMPLEMENTED through responseObserver, and the
      // request is ignored.
      ServerCalls.asyncUnimplementedUnaryCall(getStartPremiumMethod(), responseObserver);
    }

    /**
     * <pre>
     * Returns information from premium system
     * </pre>
     */
    default void systemInfo(SystemInfoReq request,
        StreamObserver<SystemInfoRes> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getSystemInfoMethod(), responseObserver);
    }

    /**
     * <pre>
     * Streaming shopping exchanges
     * </pre>
     */
    default StreamObserver<CustomerAction> shopping(
        StreamObserver<MerchantResponse> responseObserver) {
      // The default closes the call with UNIMPLEMENTED and returns an observer for the client's
      // messages, so the server runtime always receives a non-null request observer.
      return ServerCalls.asyncUnimplementedStreamingCall(getShoppingMethod(), responseObserver);
    }

    /**
     * The default answers UNIMPLEMENTED using the UserStatus descriptor, just as the documented
     * methods above do.
     */
    default void userStatus(UserStatusReq request,
        StreamObserver<UserReceipts> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getUserStatusMethod(), responseObserver);
    }

    /**
     * This default tells the client ExpireManualReceipt is not served, until an implementation
     * overrides it.
     */
    default void expireManualReceipt(ExpireManualReceiptReq request,
        StreamObserver<UserReceipts> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getExpireManualReceiptMethod(), responseObserver);
    }

    /**
     * This default answers UNIMPLEMENTED for UserReceiptChanges, the last of the five unary calls.
     */
    default void userReceiptChanges(UserReceiptChangesReq request,
        StreamObserver<UserReceiptChangesRes> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getUserReceiptChangesMethod(), responseObserver);
    }
  }

  /**
   * A base class for servers. Subclasses override AsyncService methods and hand the instance to a
   * gRPC server as a BindableService.
   */
  public static abstract class PremiumImplBase implements BindableService, AsyncService {

    /**
     * The method is final, so a subclass cannot alter routing; every registration goes through the
     * static bindService with this instance.
     */
    @java.lang.Override
    public final ServerServiceDefinition bindService() {
      return PremiumGrpc.bindService(this);
    }
  }

  /**
   * An asynchronous stub covering all six calls; results and errors go to a caller-supplied
   * StreamObserver instead of a return value.
   */
  public static final class PremiumStub extends AbstractAsyncStub<PremiumStub> {
    /**
     * The constructor is private, so callers get instances only from newStub or from the copies
     * that build makes.
     */
    private PremiumStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build when with-style methods such as a deadline or interceptor change
     * are applied. That returns a new stub and leaves this one unchanged.
     */
    @java.lang.Override
    protected PremiumStub build(Channel channel,
        CallOptions callOptions) {
      return new PremiumStub(channel, callOptions);
    }

    /**
     * <pre>
     * Simple Start Premium scheme
     * </pre>
     */
    public void startPremium(StartPremiumReq request,
        StreamObserver<PurchaseSuccess> responseObserver) {
      // Each call opens a fresh ClientCall from the current channel and options and sends the
      // single request. On completion the observer gets one onNext followed by onCompleted, or
      // onError if the call fails.
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(getStartPremiumMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Returns information from premium system
     * </pre>
     */
    public void systemInfo(SystemInfoReq request,
        StreamObserver<SystemInfoRes> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSystemInfoMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Streaming shopping exchanges
     * </pre>
     */
    public StreamObserver<CustomerAction> shopping(
        StreamObserver<MerchantResponse> responseObserver) {
      // The returned observer is how the client sends CustomerAction messages. Replies reach
      // responseObserver independently, and the client signals the end of its stream with
      // onCompleted on the returned observer.
      return ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getShoppingMethod(), getCallOptions()), responseObserver);
    }

    /**
     * This is a unary asynchronous call: a single UserStatusReq goes out, and its UserReceipts
     * reply or the error is delivered to responseObserver.
     */
    public void userStatus(UserStatusReq request,
        StreamObserver<UserReceipts> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUserStatusMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Like userStatus, this sends one request and delivers a single UserReceipts reply to the
     * observer.
     */
    public void expireManualReceipt(ExpireManualReceiptReq request,
        StreamObserver<UserReceipts> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(getExpireManualReceiptMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * This sends one UserReceiptChangesReq, and the matching response arrives asynchronously on
     * the observer.
     */
    public void userReceiptChanges(UserReceiptChangesReq request,
        StreamObserver<UserReceiptChangesRes> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUserReceiptChangesMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A blocking stub with only the five unary calls; the bidirectional Shopping call has no
   * blocking form here.
   */
  public static final class PremiumBlockingStub extends AbstractBlockingStub<PremiumBlockingStub> {
    /**
     * The constructor is private; instances come only from newBlockingStub or from build.
     */
    private PremiumBlockingStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * The with-style option methods inherited from AbstractStub rely on build to create configured
     * copies.
     */
    @java.lang.Override
    protected PremiumBlockingStub build(Channel channel,
        CallOptions callOptions) {
      return new PremiumBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * Simple Start Premium scheme
     * </pre>
     */
    public PurchaseSuccess startPremium(StartPremiumReq request) {
      // blockingUnaryCall holds the calling thread until the reply arrives. A failed call surfaces
      // as a StatusRuntimeException instead of a return value.
      return ClientCalls.blockingUnaryCall(
          getChannel(), getStartPremiumMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Returns information from premium system
     * </pre>
     */
    public SystemInfoRes systemInfo(SystemInfoReq request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), getSystemInfoMethod(), getCallOptions(), request);
    }

    /**
     * Returns the UserReceipts reply directly, or throws if the call ends with a non-OK status.
     */
    public UserReceipts userStatus(UserStatusReq request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), getUserStatusMethod(), getCallOptions(), request);
    }

    /**
     * This blocks until the server answers, and the reply is again a UserReceipts message.
     */
    public UserReceipts expireManualReceipt(ExpireManualReceiptReq request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), getExpireManualReceiptMethod(), getCallOptions(), request);
    }

    /**
     * Waits for the UserReceiptChanges reply on the calling thread.
     */
    public UserReceiptChangesRes userReceiptChanges(UserReceiptChangesReq request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), getUserReceiptChangesMethod(), getCallOptions(), request);
    }
  }

  /**
   * A future-based stub with the same five unary calls; Shopping is left out because a single
   * future cannot hold a stream.
   */
  public static final class PremiumFutureStub extends AbstractFutureStub<PremiumFutureStub> {
    private PremiumFutureStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * build lets option changes on this stub yield new future stubs that share the channel.
     */
    @java.lang.Override
    protected PremiumFutureStub build(Channel channel,
        CallOptions callOptions) {
      return new PremiumFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * Simple Start Premium scheme
     * </pre>
     */
    public ListenableFuture<PurchaseSuccess> startPremium(
        StartPremiumReq request) {
      // futureUnaryCall starts the call at once and returns a ListenableFuture. Cancelling that
      // future cancels the call.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(getStartPremiumMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Returns information from premium system
     * </pre>
     */
    public ListenableFuture<SystemInfoRes> systemInfo(
        SystemInfoReq request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(getSystemInfoMethod(), getCallOptions()), request);
    }

    /**
     * Each invocation creates a new call, so futures from repeated calls are independent.
     */
    public ListenableFuture<UserReceipts> userStatus(
        UserStatusReq request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(getUserStatusMethod(), getCallOptions()), request);
    }

    public ListenableFuture<UserReceipts> expireManualReceipt(
        ExpireManualReceiptReq request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(getExpireManualReceiptMethod(), getCallOptions()), request);
    }

    public ListenableFuture<UserReceiptChangesRes> userReceiptChanges(
        UserReceiptChangesReq request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(getUserReceiptChangesMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids only need to be distinct and to match the switch cases in MethodHandlers. The unary
   * ids come first and SHOPPING, the single streaming id, comes last.
   */
  private static final int METHODID_START_PREMIUM = 0;
  private static final int METHODID_SYSTEM_INFO = 1;
  private static final int METHODID_USER_STATUS = 2;
  private static final int METHODID_EXPIRE_MANUAL_RECEIPT = 3;
  private static final int METHODID_USER_RECEIPT_CHANGES = 4;
  private static final int METHODID_SHOPPING = 5;

  /**
   * A single handler class serves every method because it implements all four ServerCalls handler
   * interfaces. Unary and server-streaming share the invoke(request, observer) signature, and
   * client-streaming and bidirectional share invoke(observer), so methodId picks the branch.
   */
  private static final class MethodHandlers<Req, Resp> implements
      ServerCalls.UnaryMethod<Req, Resp>,
      ServerCalls.ServerStreamingMethod<Req, Resp>,
      ServerCalls.ClientStreamingMethod<Req, Resp>,
      ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The implementation every handler instance delegates to. bindService creates a separate
     * handler for each method but passes the same implementation to each.
     */
    private final AsyncService serviceImpl;
    private final int methodId;

    /**
     * The pair is fixed at construction; methodId decides which service method this handler calls
     * for its whole life.
     */
    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, StreamObserver<Resp> responseObserver) {
      // Requests arrive untyped, and the casts are valid only because bindService pairs each id
      // with the descriptor whose marshaller produces that type.
      switch (methodId) {
        case METHODID_START_PREMIUM:
          serviceImpl.startPremium((StartPremiumReq) request,
              (StreamObserver<PurchaseSuccess>) responseObserver);
          break;
        case METHODID_SYSTEM_INFO:
          serviceImpl.systemInfo((SystemInfoReq) request,
              (StreamObserver<SystemInfoRes>) responseObserver);
          break;
        case METHODID_USER_STATUS:
          serviceImpl.userStatus((UserStatusReq) request,
              (StreamObserver<UserReceipts>) responseObserver);
          break;
        case METHODID_EXPIRE_MANUAL_RECEIPT:
          serviceImpl.expireManualReceipt((ExpireManualReceiptReq) request,
              (StreamObserver<UserReceipts>) responseObserver);
          break;
        case METHODID_USER_RECEIPT_CHANGES:
          serviceImpl.userReceiptChanges((UserReceiptChangesReq) request,
              (StreamObserver<UserReceiptChangesRes>) responseObserver);
          break;
        default:
          // This branch is reached only if an id is registered with the wrong call kind; for
          // example, SHOPPING wired through asyncUnaryCall would end up here.
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public StreamObserver<Req> invoke(
        StreamObserver<Resp> responseObserver) {
      // Only the Shopping id uses this streaming form. It returns the implementation's observer so
      // the runtime can feed each incoming CustomerAction into it.
      switch (methodId) {
        case METHODID_SHOPPING:
          return (StreamObserver<Req>) serviceImpl.shopping(
              (StreamObserver<MerchantResponse>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * This is the routing table. For example, a call named with the service name plus "/UserStatus"
   * matches the UserStatus descriptor. asyncUnaryCall collects its single request and then invokes
   * MethodHandlers built with id 2, which takes the METHODID_USER_STATUS case and calls
   * serviceImpl.userStatus. The builder validates the methods added here against the service
   * descriptor.
   */
  public static final ServerServiceDefinition bindService(
      AsyncService serviceImpl) {
    return ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getStartPremiumMethod(),
          ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              StartPremiumReq,
              PurchaseSuccess>(
                serviceImpl, METHODID_START_PREMIUM)))
        .addMethod(
          getSystemInfoMethod(),
          ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              SystemInfoReq,
              SystemInfoRes>(
                serviceImpl, METHODID_SYSTEM_INFO)))
        .addMethod(
          getShoppingMethod(),
          ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              CustomerAction,
              MerchantResponse>(
                serviceImpl, METHODID_SHOPPING)))
        .addMethod(
          getUserStatusMethod(),
          ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              UserStatusReq,
              UserReceipts>(
                serviceImpl, METHODID_USER_STATUS)))
        .addMethod(
          getExpireManualReceiptMethod(),
          ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ExpireManualReceiptReq,
              UserReceipts>(
                serviceImpl, METHODID_EXPIRE_MANUAL_RECEIPT)))
        .addMethod(
          getUserReceiptChangesMethod(),
          ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              UserReceiptChangesReq,
              UserReceiptChangesRes>(
                serviceImpl, METHODID_USER_RECEIPT_CHANGES)))
        .build();
  }

  /**
   * Holds the service descriptor once it is built, using the same volatile and double-checked
   * scheme as the method caches.
   */
  private static volatile ServiceDescriptor serviceDescriptor;

  /**
   * The descriptor covers all six methods; bindService needs it to build the server definition.
   */
  public static ServiceDescriptor getServiceDescriptor() {
    ServiceDescriptor result = serviceDescriptor;
    // On the fast path a non-null value is returned without taking the lock.
    if (result == null) {
      synchronized (PremiumGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // The six getters are called while this method holds the class lock. Reentrancy lets
          // each getter take the same lock again and either build its own descriptor or return the
          // cached one.
          serviceDescriptor = result = ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getStartPremiumMethod())
              .addMethod(getSystemInfoMethod())
              .addMethod(getShoppingMethod())
              .addMethod(getUserStatusMethod())
              .addMethod(getExpireManualReceiptMethod())
              .addMethod(getUserReceiptChangesMethod())
              .build();
        }
      }
    }
    // Returning the local avoids a second read of the volatile field.
    return result;
  }
}
