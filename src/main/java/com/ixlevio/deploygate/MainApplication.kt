/*
 * Sets up the React Native runtime for the app. The host lists every package whose modules are
 * loaded, names the JavaScript entry and the bundle asset, and runs on Hermes with developer
 * support and the new architecture turned off. When the process starts, onCreate loads the native
 * libraries and then prepares local notifications and localization. The companion's
 * callbackManager is a single process-wide object, which the activity uses to hand results to
 * waiting modules.
 */
package com.ixlevio.deploygate

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.runtime.hermes.HermesInstance
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.airbnb.android.react.lottie.LottiePackage
import com.dylanvann.fastimage.FastImageViewPackage
import com.horcrux.svg.SvgPackage
import com.oblador.vectoricons.VectorIconsPackage
import com.ixlevio.deploygate.installer.InstallerPackage
import com.ixlevio.sdk.CallbackManager
import com.ixlevio.sdk.Localization
import com.ixlevio.sdk.notifications.Local
import com.ixlevio.sdk.notifications.LocalNotificationReceiver
import com.ixlevio.sound.RNSoundPackage
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage
import com.reactnativecommunity.clipboard.ClipboardPackage
import com.reactnativecommunity.netinfo.NetInfoPackage
import com.reactnativecommunity.webview.RNCWebViewPackage
import com.reactnativepagerview.PagerViewPackage
import com.swmansion.gesturehandler.RNGestureHandlerPackage
import com.swmansion.reanimated.ReanimatedPackage
import com.swmansion.rnscreens.RNScreensPackage
import com.th3rdwave.safeareacontext.SafeAreaContextPackage
import org.linusu.RNGetRandomValuesPackage

open class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost = object : DefaultReactNativeHost(this) {
    // IxlevioSDKPackage and InstallerPackage are this app's own packages; the others come from
    // libraries.
    override fun getPackages(): List<ReactPackage> = listOf(
      MainReactPackage(),
      FastImageViewPackage(),RNSoundPackage(),
      LottiePackage(),
      SvgPackage(),
      VectorIconsPackage(),
      IxlevioSDKPackage(),RNCWebViewPackage(),PagerViewPackage(), NetInfoPackage(), RNGestureHandlerPackage(),
      SafeAreaContextPackage(), ReanimatedPackage(), RNScreensPackage(),
      ClipboardPackage(), InstallerPackage(), RNDateTimePickerPackage(), RNGetRandomValuesPackage()
    )

    override fun getJSMainModuleName(): String = "deploygate"

    // With developer support off, JavaScript is loaded from this packaged bundle asset instead of
    // from a development server.
    override fun getBundleAssetName(): String = "deploygate.bundle"

    override val isNewArchEnabled: Boolean = false
    override val isHermesEnabled: Boolean get() = true
    override fun getUseDeveloperSupport(): Boolean = false
  }

  override fun onCreate() {
    super.onCreate()
    // SoLoader must be initialised before any loadLibrary call. The shared C++ runtime is loaded
    // first, ahead of the native libraries that are built against it.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    SoLoader.loadLibrary("c++_shared")
    SoLoader.loadLibrary("sqliteX")
    SoLoader.loadLibrary("ixlevio")
    // Local notifications receive the receiver class and a MessagingService instance, the app's
    // NotificationChannelBuilder implementation.
    Local.prepare(LocalNotificationReceiver::class.java, MessagingService())
    Localization.instance(this).prepare(this)
  }

  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost, HermesInstance())

  companion object {
    // Kept in the companion so that MainActivity reaches the same instance even when the activity
    // is recreated. It is created once, when the companion is first initialised.
    val callbackManager = CallbackManager.Factory.create()
  }
}
