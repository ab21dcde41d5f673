/*
 * Unpacks and builds zip archives for React Native, from or to local files or HTTP streams.
 * extract and pack do the archive work on plain streams. The four public methods only pick where
 * bytes come from or go, either a local file or a connection from NativeFile.open, and report
 * through NativeFile.settle with the target path or URL.
 */
package com.torlevel;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.torlevel.spec.NativeZipArchiveSpec;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class NativeZipArchive extends NativeZipArchiveSpec {
  public NativeZipArchive(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  private static String extract(InputStream in, String target) throws IOException {
    try (ZipInputStream zip = new ZipInputStream(in)) {
      // The stream stays positioned at the current entry's data until getNextEntry is called
      // again.
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        Path file = Paths.get(target, entry.getName());
        // Directory entries create their own path and file entries create their parent, so a file
        // lands even when the archive has no entry for its folder.
        Files.createDirectories(entry.isDirectory() ? file : file.getParent());
        if (!entry.isDirectory()) {
          // Copies only the current entry's bytes, stopping at that entry's end.
          Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    return target;
  }

  private static void pack(String source, OutputStream out) throws IOException {
    Path folder = Paths.get(source);
    try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> files = Files.walk(folder)) {
      // Only regular files are stored, so empty folders are left out of the archive.
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Names are relative to the source folder, e.g. in/d/x packed from in becomes d/x.
        zip.putNextEntry(new ZipEntry(folder.relativize(file).toString()));
        Files.copy(file, zip);
      }
    }
  }

  @Override
  public void unzip(String sourcePath, String targetPath, Promise promise) {
    NativeFile.settle(promise, () -> extract(new FileInputStream(sourcePath), targetPath));
  }

  @Override
  public void remoteUnzip(String sourcePath, String targetPath, ReadableMap headers, Promise promise) {
    NativeFile.settle(promise, () -> extract(NativeFile.open(sourcePath, headers).getInputStream(), targetPath));
  }

  @Override
  public void remoteZip(String sourcePath, String targetPath, ReadableMap headers, Promise promise) {
    NativeFile.settle(promise, () -> {
      HttpURLConnection connection = NativeFile.open(targetPath, headers);
      // Enabling output makes HttpURLConnection send the archive as a POST body.
      connection.setDoOutput(true);
      pack(sourcePath, connection.getOutputStream());
      // pack has already closed the zip stream and with it the request body; any non-2xx status
      // rejects with the server's message.
      if (connection.getResponseCode() / 100 != 2) {
        throw new IOException(connection.getResponseMessage());
      }
      return targetPath;
    });
  }

  @Override
  public void zip(String sourcePath, String targetPath, Promise promise) {
    NativeFile.settle(promise, () -> {
      pack(sourcePath, new FileOutputStream(targetPath));
      return targetPath;
    });
  }
}
