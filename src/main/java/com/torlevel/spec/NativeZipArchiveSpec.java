/*
 * Declares the "NativeZipArchive" module contract for compressing and extracting archives between
 * a source and a target path, with the remote variants also taking a headers map; a subclass
 * supplies the work.
 */
package com.torlevel.spec;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeZipArchiveSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeZipArchive";

  public NativeZipArchiveSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Every method here is asynchronous and returns nothing directly; the caller learns of success
   * or failure only when the implementation settles the promise.
   */
  @ReactMethod
  public abstract void unzip(String sourcePath, String targetPath, Promise promise);

  @ReactMethod
  public abstract void remoteUnzip(String sourcePath, String targetPath, ReadableMap headers, Promise promise);

  @ReactMethod
  public abstract void remoteZip(String sourcePath, String targetPath, ReadableMap headers, Promise promise);

  @ReactMethod
  public abstract void zip(String sourcePath, String targetPath, Promise promise);
}
