/*
 * Declares the JavaScript-facing contract of the React Native module registered as "NativeEpub",
 * leaving the parsing itself to a concrete subclass.
 */
package com.torlevel.spec;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeEpubSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeEpub";

  public NativeEpubSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocking synchronous, so the JavaScript caller waits and receives the returned map directly,
   * with no promise.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap parseNovelAndChapters(String jsonString);
}
