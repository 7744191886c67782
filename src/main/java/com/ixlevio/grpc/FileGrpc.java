/*
 * Describes the seven RPCs of the "ixlevio.File" gRPC service: six unary calls and one
 * server-streaming call, LookupStream. It builds them as lazily created method descriptors, each
 * keyed by its full path and using protobuf-lite marshallers. Three client stub flavours (async
 * observer, blocking, ListenableFuture) turn each Java call into a call on a Channel through those
 * descriptors. On the server side, bindService wraps an AsyncService implementation so that each
 * incoming path is routed to the matching interface method through an integer method id. The only
 * shared mutable state is the set of volatile static descriptor fields, filled once under the
 * FileGrpc class lock.
 */
package com.ixlevio.grpc;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncServerStreamingCall;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingServerStreamingCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncServerStreamingCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

/**
 * This holds the descriptors, client stubs and server binding for the ixlevio.File service. It has
 * only static members.
 */
public final class FileGrpc {

  private FileGrpc() {}

  /**
   * getServiceDescriptor uses this name, while each method descriptor repeats the literal
   * "ixlevio.File" in its own generateFullMethodName call, so renaming the service means changing
   * every one of those places together.
   */
  public static final String SERVICE_NAME = "ixlevio.File";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<StoreSmallReq,
      StoreRes> getStoreSmallMethod;

  /**
   * Lazily builds the descriptor once with double-checked locking; the field is volatile so a
   * thread that sees it non-null also sees the fully built object. The full method name comes out
   * as "ixlevio.File/StoreSmall", which must match the server's path exactly or calls fail as
   * unimplemented.
   */
  public static io.grpc.MethodDescriptor<StoreSmallReq,
      StoreRes> getStoreSmallMethod() {
    // The volatile field is read once into this local, so after initialization the common path
    // costs a single volatile read and no lock. The second check inside the synchronized block
    // stops two threads that both saw null from building separate descriptors.
    io.grpc.MethodDescriptor<StoreSmallReq, StoreRes> getStoreSmallMethod;
    if ((getStoreSmallMethod = FileGrpc.getStoreSmallMethod) == null) {
      synchronized (FileGrpc.class) {
        if ((getStoreSmallMethod = FileGrpc.getStoreSmallMethod) == null) {
          // The chained assignment publishes the finished descriptor to the static field and also
          // keeps it in the local that is returned. The default instances serve as prototypes for
          // the lite marshallers when they parse bytes into messages.
          // setSampledToLocalTracing(true) marks calls on this method for local trace sampling.
          FileGrpc.getStoreSmallMethod = getStoreSmallMethod =
              io.grpc.MethodDescriptor.<StoreSmallReq, StoreRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "ixlevio.File", "StoreSmall"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  StoreSmallReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  StoreRes.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getStoreSmallMethod;
  }

  /**
   * Holds the RequestStoreBig descriptor and stays null until getRequestStoreBigMethod first runs.
   */
  private static volatile io.grpc.MethodDescriptor<UploadReq,
      UploadRes> getRequestStoreBigMethod;

  /**
   * This follows the same lazy, once-only build as getStoreSmallMethod, with the full name
   * "ixlevio.File/RequestStoreBig".
   */
  public static io.grpc.MethodDescriptor<UploadReq,
      UploadRes> getRequestStoreBigMethod() {
    io.grpc.MethodDescriptor<UploadReq, UploadRes> getRequestStoreBigMethod;
    if ((getRequestStoreBigMethod = FileGrpc.getRequestStoreBigMethod) == null) {
      synchronized (FileGrpc.class) {
        if ((getRequestStoreBigMethod = FileGrpc.getRequestStoreBigMethod) == null) {
          FileGrpc.getRequestStoreBigMethod = getRequestStoreBigMethod =
              io.grpc.MethodDescriptor.<UploadReq, UploadRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "ixlevio.File", "RequestStoreBig"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  UploadReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  UploadRes.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getRequestStoreBigMethod;
  }

  /**
   * Lookup, RemoveSpeechAppFiles and LookupStream all use LookupReq and LookupRes, so their
   * descriptors differ only in full name and, for LookupStream, in call type.
   */
  private static volatile io.grpc.MethodDescriptor<LookupReq,
      LookupRes> getLookupMethod;

  /**
   * This follows the same lazy build, with the full name "ixlevio.File/Lookup".
   */
  public static io.grpc.MethodDescriptor<LookupReq,
      LookupRes> getLookupMethod() {
    io.grpc.MethodDescriptor<LookupReq, LookupRes> getLookupMethod;
    if ((getLookupMethod = FileGrpc.getLookupMethod) == null) {
      synchronized (FileGrpc.class) {
        if ((getLookupMethod = FileGrpc.getLookupMethod) == null) {
          FileGrpc.getLookupMethod = getLookupMethod =
              io.grpc.MethodDescriptor.<LookupReq, LookupRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "ixlevio.File", "Lookup"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  LookupReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  LookupRes.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getLookupMethod;
  }

  /**
   * Holds the UpdateLabels descriptor, whose response message is FileMetadata itself rather than a
   * separate response type.
   */
  private static volatile io.grpc.MethodDescriptor<UpdateLabelsReq,
      FileMetadata> getUpdateLabelsMethod;

  /**
   * Uses the same lazy once-only build, with the path "ixlevio.File/UpdateLabels" and a response
   * marshaller that parses FileMetadata.
   */
  public static io.grpc.MethodDescriptor<UpdateLabelsReq,
      FileMetadata> getUpdateLabelsMethod() {
    io.grpc.MethodDescriptor<UpdateLabelsReq, FileMetadata> getUpdateLabelsMethod;
    if ((getUpdateLabelsMethod = FileGrpc.getUpdateLabelsMethod) == null) {
      synchronized (FileGrpc.class) {
        if ((getUpdateLabelsMethod = FileGrpc.getUpdateLabelsMethod) == null) {
          FileGrpc.getUpdateLabelsMethod = getUpdateLabelsMethod =
              io.grpc.MethodDescriptor.<UpdateLabelsReq, FileMetadata>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "ixlevio.File", "UpdateLabels"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  UpdateLabelsReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  FileMetadata.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getUpdateLabelsMethod;
  }

  private static volatile io.grpc.MethodDescriptor<BatchLabelsReq,
      BatchLabelsRes> getBatchLabelMethod;

  /**
   * Uses the same lazy build with the path "ixlevio.File/BatchLabel". The path is singular while
   * the message types are plural, and only the path string has to match the server.
   */
  public static io.grpc.MethodDescriptor<BatchLabelsReq,
      BatchLabelsRes> getBatchLabelMethod() {
    io.grpc.MethodDescriptor<BatchLabelsReq, BatchLabelsRes> getBatchLabelMethod;
    if ((getBatchLabelMethod = FileGrpc.getBatchLabelMethod) == null) {
      synchronized (FileGrpc.class) {
        if ((getBatchLabelMethod = FileGrpc.getBatchLabelMethod) == null) {
          FileGrpc.getBatchLabelMethod = getBatchLabelMethod =
              io.grpc.MethodDescriptor.<BatchLabelsReq, BatchLabelsRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "ixlevio.File", "BatchLabel"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  BatchLabelsReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  BatchLabelsRes.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getBatchLabelMethod;
  }

  private static volatile io.grpc.MethodDescriptor<LookupReq,
      LookupRes> getRemoveSpeechAppFilesMethod;

  /**
   * Builds the descriptor for "ixlevio.File/RemoveSpeechAppFiles" the same way. Because its
   * message types equal Lookup's, the path is all that tells the server which of the two handlers
   * to run.
   */
  public static io.grpc.MethodDescriptor<LookupReq,
      LookupRes> getRemoveSpeechAppFilesMethod() {
    io.grpc.MethodDescriptor<LookupReq, LookupRes> getRemoveSpeechAppFilesMethod;
    if ((getRemoveSpeechAppFilesMethod = FileGrpc.getRemoveSpeechAppFilesMethod) == null) {
      synchronized (FileGrpc.class) {
        if ((getRemoveSpeechAppFilesMethod = FileGrpc.getRemoveSpeechAppFilesMethod) == null) {
          FileGrpc.getRemoveSpeechAppFilesMethod = getRemoveSpeechAppFilesMethod =
              io.grpc.MethodDescriptor.<LookupReq, LookupRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "ixlevio.File", "RemoveSpeechAppFiles"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  LookupReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  LookupRes.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getRemoveSpeechAppFilesMethod;
  }

  private static volatile io.grpc.MethodDescriptor<LookupReq,
      LookupRes> getLookupStreamMethod;

  public static io.grpc.MethodDescriptor<LookupReq,
      LookupRes> getLookupStreamMethod() {
    io.grpc.MethodDescriptor<LookupReq, LookupRes> getLookupStreamMethod;
    if ((getLookupStreamMethod = FileGrpc.getLookupStreamMethod) == null) {
      synchronized (FileGrpc.class) {
        if ((getLookupStreamMethod = FileGrpc.getLookupStreamMethod) == null) {
          // This is the one SERVER_STREAMING descriptor: one LookupReq can yield zero or more
          // LookupRes messages. That is why the stubs and bindService use streaming helpers for it
          // alone.
          FileGrpc.getLookupStreamMethod = getLookupStreamMethod =
              io.grpc.MethodDescriptor.<LookupReq, LookupRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(
                  "ixlevio.File", "LookupStream"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  LookupReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  LookupRes.getDefaultInstance()))
                  .build();
        }
      }
    }
    return getLookupStreamMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static FileStub newStub(io.grpc.Channel channel) {
    // AbstractStub.newStub uses the factory to build the first stub with default CallOptions. The
    // with... methods on a stub later go through build to make modified copies, so a stub is never
    // changed in place.
    return FileStub.newStub(new io.grpc.stub.AbstractStub.StubFactory<FileStub>() {
      @Override
      public FileStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
        return new FileStub(channel, callOptions);
      }
    }, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static FileBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Builds the blocking stub through the same factory route, starting from default CallOptions.
    return FileBlockingStub.newStub(new io.grpc.stub.AbstractStub.StubFactory<FileBlockingStub>() {
      @Override
      public FileBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
        return new FileBlockingStub(channel, callOptions);
      }
    }, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static FileFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Builds the future stub through the same factory route. Its class has methods for the six
    // unary RPCs only.
    return FileFutureStub.newStub(new io.grpc.stub.AbstractStub.StubFactory<FileFutureStub>() {
      @Override
      public FileFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
        return new FileFutureStub(channel, callOptions);
      }
    }, channel);
  }

  /**
   * Subclasses override only the AsyncService methods they support. Every other RPC keeps the
   * default that answers UNIMPLEMENTED. bindService is final, so a subclass cannot change how
   * paths map to methods.
   */
  public static abstract class FileImplBase implements io.grpc.BindableService, AsyncService {  @java.lang.Override
  public final io.grpc.ServerServiceDefinition bindService() {
    return FileGrpc.bindService(this);
  }
  }

  /**
   * Each default method here closes the call at once with an UNIMPLEMENTED status on the observer.
   * A server implementation overrides the ones it serves and must finish each call itself by
   * calling onNext and onCompleted, or onError.
   */
  public interface AsyncService {

    default void storeSmall(StoreSmallReq request,
        io.grpc.stub.StreamObserver<StoreRes> responseObserver) {
      asyncUnimplementedUnaryCall(getStoreSmallMethod(), responseObserver);
    }

    default void requestStoreBig(UploadReq request,
        io.grpc.stub.StreamObserver<UploadRes> responseObserver) {
      asyncUnimplementedUnaryCall(getRequestStoreBigMethod(), responseObserver);
    }

    default void lookup(LookupReq request,
        io.grpc.stub.StreamObserver<LookupRes> responseObserver) {
      asyncUnimplementedUnaryCall(getLookupMethod(), responseObserver);
    }

    default void updateLabels(UpdateLabelsReq request,
        io.grpc.stub.StreamObserver<FileMetadata> responseObserver) {
      asyncUnimplementedUnaryCall(getUpdateLabelsMethod(), responseObserver);
    }

    default void batchLabel(BatchLabelsReq request,
        io.grpc.stub.StreamObserver<BatchLabelsRes> responseObserver) {
      asyncUnimplementedUnaryCall(getBatchLabelMethod(), responseObserver);
    }

    default void removeSpeechAppFiles(LookupReq request,
        io.grpc.stub.StreamObserver<LookupRes> responseObserver) {
      asyncUnimplementedUnaryCall(getRemoveSpeechAppFilesMethod(), responseObserver);
    }

    default void lookupStream(LookupReq request,
        io.grpc.stub.StreamObserver<LookupRes> responseObserver) {
      // The unary-named helper only reports an UNIMPLEMENTED error to the observer, so the same
      // default also fits this server-streaming method.
      asyncUnimplementedUnaryCall(getLookupStreamMethod(), responseObserver);
    }
  }

  /**
   * Each method opens a new ClientCall on the stub's channel with the stub's current CallOptions
   * and returns without waiting. The response or failure is delivered later to the given observer.
   */
  public static final class FileStub extends io.grpc.stub.AbstractAsyncStub<FileStub> {
    private FileStub(io.grpc.Channel channel, io.grpc.CallOptions dopt) {
      super(channel, dopt);
    }

    /**
     * AbstractStub calls this to produce copies with changed options, such as a deadline, without
     * touching the original stub.
     */
    @java.lang.Override
    protected FileStub build(io.grpc.Channel channel,
        io.grpc.CallOptions dopt) {
      return new FileStub(channel, dopt);
    }

    public void storeSmall(StoreSmallReq request,
        io.grpc.stub.StreamObserver<StoreRes> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getStoreSmallMethod(), getCallOptions()), request, responseObserver);
    }

    public void requestStoreBig(UploadReq request,
        io.grpc.stub.StreamObserver<UploadRes> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getRequestStoreBigMethod(), getCallOptions()), request, responseObserver);
    }

    public void lookup(LookupReq request,
        io.grpc.stub.StreamObserver<LookupRes> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getLookupMethod(), getCallOptions()), request, responseObserver);
    }

    public void updateLabels(UpdateLabelsReq request,
        io.grpc.stub.StreamObserver<FileMetadata> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getUpdateLabelsMethod(), getCallOptions()), request, responseObserver);
    }

    public void batchLabel(BatchLabelsReq request,
        io.grpc.stub.StreamObserver<BatchLabelsRes> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getBatchLabelMethod(), getCallOptions()), request, responseObserver);
    }

    public void removeSpeechAppFiles(LookupReq request,
        io.grpc.stub.StreamObserver<LookupRes> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getRemoveSpeechAppFilesMethod(), getCallOptions()), request, responseObserver);
    }

    public void lookupStream(LookupReq request,
        io.grpc.stub.StreamObserver<LookupRes> responseObserver) {
      // For this call the observer's onNext may run many times, once per LookupRes, before
      // onCompleted or onError ends the stream.
      asyncServerStreamingCall(
          getChannel().newCall(getLookupStreamMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Each method blocks the calling thread until the call finishes. A non-OK status is thrown as a
   * StatusRuntimeException instead of being returned.
   */
  public static final class FileBlockingStub extends io.grpc.stub.AbstractBlockingStub<FileBlockingStub> {
    private FileBlockingStub(io.grpc.Channel channel, io.grpc.CallOptions dopt) {
      super(channel, dopt);
    }

    @java.lang.Override
    protected FileBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions dopt) {
      return new FileBlockingStub(channel, dopt);
    }

    /**
     * blockingUnaryCall creates the call from the descriptor and options, sends the single request
     * and waits for the single response.
     */
    public StoreRes storeSmall(StoreSmallReq request) {
      return blockingUnaryCall(
          getChannel(), getStoreSmallMethod(), getCallOptions(), request);
    }

    public UploadRes requestStoreBig(UploadReq request) {
      return blockingUnaryCall(
          getChannel(), getRequestStoreBigMethod(), getCallOptions(), request);
    }

    public LookupRes lookup(LookupReq request) {
      return blockingUnaryCall(
          getChannel(), getLookupMethod(), getCallOptions(), request);
    }

    public FileMetadata updateLabels(UpdateLabelsReq request) {
      return blockingUnaryCall(
          getChannel(), getUpdateLabelsMethod(), getCallOptions(), request);
    }

    public BatchLabelsRes batchLabel(BatchLabelsReq request) {
      return blockingUnaryCall(
          getChannel(), getBatchLabelMethod(), getCallOptions(), request);
    }

    public LookupRes removeSpeechAppFiles(LookupReq request) {
      return blockingUnaryCall(
          getChannel(), getRemoveSpeechAppFilesMethod(), getCallOptions(), request);
    }

    /**
     * The iterator is lazy: hasNext and next may block until the server sends the next LookupRes
     * or ends the stream, and a failed status is thrown from the iterator.
     */
    public java.util.Iterator<LookupRes> lookupStream(
        LookupReq request) {
      return blockingServerStreamingCall(
          getChannel(), getLookupStreamMethod(), getCallOptions(), request);
    }
  }

  /**
   * A single future can carry only one response, so this stub offers the six unary RPCs and no
   * LookupStream.
   */
  public static final class FileFutureStub extends io.grpc.stub.AbstractFutureStub<FileFutureStub> {
    private FileFutureStub(io.grpc.Channel channel, io.grpc.CallOptions dopt) {
      super(channel, dopt);
    }

    @java.lang.Override
    protected FileFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions dopt) {
      return new FileFutureStub(channel, dopt);
    }

    /**
     * The returned future completes with the response or fails with a StatusRuntimeException, and
     * cancelling the future cancels the underlying call.
     */
    public com.google.common.util.concurrent.ListenableFuture<StoreRes> storeSmall(
        StoreSmallReq request) {
      return futureUnaryCall(
          getChannel().newCall(getStoreSmallMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<UploadRes> requestStoreBig(
        UploadReq request) {
      return futureUnaryCall(
          getChannel().newCall(getRequestStoreBigMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<LookupRes> lookup(
        LookupReq request) {
      return futureUnaryCall(
          getChannel().newCall(getLookupMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FileMetadata> updateLabels(
        UpdateLabelsReq request) {
      return futureUnaryCall(
          getChannel().newCall(getUpdateLabelsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<BatchLabelsRes> batchLabel(
        BatchLabelsReq request) {
      return futureUnaryCall(
          getChannel().newCall(getBatchLabelMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<LookupRes> removeSpeechAppFiles(
        LookupReq request) {
      return futureUnaryCall(
          getChannel().newCall(getRemoveSpeechAppFilesMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids link each registration in bindService to a case in MethodHandlers.invoke. They must
   * be distinct and must match those cases. Their values need not follow any order.
   */
  private static final int METHODID_STORE_SMALL = 0;
  private static final int METHODID_REQUEST_STORE_BIG = 1;
  private static final int METHODID_LOOKUP = 2;
  private static final int METHODID_UPDATE_LABELS = 3;
  private static final int METHODID_BATCH_LABEL = 4;
  private static final int METHODID_REMOVE_SPEECH_APP_FILES = 5;
  private static final int METHODID_LOOKUP_STREAM = 6;

  /**
   * One instance is created per registered method. It implements all four ServerCalls handler
   * interfaces so the same class fits whichever helper wraps it, and methodId chooses which
   * service method it forwards to.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The user's implementation, shared by every handler that bindService creates from a single
     * call.
     */
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts rely on bindService pairing each id with the descriptor whose
      // marshallers produce these types. For example, id 2 is registered with the Lookup
      // descriptor, so its request arrives as a LookupReq and goes to lookup. Pairing an id with
      // the wrong descriptor would raise a ClassCastException here.
      switch (methodId) {
        case METHODID_STORE_SMALL:
          serviceImpl.storeSmall((StoreSmallReq) request,
              (io.grpc.stub.StreamObserver<StoreRes>) responseObserver);
          break;
        case METHODID_REQUEST_STORE_BIG:
          serviceImpl.requestStoreBig((UploadReq) request,
              (io.grpc.stub.StreamObserver<UploadRes>) responseObserver);
          break;
        case METHODID_LOOKUP:
          serviceImpl.lookup((LookupReq) request,
              (io.grpc.stub.StreamObserver<LookupRes>) responseObserver);
          break;
        case METHODID_UPDATE_LABELS:
          serviceImpl.updateLabels((UpdateLabelsReq) request,
              (io.grpc.stub.StreamObserver<FileMetadata>) responseObserver);
          break;
        case METHODID_BATCH_LABEL:
          serviceImpl.batchLabel((BatchLabelsReq) request,
              (io.grpc.stub.StreamObserver<BatchLabelsRes>) responseObserver);
          break;
        case METHODID_REMOVE_SPEECH_APP_FILES:
          serviceImpl.removeSpeechAppFiles((LookupReq) request,
              (io.grpc.stub.StreamObserver<LookupRes>) responseObserver);
          break;
        case METHODID_LOOKUP_STREAM:
          serviceImpl.lookupStream((LookupReq) request,
              (io.grpc.stub.StreamObserver<LookupRes>) responseObserver);
          break;
        // Reached only by an id that no case handles.
        default:
          throw new AssertionError();
      }
    }

    /**
     * This overload serves client-streaming and bidirectional calls. No RPC of this service
     * streams requests, so every id falls through to the default.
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
   * Registers all seven paths: the six unary ones through asyncUnaryCall and LookupStream through
   * asyncServerStreamingCall, each with its own MethodHandlers id. ServerServiceDefinition checks
   * on build that the registered methods match the service descriptor, so adding an RPC needs an
   * entry both here and in getServiceDescriptor.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getStoreSmallMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              StoreSmallReq,
              StoreRes>(
                service, METHODID_STORE_SMALL)))
        .addMethod(
          getRequestStoreBigMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              UploadReq,
              UploadRes>(
                service, METHODID_REQUEST_STORE_BIG)))
        .addMethod(
          getLookupMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              LookupReq,
              LookupRes>(
                service, METHODID_LOOKUP)))
        .addMethod(
          getUpdateLabelsMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              UpdateLabelsReq,
              FileMetadata>(
                service, METHODID_UPDATE_LABELS)))
        .addMethod(
          getBatchLabelMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              BatchLabelsReq,
              BatchLabelsRes>(
                service, METHODID_BATCH_LABEL)))
        .addMethod(
          getRemoveSpeechAppFilesMethod(),
          asyncUnaryCall(
            new MethodHandlers<
              LookupReq,
              LookupRes>(
                service, METHODID_REMOVE_SPEECH_APP_FILES)))
        .addMethod(
          getLookupStreamMethod(),
          asyncServerStreamingCall(
            new MethodHandlers<
              LookupReq,
              LookupRes>(
                service, METHODID_LOOKUP_STREAM)))
        .build();
  }

  /**
   * Caches the descriptor that lists all seven methods. It is null until getServiceDescriptor
   * first runs.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Uses the same double-checked locking as the method getters. Building it calls every getter,
    // so the first call creates all seven method descriptors. Those nested getters take the same
    // class lock, which this thread already holds, so it can enter it again without blocking.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (FileGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getStoreSmallMethod())
              .addMethod(getRequestStoreBigMethod())
              .addMethod(getLookupMethod())
              .addMethod(getUpdateLabelsMethod())
              .addMethod(getBatchLabelMethod())
              .addMethod(getRemoveSpeechAppFilesMethod())
              .addMethod(getLookupStreamMethod())
              .build();
        }
      }
    }
    return result;
  }
}
