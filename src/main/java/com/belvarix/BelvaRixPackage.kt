/*
 * Exposes the module to React Native. getModule creates a BelvaRixModule only when the requested
 * name matches its NAME. The info provider registers that same name as a TurboModule that is
 * created lazily and cannot replace an existing module.
 */
package com.belvarix

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class BelvaRixPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    return if (name == BelvaRixModule.NAME) {
      BelvaRixModule(reactContext)
    } else {
      // Null tells React Native that this package has no module by that name.
      null
    }
  }

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    return ReactModuleInfoProvider {
      val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
      moduleInfos[BelvaRixModule.NAME] = ReactModuleInfo(
        BelvaRixModule.NAME,
        BelvaRixModule.NAME,
        false,  // canOverrideExistingModule
        false,  // needsEagerInit
        false,  // isCxxModule
        true // isTurboModule
      )
      moduleInfos
    }
  }
}
