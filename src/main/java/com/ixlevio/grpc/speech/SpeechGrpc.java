/*
 * Describes the client and server sides of a gRPC service named by SERVICE_NAME, which has ten
 * methods, all unary. Each method gets a MethodDescriptor, built lazily under double-checked
 * locking and cached in a volatile static field. The same descriptor instance is then shared by
 * the three client stub kinds, the server binding in bindService, and getServiceDescriptor. On the
 * client side, callers obtain a stub from a Channel, and each stub method opens a call with that
 * descriptor and the stub's CallOptions. On the server side, an AsyncService implementation is
 * wrapped in MethodHandlers keyed by an integer id, and invoke dispatches on that id to the
 * matching interface method.
 */
package com.ixlevio.grpc.speech;

/**
 * Holds only static members and nested types, so every descriptor cache here is shared by the
 * whole process rather than by an instance.
 */
public final class SpeechGrpc {

	/**
	 * The private constructor stops instantiation, because all state lives in static fields.
	 */
	private SpeechGrpc() {
	}

	/**
	 * Prefix of every full method name below, written as SERVICE_NAME plus "/" plus the method. It
	 * is also passed to the ServiceDescriptor builder, which checks that each added method belongs
	 * to this service, so renaming one without the others fails when the descriptor is built.
	 */
	public static final String SERVICE_NAME = "ixlevio.speech.v1.Speech";

	// Static method descriptors that strictly reflect the proto.
	private static volatile io.grpc.MethodDescriptor<FetchReq, Complex> getFetchMethod;

	/**
	 * Returns one shared descriptor for Fetch. The first caller builds it; later callers read the
	 * cached field without locking.
	 */
	public static io.grpc.MethodDescriptor<FetchReq, Complex> getFetchMethod() {
		io.grpc.MethodDescriptor<FetchReq, Complex> getFetchMethod;
		// This unlocked read of the volatile field is the fast path. Volatile guarantees that a
		// non-null value seen here is the fully built descriptor, not a partly constructed one.
		if ((getFetchMethod = SpeechGrpc.getFetchMethod) == null) {
			synchronized (SpeechGrpc.class) {
				// Checks again under the class lock, because two threads may both have seen null
				// above. Without this second check, each of them would build and publish its own
				// descriptor.
				if ((getFetchMethod = SpeechGrpc.getFetchMethod) == null) {
					// Builds a UNARY descriptor, meaning exactly one request message and one
					// response message per call. The chained assignment stores it in both the
					// field and the local. Each ProtoLiteUtils marshaller uses the message's
					// default instance as the prototype for parsing incoming bytes, so FetchReq
					// decodes requests and Complex decodes responses.
					SpeechGrpc.getFetchMethod = getFetchMethod = io.grpc.MethodDescriptor
							.<FetchReq, Complex> newBuilder()
							.setType(
									io.grpc.MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(
									"ixlevio.speech.v1.Speech/Fetch")
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(FetchReq
													.getDefaultInstance()))
							.setResponseMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(Complex
													.getDefaultInstance()))
							.build();
				}
			}
		}
		// Returns the local copy, so the method reads the volatile field at most twice on the fast
		// path and never returns a value changed between the check and the return.
		return getFetchMethod;
	}

	/**
	 * Follows the same lazy, lock-guarded pattern as Fetch. The path
	 * "ixlevio.speech.v1.Speech/GetDatabase" is what goes on the wire, so it has to match the
	 * server's name exactly, or the call fails as unimplemented.
	 */
	private static volatile io.grpc.MethodDescriptor<GetDatabaseReq, StickerDatabase> getGetDatabaseMethod;

	/**
	 * The request type is GetDatabaseReq and the response type is StickerDatabase. Both
	 * marshallers must agree with the peer's message layout, or decoding yields wrong fields or
	 * fails.
	 */
	public static io.grpc.MethodDescriptor<GetDatabaseReq, StickerDatabase> getGetDatabaseMethod() {
		io.grpc.MethodDescriptor<GetDatabaseReq, StickerDatabase> getGetDatabaseMethod;
		if ((getGetDatabaseMethod = SpeechGrpc.getGetDatabaseMethod) == null) {
			synchronized (SpeechGrpc.class) {
				if ((getGetDatabaseMethod = SpeechGrpc.getGetDatabaseMethod) == null) {
					SpeechGrpc.getGetDatabaseMethod = getGetDatabaseMethod = io.grpc.MethodDescriptor
							.<GetDatabaseReq, StickerDatabase> newBuilder()
							.setType(
									io.grpc.MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(
									"ixlevio.speech.v1.Speech/GetDatabase")
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(GetDatabaseReq
													.getDefaultInstance()))
							.setResponseMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(StickerDatabase
													.getDefaultInstance()))
							.build();
				}
			}
		}
		return getGetDatabaseMethod;
	}

	private static volatile io.grpc.MethodDescriptor<GetUserReq, SpeechUser> getGetUserMethod;

	/**
	 * Lazily builds the GetUser descriptor, which sends a GetUserReq and receives a SpeechUser,
	 * using the same two-check locking as the other getters.
	 */
	public static io.grpc.MethodDescriptor<GetUserReq, SpeechUser> getGetUserMethod() {
		io.grpc.MethodDescriptor<GetUserReq, SpeechUser> getGetUserMethod;
		if ((getGetUserMethod = SpeechGrpc.getGetUserMethod) == null) {
			synchronized (SpeechGrpc.class) {
				if ((getGetUserMethod = SpeechGrpc.getGetUserMethod) == null) {
					SpeechGrpc.getGetUserMethod = getGetUserMethod = io.grpc.MethodDescriptor
							.<GetUserReq, SpeechUser> newBuilder()
							.setType(
									io.grpc.MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(
									"ixlevio.speech.v1.Speech/GetUser")
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(GetUserReq
													.getDefaultInstance()))
							.setResponseMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(SpeechUser
													.getDefaultInstance()))
							.build();
				}
			}
		}
		return getGetUserMethod;
	}

	/**
	 * The request type here is UserExerciseProgress directly, not a separate request wrapper,
	 * while the reply is the SpeechUser message.
	 */
	private static volatile io.grpc.MethodDescriptor<UserExerciseProgress, SpeechUser> getCompleteExerciseMethod;

	/**
	 * Returns the cached CompleteExercise descriptor, building it under the class lock on first
	 * use.
	 */
	public static io.grpc.MethodDescriptor<UserExerciseProgress, SpeechUser> getCompleteExerciseMethod() {
		io.grpc.MethodDescriptor<UserExerciseProgress, SpeechUser> getCompleteExerciseMethod;
		if ((getCompleteExerciseMethod = SpeechGrpc.getCompleteExerciseMethod) == null) {
			synchronized (SpeechGrpc.class) {
				if ((getCompleteExerciseMethod = SpeechGrpc.getCompleteExerciseMethod) == null) {
					SpeechGrpc.getCompleteExerciseMethod = getCompleteExerciseMethod = io.grpc.MethodDescriptor
							.<UserExerciseProgress, SpeechUser> newBuilder()
							.setType(
									io.grpc.MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(
									"ixlevio.speech.v1.Speech/CompleteExercise")
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(UserExerciseProgress
													.getDefaultInstance()))
							.setResponseMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(SpeechUser
													.getDefaultInstance()))
							.build();
				}
			}
		}
		return getCompleteExerciseMethod;
	}

	private static volatile io.grpc.MethodDescriptor<CompleteStageExerciseReq, SpeechUser> getCompleteStageExerciseMethod;

	/**
	 * Lazily builds the CompleteStageExercise descriptor, which sends a CompleteStageExerciseReq
	 * and receives a SpeechUser.
	 */
	public static io.grpc.MethodDescriptor<CompleteStageExerciseReq, SpeechUser> getCompleteStageExerciseMethod() {
		io.grpc.MethodDescriptor<CompleteStageExerciseReq, SpeechUser> getCompleteStageExerciseMethod;
		if ((getCompleteStageExerciseMethod = SpeechGrpc.getCompleteStageExerciseMethod) == null) {
			synchronized (SpeechGrpc.class) {
				if ((getCompleteStageExerciseMethod = SpeechGrpc.getCompleteStageExerciseMethod) == null) {
					SpeechGrpc.getCompleteStageExerciseMethod = getCompleteStageExerciseMethod = io.grpc.MethodDescriptor
							.<CompleteStageExerciseReq, SpeechUser> newBuilder()
							.setType(
									io.grpc.MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(
									"ixlevio.speech.v1.Speech/CompleteStageExercise")
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(CompleteStageExerciseReq
													.getDefaultInstance()))
							.setResponseMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(SpeechUser
													.getDefaultInstance()))
							.build();
				}
			}
		}
		return getCompleteStageExerciseMethod;
	}

	private static volatile io.grpc.MethodDescriptor<SetUserTrackReq, SpeechUser> getSetUserTrackMethod;

	/**
	 * Lazily builds the SetUserTrack descriptor, which sends a SetUserTrackReq and receives a
	 * SpeechUser.
	 */
	public static io.grpc.MethodDescriptor<SetUserTrackReq, SpeechUser> getSetUserTrackMethod() {
		io.grpc.MethodDescriptor<SetUserTrackReq, SpeechUser> getSetUserTrackMethod;
		if ((getSetUserTrackMethod = SpeechGrpc.getSetUserTrackMethod) == null) {
			synchronized (SpeechGrpc.class) {
				if ((getSetUserTrackMethod = SpeechGrpc.getSetUserTrackMethod) == null) {
					SpeechGrpc.getSetUserTrackMethod = getSetUserTrackMethod = io.grpc.MethodDescriptor
							.<SetUserTrackReq, SpeechUser> newBuilder()
							.setType(
									io.grpc.MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(
									"ixlevio.speech.v1.Speech/SetUserTrack")
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(SetUserTrackReq
													.getDefaultInstance()))
							.setResponseMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(SpeechUser
													.getDefaultInstance()))
							.build();
				}
			}
		}
		return getSetUserTrackMethod;
	}

	private static volatile io.grpc.MethodDescriptor<GetUsersReq, SpeechUserList> getGetUsersMethod;

	/**
	 * GetUsers is the only method here whose reply is SpeechUserList. It is still unary, so the
	 * whole list arrives as one message rather than as a stream.
	 */
	public static io.grpc.MethodDescriptor<GetUsersReq, SpeechUserList> getGetUsersMethod() {
		io.grpc.MethodDescriptor<GetUsersReq, SpeechUserList> getGetUsersMethod;
		if ((getGetUsersMethod = SpeechGrpc.getGetUsersMethod) == null) {
			synchronized (SpeechGrpc.class) {
				if ((getGetUsersMethod = SpeechGrpc.getGetUsersMethod) == null) {
					SpeechGrpc.getGetUsersMethod = getGetUsersMethod = io.grpc.MethodDescriptor
							.<GetUsersReq, SpeechUserList> newBuilder()
							.setType(
									io.grpc.MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(
									"ixlevio.speech.v1.Speech/GetUsers")
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(GetUsersReq
													.getDefaultInstance()))
							.setResponseMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(SpeechUserList
													.getDefaultInstance()))
							.build();
				}
			}
		}
		return getGetUsersMethod;
	}

	private static volatile io.grpc.MethodDescriptor<SpeechUser, SpeechUser> getAddKidUserMethod;

	/**
	 * AddKidUser uses SpeechUser as both request and response, so one marshaller type serves both
	 * directions of the call.
	 */
	public static io.grpc.MethodDescriptor<SpeechUser, SpeechUser> getAddKidUserMethod() {
		io.grpc.MethodDescriptor<SpeechUser, SpeechUser> getAddKidUserMethod;
		if ((getAddKidUserMethod = SpeechGrpc.getAddKidUserMethod) == null) {
			synchronized (SpeechGrpc.class) {
				if ((getAddKidUserMethod = SpeechGrpc.getAddKidUserMethod) == null) {
					SpeechGrpc.getAddKidUserMethod = getAddKidUserMethod = io.grpc.MethodDescriptor
							.<SpeechUser, SpeechUser> newBuilder()
							.setType(
									io.grpc.MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(
									"ixlevio.speech.v1.Speech/AddKidUser")
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(SpeechUser
													.getDefaultInstance()))
							.setResponseMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(SpeechUser
													.getDefaultInstance()))
							.build();
				}
			}
		}
		return getAddKidUserMethod;
	}

	private static volatile io.grpc.MethodDescriptor<KidExerciseProgressReq, SpeechUser> getCompleteKidExerciseMethod;

	/**
	 * Lazily builds the CompleteKidExercise descriptor, which sends a KidExerciseProgressReq and
	 * receives a SpeechUser.
	 */
	public static io.grpc.MethodDescriptor<KidExerciseProgressReq, SpeechUser> getCompleteKidExerciseMethod() {
		io.grpc.MethodDescriptor<KidExerciseProgressReq, SpeechUser> getCompleteKidExerciseMethod;
		if ((getCompleteKidExerciseMethod = SpeechGrpc.getCompleteKidExerciseMethod) == null) {
			synchronized (SpeechGrpc.class) {
				if ((getCompleteKidExerciseMethod = SpeechGrpc.getCompleteKidExerciseMethod) == null) {
					SpeechGrpc.getCompleteKidExerciseMethod = getCompleteKidExerciseMethod = io.grpc.MethodDescriptor
							.<KidExerciseProgressReq, SpeechUser> newBuilder()
							.setType(
									io.grpc.MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(
									"ixlevio.speech.v1.Speech/CompleteKidExercise")
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(KidExerciseProgressReq
													.getDefaultInstance()))
							.setResponseMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(SpeechUser
													.getDefaultInstance()))
							.build();
				}
			}
		}
		return getCompleteKidExerciseMethod;
	}

	private static volatile io.grpc.MethodDescriptor<UpdateUserReq, SpeechUser> getUpdateUserMethod;

	/**
	 * Lazily builds the UpdateUser descriptor, which sends an UpdateUserReq and receives a
	 * SpeechUser.
	 */
	public static io.grpc.MethodDescriptor<UpdateUserReq, SpeechUser> getUpdateUserMethod() {
		io.grpc.MethodDescriptor<UpdateUserReq, SpeechUser> getUpdateUserMethod;
		if ((getUpdateUserMethod = SpeechGrpc.getUpdateUserMethod) == null) {
			synchronized (SpeechGrpc.class) {
				if ((getUpdateUserMethod = SpeechGrpc.getUpdateUserMethod) == null) {
					SpeechGrpc.getUpdateUserMethod = getUpdateUserMethod = io.grpc.MethodDescriptor
							.<UpdateUserReq, SpeechUser> newBuilder()
							.setType(
									io.grpc.MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(
									"ixlevio.speech.v1.Speech/UpdateUser")
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(UpdateUserReq
													.getDefaultInstance()))
							.setResponseMarshaller(
									io.grpc.protobuf.lite.ProtoLiteUtils
											.marshaller(SpeechUser
													.getDefaultInstance()))
							.build();
				}
			}
		}
		return getUpdateUserMethod;
	}

	/**
	 * Creates a new async stub that supports all call types for the service
	 */
	public static SpeechStub newStub(io.grpc.Channel channel) {
		// AbstractStub.newStub calls the anonymous factory with default CallOptions. The factory
		// is the only outside route to the private constructor.
		return SpeechStub.newStub(new io.grpc.stub.AbstractStub.StubFactory<SpeechStub>() {
			@Override
			public SpeechStub newStub(io.grpc.Channel channel,
					io.grpc.CallOptions callOptions) {
				return new SpeechStub(channel, callOptions);
			}
		}, channel);
	}

	/**
	 * Creates a new blocking-style stub that supports all types of calls on the
	 * service
	 */
	public static SpeechBlockingStub newBlockingStub(
			io.grpc.Channel channel) {
		// Same factory pattern as newStub. The resulting stub makes each call block the current
		// thread until the reply or an error arrives.
		return SpeechBlockingStub.newStub(
				new io.grpc.stub.AbstractStub.StubFactory<SpeechBlockingStub>() {
					@Override
					public SpeechBlockingStub newStub(io.grpc.Channel channel,
							io.grpc.CallOptions callOptions) {
						return new SpeechBlockingStub(channel, callOptions);
					}
				}, channel);
	}

	/**
	 * Creates a new ListenableFuture-style stub that supports unary and
	 * streaming output calls on the service
	 */
	public static SpeechFutureStub newFutureStub(
			io.grpc.Channel channel) {
		// Same factory pattern again. Each call on this stub returns a ListenableFuture
		// immediately instead of blocking or taking an observer.
		return SpeechFutureStub.newStub(
				new io.grpc.stub.AbstractStub.StubFactory<SpeechFutureStub>() {
					@Override
					public SpeechFutureStub newStub(io.grpc.Channel channel,
							io.grpc.CallOptions callOptions) {
						return new SpeechFutureStub(channel, callOptions);
					}
				}, channel);
	}

	/**
	 * Server-side contract for the ten methods. Every method has a default body that answers with
	 * an UNIMPLEMENTED status, so an implementation overrides only the methods it serves, and a
	 * client calling any other method gets that status instead of a hang.
	 */
	public static interface AsyncService {

		default public void fetch(FetchReq request,
				io.grpc.stub.StreamObserver<Complex> responseObserver) {
			// asyncUnimplementedUnaryCall reports a Status.UNIMPLEMENTED error that names the
			// descriptor's full method, through the observer's onError.
			io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(
					getFetchMethod(), responseObserver);
		}

		default public void getDatabase(GetDatabaseReq request,
				io.grpc.stub.StreamObserver<StickerDatabase> responseObserver) {
			io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(
					getGetDatabaseMethod(), responseObserver);
		}

		default public void getUser(GetUserReq request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(
					getGetUserMethod(), responseObserver);
		}

		default public void completeExercise(UserExerciseProgress request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ServerCalls
					.asyncUnimplementedUnaryCall(
							getCompleteExerciseMethod(),
							responseObserver);
		}

		/**
		 * Like the other defaults, this answers UNIMPLEMENTED until overridden. An override must
		 * eventually call onNext and then onCompleted, or call onError, to finish the call.
		 */
		default public void completeStageExercise(
				CompleteStageExerciseReq request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(
					getCompleteStageExerciseMethod(),
					responseObserver);
		}

		default public void setUserTrack(SetUserTrackReq request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(
					getSetUserTrackMethod(), responseObserver);
		}

		default public void getUsers(GetUsersReq request,
				io.grpc.stub.StreamObserver<SpeechUserList> responseObserver) {
			io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(
					getGetUsersMethod(), responseObserver);
		}

		/**
		 * The request here is a full SpeechUser rather than a dedicated request message, matching
		 * the AddKidUser descriptor.
		 */
		default public void addKidUser(SpeechUser request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(
					getAddKidUserMethod(), responseObserver);
		}

		default public void completeKidExercise(KidExerciseProgressReq request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ServerCalls
					.asyncUnimplementedUnaryCall(
							getCompleteKidExerciseMethod(),
							responseObserver);
		}

		/**
		 * Last of the ten defaults, in the same order as the method ids and the bindService
		 * registrations.
		 */
		default public void updateUser(UpdateUserReq request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(
					getUpdateUserMethod(), responseObserver);
		}
	}

	/**
	 * Base class for the server implementation of the service Speech.
	 */
	public static abstract class SpeechImplBase
			implements
			io.grpc.BindableService,
			AsyncService {

		/**
		 * Marked final, so a subclass cannot change how its handlers are registered. Binding
		 * always goes through the static bindService, which registers all ten methods.
		 */
		@Override
		public final io.grpc.ServerServiceDefinition bindService() {
			return SpeechGrpc.bindService(this);
		}
	}

	/**
	 * A stub to allow clients to do asynchronous rpc calls to service Speech.
	 */
	public static final class SpeechStub extends
			io.grpc.stub.AbstractAsyncStub<SpeechStub> {
		/**
		 * The private constructor means instances come only from SpeechGrpc.newStub or from build.
		 */
		private SpeechStub(io.grpc.Channel channel,
				io.grpc.CallOptions callOptions) {
			super(channel, callOptions);
		}

		/**
		 * AbstractStub calls build whenever a with-method, such as a deadline or call-credentials
		 * setter, derives a copy with changed CallOptions. This keeps the original stub unchanged.
		 */
		@Override
		protected SpeechStub build(io.grpc.Channel channel,
				io.grpc.CallOptions callOptions) {
			return new SpeechStub(channel, callOptions);
		}

		/**
		 * Returns at once. The observer later receives one onNext and then onCompleted, or a
		 * single onError. Each call creates a fresh ClientCall with this stub's current options.
		 */
		public void fetch(FetchReq request,
				io.grpc.stub.StreamObserver<Complex> responseObserver) {
			io.grpc.stub.ClientCalls
					.asyncUnaryCall(
							getChannel().newCall(getFetchMethod(),
									getCallOptions()),
							request, responseObserver);
		}

		/**
		 * Asynchronous GetDatabase call. The StickerDatabase reply or the failure is delivered to
		 * the observer on a gRPC thread, not the caller's.
		 */
		public void getDatabase(GetDatabaseReq request,
				io.grpc.stub.StreamObserver<StickerDatabase> responseObserver) {
			io.grpc.stub.ClientCalls
					.asyncUnaryCall(
							getChannel().newCall(
									getGetDatabaseMethod(),
									getCallOptions()),
							request, responseObserver);
		}

		/**
		 * Asynchronous GetUser call, using the cached descriptor and this stub's options.
		 */
		public void getUser(GetUserReq request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ClientCalls
					.asyncUnaryCall(
							getChannel().newCall(getGetUserMethod(),
									getCallOptions()),
							request, responseObserver);
		}

		/**
		 * Asynchronous CompleteExercise call, using this stub's options. Observer callbacks run
		 * after the method has returned.
		 */
		public void completeExercise(
				UserExerciseProgress request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ClientCalls
					.asyncUnaryCall(
							getChannel().newCall(
									getCompleteExerciseMethod(),
									getCallOptions()),
							request, responseObserver);
		}

		public void completeStageExercise(
				CompleteStageExerciseReq request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ClientCalls
					.asyncUnaryCall(
							getChannel().newCall(
									getCompleteStageExerciseMethod(),
									getCallOptions()),
							request, responseObserver);
		}

		public void setUserTrack(
				SetUserTrackReq request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ClientCalls
					.asyncUnaryCall(
							getChannel().newCall(
									getSetUserTrackMethod(),
									getCallOptions()),
							request, responseObserver);
		}

		/**
		 * Asynchronous GetUsers call. The observer receives a single SpeechUserList.
		 */
		public void getUsers(GetUsersReq request,
				io.grpc.stub.StreamObserver<SpeechUserList> responseObserver) {
			io.grpc.stub.ClientCalls
					.asyncUnaryCall(
							getChannel().newCall(getGetUsersMethod(),
									getCallOptions()),
							request, responseObserver);
		}

		/**
		 * Asynchronous AddKidUser call, sending and receiving SpeechUser.
		 */
		public void addKidUser(SpeechUser request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ClientCalls
					.asyncUnaryCall(
							getChannel().newCall(getAddKidUserMethod(),
									getCallOptions()),
							request, responseObserver);
		}

		public void completeKidExercise(
				KidExerciseProgressReq request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ClientCalls
					.asyncUnaryCall(
							getChannel().newCall(
									getCompleteKidExerciseMethod(),
									getCallOptions()),
							request, responseObserver);
		}

		/**
		 * Asynchronous UpdateUser call, with the same single-reply observer contract as the other
		 * methods.
		 */
		public void updateUser(UpdateUserReq request,
				io.grpc.stub.StreamObserver<SpeechUser> responseObserver) {
			io.grpc.stub.ClientCalls
					.asyncUnaryCall(
							getChannel().newCall(getUpdateUserMethod(),
									getCallOptions()),
							request, responseObserver);
		}
	}

	/**
	 * A stub to allow clients to do synchronous rpc calls to service Speech.
	 */
	public static final class SpeechBlockingStub extends
			io.grpc.stub.AbstractBlockingStub<SpeechBlockingStub> {
		/**
		 * Created only through newBlockingStub or build, as with the asynchronous stub.
		 */
		private SpeechBlockingStub(io.grpc.Channel channel,
				io.grpc.CallOptions callOptions) {
			super(channel, callOptions);
		}

		/**
		 * Lets with-methods produce a blocking stub that carries the adjusted CallOptions.
		 */
		@Override
		protected SpeechBlockingStub build(
				io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
			return new SpeechBlockingStub(channel, callOptions);
		}

		/**
		 * Blocks until the reply arrives. A non-OK status is thrown as a StatusRuntimeException
		 * instead of being returned.
		 */
		public Complex fetch(FetchReq request) {
			return io.grpc.stub.ClientCalls.blockingUnaryCall(
					getChannel(), getFetchMethod(), getCallOptions(), request);
		}

		/**
		 * Blocking GetDatabase call. A deadline set through the CallOptions bounds how long the
		 * thread waits.
		 */
		public StickerDatabase getDatabase(GetDatabaseReq request) {
			return io.grpc.stub.ClientCalls.blockingUnaryCall(
					getChannel(), getGetDatabaseMethod(), getCallOptions(),
					request);
		}

		public SpeechUser getUser(GetUserReq request) {
			return io.grpc.stub.ClientCalls.blockingUnaryCall(
					getChannel(), getGetUserMethod(), getCallOptions(), request);
		}

		/**
		 * Blocking CompleteExercise call. It returns the SpeechUser from the reply or throws on a
		 * failed status.
		 */
		public SpeechUser completeExercise(UserExerciseProgress request) {
			return io.grpc.stub.ClientCalls
					.blockingUnaryCall(getChannel(),
							getCompleteExerciseMethod(), getCallOptions(),
							request);
		}

		public SpeechUser completeStageExercise(CompleteStageExerciseReq request) {
			return io.grpc.stub.ClientCalls
					.blockingUnaryCall(getChannel(),
							getCompleteStageExerciseMethod(),
							getCallOptions(),
							request);
		}

		public SpeechUser setUserTrack(SetUserTrackReq request) {
			return io.grpc.stub.ClientCalls
					.blockingUnaryCall(getChannel(),
							getSetUserTrackMethod(), getCallOptions(),
							request);
		}

		/**
		 * Blocking GetUsers call, returning the whole SpeechUserList in one message.
		 */
		public SpeechUserList getUsers(GetUsersReq request) {
			return io.grpc.stub.ClientCalls.blockingUnaryCall(
					getChannel(), getGetUsersMethod(), getCallOptions(),
					request);
		}

		/**
		 * Blocking AddKidUser call, where a SpeechUser goes in and a SpeechUser comes back.
		 */
		public SpeechUser addKidUser(SpeechUser request) {
			return io.grpc.stub.ClientCalls.blockingUnaryCall(
					getChannel(), getAddKidUserMethod(), getCallOptions(),
					request);
		}

		public SpeechUser completeKidExercise(KidExerciseProgressReq request) {
			return io.grpc.stub.ClientCalls
					.blockingUnaryCall(getChannel(),
							getCompleteKidExerciseMethod(),
							getCallOptions(),
							request);
		}

		/**
		 * Blocking UpdateUser call, whose errors surface as thrown exceptions.
		 */
		public SpeechUser updateUser(UpdateUserReq request) {
			return io.grpc.stub.ClientCalls
					.blockingUnaryCall(getChannel(),
							getUpdateUserMethod(), getCallOptions(),
							request);
		}
	}

	/**
	 * A stub to allow clients to do ListenableFuture-style rpc calls to
	 * service Speech.
	 */
	public static final class SpeechFutureStub extends
			io.grpc.stub.AbstractFutureStub<SpeechFutureStub> {
		/**
		 * Created only through newFutureStub or build.
		 */
		private SpeechFutureStub(io.grpc.Channel channel,
				io.grpc.CallOptions callOptions) {
			super(channel, callOptions);
		}

		/**
		 * Lets with-methods produce a future stub that carries the adjusted CallOptions.
		 */
		@Override
		protected SpeechFutureStub build(
				io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
			return new SpeechFutureStub(channel, callOptions);
		}

		/**
		 * futureUnaryCall starts the call and returns a ListenableFuture. The future completes
		 * with the reply, or completes exceptionally with the call's status, and cancelling it
		 * cancels the call.
		 */
		public com.google.common.util.concurrent.ListenableFuture<Complex> fetch(
				FetchReq request) {
			return io.grpc.stub.ClientCalls
					.futureUnaryCall(
							getChannel().newCall(getFetchMethod(),
									getCallOptions()),
							request);
		}

		/**
		 * Future-style GetDatabase call, whose future holds the StickerDatabase.
		 */
		public com.google.common.util.concurrent.ListenableFuture<StickerDatabase> getDatabase(
				GetDatabaseReq request) {
			return io.grpc.stub.ClientCalls
					.futureUnaryCall(
							getChannel().newCall(
									getGetDatabaseMethod(),
									getCallOptions()),
							request);
		}

		public com.google.common.util.concurrent.ListenableFuture<SpeechUser> getUser(
				GetUserReq request) {
			return io.grpc.stub.ClientCalls
					.futureUnaryCall(
							getChannel().newCall(getGetUserMethod(),
									getCallOptions()),
							request);
		}

		public com.google.common.util.concurrent.ListenableFuture<SpeechUser> completeExercise(
				UserExerciseProgress request) {
			return io.grpc.stub.ClientCalls
					.futureUnaryCall(
							getChannel().newCall(
									getCompleteExerciseMethod(),
									getCallOptions()),
							request);
		}

		/**
		 * Future-style CompleteStageExercise call, whose future holds the returned SpeechUser.
		 */
		public com.google.common.util.concurrent.ListenableFuture<SpeechUser> completeStageExercise(
				CompleteStageExerciseReq request) {
			return io.grpc.stub.ClientCalls
					.futureUnaryCall(
							getChannel().newCall(
									getCompleteStageExerciseMethod(),
									getCallOptions()),
							request);
		}

		public com.google.common.util.concurrent.ListenableFuture<SpeechUser> setUserTrack(
				SetUserTrackReq request) {
			return io.grpc.stub.ClientCalls
					.futureUnaryCall(
							getChannel().newCall(
									getSetUserTrackMethod(),
									getCallOptions()),
							request);
		}

		/**
		 * Future-style GetUsers call, whose future holds the SpeechUserList.
		 */
		public com.google.common.util.concurrent.ListenableFuture<SpeechUserList> getUsers(
				GetUsersReq request) {
			return io.grpc.stub.ClientCalls
					.futureUnaryCall(
							getChannel().newCall(getGetUsersMethod(),
									getCallOptions()),
							request);
		}

		public com.google.common.util.concurrent.ListenableFuture<SpeechUser> addKidUser(
				SpeechUser request) {
			return io.grpc.stub.ClientCalls
					.futureUnaryCall(
							getChannel().newCall(getAddKidUserMethod(),
									getCallOptions()),
							request);
		}

		public com.google.common.util.concurrent.ListenableFuture<SpeechUser> completeKidExercise(
				KidExerciseProgressReq request) {
			return io.grpc.stub.ClientCalls
					.futureUnaryCall(
							getChannel().newCall(
									getCompleteKidExerciseMethod(),
									getCallOptions()),
							request);
		}

		/**
		 * Future-style UpdateUser call, whose future holds the returned SpeechUser.
		 */
		public com.google.common.util.concurrent.ListenableFuture<SpeechUser> updateUser(
				UpdateUserReq request) {
			return io.grpc.stub.ClientCalls
					.futureUnaryCall(
							getChannel().newCall(getUpdateUserMethod(),
									getCallOptions()),
							request);
		}
	}

	/**
	 * These ids link each bindService registration to one case in MethodHandlers.invoke. They run
	 * from 0 to 9 and must stay unique, because an id with no case throws AssertionError when the
	 * method is called.
	 */
	private static final int METHODID_FETCH = 0;
	private static final int METHODID_GET_DATABASE = 1;
	private static final int METHODID_GET_USER = 2;
	private static final int METHODID_COMPLETE_EXERCISE = 3;
	private static final int METHODID_COMPLETE_STAGE_EXERCISE = 4;
	private static final int METHODID_SET_USER_TRACK = 5;
	private static final int METHODID_GET_USERS = 6;
	private static final int METHODID_ADD_KID_USER = 7;
	private static final int METHODID_COMPLETE_KID_EXERCISE = 8;
	private static final int METHODID_UPDATE_USER = 9;

	/**
	 * Implements all four ServerCalls handler interfaces, so one class fits any call type.
	 * bindService passes it only to asyncUnaryCall, though.
	 */
	private static final class MethodHandlers<Req, Resp> implements
			io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
			io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
			io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
			io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
		/**
		 * The implementation that receives every dispatched call. One handler instance is created
		 * per method, and all of them share this implementation.
		 */
		private final AsyncService serviceImpl;
		/**
		 * Selects which interface method invoke calls. The value is fixed at construction from one
		 * of the METHODID constants.
		 */
		private final int methodId;

		MethodHandlers(AsyncService serviceImpl, int methodId) {
			this.serviceImpl = serviceImpl;
			this.methodId = methodId;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void invoke(Req request,
				io.grpc.stub.StreamObserver<Resp> responseObserver) {
			// Dispatches on methodId. The unchecked casts hold because bindService pairs each id
			// with the descriptor whose marshaller produced the request. For example, id 2 is
			// registered with the GetUser descriptor, so the request arrives as a GetUserReq.
			switch (methodId) {
			case METHODID_FETCH:
				serviceImpl.fetch((FetchReq) request,
						(io.grpc.stub.StreamObserver<Complex>) responseObserver);
				break;
			case METHODID_GET_DATABASE:
				serviceImpl.getDatabase(
						(GetDatabaseReq) request,
						(io.grpc.stub.StreamObserver<StickerDatabase>) responseObserver);
				break;
			case METHODID_GET_USER:
				serviceImpl.getUser((GetUserReq) request,
						(io.grpc.stub.StreamObserver<SpeechUser>) responseObserver);
				break;
			case METHODID_COMPLETE_EXERCISE:
				serviceImpl.completeExercise(
						(UserExerciseProgress) request,
						(io.grpc.stub.StreamObserver<SpeechUser>) responseObserver);
				break;
			case METHODID_COMPLETE_STAGE_EXERCISE:
				serviceImpl.completeStageExercise(
						(CompleteStageExerciseReq) request,
						(io.grpc.stub.StreamObserver<SpeechUser>) responseObserver);
				break;
			case METHODID_SET_USER_TRACK:
				serviceImpl.setUserTrack(
						(SetUserTrackReq) request,
						(io.grpc.stub.StreamObserver<SpeechUser>) responseObserver);
				break;
			case METHODID_GET_USERS:
				serviceImpl.getUsers((GetUsersReq) request,
						(io.grpc.stub.StreamObserver<SpeechUserList>) responseObserver);
				break;
			case METHODID_ADD_KID_USER:
				serviceImpl.addKidUser(
						(SpeechUser) request,
						(io.grpc.stub.StreamObserver<SpeechUser>) responseObserver);
				break;
			case METHODID_COMPLETE_KID_EXERCISE:
				serviceImpl.completeKidExercise(
						(KidExerciseProgressReq) request,
						(io.grpc.stub.StreamObserver<SpeechUser>) responseObserver);
				break;
			case METHODID_UPDATE_USER:
				serviceImpl.updateUser(
						(UpdateUserReq) request,
						(io.grpc.stub.StreamObserver<SpeechUser>) responseObserver);
				break;
			// Reached only if a handler was built with an id that has no case here, which
			// bindService never does.
			default:
				throw new AssertionError();
			}
		}

		/**
		 * This is the entry point for streaming call types. The switch has only a default, so any
		 * use throws, and bindService never registers a handler through a streaming factory.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public io.grpc.stub.StreamObserver<Req> invoke(
				io.grpc.stub.StreamObserver<Resp> responseObserver) {
			switch (methodId) {
			default:
				throw new AssertionError();
			}
		}
	}

	/**
	 * Builds the server definition for a service implementation. The builder's descriptor and the
	 * ten added methods must name the same set, because build rejects a method missing from either
	 * side. Each handler pairs one descriptor with its id, such as Fetch with 0 and UpdateUser
	 * with 9.
	 */
	public static final io.grpc.ServerServiceDefinition bindService(
			AsyncService service) {
		return io.grpc.ServerServiceDefinition
				.builder(getServiceDescriptor())
				.addMethod(
						getFetchMethod(),
						io.grpc.stub.ServerCalls.asyncUnaryCall(
								new MethodHandlers<FetchReq, Complex>(
										service, METHODID_FETCH)))
				.addMethod(
						getGetDatabaseMethod(),
						io.grpc.stub.ServerCalls
								.asyncUnaryCall(
										new MethodHandlers<GetDatabaseReq, StickerDatabase>(
												service, METHODID_GET_DATABASE)))
				.addMethod(
						getGetUserMethod(),
						io.grpc.stub.ServerCalls.asyncUnaryCall(
								new MethodHandlers<GetUserReq, SpeechUser>(
										service, METHODID_GET_USER)))
				.addMethod(
						getCompleteExerciseMethod(),
						io.grpc.stub.ServerCalls
								.asyncUnaryCall(
										new MethodHandlers<UserExerciseProgress, SpeechUser>(
												service, METHODID_COMPLETE_EXERCISE)))
				.addMethod(
						getCompleteStageExerciseMethod(),
						io.grpc.stub.ServerCalls
								.asyncUnaryCall(
										new MethodHandlers<CompleteStageExerciseReq, SpeechUser>(
												service, METHODID_COMPLETE_STAGE_EXERCISE)))
				.addMethod(
						getSetUserTrackMethod(),
						io.grpc.stub.ServerCalls.asyncUnaryCall(
								new MethodHandlers<SetUserTrackReq, SpeechUser>(
										service, METHODID_SET_USER_TRACK)))
				.addMethod(
						getGetUsersMethod(),
						io.grpc.stub.ServerCalls.asyncUnaryCall(
								new MethodHandlers<GetUsersReq, SpeechUserList>(
										service, METHODID_GET_USERS)))
				.addMethod(
						getAddKidUserMethod(),
						io.grpc.stub.ServerCalls.asyncUnaryCall(
								new MethodHandlers<SpeechUser, SpeechUser>(
										service, METHODID_ADD_KID_USER)))
				.addMethod(
						getCompleteKidExerciseMethod(),
						io.grpc.stub.ServerCalls
								.asyncUnaryCall(
										new MethodHandlers<KidExerciseProgressReq, SpeechUser>(
												service, METHODID_COMPLETE_KID_EXERCISE)))
				.addMethod(
						getUpdateUserMethod(),
						io.grpc.stub.ServerCalls.asyncUnaryCall(
								new MethodHandlers<UpdateUserReq, SpeechUser>(
										service, METHODID_UPDATE_USER)))
				.build();
	}

	/**
	 * Cache for the whole-service descriptor, read and published with the same volatile
	 * double-check as the method descriptors.
	 */
	private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

	/**
	 * Returns the one shared ServiceDescriptor, building it on first call. bindService depends on
	 * it, so a server can be bound before any method descriptor has been requested.
	 */
	public static io.grpc.ServiceDescriptor getServiceDescriptor() {
		io.grpc.ServiceDescriptor result = serviceDescriptor;
		if (result == null) {
			synchronized (SpeechGrpc.class) {
				// Re-reads under the lock so that only one thread builds and stores the
				// descriptor.
				result = serviceDescriptor;
				if (result == null) {
					// Adds all ten method descriptors through their getters, so building this
					// descriptor also creates any of them that were not yet cached. Because those
					// getters take the same class lock, the nested locking is reentrant and cannot
					// deadlock.
					serviceDescriptor = result = io.grpc.ServiceDescriptor
							.newBuilder(SERVICE_NAME)
							.addMethod(getFetchMethod())
							.addMethod(getGetDatabaseMethod())
							.addMethod(getGetUserMethod())
							.addMethod(getCompleteExerciseMethod())
							.addMethod(getCompleteStageExerciseMethod())
							.addMethod(getSetUserTrackMethod())
							.addMethod(getGetUsersMethod())
							.addMethod(getAddKidUserMethod())
							.addMethod(getCompleteKidExerciseMethod())
							.addMethod(getUpdateUserMethod()).build();
				}
			}
		}
		// Returns the local copy rather than reading the volatile field again.
		return result;
	}
}
