/*
 * Defines a nine-method unary RPC service over gRPC for both clients and servers. Each method has
 * one lazily built, cached MethodDescriptor that fixes its full name, its call type and its
 * protobuf-lite request and response marshallers. The three client stubs (callback, blocking and
 * ListenableFuture) hand those descriptors to a Channel. On the server, bindService pairs the same
 * descriptors with MethodHandlers, which route each incoming call to an AsyncService
 * implementation by an integer id. Client and server agree on method names and message types only
 * as long as both take them from these shared descriptors.
 */
package com.ixlevio.grpc.firstwords.data;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

/**
 * Holds only static members and nested types: descriptors, stub factories, the server binding and
 * the dispatch table.
 */
public final class FWUserServiceGrpc {

  /**
   * The private constructor stops instantiation, so every member is reached statically.
   */
  private FWUserServiceGrpc() {}

  /**
   * Only getServiceDescriptor reads this constant. Each of the nine descriptor builders repeats
   * the same service name as its own string literal, so renaming the service means changing all
   * ten places together.
   */
  public static final String SERVICE_NAME = "sagosago.firstwords.v1.FWUserService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<FirstwordsUser.FetchDatasetReq,
      FirstwordsUser.FirstWordsDataset> getFetchMethod;

  /**
   * Uses double-checked locking on the volatile field. The fast path reads it once without a lock.
   * Only the first callers take the class lock, and exactly one of them builds the descriptor. For
   * example, if two threads both see null, one builds and publishes it. The other then enters the
   * lock, re-reads the now non-null field and returns that same instance. So every caller, stub
   * and server binding shares one descriptor object.
   */
  public static io.grpc.MethodDescriptor<FirstwordsUser.FetchDatasetReq,
      FirstwordsUser.FirstWordsDataset> getFetchMethod() {
    // A local copy means the volatile field is read only once on the fast path, and the value
    // returned is the one that was checked.
    io.grpc.MethodDescriptor<FirstwordsUser.FetchDatasetReq, FirstwordsUser.FirstWordsDataset> getFetchMethod;
    // This unsynchronized check lets every call after the first skip the lock.
    if ((getFetchMethod = FWUserServiceGrpc.getFetchMethod) == null) {
      synchronized (FWUserServiceGrpc.class) {
        // The second check inside the lock is required. Another thread may have built and
        // published the descriptor while this one waited; without it, a second descriptor would be
        // built and replace the first.
        if ((getFetchMethod = FWUserServiceGrpc.getFetchMethod) == null) {
          // The full name is the service name, a slash, then "Fetch", which the server matches on.
          // Each marshaller takes a message's default instance as the prototype it uses to parse
          // incoming bytes. Writing the volatile field last publishes a fully built descriptor.
          FWUserServiceGrpc.getFetchMethod = getFetchMethod =
              io.grpc.MethodDescriptor.<FirstwordsUser.FetchDatasetReq, FirstwordsUser.FirstWordsDataset>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "sagosago.firstwords.v1.FWUserService", "Fetch"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.FetchDatasetReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.FirstWordsDataset.getDefaultInstance()))
              .build();
        }
      }
    }
    // Returns the local, so a racing write cannot change what this call returns after its checks.
    return getFetchMethod;
  }

  /**
   * Cache for the GetUser descriptor; it stays null until the first call to getGetUserMethod.
   */
  private static volatile io.grpc.MethodDescriptor<FirstwordsUser.GetUserReq,
      FirstwordsUser.FirstWordsUser> getGetUserMethod;

  /**
   * Same locking pattern as getFetchMethod. It maps GetUserReq to FirstWordsUser under the method
   * name "GetUser".
   */
  public static io.grpc.MethodDescriptor<FirstwordsUser.GetUserReq,
      FirstwordsUser.FirstWordsUser> getGetUserMethod() {
    io.grpc.MethodDescriptor<FirstwordsUser.GetUserReq, FirstwordsUser.FirstWordsUser> getGetUserMethod;
    // Lock-free first check, as in getFetchMethod.
    if ((getGetUserMethod = FWUserServiceGrpc.getGetUserMethod) == null) {
      synchronized (FWUserServiceGrpc.class) {
        // Re-checks under the lock so that only one descriptor is ever stored.
        if ((getGetUserMethod = FWUserServiceGrpc.getGetUserMethod) == null) {
          FWUserServiceGrpc.getGetUserMethod = getGetUserMethod =
              io.grpc.MethodDescriptor.<FirstwordsUser.GetUserReq, FirstwordsUser.FirstWordsUser>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "sagosago.firstwords.v1.FWUserService", "GetUser"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.GetUserReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.FirstWordsUser.getDefaultInstance()))
              .build();
        }
      }
    }
    return getGetUserMethod;
  }

  /**
   * Cache for the EnsureUser descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<FirstwordsUser.GetUserReq,
      FirstwordsUser.FirstWordsUser> getEnsureUserMethod;

  /**
   * Uses the same request and response types as GetUser; only the method name "EnsureUser"
   * differs. The server therefore tells the two apart by descriptor and handler id, never by
   * message type.
   */
  public static io.grpc.MethodDescriptor<FirstwordsUser.GetUserReq,
      FirstwordsUser.FirstWordsUser> getEnsureUserMethod() {
    io.grpc.MethodDescriptor<FirstwordsUser.GetUserReq, FirstwordsUser.FirstWordsUser> getEnsureUserMethod;
    if ((getEnsureUserMethod = FWUserServiceGrpc.getEnsureUserMethod) == null) {
      synchronized (FWUserServiceGrpc.class) {
        // Re-checks under the lock for the same reason as getFetchMethod.
        if ((getEnsureUserMethod = FWUserServiceGrpc.getEnsureUserMethod) == null) {
          FWUserServiceGrpc.getEnsureUserMethod = getEnsureUserMethod =
              io.grpc.MethodDescriptor.<FirstwordsUser.GetUserReq, FirstwordsUser.FirstWordsUser>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "sagosago.firstwords.v1.FWUserService", "EnsureUser"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.GetUserReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.FirstWordsUser.getDefaultInstance()))
              .build();
        }
      }
    }
    return getEnsureUserMethod;
  }

  /**
   * Cache for the UpdateUser descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<FirstwordsUser.UpdateUserReq,
      FirstwordsUser.FirstWordsUser> getUpdateUserMethod;

  /**
   * Maps UpdateUserReq to FirstWordsUser. Like every method except Fetch, it answers with a
   * FirstWordsUser.
   */
  public static io.grpc.MethodDescriptor<FirstwordsUser.UpdateUserReq,
      FirstwordsUser.FirstWordsUser> getUpdateUserMethod() {
    io.grpc.MethodDescriptor<FirstwordsUser.UpdateUserReq, FirstwordsUser.FirstWordsUser> getUpdateUserMethod;
    if ((getUpdateUserMethod = FWUserServiceGrpc.getUpdateUserMethod) == null) {
      synchronized (FWUserServiceGrpc.class) {
        // Second check under the lock, as in the other descriptor getters.
        if ((getUpdateUserMethod = FWUserServiceGrpc.getUpdateUserMethod) == null) {
          FWUserServiceGrpc.getUpdateUserMethod = getUpdateUserMethod =
              io.grpc.MethodDescriptor.<FirstwordsUser.UpdateUserReq, FirstwordsUser.FirstWordsUser>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "sagosago.firstwords.v1.FWUserService", "UpdateUser"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.UpdateUserReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.FirstWordsUser.getDefaultInstance()))
              .build();
        }
      }
    }
    return getUpdateUserMethod;
  }

  /**
   * Cache for the CompletePractice descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<FirstwordsUser.PracticeProgressReq,
      FirstwordsUser.FirstWordsUser> getCompletePracticeMethod;

  /**
   * Maps PracticeProgressReq to FirstWordsUser under the method name "CompletePractice"; built
   * lazily with the same double-checked locking.
   */
  public static io.grpc.MethodDescriptor<FirstwordsUser.PracticeProgressReq,
      FirstwordsUser.FirstWordsUser> getCompletePracticeMethod() {
    io.grpc.MethodDescriptor<FirstwordsUser.PracticeProgressReq, FirstwordsUser.FirstWordsUser> getCompletePracticeMethod;
    if ((getCompletePracticeMethod = FWUserServiceGrpc.getCompletePracticeMethod) == null) {
      synchronized (FWUserServiceGrpc.class) {
        if ((getCompletePracticeMethod = FWUserServiceGrpc.getCompletePracticeMethod) == null) {
          FWUserServiceGrpc.getCompletePracticeMethod = getCompletePracticeMethod =
              io.grpc.MethodDescriptor.<FirstwordsUser.PracticeProgressReq, FirstwordsUser.FirstWordsUser>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "sagosago.firstwords.v1.FWUserService", "CompletePractice"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.PracticeProgressReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.FirstWordsUser.getDefaultInstance()))
              .build();
        }
      }
    }
    return getCompletePracticeMethod;
  }

  /**
   * Cache for the SetLPSkip descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<FirstwordsUser.SetLPSkipReq,
      FirstwordsUser.FirstWordsUser> getSetLPSkipMethod;

  /**
   * Maps SetLPSkipReq to FirstWordsUser under the method name "SetLPSkip".
   */
  public static io.grpc.MethodDescriptor<FirstwordsUser.SetLPSkipReq,
      FirstwordsUser.FirstWordsUser> getSetLPSkipMethod() {
    io.grpc.MethodDescriptor<FirstwordsUser.SetLPSkipReq, FirstwordsUser.FirstWordsUser> getSetLPSkipMethod;
    if ((getSetLPSkipMethod = FWUserServiceGrpc.getSetLPSkipMethod) == null) {
      synchronized (FWUserServiceGrpc.class) {
        if ((getSetLPSkipMethod = FWUserServiceGrpc.getSetLPSkipMethod) == null) {
          FWUserServiceGrpc.getSetLPSkipMethod = getSetLPSkipMethod =
              io.grpc.MethodDescriptor.<FirstwordsUser.SetLPSkipReq, FirstwordsUser.FirstWordsUser>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "sagosago.firstwords.v1.FWUserService", "SetLPSkip"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.SetLPSkipReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.FirstWordsUser.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSetLPSkipMethod;
  }

  /**
   * Cache for the SyncOffline descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<FirstwordsUser.SyncOfflineReq,
      FirstwordsUser.FirstWordsUser> getSyncOfflineMethod;

  /**
   * Maps SyncOfflineReq to FirstWordsUser under the method name "SyncOffline".
   */
  public static io.grpc.MethodDescriptor<FirstwordsUser.SyncOfflineReq,
      FirstwordsUser.FirstWordsUser> getSyncOfflineMethod() {
    io.grpc.MethodDescriptor<FirstwordsUser.SyncOfflineReq, FirstwordsUser.FirstWordsUser> getSyncOfflineMethod;
    if ((getSyncOfflineMethod = FWUserServiceGrpc.getSyncOfflineMethod) == null) {
      synchronized (FWUserServiceGrpc.class) {
        if ((getSyncOfflineMethod = FWUserServiceGrpc.getSyncOfflineMethod) == null) {
          FWUserServiceGrpc.getSyncOfflineMethod = getSyncOfflineMethod =
              io.grpc.MethodDescriptor.<FirstwordsUser.SyncOfflineReq, FirstwordsUser.FirstWordsUser>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "sagosago.firstwords.v1.FWUserService", "SyncOffline"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.SyncOfflineReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.FirstWordsUser.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSyncOfflineMethod;
  }

  /**
   * Cache for the ResetLPProgress descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<FirstwordsUser.ResetLPProgressReq,
      FirstwordsUser.FirstWordsUser> getResetLPProgressMethod;

  /**
   * Maps ResetLPProgressReq to FirstWordsUser under the method name "ResetLPProgress".
   */
  public static io.grpc.MethodDescriptor<FirstwordsUser.ResetLPProgressReq,
      FirstwordsUser.FirstWordsUser> getResetLPProgressMethod() {
    io.grpc.MethodDescriptor<FirstwordsUser.ResetLPProgressReq, FirstwordsUser.FirstWordsUser> getResetLPProgressMethod;
    if ((getResetLPProgressMethod = FWUserServiceGrpc.getResetLPProgressMethod) == null) {
      synchronized (FWUserServiceGrpc.class) {
        if ((getResetLPProgressMethod = FWUserServiceGrpc.getResetLPProgressMethod) == null) {
          FWUserServiceGrpc.getResetLPProgressMethod = getResetLPProgressMethod =
              io.grpc.MethodDescriptor.<FirstwordsUser.ResetLPProgressReq, FirstwordsUser.FirstWordsUser>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "sagosago.firstwords.v1.FWUserService", "ResetLPProgress"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.ResetLPProgressReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.FirstWordsUser.getDefaultInstance()))
              .build();
        }
      }
    }
    return getResetLPProgressMethod;
  }

  /**
   * Cache for the ClaimUnlockedContent descriptor, the last of the nine.
   */
  private static volatile io.grpc.MethodDescriptor<FirstwordsUser.ClaimUnlockedContentReq,
      FirstwordsUser.FirstWordsUser> getClaimUnlockedContentMethod;

  /**
   * Maps ClaimUnlockedContentReq to FirstWordsUser under the method name "ClaimUnlockedContent";
   * same locking pattern as the other eight getters.
   */
  public static io.grpc.MethodDescriptor<FirstwordsUser.ClaimUnlockedContentReq,
      FirstwordsUser.FirstWordsUser> getClaimUnlockedContentMethod() {
    io.grpc.MethodDescriptor<FirstwordsUser.ClaimUnlockedContentReq, FirstwordsUser.FirstWordsUser> getClaimUnlockedContentMethod;
    if ((getClaimUnlockedContentMethod = FWUserServiceGrpc.getClaimUnlockedContentMethod) == null) {
      synchronized (FWUserServiceGrpc.class) {
        if ((getClaimUnlockedContentMethod = FWUserServiceGrpc.getClaimUnlockedContentMethod) == null) {
          FWUserServiceGrpc.getClaimUnlockedContentMethod = getClaimUnlockedContentMethod =
              io.grpc.MethodDescriptor.<FirstwordsUser.ClaimUnlockedContentReq, FirstwordsUser.FirstWordsUser>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "sagosago.firstwords.v1.FWUserService", "ClaimUnlockedContent"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.ClaimUnlockedContentReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FirstwordsUser.FirstWordsUser.getDefaultInstance()))
              .build();
        }
      }
    }
    return getClaimUnlockedContentMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static FWUserServiceStub newStub(io.grpc.Channel channel) {
    // The stub constructors are private, so this anonymous StubFactory is how AbstractStub creates
    // the first instance. The result uses default CallOptions until the caller derives a copy with
    // changed options.
    return FWUserServiceStub.newStub(
        new io.grpc.stub.AbstractStub.StubFactory<FWUserServiceStub>() {
          @java.lang.Override
          public FWUserServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions options) {
            return new FWUserServiceStub(channel, options);
          }
        }, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static FWUserServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory approach for the blocking stub, whose constructor is also private.
    return FWUserServiceBlockingStub.newStub(
        new io.grpc.stub.AbstractStub.StubFactory<FWUserServiceBlockingStub>() {
          @java.lang.Override
          public FWUserServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions options) {
            return new FWUserServiceBlockingStub(channel, options);
          }
        }, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static FWUserServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory approach for the future stub.
    return FWUserServiceFutureStub.newStub(
        new io.grpc.stub.AbstractStub.StubFactory<FWUserServiceFutureStub>() {
          @java.lang.Override
          public FWUserServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions options) {
            return new FWUserServiceFutureStub(channel, options);
          }
        }, channel);
  }

  /**
   * Server-side handlers; each one answers UNIMPLEMENTED unless overridden.
   */
  public interface AsyncService {

    /**
     * The default handlers pass the method's descriptor along with the observer. That lets the
     * UNIMPLEMENTED reply name the method that had no override.
     */
    default void fetch(FirstwordsUser.FetchDatasetReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsDataset> responseObserver) {
      asyncUnimplementedUnaryCall(getFetchMethod(), responseObserver);
    }

    default void getUser(FirstwordsUser.GetUserReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnimplementedUnaryCall(getGetUserMethod(), responseObserver);
    }

    /**
     * A service that overrides getUser but not ensureUser still answers ensureUser with
     * UNIMPLEMENTED, even though both take the same request type.
     */
    default void ensureUser(FirstwordsUser.GetUserReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnimplementedUnaryCall(getEnsureUserMethod(), responseObserver);
    }

    default void updateUser(FirstwordsUser.UpdateUserReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnimplementedUnaryCall(getUpdateUserMethod(), responseObserver);
    }

    default void completePractice(FirstwordsUser.PracticeProgressReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnimplementedUnaryCall(getCompletePracticeMethod(), responseObserver);
    }

    default void setLPSkip(FirstwordsUser.SetLPSkipReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnimplementedUnaryCall(getSetLPSkipMethod(), responseObserver);
    }

    default void syncOffline(FirstwordsUser.SyncOfflineReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnimplementedUnaryCall(getSyncOfflineMethod(), responseObserver);
    }

    default void resetLPProgress(FirstwordsUser.ResetLPProgressReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnimplementedUnaryCall(getResetLPProgressMethod(), responseObserver);
    }

    /**
     * The last default handler; none of the nine touches the request.
     */
    default void claimUnlockedContent(FirstwordsUser.ClaimUnlockedContentReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnimplementedUnaryCall(getClaimUnlockedContentMethod(), responseObserver);
    }
  }

  /**
   * Base class for service implementations. Subclasses override the AsyncService methods they
   * support and inherit a fixed binding to all nine methods.
   */
  public static abstract class FWUserServiceImplBase implements io.grpc.BindableService, AsyncService {

    /**
     * Being final, this cannot be overridden to register a different method set; it always
     * delegates to the static bindService with this instance.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return FWUserServiceGrpc.bindService(this);
    }
  }

  /**
   * Registers one unary handler per method. Each handler is a new MethodHandlers that holds the
   * same service and a distinct id. For example, a call named with SetLPSkip matches
   * getSetLPSkipMethod(), reaches the handler built with METHODID_SET_LPSKIP (5), and invoke's
   * case 5 calls service.setLPSkip. The generic types given here must match the casts in invoke
   * for that id, or requests would reach the service as the wrong message type.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getFetchMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              FirstwordsUser.FetchDatasetReq,
              FirstwordsUser.FirstWordsDataset>(
                service, METHODID_FETCH)))
        .addMethod(
          getGetUserMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              FirstwordsUser.GetUserReq,
              FirstwordsUser.FirstWordsUser>(
                service, METHODID_GET_USER)))
        .addMethod(
          getEnsureUserMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              FirstwordsUser.GetUserReq,
              FirstwordsUser.FirstWordsUser>(
                service, METHODID_ENSURE_USER)))
        .addMethod(
          getUpdateUserMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              FirstwordsUser.UpdateUserReq,
              FirstwordsUser.FirstWordsUser>(
                service, METHODID_UPDATE_USER)))
        .addMethod(
          getCompletePracticeMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              FirstwordsUser.PracticeProgressReq,
              FirstwordsUser.FirstWordsUser>(
                service, METHODID_COMPLETE_PRACTICE)))
        .addMethod(
          getSetLPSkipMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              FirstwordsUser.SetLPSkipReq,
              FirstwordsUser.FirstWordsUser>(
                service, METHODID_SET_LPSKIP)))
        .addMethod(
          getSyncOfflineMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              FirstwordsUser.SyncOfflineReq,
              FirstwordsUser.FirstWordsUser>(
                service, METHODID_SYNC_OFFLINE)))
        .addMethod(
          getResetLPProgressMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              FirstwordsUser.ResetLPProgressReq,
              FirstwordsUser.FirstWordsUser>(
                service, METHODID_RESET_LPPROGRESS)))
        .addMethod(
          getClaimUnlockedContentMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              FirstwordsUser.ClaimUnlockedContentReq,
              FirstwordsUser.FirstWordsUser>(
                service, METHODID_CLAIM_UNLOCKED_CONTENT)))
        .build();
  }

  /**
   * The async stub: each call starts a request and returns at once, and the single response or the
   * error status is delivered to the supplied StreamObserver. Instances never change; options come
   * from copies made through build.
   */
  public static final class FWUserServiceStub extends io.grpc.stub.AbstractAsyncStub<FWUserServiceStub> {
    private FWUserServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // The superclass keeps the channel and options that getChannel and getCallOptions return in
      // each call.
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build to create a copy with new options, such as a deadline, while
     * leaving this stub unchanged.
     */
    @java.lang.Override
    protected FWUserServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new FWUserServiceStub(channel, callOptions);
    }

    public void fetch(FirstwordsUser.FetchDatasetReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsDataset> responseObserver) {
      // Each invocation opens a fresh ClientCall using the stub's current options. One stub can
      // run many concurrent calls, because no per-call state is stored in it.
      asyncUnaryCall(
          getChannel().newCall(getFetchMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Same path as fetch, using the GetUser descriptor and a FirstWordsUser observer.
     */
    public void getUser(FirstwordsUser.GetUserReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getGetUserMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Sends the same GetUserReq type as getUser, but under the EnsureUser method name.
     */
    public void ensureUser(FirstwordsUser.GetUserReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getEnsureUserMethod(), getCallOptions()), request, responseObserver);
    }

    public void updateUser(FirstwordsUser.UpdateUserReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getUpdateUserMethod(), getCallOptions()), request, responseObserver);
    }

    public void completePractice(FirstwordsUser.PracticeProgressReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getCompletePracticeMethod(), getCallOptions()), request, responseObserver);
    }

    public void setLPSkip(FirstwordsUser.SetLPSkipReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getSetLPSkipMethod(), getCallOptions()), request, responseObserver);
    }

    public void syncOffline(FirstwordsUser.SyncOfflineReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getSyncOfflineMethod(), getCallOptions()), request, responseObserver);
    }

    public void resetLPProgress(FirstwordsUser.ResetLPProgressReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getResetLPProgressMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * The last async method, with the same newCall pattern as the rest.
     */
    public void claimUnlockedContent(FirstwordsUser.ClaimUnlockedContentReq request,
        io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getClaimUnlockedContentMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * The blocking stub: each method waits on the calling thread for the single response.
   */
  public static final class FWUserServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<FWUserServiceBlockingStub> {
    private FWUserServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by AbstractStub when deriving copies with changed options.
     */
    @java.lang.Override
    protected FWUserServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new FWUserServiceBlockingStub(channel, callOptions);
    }

    /**
     * blockingUnaryCall returns the decoded response. A non-OK status is raised as an exception
     * instead of a return value.
     */
    public FirstwordsUser.FirstWordsDataset fetch(FirstwordsUser.FetchDatasetReq request) {
      return blockingUnaryCall(
          getChannel(), getFetchMethod(), getCallOptions(), request);
    }

    public FirstwordsUser.FirstWordsUser getUser(FirstwordsUser.GetUserReq request) {
      return blockingUnaryCall(
          getChannel(), getGetUserMethod(), getCallOptions(), request);
    }

    /**
     * Same request type as getUser, but it is sent to the EnsureUser method.
     */
    public FirstwordsUser.FirstWordsUser ensureUser(FirstwordsUser.GetUserReq request) {
      return blockingUnaryCall(
          getChannel(), getEnsureUserMethod(), getCallOptions(), request);
    }

    public FirstwordsUser.FirstWordsUser updateUser(FirstwordsUser.UpdateUserReq request) {
      return blockingUnaryCall(
          getChannel(), getUpdateUserMethod(), getCallOptions(), request);
    }

    public FirstwordsUser.FirstWordsUser completePractice(FirstwordsUser.PracticeProgressReq request) {
      return blockingUnaryCall(
          getChannel(), getCompletePracticeMethod(), getCallOptions(), request);
    }

    public FirstwordsUser.FirstWordsUser setLPSkip(FirstwordsUser.SetLPSkipReq request) {
      return blockingUnaryCall(
          getChannel(), getSetLPSkipMethod(), getCallOptions(), request);
    }

    public FirstwordsUser.FirstWordsUser syncOffline(FirstwordsUser.SyncOfflineReq request) {
      return blockingUnaryCall(
          getChannel(), getSyncOfflineMethod(), getCallOptions(), request);
    }

    public FirstwordsUser.FirstWordsUser resetLPProgress(FirstwordsUser.ResetLPProgressReq request) {
      return blockingUnaryCall(
          getChannel(), getResetLPProgressMethod(), getCallOptions(), request);
    }

    /**
     * Same blocking pattern as the other eight methods.
     */
    public FirstwordsUser.FirstWordsUser claimUnlockedContent(FirstwordsUser.ClaimUnlockedContentReq request) {
      return blockingUnaryCall(
          getChannel(), getClaimUnlockedContentMethod(), getCallOptions(), request);
    }
  }

  /**
   * The future stub: each method returns a ListenableFuture that completes with the response, or
   * fails with the call's status.
   */
  public static final class FWUserServiceFutureStub extends io.grpc.stub.AbstractFutureStub<FWUserServiceFutureStub> {
    private FWUserServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by AbstractStub when deriving copies with changed options.
     */
    @java.lang.Override
    protected FWUserServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new FWUserServiceFutureStub(channel, callOptions);
    }

    /**
     * futureUnaryCall starts the call at once. Cancelling the returned future cancels the
     * underlying ClientCall.
     */
    public com.google.common.util.concurrent.ListenableFuture<FirstwordsUser.FirstWordsDataset> fetch(
        FirstwordsUser.FetchDatasetReq request) {
      return futureUnaryCall(
          getChannel().newCall(getFetchMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FirstwordsUser.FirstWordsUser> getUser(
        FirstwordsUser.GetUserReq request) {
      return futureUnaryCall(
          getChannel().newCall(getGetUserMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FirstwordsUser.FirstWordsUser> ensureUser(
        FirstwordsUser.GetUserReq request) {
      return futureUnaryCall(
          getChannel().newCall(getEnsureUserMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FirstwordsUser.FirstWordsUser> updateUser(
        FirstwordsUser.UpdateUserReq request) {
      return futureUnaryCall(
          getChannel().newCall(getUpdateUserMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FirstwordsUser.FirstWordsUser> completePractice(
        FirstwordsUser.PracticeProgressReq request) {
      return futureUnaryCall(
          getChannel().newCall(getCompletePracticeMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FirstwordsUser.FirstWordsUser> setLPSkip(
        FirstwordsUser.SetLPSkipReq request) {
      return futureUnaryCall(
          getChannel().newCall(getSetLPSkipMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FirstwordsUser.FirstWordsUser> syncOffline(
        FirstwordsUser.SyncOfflineReq request) {
      return futureUnaryCall(
          getChannel().newCall(getSyncOfflineMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FirstwordsUser.FirstWordsUser> resetLPProgress(
        FirstwordsUser.ResetLPProgressReq request) {
      return futureUnaryCall(
          getChannel().newCall(getResetLPProgressMethod(), getCallOptions()), request);
    }

    /**
     * Same future pattern as the other methods.
     */
    public com.google.common.util.concurrent.ListenableFuture<FirstwordsUser.FirstWordsUser> claimUnlockedContent(
        FirstwordsUser.ClaimUnlockedContentReq request) {
      return futureUnaryCall(
          getChannel().newCall(getClaimUnlockedContentMethod(), getCallOptions()), request);
    }
  }

  /**
   * Handler ids. The nine values must stay distinct, and each must have a matching case in
   * MethodHandlers.invoke and be passed in bindService. They follow registration order, but only
   * their uniqueness matters for dispatch.
   */
  private static final int METHODID_FETCH = 0;
  private static final int METHODID_GET_USER = 1;
  private static final int METHODID_ENSURE_USER = 2;
  private static final int METHODID_UPDATE_USER = 3;
  private static final int METHODID_COMPLETE_PRACTICE = 4;
  private static final int METHODID_SET_LPSKIP = 5;
  private static final int METHODID_SYNC_OFFLINE = 6;
  private static final int METHODID_RESET_LPPROGRESS = 7;
  private static final int METHODID_CLAIM_UNLOCKED_CONTENT = 8;

  /**
   * One class serves every method by switching on its id. It implements all four server-call
   * interfaces, so the same type could be passed to any ServerCalls adapter. In this class,
   * bindService wraps it only with asyncUnaryCall.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The one service instance shared by all nine handlers created in bindService.
     */
    private final AsyncService serviceImpl;
    /**
     * Chooses the case in invoke; it is fixed for the handler's lifetime.
     */
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Handles unary (and, by signature, server-streaming) calls. The unchecked casts rely on
     * bindService pairing each id with the request and response types named in its case.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_FETCH:
          serviceImpl.fetch((FirstwordsUser.FetchDatasetReq) request,
              (io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsDataset>) responseObserver);
          break;
        case METHODID_GET_USER:
          serviceImpl.getUser((FirstwordsUser.GetUserReq) request,
              (io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser>) responseObserver);
          break;
        case METHODID_ENSURE_USER:
          serviceImpl.ensureUser((FirstwordsUser.GetUserReq) request,
              (io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser>) responseObserver);
          break;
        case METHODID_UPDATE_USER:
          serviceImpl.updateUser((FirstwordsUser.UpdateUserReq) request,
              (io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser>) responseObserver);
          break;
        case METHODID_COMPLETE_PRACTICE:
          serviceImpl.completePractice((FirstwordsUser.PracticeProgressReq) request,
              (io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser>) responseObserver);
          break;
        case METHODID_SET_LPSKIP:
          serviceImpl.setLPSkip((FirstwordsUser.SetLPSkipReq) request,
              (io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser>) responseObserver);
          break;
        case METHODID_SYNC_OFFLINE:
          serviceImpl.syncOffline((FirstwordsUser.SyncOfflineReq) request,
              (io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser>) responseObserver);
          break;
        case METHODID_RESET_LPPROGRESS:
          serviceImpl.resetLPProgress((FirstwordsUser.ResetLPProgressReq) request,
              (io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser>) responseObserver);
          break;
        case METHODID_CLAIM_UNLOCKED_CONTENT:
          serviceImpl.claimUnlockedContent((FirstwordsUser.ClaimUnlockedContentReq) request,
              (io.grpc.stub.StreamObserver<FirstwordsUser.FirstWordsUser>) responseObserver);
          break;
        // An id with no case means this switch and bindService are out of step, so the call fails
        // with AssertionError instead of going to the wrong handler.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Satisfies the client-streaming and bidi-streaming interfaces. No such methods exist here, so
     * the switch has only a default and every call to it throws.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Cache for the whole-service descriptor; it stays null until the first call to
   * getServiceDescriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked locking as the method getters. Calling those getters while
   * holding the class lock works because Java monitors are reentrant, and they lock the same class
   * object.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (FWUserServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Adds the nine cached descriptors in id order. bindService starts its builder from this
          // descriptor, so a method added to bindService also needs to be added here.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getFetchMethod())
              .addMethod(getGetUserMethod())
              .addMethod(getEnsureUserMethod())
              .addMethod(getUpdateUserMethod())
              .addMethod(getCompletePracticeMethod())
              .addMethod(getSetLPSkipMethod())
              .addMethod(getSyncOfflineMethod())
              .addMethod(getResetLPProgressMethod())
              .addMethod(getClaimUnlockedContentMethod())
              .build();
        }
      }
    }
    // Returns the local, which holds the published descriptor whether it was read on the fast path
    // or built under the lock.
    return result;
  }
}
