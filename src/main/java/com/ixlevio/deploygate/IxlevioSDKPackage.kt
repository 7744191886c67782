/*
 * Registers this app's native modules with React Native. createNativeModules builds a fresh
 * instance of each module, bound to the context it is given. The package supplies no view managers
 * and no JavaScript modules, so everything it adds to JavaScript comes through those native
 * modules.
 */
package com.ixlevio.deploygate

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.ixlevio.sdk.AssetCopyModule
import com.ixlevio.sdk.DeviceInfoModule
import com.ixlevio.sdk.GrpcEngine
import com.ixlevio.sdk.IxlevioShareModule
import com.ixlevio.sdk.IxlevioTrackerStore
import com.ixlevio.sdk.IxlevioUtils
import com.ixlevio.sdk.LocalizationModule
import com.ixlevio.sdk.NativeBridge
import com.ixlevio.sdk.OrientationModule
import com.ixlevio.sdk.acounts.IxlevioAccountManager
import com.ixlevio.sdk.analytics.AnalyticsModule
import com.ixlevio.sdk.apple.SignInWithAppleModule
import com.ixlevio.sdk.billing.BillingModule
import com.ixlevio.sdk.google.OTSGoogleSigninModule
import com.ixlevio.sdk.imagepicker.IxlevioImagePicker
import com.ixlevio.sdk.notifications.DontGoNotificationModule
import com.ixlevio.sdk.notifications.LocalNotificationsModule
import com.ixlevio.sdk.notifications.IxlevioNotificationModule

class IxlevioSDKPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    // A new list is built on each call, so every React context gets its own module instances and
    // does not reuse those made for an earlier context.
    val modules: MutableList<NativeModule> = ArrayList()
    modules.add(GrpcEngine(reactContext))
    modules.add(DeviceInfoModule(reactContext))
    modules.add(LocalizationModule(reactContext))
    modules.add(NativeBridge(reactContext))
    modules.add(LocalNotificationsModule(reactContext))
    modules.add(IxlevioNotificationModule(reactContext))
    modules.add(OrientationModule(reactContext))
    modules.add(IxlevioAccountManager(reactContext))
    modules.add(OTSGoogleSigninModule(reactContext))
    modules.add(AssetCopyModule(reactContext))
    modules.add(IxlevioShareModule(reactContext))
    modules.add(IxlevioTrackerStore(reactContext))
    modules.add(IxlevioUtils(reactContext))
    modules.add(SignInWithAppleModule(reactContext))
    modules.add(BillingModule(reactContext))
    modules.add(IxlevioImagePicker(reactContext))
    modules.add(AnalyticsModule(reactContext))
    // Only this module is also given the activity class and a drawable resource id, which ties it
    // to this app's MainActivity and icon resources.
    modules.add(DontGoNotificationModule(reactContext, MainActivity::class.java, R.drawable.ic_notification_fallback))
    return modules
  }

  /**
   * Declares no JavaScript modules; this is a plain method here, not an override of ReactPackage.
   */
  fun createJSModules(): List<Class<out JavaScriptModule>> {
    return emptyList()
  }

  /**
   * No native view components come from this package, only the modules listed above.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*,*>> {
    return emptyList()
  }
}
