/*
 * Turns an unpacked EPUB folder into book details and an ordered chapter list for JavaScript. The
 * container file names the package document. That document's metadata fills name, author and
 * summary, its manifest items map ids to hrefs, and its spine itemrefs are looked up in that map
 * in order.
 */
package com.torlevel;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.torlevel.spec.NativeEpubSpec;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NativeEpub extends NativeEpubSpec {
  public NativeEpub(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * The factory keeps its defaults, so it is not namespace-aware and the tag lookups below match
   * the literal prefixed name such as dc:title; parse errors come back from NativeFile.run as
   * IllegalStateException.
   */
  private static Document parse(File xml) {
    return NativeFile.run(() -> DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml));
  }

  @Override
  public WritableMap parseNovelAndChapters(String jsonString) {
    // The argument is used as the book folder path, and only the first rootfile element is read.
    Element rootfile = (Element) parse(new File(jsonString, "META-INF/container.xml"))
        .getElementsByTagName("rootfile").item(0);
    File opf = new File(jsonString, rootfile.getAttribute("full-path"));
    Document document = parse(opf);
    WritableMap novel = Arguments.createMap();
    for (String[] field : new String[][] {{"name", "dc:title"}, {"author", "dc:creator"},
        {"summary", "dc:description"}}) {
      Node node = document.getElementsByTagName(field[1]).item(0);
      // A missing metadata element gives a null string rather than an error.
      novel.putString(field[0], node == null ? null : node.getTextContent());
    }
    Map<String, String> hrefs = new HashMap<>();
    NodeList items = document.getElementsByTagName("item");
    for (int i = 0; i < items.getLength(); i++) {
      hrefs.put(((Element) items.item(i)).getAttribute("id"), ((Element) items.item(i)).getAttribute("href"));
    }
    WritableArray chapters = Arguments.createArray();
    NodeList spine = document.getElementsByTagName("itemref");
    for (int i = 0; i < spine.getLength(); i++) {
      String href = hrefs.get(((Element) spine.item(i)).getAttribute("idref"));
      WritableMap chapter = Arguments.createMap();
      chapter.putString("name", href);
      // Hrefs resolve against the package document's folder, e.g. full-path META-INF/b with href
      // 2.html gives folder/META-INF/2.html.
      chapter.putString("path", new File(opf.getParentFile(), href).getPath());
      chapters.pushMap(chapter);
    }
    novel.putArray("chapters", chapters);
    return novel;
  }
}
