/*
 * Defines the client and server plumbing for the gRPC service ixlevio.push.v1.PushDevice, which
 * has three unary calls (RegisterDevice, AnonymizeDevice, UpdateDevice), each returning a Device.
 * Lazily built method descriptors hold each call's full name and protobuf-lite marshallers. The
 * three client stubs (callback, blocking and ListenableFuture) and the server binding all fetch
 * them through the same getters, so both sides agree on names and wire format. On the server,
 * bindService wraps an AsyncService in MethodHandlers keyed by integer ids, and each incoming
 * request is dispatched through invoke to the matching service method. getServiceDescriptor groups
 * the same three descriptors under SERVICE_NAME.
 */
package com.ixlevio.grpc;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

public final class PushDeviceGrpc {

  /**
   * The private constructor means the class only serves as a holder for its static members and
   * nested types.
   */
  private PushDeviceGrpc() {}

  /**
   * getServiceDescriptor uses this name, but the descriptor getters repeat the same literal when
   * building full method names, so the two must be changed together.
   */
  public static final String SERVICE_NAME = "ixlevio.push.v1.PushDevice";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<RegisterDeviceReq,
      Device> getRegisterDeviceMethod;

  /**
   * Builds the RegisterDevice descriptor on first use with double-checked locking. Later calls are
   * served by the unsynchronized read of the volatile field, and the second check inside the lock
   * stops two racing threads from each installing their own instance. The full name becomes
   * ixlevio.push.v1.PushDevice/RegisterDevice, and the default message instances serve as
   * prototypes the marshallers parse bytes into.
   */
  public static io.grpc.MethodDescriptor<RegisterDeviceReq,
      Device> getRegisterDeviceMethod() {
    // The local copy reads the volatile field once on the fast path, so the value checked for null
    // is the one returned.
    io.grpc.MethodDescriptor<RegisterDeviceReq, Device> getRegisterDeviceMethod;
    if ((getRegisterDeviceMethod = PushDeviceGrpc.getRegisterDeviceMethod) == null) {
      synchronized (PushDeviceGrpc.class) {
        if ((getRegisterDeviceMethod = PushDeviceGrpc.getRegisterDeviceMethod) == null) {
          PushDeviceGrpc.getRegisterDeviceMethod = getRegisterDeviceMethod = 
              io.grpc.MethodDescriptor.<RegisterDeviceReq, Device>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ixlevio.push.v1.PushDevice", "RegisterDevice"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                      RegisterDeviceReq.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                      Device.getDefaultInstance()))
                  .build();
          }
        }
     }
     return getRegisterDeviceMethod;
  }

  private static volatile io.grpc.MethodDescriptor<AnonymizeDeviceReq,
      Device> getAnonymizeDeviceMethod;

  /**
   * Same lazy, lock-guarded construction as getRegisterDeviceMethod, here for AnonymizeDevice with
   * an AnonymizeDeviceReq request and a Device response.
   */
  public static io.grpc.MethodDescriptor<AnonymizeDeviceReq,
      Device> getAnonymizeDeviceMethod() {
    io.grpc.MethodDescriptor<AnonymizeDeviceReq, Device> getAnonymizeDeviceMethod;
    if ((getAnonymizeDeviceMethod = PushDeviceGrpc.getAnonymizeDeviceMethod) == null) {
      synchronized (PushDeviceGrpc.class) {
        if ((getAnonymizeDeviceMethod = PushDeviceGrpc.getAnonymizeDeviceMethod) == null) {
          PushDeviceGrpc.getAnonymizeDeviceMethod = getAnonymizeDeviceMethod = 
              io.grpc.MethodDescriptor.<AnonymizeDeviceReq, Device>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ixlevio.push.v1.PushDevice", "AnonymizeDevice"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                      AnonymizeDeviceReq.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                      Device.getDefaultInstance()))
                  .build();
          }
        }
     }
     return getAnonymizeDeviceMethod;
  }

  private static volatile io.grpc.MethodDescriptor<UpdateDeviceReq,
      Device> getUpdateDeviceMethod;

  /**
   * Same lazy, lock-guarded construction again, here for UpdateDevice with an UpdateDeviceReq
   * request and a Device response.
   */
  public static io.grpc.MethodDescriptor<UpdateDeviceReq,
      Device> getUpdateDeviceMethod() {
    io.grpc.MethodDescriptor<UpdateDeviceReq, Device> getUpdateDeviceMethod;
    if ((getUpdateDeviceMethod = PushDeviceGrpc.getUpdateDeviceMethod) == null) {
      synchronized (PushDeviceGrpc.class) {
        if ((getUpdateDeviceMethod = PushDeviceGrpc.getUpdateDeviceMethod) == null) {
          PushDeviceGrpc.getUpdateDeviceMethod = getUpdateDeviceMethod = 
              io.grpc.MethodDescriptor.<UpdateDeviceReq, Device>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ixlevio.push.v1.PushDevice", "UpdateDevice"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                      UpdateDeviceReq.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                      Device.getDefaultInstance()))
                  .build();
          }
        }
     }
     return getUpdateDeviceMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static PushDeviceStub newStub(io.grpc.Channel channel) {
    // AbstractStub uses this factory to create the first stub with default CallOptions. Later
    // option changes on the stub go through its build override instead.
    io.grpc.stub.AbstractStub.StubFactory<PushDeviceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<PushDeviceStub>() {
        @java.lang.Override
        public PushDeviceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new PushDeviceStub(channel, callOptions);
        }
      };
    return PushDeviceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static PushDeviceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, producing the blocking variant over the given channel.
    io.grpc.stub.AbstractStub.StubFactory<PushDeviceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<PushDeviceBlockingStub>() {
        @java.lang.Override
        public PushDeviceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new PushDeviceBlockingStub(channel, callOptions);
        }
      };
    return PushDeviceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static PushDeviceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern, producing the ListenableFuture variant over the given channel.
    io.grpc.stub.AbstractStub.StubFactory<PushDeviceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<PushDeviceFutureStub>() {
        @java.lang.Override
        public PushDeviceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new PushDeviceFutureStub(channel, callOptions);
        }
      };
    return PushDeviceFutureStub.newStub(factory, channel);
  }

  /**
   * Pairs each descriptor with a MethodHandlers carrying the id that invoke switches on. Each id
   * must match the descriptor it is added with, or a request for one call would reach another
   * service method with the wrong cast types. The builder is seeded with getServiceDescriptor, so
   * the added methods must be exactly those listed there.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getRegisterDeviceMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              RegisterDeviceReq,
              Device>(
                service, METHODID_REGISTER_DEVICE)))
        .addMethod(
          getAnonymizeDeviceMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              AnonymizeDeviceReq,
              Device>(
                service, METHODID_ANONYMIZE_DEVICE)))
        .addMethod(
          getUpdateDeviceMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              UpdateDeviceReq,
              Device>(
                service, METHODID_UPDATE_DEVICE)))
        .build();
  }

  /**
   * This is the server-side contract. Each default method answers with an UNIMPLEMENTED status, so
   * an implementation overrides only the calls it supports.
   */
  public interface AsyncService {

    /**
     * <pre>
     * RegisterDevice
     * </pre>
     */
    default void registerDevice(RegisterDeviceReq request,
        io.grpc.stub.StreamObserver<Device> responseObserver) {
      // The call completes through responseObserver with an UNIMPLEMENTED error naming this
      // method, and the request is not read.
      asyncUnimplementedUnaryCall(getRegisterDeviceMethod(), responseObserver);
    }

    /**
     * <pre>
     * AnonymizeDevice
     * </pre>
     */
    default void anonymizeDevice(AnonymizeDeviceReq request,
        io.grpc.stub.StreamObserver<Device> responseObserver) {
      asyncUnimplementedUnaryCall(getAnonymizeDeviceMethod(), responseObserver);
    }

    /**
     * <pre>
     * UpdateDevice
     * </pre>
     */
    default void updateDevice(UpdateDeviceReq request,
        io.grpc.stub.StreamObserver<Device> responseObserver) {
      asyncUnimplementedUnaryCall(getUpdateDeviceMethod(), responseObserver);
    }
  }

  /**
   * Server implementations extend this class. As a BindableService it can be given to a server
   * builder, which calls bindService to obtain the method table.
   */
  public static abstract class PushDeviceImplBase implements io.grpc.BindableService, AsyncService {

    /**
     * Being final, this method keeps every subclass routed through the shared bindService, so
     * dispatch ids and descriptors cannot drift apart.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return PushDeviceGrpc.bindService(this);
    }
  }

  /**
   * This is the callback-style client stub. Each method starts the call at once and reports the
   * single response or the error to the StreamObserver it was given.
   */
  public static final class PushDeviceStub extends io.grpc.stub.AbstractAsyncStub<PushDeviceStub> {
    private PushDeviceStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this when a with-method changes options such as the deadline. It returns
     * a new stub on the same channel and leaves the original unchanged.
     */
    @java.lang.Override
    protected PushDeviceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new PushDeviceStub(channel, callOptions);
    }

    /**
     * <pre>
     * RegisterDevice
     * </pre>
     */
    public void registerDevice(RegisterDeviceReq request,
        io.grpc.stub.StreamObserver<Device> responseObserver) {
      // A fresh ClientCall is created on every invocation using the stub's current CallOptions, so
      // a deadline set on the stub applies to each call separately.
      asyncUnaryCall(
          getChannel().newCall(getRegisterDeviceMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * AnonymizeDevice
     * </pre>
     */
    public void anonymizeDevice(AnonymizeDeviceReq request,
        io.grpc.stub.StreamObserver<Device> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getAnonymizeDeviceMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * UpdateDevice
     * </pre>
     */
    public void updateDevice(UpdateDeviceReq request,
        io.grpc.stub.StreamObserver<Device> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getUpdateDeviceMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * This stub blocks the calling thread until the single response arrives. A failed call surfaces
   * as a StatusRuntimeException rather than a return value.
   */
  public static final class PushDeviceBlockingStub extends io.grpc.stub.AbstractBlockingStub<PushDeviceBlockingStub> {
    private PushDeviceBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected PushDeviceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new PushDeviceBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * RegisterDevice
     * </pre>
     */
    public Device registerDevice(RegisterDeviceReq request) {
      // The channel itself is passed rather than a prepared call, so blockingUnaryCall creates the
      // call and waits on it.
      return blockingUnaryCall(
          getChannel(), getRegisterDeviceMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * AnonymizeDevice
     * </pre>
     */
    public Device anonymizeDevice(AnonymizeDeviceReq request) {
      return blockingUnaryCall(
          getChannel(), getAnonymizeDeviceMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * UpdateDevice
     * </pre>
     */
    public Device updateDevice(UpdateDeviceReq request) {
      return blockingUnaryCall(
          getChannel(), getUpdateDeviceMethod(), getCallOptions(), request);
    }
  }

  /**
   * This client stub returns a ListenableFuture that completes with the Device or fails with the
   * call's status, without blocking the caller.
   */
  public static final class PushDeviceFutureStub extends io.grpc.stub.AbstractFutureStub<PushDeviceFutureStub> {
    private PushDeviceFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected PushDeviceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new PushDeviceFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * RegisterDevice
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Device> registerDevice(
        RegisterDeviceReq request) {
      // The returned future belongs to this one call, and cancelling it cancels the underlying
      // RPC.
      return futureUnaryCall(
          getChannel().newCall(getRegisterDeviceMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * AnonymizeDevice
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Device> anonymizeDevice(
        AnonymizeDeviceReq request) {
      return futureUnaryCall(
          getChannel().newCall(getAnonymizeDeviceMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * UpdateDevice
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Device> updateDevice(
        UpdateDeviceReq request) {
      return futureUnaryCall(
          getChannel().newCall(getUpdateDeviceMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids are used only for dispatch in MethodHandlers.invoke. They need only be distinct,
   * each tied to one descriptor in bindService.
   */
  private static final int METHODID_REGISTER_DEVICE = 0;
  private static final int METHODID_ANONYMIZE_DEVICE = 1;
  private static final int METHODID_UPDATE_DEVICE = 2;

  /**
   * The class implements all four handler shapes so one type can back any kind of call. Only the
   * unary invoke dispatches anywhere, since every method here is unary.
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
      // Any id outside the three constants reaches the default branch and throws AssertionError.
      switch (methodId) {
        case METHODID_REGISTER_DEVICE:
          // The unchecked casts hold because bindService pairs this id with the descriptor whose
          // marshaller yields a RegisterDeviceReq.
          serviceImpl.registerDevice((RegisterDeviceReq) request,
              (io.grpc.stub.StreamObserver<Device>) responseObserver);
          break;
        case METHODID_ANONYMIZE_DEVICE:
          serviceImpl.anonymizeDevice((AnonymizeDeviceReq) request,
              (io.grpc.stub.StreamObserver<Device>) responseObserver);
          break;
        case METHODID_UPDATE_DEVICE:
          serviceImpl.updateDevice((UpdateDeviceReq) request,
              (io.grpc.stub.StreamObserver<Device>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    /**
     * This is the streaming form of invoke. No id maps here, so any call reaches the
     * AssertionError.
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
   * This is cached once built. It is volatile so the double-checked read in getServiceDescriptor
   * sees a fully constructed descriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked pattern as the method getters. Those getters also lock
   * PushDeviceGrpc.class, which works because Java monitors are reentrant for the thread already
   * holding the lock.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (PushDeviceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // The descriptor lists the same three method instances the stubs and bindService use, so
          // the service definition is built from one shared set of descriptors.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getRegisterDeviceMethod())
              .addMethod(getAnonymizeDeviceMethod())
              .addMethod(getUpdateDeviceMethod())
              .build();
        }
      }
    }
    return result;
  }
}
