/*
 * Parses a fonts.xml stream into a FontConfig of families and aliases. parse walks the children of
 * the root familyset element, handing each family element to readFamily, turning each alias into a
 * FontAlias and passing over anything else with skip. Each helper consumes its element through its
 * matching end tag, so the loops' END_TAG test stops only at the enclosing element's close. The
 * stream is closed in every case, including when parsing throws.
 */
package sollezo.quote_it.font;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import sollezo.quote_it.font.FontConfig.FontAlias;
import sollezo.quote_it.font.FontConfig.FontFamily;
import sollezo.quote_it.font.FontConfig.FontFile;

/*
Reads Android's fonts.xml: a familyset of families, each with its font files, and aliases
that name a family at a given weight.
 */
public final class FontsXmlParser {

  public static FontConfig parse(InputStream in) throws XmlPullParserException, IOException {
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(in, null);
      // nextTag moves past the prolog to the root, and require throws XmlPullParserException
      // unless it is a familyset start tag.
      parser.nextTag();
      parser.require(XmlPullParser.START_TAG, null, "familyset");
      List<FontFamily> families = new ArrayList<>();
      List<FontAlias> aliases = new ArrayList<>();
      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) continue;
        if (parser.getName().equals("family")) {
          families.add(readFamily(parser));
        } else if (parser.getName().equals("alias")) {
          aliases.add(new FontAlias(parser.getAttributeValue(null, "name"),
              parser.getAttributeValue(null, "to"), intAttribute(parser, "weight", 0)));
          // The alias attributes are read while its start tag is current, and skip then consumes
          // the rest of the element. A missing weight becomes 0.
          skip(parser);
        } else {
          skip(parser);
        }
      }
      return new FontConfig(families.toArray(new FontFamily[0]), aliases.toArray(new FontAlias[0]));
    } finally {
      in.close();
    }
  }

  private static FontFamily readFamily(XmlPullParser parser)
      throws XmlPullParserException, IOException {
    String name = parser.getAttributeValue(null, "name");
    String lang = parser.getAttributeValue(null, "lang");
    String variant = parser.getAttributeValue(null, "variant");
    List<FontFile> files = new ArrayList<>();
    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) continue;
      if (parser.getName().equals("font")) {
        int index = intAttribute(parser, "index", 0);
        int weight = intAttribute(parser, "weight", 400);
        boolean italic = "italic".equals(parser.getAttributeValue(null, "style"));
        // The file name is the element's text; nested elements such as axis are passed over.
        StringBuilder fileName = new StringBuilder();
        // Depth starts at 1 inside the font tag, and only text directly inside it counts, so
        // <font>Roboto.ttf<axis/></font> gives "Roboto.ttf" after trimming.
        int depth = 1;
        while (depth > 0) {
          switch (parser.next()) {
            case XmlPullParser.START_TAG: depth++; break;
            case XmlPullParser.END_TAG: depth--; break;
            case XmlPullParser.TEXT: if (depth == 1) fileName.append(parser.getText()); break;
          }
        }
        files.add(new FontFile(fileName.toString().trim(), weight, index, italic, lang));
      } else {
        skip(parser);
      }
    }
    // compact maps to 1, elegant to 2, and a missing or other variant to 0.
    int variantCode = "compact".equals(variant) ? 1 : "elegant".equals(variant) ? 2 : 0;
    return new FontFamily(name, files.toArray(new FontFile[0]),
        lang == null ? null : lang.split(" "), variantCode);
  }

  private static int intAttribute(XmlPullParser parser, String attribute, int fallback) {
    String value = parser.getAttributeValue(null, attribute);
    // A non-numeric value throws NumberFormatException out of the parse.
    return value == null ? fallback : Integer.parseInt(value);
  }

  /**
   * Must be called on a START_TAG; returns after its matching END_TAG, however deeply nested.
   */
  private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
    int depth = 1;
    while (depth > 0) {
      switch (parser.next()) {
        case XmlPullParser.START_TAG: depth++; break;
        case XmlPullParser.END_TAG: depth--; break;
      }
    }
  }

}
