/*
 * Registers this device with a gRPC push service and keeps the server's copy in step. register
 * fetches the Firebase Cloud Messaging token, and registerOrUpdateDevice either registers anew
 * through sendToken or, when a Device is already stored, sends only the fields that changed. Every
 * successful register or update stores the returned Device, Base64-encoded, in shared preferences,
 * and previousDevice reads that record back to choose the path and build field masks. Instances
 * come from Factory, which sets sharedPrefs, and makeShared publishes one as the process-wide
 * instance used by the companion helpers and the React module. RPCs return Guava futures whose
 * callbacks run on whichever thread completes them.
 */
package com.ixlevio.sdk.notifications

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Base64
import android.util.Log

import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.google.protobuf.FieldMask
import com.ixlevio.grpc.AnonymizeDeviceReq
import com.ixlevio.grpc.Device
import com.ixlevio.grpc.MobileEvent
import com.ixlevio.grpc.MobileTrackerGrpc
import com.ixlevio.grpc.PushDeviceGrpc
import com.ixlevio.grpc.PushService
import com.ixlevio.grpc.RegisterDeviceReq
import com.ixlevio.grpc.UpdateDeviceReq
import com.ixlevio.sdk.Localization

import io.grpc.okhttp.OkHttpChannelBuilder

import java.util.TimeZone

/**
 * Receives the user id and then the email; both are null when no credentials are found.
 */
typealias OnGetUserData = (String?, String?) -> Unit

class Remote private constructor(private val app: String) {

    companion object {
        /**
         * Shared-preferences key holding the stored Device; the next two are label keys sent to
         * the server.
         */
        private const val KeyDevice = "device"
        private const val KeyUserId = "userid"
        private const val KeyEmail = "email"
        private const val TAG = "RemoteNotifications"
        /**
         * Set only through makeShared; null until some Remote has been made shared.
         */
        @JvmStatic
        var instance: Remote? = null
            private set

        @JvmStatic
        fun instanceOrDefault(context: Context, app: String): Remote? {
            if (instance != null) {
                return instance
            }
            val f = Factory()
            f.setApp(app)
            val n = f.build(context)
            return n?.makeShared()
        }

        @JvmStatic
        fun checkNotification(context: Context, intent: Intent?) {
            // Only intents marked ixlevio_push are handled. The open event is sent only when a
            // shared instance exists, and any intent data is opened with ACTION_VIEW.
            if (intent?.getBooleanExtra("ixlevio_push", false) == true) {
                intent.getStringExtra("tracker_id")?.let {
                    instance?.sendPushOpenEvent(it)
                }

                val url = intent.data
                if (url != null) {
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = url
                    context.startActivity(browserIntent)
                }
            }
        }

        @JvmStatic
        fun prepareChannels(context: Context, builder: NotificationChannelBuilder) {
            val knownChannels = builder.knownChannels()
            for (t in knownChannels) {
                builder.buildChannel(context, t)
            }
        }

    }

    /**
     * Replaced in Factory.build by the ANDROID_ID setting when the system returns one; sent with
     * every register, update and anonymize request.
     */
    internal var vendorId: String = ""

    /**
     * Host and port the gRPC channels target; Factory overrides it from setURL or manifest
     * meta-data.
     */
    internal var url: String = "rpc.ixlevio.com:443"

    internal var environment: String = "production"

    /**
     * Created lazily by connection(); trackerConnection reuses its channel when it already exists.
     */
    private var stub: PushDeviceGrpc.PushDeviceFutureStub? = null

    private var trackerStub: MobileTrackerGrpc.MobileTrackerFutureStub? = null

    /**
     * Assigned in Factory.build before the instance is returned.
     */
    lateinit var sharedPrefs: SharedPreferences

    /**
     * Runs only once a Device is stored, because the update needs its handle. The mask lists
     * language or timezone_offset_sec only when they differ from the stored device, plus
     * labels.<key> for each given label, so an unchanged language with labels {userid=42} gives
     * the mask [labels.userid].
     */
    fun setLabels(labels: Map<String, String>) {
        val prev = previousDevice() ?: return
        val paths = mutableListOf<String>()
        // rawOffset is in milliseconds and excludes daylight saving, so UTC+2 gives 7200000 / 1000
        // = 7200 seconds.
        val newDev = Device.newBuilder()
                .setHandle(prev.handle)
                .setVendorId(vendorId)
                .setLanguage(Localization.language())
                .setTimezoneOffsetSec(TimeZone.getDefault().rawOffset / 1000)
                .putAllLabels(labels)
                .build()
        if (newDev.language != prev.language) {
            paths.add("language")
        }
        if (newDev.timezoneOffsetSec != prev.timezoneOffsetSec) {
            paths.add("timezone_offset_sec")
        }
        for ((k, _) in labels) {
            // Dots separate path segments in a FieldMask, so a dotted key is skipped here; its
            // value still travels in newDev, but the mask does not name it.
            if (k.contains(".")) {
                continue
            }
            paths.add("labels.$k")
        }
        if (paths.isNotEmpty()) {
            val req = UpdateDeviceReq.newBuilder()
                    .setDevice(newDev)
                    .setFields(FieldMask.newBuilder().addAllPaths(paths))
                    .build()
            val f = connection().updateDevice(req)
            Futures.addCallback(f, object : FutureCallback<Device?> {
                // The returned Device replaces the stored one, so the next comparison runs against
                // what the server sent back.
                override fun onSuccess(result: Device?) {
                    if(result == null){
                        return
                    }
                    val value =  Base64.encodeToString(
                            result.toByteArray(),
                            Base64.NO_WRAP
                    )

                    with(sharedPrefs.edit()) {
                        putString(KeyDevice, value)
                        apply()
                    }
                }
                override fun onFailure(t: Throwable) {
                    Log.e(TAG, "Update device info failed", t)
                }
            }, MoreExecutors.directExecutor())
        }
    }

    /**
     * Builds the TLS channel to url on first use and caches the stub; a later change to url does
     * not affect an existing stub.
     */
    private fun connection(): PushDeviceGrpc.PushDeviceFutureStub {
        if (stub == null) {
            val builder: OkHttpChannelBuilder = OkHttpChannelBuilder.forTarget(url)
            builder.useTransportSecurity()
            stub = PushDeviceGrpc.newFutureStub(builder.build())
        }
        return stub!!
    }

    private fun trackerConnection(): MobileTrackerGrpc.MobileTrackerFutureStub {
        if (trackerStub == null) {
            // Shares the push stub's channel when connection() has already run; otherwise builds a
            // separate TLS channel that only the tracker stub holds.
            val ch = stub?.channel ?: run {
                val builder: OkHttpChannelBuilder = OkHttpChannelBuilder.forTarget(url)
                builder.useTransportSecurity()
                builder.build()
            }
            trackerStub = MobileTrackerGrpc.newFutureStub(ch)
        }
        return trackerStub!!
    }

    fun register(context: Context) {
        Log.w(TAG, "Call register")
        // The token arrives asynchronously; on failure nothing is registered and no retry is made
        // here.
        Firebase.messaging.token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                        return@addOnCompleteListener
                    }

                    // Get new FCM registration token
                    val token: String = task.result.toString()
                    Log.w(TAG, "Registered to firebase $token")
                    // Passes the task result itself, not the logged string, on to the
                    // register-or-update path.
                    registerOrUpdateDevice(task.result!!, context)
                }
    }

    fun sendPushOpenEvent(trackerId: String) {
        sendTrackerEvent(trackerId, "push_open")
    }

    fun sendPushDeliveredEvent(trackerId: String) {
        sendTrackerEvent(trackerId, "push_delivered")
    }

    /**
     * Returns silently when no device is stored.
     */
    fun forgot() {
        val prev = previousDevice() ?: return
        val c = connection()
        val req = AnonymizeDeviceReq.newBuilder()
                .setHandle(prev.handle)
                .setVendorId(vendorId)
                .build()

        // Remove prev device
        with(sharedPrefs.edit()) {
            remove(KeyDevice)
            apply()
        }
        // The stored device was cleared before this request, so whatever its outcome the next
        // registerOrUpdateDevice call takes the fresh-registration path; a failed anonymize is
        // only logged.
        val f = c.anonymizeDevice(req)
        Futures.addCallback(f, object : FutureCallback<Any?> {
            override fun onSuccess(result: Any?) {
            }
            override fun onFailure(t: Throwable) {
                Log.e(TAG, "Anonymize device failed", t)
            }
        }, MoreExecutors.directExecutor())
    }

    /**
     * Both event kinds go over the tracker channel with the same device-description parameters;
     * the result is ignored and failures are only logged.
     */
    private fun sendTrackerEvent(trackerId: String, eventName: String) {
        val c = trackerConnection()
        val req = MobileEvent.newBuilder()
                .setTrackerId(trackerId)
                .setComponentType(2)
                .setEventName(eventName)
                .putParameters("os", "android")
                .putParameters("device_brand", android.os.Build.BRAND)
                .putParameters("device_modal",android.os.Build.MODEL)
                .putParameters("system_version", android.os.Build.VERSION.RELEASE)
                .build()
        val f = c.event(req)
        Futures.addCallback(f, object : FutureCallback<Any?> {
            override fun onSuccess(result: Any?) {
            }
            override fun onFailure(t: Throwable) {
                Log.e(TAG, "Send tracker event failed", t)
            }
        }, MoreExecutors.directExecutor())
    }

    /**
     * Replaces any earlier shared instance and returns this for chaining.
     */
    fun makeShared(): Remote {
        instance = this
        return this
    }

    /**
     * A missing or empty preference means no device is registered; otherwise the Base64 text
     * written with NO_WRAP is decoded with DEFAULT, which also accepts unwrapped input, and parsed
     * as a Device.
     */
    private fun previousDevice(): Device? {
        val value = sharedPrefs.getString(KeyDevice, "")
        if (value == null || value.isEmpty()) return null
        val decoded = Base64.decode(value, Base64.DEFAULT)
        return Device.parseFrom(decoded)
    }

    /**
     * Calls onReceive synchronously and exactly once, with the resolver's user id and email, or
     * with two nulls when it returns no credentials.
     */
    private fun getUserIdAndEmail(context: Context, onReceive: OnGetUserData) {
        val resolver =  com.ixlevio.sdk.acounts.AccountContentResolver(context)
        val credentials = resolver.get()
        credentials?.let {
            onReceive(it.userId, it.email)
            return
        }
        onReceive(null, null)
    }

    /**
     * With a stored device, builds a complete Device on its handle and sends an update masked to
     * what changed; without one, registers from scratch through sendToken.
     */
    fun registerOrUpdateDevice(token: String, context: Context) {
        val prev = previousDevice()
        if (prev != null) {
            Log.w(TAG, "Previous device is not null")
            getUserIdAndEmail(context) { userId, userEmail ->
                Log.w(TAG, "getUserIdAndEmail $userId $userEmail")

                val builder = Device.newBuilder()
                        .setHandle(prev.handle!!)
                        .setToken(token)
                        .setVendorId(vendorId)
                        .setService(PushService.FCM)
                        .setLanguage(Localization.language())
                        .setTimezoneOffsetSec(TimeZone.getDefault().rawOffset / 1000)

                // Labels are set only when a value is present, so a null user id or email leaves
                // the server's label untouched.
                userId?.let { builder.putLabels(KeyUserId, it) }
                userEmail?.let { builder.putLabels(KeyEmail, it) }
                val newDev = builder.build()

                val paths = mutableListOf<String>()

                if (newDev.token != prev.token) {
                    paths.add("token")
                }
                if (newDev.language != prev.language) {
                    paths.add("language")
                }
                if (newDev.timezoneOffsetSec != prev.timezoneOffsetSec) {
                    paths.add("timezone_offset_sec")
                }

                val labelsMap = newDev.labelsMap
                for ((k, v) in labelsMap) {
                    Log.w(TAG, "labelsMap $k $v")
                }

                if (userEmail != null && userEmail.isNotEmpty() && newDev.getLabelsOrDefault(KeyEmail, "") != prev.getLabelsOrDefault(KeyEmail, "")) {
                    paths.add("labels.$KeyEmail")
                }
                if (userId != null && userId.isNotEmpty() && newDev.getLabelsOrDefault(KeyUserId, "") != prev.getLabelsOrDefault(KeyUserId, "")) {
                    paths.add("labels.$KeyUserId")
                }

                // When nothing changed, e.g. same token, language, offset and labels, no request
                // is sent and the stored device stays as it is.
                if (paths.isNotEmpty()) {
                    val c = connection()
                    val req = UpdateDeviceReq.newBuilder()
                            .setDevice(newDev)
                            .setFields(FieldMask.newBuilder().addAllPaths(paths))
                            .build()
                    val f = c.updateDevice(req)
                    Futures.addCallback(f, object : FutureCallback<Device?> {
                        override fun onSuccess(result: Device?) {
                            if (result == null) {
                                return
                            }
                            val value = Base64.encodeToString(
                                    result.toByteArray(),
                                    Base64.NO_WRAP
                            )
                            with(sharedPrefs.edit()) {
                                putString(KeyDevice, value)
                                apply()
                            }
                        }
                        override fun onFailure(t: Throwable) {
                            Log.e(TAG, "Update device failed", t)
                        }
                    }, MoreExecutors.directExecutor())
                }
            }
        } else {
            Log.w(TAG, "Previous device is null, register now");
            sendToken(token)
        }
    }

    /**
     * First-time registration: the Device the server returns, with its handle, is stored, so later
     * calls to registerOrUpdateDevice take the update path.
     */
    private fun sendToken(token: String) {
        val c = connection()
        val req = RegisterDeviceReq.newBuilder()
                .setToken(token)
                .setApp(app)
                .setVendorId(vendorId)
                .setService(PushService.FCM)
                .setLanguage(Localization.language())
                .setTimezoneOffsetSec(TimeZone.getDefault().rawOffset / 1000)
                .build()
        val f = c.registerDevice(req)
        Futures.addCallback(f, object : FutureCallback<Device?> {
            override fun onSuccess(result: Device?) {
                if(result == null){
                    return
                }
                Log.w(TAG, "SendToken onSuccess");
                val value =  Base64.encodeToString(
                        result.toByteArray(),
                        Base64.NO_WRAP
                );
                with(sharedPrefs.edit()) {
                    putString(KeyDevice, value)
                    apply()
                }
            }
            override fun onFailure(t: Throwable) {
                Log.w(TAG, "SendToken onFailure", t);
            }
        }, MoreExecutors.directExecutor())
    }

    /**
     * Builder for Remote; build returns null until setApp has been given a non-null value.
     */
    class Factory {
        private var app: String? = null
        private var url: String? = null

        fun setApp(value: String?): Factory {
            app = value
            return this
        }
        fun setURL(value: String?): Factory {
            url = value
            return this
        }

        fun build(context: Context): Remote? {
            if (app == null) {
                return null;
            }
            var applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // Optional manifest meta-data; when it is missing, environment keeps its default
            // value.
            val env = applicationInfo.metaData?.getString("com.ixlevio.push.environment")
            val n = Remote(app!!)
            val vendorId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if(vendorId != null){
                n.vendorId = vendorId
            }
            if(env != null){
                n.environment = env
            }
            // An explicit setURL value wins over meta-data; if neither is present, the default url
            // is kept.
            if (url == null) {
                url = applicationInfo.metaData?.getString("com.ixlevio.push.url")
            }
            if (url != null) {
                n.url = url!!
            }

            // Private preferences file shared by every instance built here, so a device stored by
            // one instance is read by the next.
            n.sharedPrefs = context.getSharedPreferences(
                    "com.ixlevio.push", Context.MODE_PRIVATE)

            return n
        }
    }
}
