/*
 * Runs the three native modules under Robolectric against the app's files folder and a local HTTP
 * server. Each test gets fresh modules and a static mock of Arguments that yields JavaOnlyMap and
 * JavaOnlyArray, so returned maps can be compared. It also gets a server whose handlers it
 * registers itself. The shared Promise mock records every resolve and reject call.
 */
package com.torlevel;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NativeModulesTest {
  private List<NativeModule> modules;
  private final Promise promise = mock(Promise.class);
  private MockedStatic<Arguments> arguments;
  private HttpServer server;
  private NativeFile file;
  private String dir;
  private String url;

  @Before
  public void setUp() throws Exception {
    // Stands in for the device's native maps.
    arguments = Mockito.mockStatic(Arguments.class);
    arguments.when(Arguments::createMap).thenAnswer(call -> new JavaOnlyMap());
    arguments.when(Arguments::createArray).thenAnswer(call -> new JavaOnlyArray());
    // Modules come from the package so the casts below can rely on its list order.
    modules = new TorleVelPackage().createNativeModules(
        new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    file = (NativeFile) modules.get(0);
    dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
    // Port 0 lets the system pick a free port, and url is built from the bound address afterwards.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @After
  public void tearDown() {
    // The static mock stays active on this thread until closed, so it is released after each test.
    arguments.close();
    server.stop(0);
  }

  @Test
  public void fileJobs() {
    assertEquals(RuntimeEnvironment.getApplication().getExternalCacheDir().getPath(),
        file.getConstants().get("ExternalCachesDirectoryPath"));
    file.mkdir(dir + "/a/b");
    // The accented character checks that text round-trips as UTF-8.
    file.writeFile(dir + "/a/x", "h\u00e9");
    file.copyFile(dir + "/a/x", dir + "/a/b/y");
    file.moveFile(dir + "/a/x", dir + "/a/b/x");
    assertEquals("h\u00e9h\u00e9", file.readFile(dir + "/a/b/y") + file.readFile(dir + "/a/b/x"));
    // After the move, x sits inside b, so folder a holds only directory b.
    assertEquals(JavaOnlyArray.of(JavaOnlyMap.of("name", "b", "path", dir + "/a/b", "isDirectory", true)),
        file.readDir(dir + "/a"));
    file.unlink(dir + "/a");
    assertEquals(false, file.exists(dir + "/a"));
  }

  @Test
  public void downloadFile() {
    server.createContext("/a", exchange -> {
      exchange.sendResponseHeaders(200, 0);
      // The handler echoes the Token header, so the saved file's contents show the headers were
      // forwarded.
      exchange.getResponseBody().write(exchange.getRequestHeaders().getFirst("Token").getBytes());
      exchange.close();
    });
    file.downloadFile(url + "a", dir, "b", JavaOnlyMap.of("Token", "t"), "txt", promise);
    verify(promise).resolve(dir + "/b.txt");
    assertEquals("t", file.readFile(dir + "/b.txt"));
    // No context matches the root path, so the server answers 404 and the download rejects.
    file.downloadFile(url, dir, "b", new JavaOnlyMap(), null, promise);
    verify(promise).reject(any(Throwable.class));
  }

  @Test
  public void zipJobs() {
    NativeZipArchive zip = (NativeZipArchive) modules.get(1);
    // A one-slot array lets the handler lambda keep the POSTed archive and replay it on later GET
    // requests.
    byte[][] kept = new byte[1][];
    server.createContext("/a", exchange -> {
      if (exchange.getRequestMethod().equals("POST")) {
        kept[0] = exchange.getRequestBody().readAllBytes();
      }
      exchange.sendResponseHeaders(200, 0);
      exchange.getResponseBody().write(kept[0]);
      exchange.close();
    });
    file.mkdir(dir + "/in/d");
    file.writeFile(dir + "/in/d/x", "x");
    zip.zip(dir + "/in", dir + "/a.zip", promise);
    zip.unzip(dir + "/a.zip", dir + "/out", promise);
    // remoteZip must run before remoteUnzip so kept holds an archive when it is fetched.
    zip.remoteZip(dir + "/in", url + "a", new JavaOnlyMap(), promise);
    zip.remoteUnzip(url + "a", dir + "/web", new JavaOnlyMap(), promise);
    assertEquals("xx", file.readFile(dir + "/out/d/x") + file.readFile(dir + "/web/d/x"));
    // A missing source makes FileInputStream throw, which settle turns into the single rejection
    // verified below.
    zip.unzip(dir + "/no.zip", dir, promise);
    verify(promise).reject(any(Throwable.class));
  }

  @Test
  public void parseNovelAndChapters() {
    file.mkdir(dir + "/META-INF");
    file.writeFile(dir + "/META-INF/container.xml", "<container><rootfile full-path='META-INF/b'/></container>");
    // The spine lists 2 before 1, so the first chapter shows order follows the spine, and its path
    // resolves against the package folder META-INF.
    file.writeFile(dir + "/META-INF/b", "<package xmlns:dc='d'><dc:title>T</dc:title><item id='1' href='1.html'/>"
        + "<item id='2' href='2.html'/><itemref idref='2'/><itemref idref='1'/></package>");
    var novel = ((NativeEpub) modules.get(2)).parseNovelAndChapters(dir);
    assertEquals("T", novel.getString("name"));
    assertEquals(dir + "/META-INF/2.html", novel.getArray("chapters").getMap(0).getString("path"));
  }
}
