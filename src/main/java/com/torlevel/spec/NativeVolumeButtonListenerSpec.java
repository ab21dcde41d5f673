/*
 * Declares the "NativeVolumeButtonListener" module contract, which exposes only the addListener
 * and removeListeners pair that a JavaScript event emitter calls when subscriptions are added or
 * removed.
 */
package com.torlevel.spec;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeVolumeButtonListenerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeVolumeButtonListener";

  public NativeVolumeButtonListenerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void addListener(String eventName);

  /**
   * The count is a double because JavaScript numbers cross the bridge as doubles.
   */
  @ReactMethod
  public abstract void removeListeners(double count);
}
