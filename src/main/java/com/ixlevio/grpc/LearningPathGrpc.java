/*
 * Wires the unary gRPC service ixlevio.child.v1.LearningPath, with the calls UserProgress,
 * BatchUserProgress and History, for both clients and servers. Each call's MethodDescriptor is
 * built once on first use and cached in a volatile static field. Stubs, the server binding and the
 * service descriptor all get descriptors through those getters, so they share one instance per
 * call. Clients pick an async, blocking or future stub over a Channel, and each stub method opens
 * a call with its descriptor and the stub's CallOptions. Servers pass an AsyncService to
 * bindService, which routes each call by an integer id through MethodHandlers.
 */
package com.ixlevio.grpc;

public final class LearningPathGrpc {

  private LearningPathGrpc() {}

  /**
   * Only the service descriptor reads this constant; the three method descriptors spell the same
   * name out as literals, so any rename has to touch all four places.
   */
  public static final String SERVICE_NAME = "ixlevio.child.v1.LearningPath";

  /**
   * Cache for the UserProgress descriptor, null until the first getter call. It is volatile so
   * that a thread seeing a non-null value also sees the fully built descriptor that was published
   * under the class lock.
   */
  private static volatile io.grpc.MethodDescriptor<UserLevelProgressReq, LevelProgress>
      getUserProgressMethod;

  public static io.grpc.MethodDescriptor<UserLevelProgressReq, LevelProgress> getUserProgressMethod() {
    io.grpc.MethodDescriptor<UserLevelProgressReq, LevelProgress> getUserProgressMethod;
    // Double-checked locking: the first read skips the lock once the descriptor exists, and the
    // second read inside the lock stops two racing threads from both building and publishing
    // different instances.
    if ((getUserProgressMethod = LearningPathGrpc.getUserProgressMethod) == null) {
      synchronized (LearningPathGrpc.class) {
        if ((getUserProgressMethod = LearningPathGrpc.getUserProgressMethod) == null) {
          // The full method name becomes "ixlevio.child.v1.LearningPath/UserProgress". The service
          // part must equal SERVICE_NAME, or getServiceDescriptor rejects it when it builds.
          LearningPathGrpc.getUserProgressMethod = getUserProgressMethod =
              io.grpc.MethodDescriptor.<UserLevelProgressReq, LevelProgress>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                  "ixlevio.child.v1.LearningPath", "UserProgress"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  UserLevelProgressReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  LevelProgress.getDefaultInstance()))
              .build();
        }
      }
    }
    // Returns the local copy rather than re-reading the field, so the caller gets the value
    // already checked without a second volatile read.
    return getUserProgressMethod;
  }

  /**
   * Cache for the BatchUserProgress descriptor, filled the same way as the UserProgress one; its
   * response type is HistoryRes, the same type History returns.
   */
  private static volatile io.grpc.MethodDescriptor<BatchUserLevelProgressReq, HistoryRes>
      getBatchUserProgressMethod;

  public static io.grpc.MethodDescriptor<BatchUserLevelProgressReq, HistoryRes> getBatchUserProgressMethod() {
    io.grpc.MethodDescriptor<BatchUserLevelProgressReq, HistoryRes> getBatchUserProgressMethod;
    if ((getBatchUserProgressMethod = LearningPathGrpc.getBatchUserProgressMethod) == null) {
      synchronized (LearningPathGrpc.class) {
        if ((getBatchUserProgressMethod = LearningPathGrpc.getBatchUserProgressMethod) == null) {
          // Assigns the field and the local in one statement, so the value returned below is the
          // one just published.
          LearningPathGrpc.getBatchUserProgressMethod = getBatchUserProgressMethod =
              io.grpc.MethodDescriptor.<BatchUserLevelProgressReq, HistoryRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                  "ixlevio.child.v1.LearningPath", "BatchUserProgress"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  BatchUserLevelProgressReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  HistoryRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getBatchUserProgressMethod;
  }

  /**
   * Cache for the History descriptor; like the other two, it is set at most once, under the class
   * lock.
   */
  private static volatile io.grpc.MethodDescriptor<HistoryReq, HistoryRes>
      getHistoryMethod;

  public static io.grpc.MethodDescriptor<HistoryReq, HistoryRes> getHistoryMethod() {
    io.grpc.MethodDescriptor<HistoryReq, HistoryRes> getHistoryMethod;
    if ((getHistoryMethod = LearningPathGrpc.getHistoryMethod) == null) {
      synchronized (LearningPathGrpc.class) {
        if ((getHistoryMethod = LearningPathGrpc.getHistoryMethod) == null) {
          // Like the other two calls, it is sampled to local tracing and uses lite protobuf
          // marshallers built from default instances, which tell each marshaller which message
          // type to parse.
          LearningPathGrpc.getHistoryMethod = getHistoryMethod =
              io.grpc.MethodDescriptor.<HistoryReq, HistoryRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                  "ixlevio.child.v1.LearningPath", "History"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  HistoryReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  HistoryRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getHistoryMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static LearningPathStub newStub(io.grpc.Channel channel) {
    // The StubFactory lets AbstractStub create the stub through the private constructor; the stub
    // starts with default CallOptions, and later with* calls replace them by building a new stub.
    return LearningPathStub.newStub(
        new io.grpc.stub.AbstractStub.StubFactory<LearningPathStub>() {
          @java.lang.Override
          public LearningPathStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            return new LearningPathStub(channel, callOptions);
          }
        }, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static LearningPathBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern; calls made through this stub block the calling thread until the server
    // replies or the call fails.
    return LearningPathBlockingStub.newStub(
        new io.grpc.stub.AbstractStub.StubFactory<LearningPathBlockingStub>() {
          @java.lang.Override
          public LearningPathBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            return new LearningPathBlockingStub(channel, callOptions);
          }
        }, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary and streaming output calls on the service
   */
  public static LearningPathFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern; each call returns a ListenableFuture at once and completes it when the
    // reply or error arrives.
    return LearningPathFutureStub.newStub(
        new io.grpc.stub.AbstractStub.StubFactory<LearningPathFutureStub>() {
          @java.lang.Override
          public LearningPathFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            return new LearningPathFutureStub(channel, callOptions);
          }
        }, channel);
  }

  /**
   * Servers extend this and override the AsyncService methods they support; any method left alone
   * answers with the default unimplemented response.
   */
  public static abstract class LearningPathImplBase implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so every subclass binds through the shared bindService and so registers all three
     * methods with their fixed ids.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return LearningPathGrpc.bindService(this);
    }
  }

  public interface AsyncService {

    default void userProgress(UserLevelProgressReq request,
                              io.grpc.stub.StreamObserver<LevelProgress> responseObserver) {
      // Default body: the request is ignored and the client receives an UNIMPLEMENTED status.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUserProgressMethod(), responseObserver);
    }

    default void batchUserProgress(BatchUserLevelProgressReq request,
                           io.grpc.stub.StreamObserver<HistoryRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getBatchUserProgressMethod(), responseObserver);
    }

    default void history(HistoryReq request,
                              io.grpc.stub.StreamObserver<HistoryRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getHistoryMethod(), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service LearningPath.
   */
  public static final class LearningPathStub extends io.grpc.stub.AbstractAsyncStub<LearningPathStub> {
    /**
     * Private, so stubs come only from the factory methods above or from build below.
     */
    private LearningPathStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever options change, as with a deadline, so each change yields
     * a new stub on the given channel and leaves the old one as it was.
     */
    @java.lang.Override
    protected LearningPathStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LearningPathStub(channel, callOptions);
    }

    public void userProgress(UserLevelProgressReq request,
                                io.grpc.stub.StreamObserver<LevelProgress> responseObserver) {
      // Returns at once; the observer later gets one onNext followed by onCompleted, or onError if
      // the call fails.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUserProgressMethod(), getCallOptions()), request, responseObserver);
    }

    public void batchUserProgress(BatchUserLevelProgressReq request,
                                  io.grpc.stub.StreamObserver<HistoryRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getBatchUserProgressMethod(), getCallOptions()), request, responseObserver);
    }

    public void history(HistoryReq request,
                          io.grpc.stub.StreamObserver<HistoryRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getHistoryMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service LearningPath.
   */
  public static final class LearningPathBlockingStub extends io.grpc.stub.AbstractBlockingStub<LearningPathBlockingStub> {
    private LearningPathBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected LearningPathBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LearningPathBlockingStub(channel, callOptions);
    }

    public LevelProgress userProgress(UserLevelProgressReq request) {
      // Waits for the single reply; a failed call surfaces as a StatusRuntimeException thrown from
      // here.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUserProgressMethod(), getCallOptions(), request);
    }

    public HistoryRes batchUserProgress(BatchUserLevelProgressReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getBatchUserProgressMethod(), getCallOptions(), request);
    }

    public HistoryRes history(HistoryReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getHistoryMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service LearningPath.
   */
  public static final class LearningPathFutureStub extends io.grpc.stub.AbstractFutureStub<LearningPathFutureStub> {
    private LearningPathFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected LearningPathFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LearningPathFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<LevelProgress> userProgress(
        UserLevelProgressReq request) {
      // The future fails with the call's status exception if the server returns an error, and
      // cancelling the future cancels the call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUserProgressMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<HistoryRes> batchUserProgress(
        BatchUserLevelProgressReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getBatchUserProgressMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<HistoryRes> history(
        HistoryReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getHistoryMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids tie each MethodHandlers instance to one branch of its switch. bindService and invoke
   * must use the same id for a given method, and the values must stay distinct.
   */
  private static final int METHODID_USER_PROGRESS = 0;
  private static final int METHODID_BATCH_USER_PROGRESS = 1;
  private static final int METHODID_HISTORY = 2;

  /**
   * One handler object per registered method, holding the service and that method's id. It
   * implements all four handler shapes, but bindService only wraps it with asyncUnaryCall, so only
   * the unary invoke runs.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold because bindService pairs each id with the descriptor whose
      // request and response types match this branch.
      switch (methodId) {
        case METHODID_USER_PROGRESS:
          serviceImpl.userProgress((UserLevelProgressReq) request,
              (io.grpc.stub.StreamObserver<LevelProgress>) responseObserver);
          break;
        case METHODID_BATCH_USER_PROGRESS:
          serviceImpl.batchUserProgress((BatchUserLevelProgressReq) request,
              (io.grpc.stub.StreamObserver<HistoryRes>) responseObserver);
          break;
        case METHODID_HISTORY:
          serviceImpl.history((HistoryReq) request,
              (io.grpc.stub.StreamObserver<HistoryRes>) responseObserver);
          break;
        default:
          // Reached only for an id not listed above, which bindService never passes.
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Every id lands in the default branch, since bindService registers none of the three
      // methods as streaming.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Registers each descriptor with a unary handler that forwards to the given service. The
   * descriptors passed here must be the same ones listed in getServiceDescriptor, which is why
   * both go through the cached getters.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getUserProgressMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              UserLevelProgressReq,
              LevelProgress>(
                service, METHODID_USER_PROGRESS)))
        .addMethod(
          getBatchUserProgressMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              BatchUserLevelProgressReq,
              HistoryRes>(
                service, METHODID_BATCH_USER_PROGRESS)))
        .addMethod(
          getHistoryMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              HistoryReq,
              HistoryRes>(
                service, METHODID_HISTORY)))
        .build();
  }

  /**
   * Cache for the service descriptor, built once under the same class lock as the method
   * descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (LearningPathGrpc.class) {
        // Re-read under the lock, because another thread may have built the descriptor between the
        // first check and taking the lock.
        result = serviceDescriptor;
        if (result == null) {
          // Building fetches each method descriptor, and those getters may take the same class
          // lock again; this works because Java monitors are reentrant for the thread that holds
          // them.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getUserProgressMethod())
              .addMethod(getBatchUserProgressMethod())
              .addMethod(getHistoryMethod())
              .build();
        }
      }
    }
    return result;
  }
}
