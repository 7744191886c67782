/*
 * Client and server bindings for one unary RPC, Event, which sends a MobileEvent and gets back a
 * MobileEventRes, both carried by protobuf-lite marshallers. The method descriptor and the service
 * descriptor are each built lazily under the class lock and then reused. Callers get an async,
 * blocking or future stub from a Channel, and each stub issues its call with that shared method
 * descriptor and its own CallOptions. A server implements AsyncService or extends
 * MobileTrackerImplBase, and bindService wraps it in MethodHandlers, which routes each incoming
 * request to event by method id.
 */
package com.ixlevio.grpc;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

public final class MobileTrackerGrpc {

  private MobileTrackerGrpc() {}

  /**
   * The same string is passed literally to generateFullMethodName below, giving the full method
   * name ixlevio.push.v1.MobileTracker/Event.
   */
  public static final String SERVICE_NAME = "ixlevio.push.v1.MobileTracker";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<MobileEvent,
      MobileEventRes> getEventMethod;

  /**
   * Double-checked lazy init: the volatile field is read once into a local, and the lock is taken
   * only while it is still null. The second read inside the lock stops two threads that both saw
   * null from building two descriptors, so every caller after the first gets the same instance.
   */
  public static io.grpc.MethodDescriptor<MobileEvent,
      MobileEventRes> getEventMethod() {
    io.grpc.MethodDescriptor<MobileEvent, MobileEventRes> getEventMethod;
    if ((getEventMethod = MobileTrackerGrpc.getEventMethod) == null) {
      synchronized (MobileTrackerGrpc.class) {
        if ((getEventMethod = MobileTrackerGrpc.getEventMethod) == null) {
          // Requests and responses are parsed against each message type's default instance; calls
          // of this method are sampled for local tracing.
          MobileTrackerGrpc.getEventMethod = getEventMethod = 
              io.grpc.MethodDescriptor.<MobileEvent, MobileEventRes>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ixlevio.push.v1.MobileTracker", "Event"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                      MobileEvent.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                      MobileEventRes.getDefaultInstance()))
                  .build();
          }
        }
     }
     return getEventMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static MobileTrackerStub newStub(io.grpc.Channel channel) {
    // AbstractStub.newStub calls this factory with the channel and default CallOptions; the
    // blocking and future builders follow the same shape.
    io.grpc.stub.AbstractStub.StubFactory<MobileTrackerStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<MobileTrackerStub>() {
        @java.lang.Override
        public MobileTrackerStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new MobileTrackerStub(channel, callOptions);
        }
      };
    return MobileTrackerStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static MobileTrackerBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<MobileTrackerBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<MobileTrackerBlockingStub>() {
        @java.lang.Override
        public MobileTrackerBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new MobileTrackerBlockingStub(channel, callOptions);
        }
      };
    return MobileTrackerBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static MobileTrackerFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<MobileTrackerFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<MobileTrackerFutureStub>() {
        @java.lang.Override
        public MobileTrackerFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new MobileTrackerFutureStub(channel, callOptions);
        }
      };
    return MobileTrackerFutureStub.newStub(factory, channel);
  }

  /**
   * Pairs the Event descriptor with a MethodHandlers for METHODID_EVENT. The builder checks that
   * the added methods match the service descriptor, which getServiceDescriptor builds from the
   * same getEventMethod.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getEventMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              MobileEvent,
              MobileEventRes>(
                service, METHODID_EVENT)))
        .build();
  }

  public interface AsyncService {

    /**
     * <pre>
     * Event
     * </pre>
     */
    default void event(MobileEvent request,
        io.grpc.stub.StreamObserver<MobileEventRes> responseObserver) {
      // Answers with an UNIMPLEMENTED status, so a service that does not override event still
      // closes the call.
      asyncUnimplementedUnaryCall(getEventMethod(), responseObserver);
    }
  }

  public static abstract class MobileTrackerImplBase implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so every subclass binds through the static bindService and its handler table.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return MobileTrackerGrpc.bindService(this);
    }
  }

  public static final class MobileTrackerStub extends io.grpc.stub.AbstractAsyncStub<MobileTrackerStub> {
    private MobileTrackerStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub's with-methods, such as withDeadline, use this to copy the stub onto changed
     * CallOptions; the other stub kinds do the same.
     */
    @java.lang.Override
    protected MobileTrackerStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new MobileTrackerStub(channel, callOptions);
    }

    /**
     * <pre>
     * Event
     * </pre>
     */
    public void event(MobileEvent request,
        io.grpc.stub.StreamObserver<MobileEventRes> responseObserver) {
      // Returns at once; the response or error arrives later on responseObserver.
      asyncUnaryCall(
          getChannel().newCall(getEventMethod(), getCallOptions()), request, responseObserver);
    }
  }

  public static final class MobileTrackerBlockingStub extends io.grpc.stub.AbstractBlockingStub<MobileTrackerBlockingStub> {
    private MobileTrackerBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected MobileTrackerBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new MobileTrackerBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * Event
     * </pre>
     */
    public MobileEventRes event(MobileEvent request) {
      // Blocks the calling thread until the server answers; a failed call surfaces as a
      // StatusRuntimeException.
      return blockingUnaryCall(
          getChannel(), getEventMethod(), getCallOptions(), request);
    }
  }

  public static final class MobileTrackerFutureStub extends io.grpc.stub.AbstractFutureStub<MobileTrackerFutureStub> {
    private MobileTrackerFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected MobileTrackerFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new MobileTrackerFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * Event
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<MobileEventRes> event(
        MobileEvent request) {
      // The future completes with the response or fails with the call's status.
      return futureUnaryCall(
          getChannel().newCall(getEventMethod(), getCallOptions()), request);
    }
  }

  /**
   * Index that bindService stores in each MethodHandlers and that invoke switches on; Event is the
   * only method, so 0 is the only id.
   */
  private static final int METHODID_EVENT = 0;

  /**
   * Implements all four server handler shapes so one class can serve any method kind; bindService
   * wraps it only as a unary call here.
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
      switch (methodId) {
        case METHODID_EVENT:
          // The unchecked casts hold because bindService pairs METHODID_EVENT only with the Event
          // descriptor, whose types are MobileEvent and MobileEventRes.
          serviceImpl.event((MobileEvent) request,
              (io.grpc.stub.StreamObserver<MobileEventRes>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // No streaming method exists, so every id lands in default and throws AssertionError.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Same double-checked pattern as getEventMethod; the local copy avoids a second volatile read
    // on the fast path.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (MobileTrackerGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getEventMethod())
              .build();
        }
      }
    }
    return result;
  }
}
