// Stand-in for the React Native host's part that can't run on this JVM (Hermes, the JNI maps, the
// catalyst bridge). It plays the JS side: builds the bridge context, creates the native modules
// through the app's own ReactNativeHost package list, calls @ReactMethods, records emitted device
// events and promise results.
package com.ixlevio.host

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.*
import com.facebook.react.bridge.queue.MessageQueueThread
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.soloader.SoLoader
import com.facebook.soloader.nativeloader.NativeLoader
import com.facebook.soloader.nativeloader.NativeLoaderDelegate
import com.ixlevio.deploygate.MainApplication
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

/** Java-only maps in place of the JNI-backed WritableNativeMap/Array. */
@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
        @JvmStatic @Implementation fun createArray(): WritableArray = JavaOnlyArray()
    }
}

/**
 * The app under Robolectric: SoLoader's test mode is set and, as Android does at process start,
 * no Localization or billing lifecycle is shared yet and the manifest's content providers are
 * created before MainApplication.onCreate runs.
 */
class HostApp : MainApplication() {
    override fun onCreate() {
        SoLoader.setInTestMode()
        // A new process has no shared Localization or billing lifecycle yet; an earlier test's hold its app and listener.
        com.ixlevio.sdk.Localization::class.java.getDeclaredField("shared").apply { isAccessible = true }.set(null, null)
        com.ixlevio.sdk.billing.BillingClientLifecycle::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        for (info in providers.sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
        super.onCreate()
    }
}

/** Records what JS would receive. */
class RecordingPromise : Promise {
    var resolved: Any? = null
    var settled = false
    var rejectCode: String? = null
    var rejectMessage: String? = null

    override fun resolve(value: Any?) { resolved = value; settled = true }
    override fun reject(code: String, message: String?) = rej(code, message)
    override fun reject(code: String, throwable: Throwable?) = rej(code, throwable?.message)
    override fun reject(code: String, message: String?, throwable: Throwable?) = rej(code, message)
    override fun reject(throwable: Throwable) = rej(null, throwable.message)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = rej(null, throwable.message)
    override fun reject(code: String, userInfo: WritableMap) = rej(code, null)
    override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = rej(code, throwable?.message)
    override fun reject(code: String, message: String?, userInfo: WritableMap) = rej(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = rej(code, message)
    @Deprecated("") override fun reject(message: String) = rej(null, message)
    private fun rej(code: String?, message: String?) { rejectCode = code; rejectMessage = message; settled = true }
}

object RnHost {
    /** Device events in the order they were emitted: name to payload. */
    val events: MutableList<Pair<String, Any?>> = java.util.Collections.synchronizedList(mutableListOf())
    lateinit var context: BridgeReactContext
    lateinit var modules: Map<String, NativeModule>

    private fun defaultFor(t: Class<*>): Any? = when (t) {
        java.lang.Boolean.TYPE -> false; Integer.TYPE -> 0; java.lang.Long.TYPE -> 0L
        java.lang.Double.TYPE -> 0.0; java.lang.Float.TYPE -> 0f; else -> null
    }

    private inline fun <reified T> proxyOf(noinline h: (name: String, args: Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { p, m, a ->
            when (m.name) {
                "hashCode" -> System.identityHashCode(p)
                "equals" -> p === a?.get(0)
                "toString" -> "Host${T::class.java.simpleName}"
                else -> h(m.name, a ?: emptyArray()) ?: defaultFor(m.returnType)
            }
        } as T

    /** No .so loading, Java-only feature flags. */
    fun setUp() {
        SoLoader::class.java.getDeclaredField("externalSoMapping").apply { isAccessible = true }.set(null, null)
        // As in a fresh process, RN's JNI bridge is not loaded: an earlier test's start() marked it loaded
        // (static, kept across tests), after which ReactMarker calls made by MainActivity go native.
        Class.forName("com.facebook.react.bridge.ReactBridge").getDeclaredField("_didInit").apply { isAccessible = true }.setBoolean(null, false)
        SoLoader.setInTestMode()
        if (!NativeLoader.isInitialized()) NativeLoader.init(object : NativeLoaderDelegate {
            override fun loadLibrary(shortName: String, flags: Int) = true
            override fun getLibraryPath(libName: String): String? = null
            override fun getSoSourcesVersion() = 0
        })
        com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests.setUp()
    }

    /** Builds the bridge context and every package's modules, as RN does when the app starts. */
    fun start(app: MainApplication, activity: Activity? = null): Map<String, NativeModule> {
        setUp()
        events.clear()
        val queue: MessageQueueThread = proxyOf { n, a ->
            when (n) {
                "runOnQueue" -> { (a[0] as Runnable).run(); true }
                "callOnQueue" -> FutureTask(a[0] as Callable<*>).also { it.run() }
                "isOnThread", "isIdle" -> true
                else -> null
            }
        }
        val queues: ReactQueueConfiguration = proxyOf { n, _ -> if (n.endsWith("QueueThread")) queue else null }
        val emitter = object : RCTDeviceEventEmitter {
            override fun emit(eventName: String, data: Any?) { events += eventName to data }
        }
        val jsContext = JavaScriptContextHolder(0)
        val catalyst: CatalystInstance = proxyOf { n, a ->
            when (n) {
                "getReactQueueConfiguration" -> queues
                "getJSModule" -> if (a[0] == RCTDeviceEventEmitter::class.java) emitter else null
                "getJavaScriptContextHolder" -> jsContext
                else -> null
            }
        }
        context = BridgeReactContext(app).apply { initializeWithInstance(catalyst) }
        activity?.let { context.onHostResume(it) }
        val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val packages = getPackages.invoke(app.reactNativeHost) as List<ReactPackage>
        val created = LinkedHashMap<String, NativeModule>()
        for (p in packages) {
            try {
                @Suppress("DEPRECATION")
                p.createNativeModules(context).forEach { created[it.name] = it }
            } catch (t: Throwable) {
                println("package ${p.javaClass.name}: modules not created here (${t.javaClass.simpleName})")
            }
        }
        created.values.forEach { it.initialize() }
        modules = created
        return created
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : NativeModule> module(name: String): T = modules.getValue(name) as T

    fun eventsNamed(name: String): List<Any?> = synchronized(events) { events.filter { it.first == name }.map { it.second } }
}
