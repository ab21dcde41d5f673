/*
 * Exposes file-system and download operations to React Native, mapping each call onto
 * java.nio.file with UTF-8 text. Synchronous methods pass their work through run, which rethrows
 * any checked exception as IllegalStateException. The download goes through settle, which turns a
 * result into resolve and an exception into reject. open, run and settle are package-level helpers
 * also used by the zip and EPUB modules.
 */
package com.torlevel;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.torlevel.spec.NativeFileSpec;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public class NativeFile extends NativeFileSpec {
  public NativeFile(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Every header entry becomes a request property, with non-string values converted by
   * String.valueOf; the connection is returned unconnected so callers can still set options such
   * as doOutput.
   */
  static HttpURLConnection open(String url, ReadableMap headers) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    headers.toHashMap().forEach((key, value) -> connection.setRequestProperty(key, String.valueOf(value)));
    return connection;
  }

  static <T> T run(Callable<T> job) {
    try {
      return job.call();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Results and exceptions both reach JavaScript through the promise, so a failing job never
   * throws out of this method.
   */
  static void settle(Promise promise, Callable<Object> job) {
    try {
      promise.resolve(job.call());
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @Override
  protected Map<String, Object> getTypedExportedConstants() {
    Map<String, Object> constants = new HashMap<>();
    // Passing null asks for the app's top-level external files folder rather than a typed
    // subfolder.
    constants.put("ExternalDirectoryPath", getReactApplicationContext().getExternalFilesDir(null).getPath());
    constants.put("ExternalCachesDirectoryPath", getReactApplicationContext().getExternalCacheDir().getPath());
    return constants;
  }

  @Override
  public void mkdir(String path) {
    run(() -> Files.createDirectories(Paths.get(path)));
  }

  @Override
  public boolean exists(String path) {
    return Files.exists(Paths.get(path));
  }

  @Override
  public void unlink(String path) {
    // Files.walk includes the start path itself; on a missing path it fails and run rethrows that
    // failure.
    try (Stream<Path> files = run(() -> Files.walk(Paths.get(path)))) {
      // Reverse order puts a child before its parent, e.g. a/b/x before a/b before a, so each
      // folder is already empty when it is deleted.
      files.sorted(Comparator.reverseOrder()).forEach(file -> run(() -> Files.deleteIfExists(file)));
    }
  }

  @Override
  public void moveFile(String from, String to) {
    run(() -> Files.move(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING));
  }

  @Override
  public void copyFile(String from, String to) {
    run(() -> Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING));
  }

  @Override
  public WritableArray readDir(String path) {
    WritableArray entries = Arguments.createArray();
    // Files.list is not recursive, so only direct children are reported; try-with-resources
    // releases the directory handle.
    try (Stream<Path> files = run(() -> Files.list(Paths.get(path)))) {
      files.forEach(file -> {
        WritableMap entry = Arguments.createMap();
        entry.putString("name", file.getFileName().toString());
        entry.putString("path", file.toString());
        entry.putBoolean("isDirectory", Files.isDirectory(file));
        entries.pushMap(entry);
      });
    }
    return entries;
  }

  @Override
  public String readFile(String path) {
    return run(() -> new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
  }

  @Override
  public void writeFile(String path, String data) {
    // Default write options create the file or truncate an existing one; missing parent folders
    // are not created.
    run(() -> Files.write(Paths.get(path), data.getBytes(StandardCharsets.UTF_8)));
  }

  @Override
  public void downloadFile(String fromUrl, String toFile, String fileName, ReadableMap headers,
      @Nullable String extension, Promise promise) {
    // With fileName b and extension txt the target is toFile/b.txt; a null extension keeps the
    // bare name.
    Path file = Paths.get(toFile, extension == null ? fileName : fileName + "." + extension);
    settle(promise, () -> {
      // HttpURLConnection throws when reading the body of an error status, so such a response
      // rejects the promise instead of saving a file; on success the promise resolves with the
      // saved path.
      try (InputStream body = open(fromUrl, headers).getInputStream()) {
        Files.copy(body, file, StandardCopyOption.REPLACE_EXISTING);
      }
      return file.toString();
    });
  }
}
