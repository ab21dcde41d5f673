/*
 * Declares the JavaScript-facing contract of the "NativeFile" module: abstract file operations
 * that a subclass implements, plus a constants map that is checked before it reaches JavaScript.
 * Subclasses supply constants through getTypedExportedConstants, and getConstants wraps that call
 * with checks that run only in debug or internal builds.
 */
package com.torlevel.spec;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.common.build.ReactBuildConfig;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeFileSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeFile";

  public NativeFileSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Final so subclasses cannot bypass the check; in debug or internal builds the key set must be
   * exactly ExternalCachesDirectoryPath and ExternalDirectoryPath, while other builds return the
   * map unchecked.
   */
  @Override
  @Nullable
  public final Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      final Set<String> obligatoryFlowConstants =
          new HashSet<>(Arrays.asList("ExternalCachesDirectoryPath", "ExternalDirectoryPath"));
      final Set<String> optionalFlowConstants = new HashSet<>();
      final Set<String> declaredConstants = new HashSet<>(constants.keySet());
      final Set<String> undeclaredConstants = new HashSet<>(declaredConstants);
      // Any key left after removing both declared sets is an extra, so a map carrying a third key
      // such as "Foo" throws here.
      undeclaredConstants.removeAll(obligatoryFlowConstants);
      undeclaredConstants.removeAll(optionalFlowConstants);
      if (!undeclaredConstants.isEmpty()) {
        throw new IllegalStateException(
            String.format("Native Module Flow doesn't declare constants: %s", undeclaredConstants));
      }
      // The reverse check: a map holding only ExternalDirectoryPath leaves
      // ExternalCachesDirectoryPath in this set and throws.
      final Set<String> missingConstants = new HashSet<>(obligatoryFlowConstants);
      missingConstants.removeAll(constants.keySet());
      if (!missingConstants.isEmpty()) {
        throw new IllegalStateException(
            String.format("Native Module doesn't fill in constants: %s", missingConstants));
      }
    }
    return constants;
  }

  protected abstract Map<String, Object> getTypedExportedConstants();

  @ReactMethod
  public abstract void mkdir(String path);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean exists(String path);

  @ReactMethod
  public abstract void unlink(String path);

  @ReactMethod
  public abstract void moveFile(String from, String to);

  @ReactMethod
  public abstract void copyFile(String from, String to);

  /**
   * The synchronous methods hand their value straight back to the waiting JavaScript caller; the
   * void methods run asynchronously and return nothing.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableArray readDir(String path);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String readFile(String path);

  @ReactMethod
  public abstract void writeFile(String path, String data);

  /**
   * The only file operation taking a Promise, so its outcome reaches JavaScript when the
   * implementation resolves or rejects it; extension may be null.
   */
  @ReactMethod
  public abstract void downloadFile(
      String fromUrl,
      String toFile,
      String fileName,
      ReadableMap headers,
      @Nullable String extension,
      Promise promise);
}
