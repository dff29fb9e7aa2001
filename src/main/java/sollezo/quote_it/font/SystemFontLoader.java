package sollezo.quote_it.font;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sollezo.quote_it.font.FontConfig.FontAlias;
import sollezo.quote_it.font.FontConfig.FontEntry;
import sollezo.quote_it.font.FontConfig.FontFamily;
import sollezo.quote_it.font.FontConfig.FontFile;

/*
Loads all Android System fonts from the "/system/etc/fonts.xml".  If not found,
loads fonts from "/system/etc/system_fonts.xml".  If fonts.xml or
system_fonts.xml are unavailable, then only a few fallback fonts are loaded.
 */
public final class SystemFontLoader {
  /**
   * fonts.xml is tried first. system_fonts.xml is read only when fonts.xml is absent.
   */
  private static final File fontsXml = new File("/system/etc/fonts.xml");
  private static final File systemFontsXml = new File("/system/etc/system_fonts.xml");
  private static int regularWeight = 400;

  ///////////////////////////////////////////////////////////////////////////////////////////////////

  public static List<FontEntry> loadSystemFonts() throws Exception {

    File fontXml;
    if (fontsXml.exists()) {
      fontXml = fontsXml;
    } else if (systemFontsXml.exists()) {
      fontXml = systemFontsXml;
    } else {
      // loadFallbackFonts catches this and builds its list from single files in /system/fonts
      // instead.
      throw new RuntimeException("fonts.xml does not exist on this system");
    }

    // Parse the font configuration file
    String fontPath = fontXml.getAbsolutePath();
    FileInputStream fontInput = new FileInputStream(fontPath);
    // Any read or parse failure here propagates to the caller. loadFallbackFonts turns it into the
    // fallback list.
    FontConfig config = FontsXmlParser.parse(fontInput);
    List<FontEntry> list = new ArrayList<>();

    // Add my custom app font
    list.add(new FontEntry("APP_FONT", "fonts/Fontin-Regular.ttf"));

    FontFamily[] families = config.getFamilies();

    // Iterate through all font families from fonts.xml
    for (FontFamily family : families) {
      // Families without a name are skipped. They can still be reached below only through an alias
      // whose target equals their name.
      if (family.getName() != null) {

        // Skip vendor-specific families
        if (isBlockedFont(family.getName())) {
          continue;
        }

        FontFile[] fonts = family.getFiles();
        FontFile regularFont = null;

        // Find the REGULAR font file for the current family, else the last one is used
        for(FontFile eachFont : fonts) {
          regularFont = eachFont;
          if (regularFont.getWeight() == regularWeight) {
            break;
          }
        }

        // Add the chosen font file of the current family to the list
        if (!isReservedName(regularFont.getName())) {
          if (!containsFamily(list, regularFont.getName())) {
            list.add(new FontEntry(family.getName(), regularFont.getName()));
          }

        }

      }
    }

    FontAlias[] aliases = config.getAliases();

    // Also add the fonts reached through the aliases
    for (FontAlias eachAlias : aliases) {
      // A weight of 0 skips the alias, because no file index would be compared against it.
      if (eachAlias.getName() != null && eachAlias.getTarget() != null && eachAlias.getWeight() != 0) {

        // Look for the family that the current alias points to
        for (FontFamily eachFamily : families) {
          if (eachFamily.getName() != null && eachFamily.getName().equals(eachAlias.getTarget())) {

              // Skip vendor-specific families
              if (isBlockedFont(eachFamily.getName())) {
                continue;
              }

              FontFile[] fonts = eachFamily.getFiles();

              for (FontFile eachFont : fonts) {
                if (!isReservedName(eachFont.getName())) {
                  // Only the first matching file per alias is added. The break only runs after a
                  // successful add, so a file that is already listed lets the search continue.
                  if (eachFont.getWeight() == eachAlias.getWeight()) {
                    if (!containsFamily(list, eachFont.getName())) {
                      list.add(new FontEntry(eachAlias.getName(), eachFont.getName()));
                      break;
                    }
                  }
                }
              }
          }
        }
      }
    }

    if (list.isEmpty()) throw new Exception("No system fonts found.");

    // Sort the fonts
    Collections.sort(list, new Comparator<FontEntry>() {
      public int compare(FontEntry left, FontEntry right) {
        return left.name.compareToIgnoreCase(right.name);
      }
    });

    return list;

  }

  // Checks if the font name contains any of the blocked strings.
  private static boolean isBlockedFont(String font) {

    // List of strings that should be ignored.
    final String[] fonts_blocked = new String[] {
        "samsung",
        "sec-400",
    };

    for (String eachString : fonts_blocked) {
      // This is a case-insensitive substring test. For example, "SamsungOne" is blocked because it
      // contains "samsung".
      if (font.toLowerCase().contains(eachString.toLowerCase())) return true;
    }

    return false;

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////

  // Checks whether the list already has an entry with this font file.
  private static boolean containsFamily(List<FontEntry> stringList, String font) {

    for (FontEntry eachEntry : stringList) {
      // The comparison ignores case, so "Roboto-Regular.ttf" and "roboto-regular.ttf" count as one
      // file.
      if (eachEntry.path.equalsIgnoreCase(font)) return true;
    }

    return false;

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////

  public static List<FontEntry> loadFallbackFonts() {

    try {
      return loadSystemFonts();
    }
    catch (Exception e) {

      // Each row is a family name and a file name under /system/fonts. Rows whose file is absent
      // on the device are dropped silently.
      final String[][] FALLBACK_FONTS = new String[][] {
          { "cursive", "DancingScript-Regular.ttf" },
          { "monospace", "DroidSansMono.ttf"},
          { "sans-serif", "Roboto-Regular.ttf" },
          { "sans-serif-light", "Roboto-Light.ttf" },
          { "sans-serif-medium", "Roboto-Medium.ttf" },
          { "sans-serif-condensed", "RobotoCondensed-Regular.ttf" },
          { "sans-serif-thin", "Roboto-Thin.ttf" },
          { "serif", "NotoSerif-Regular.ttf"}
      };

      List<FontEntry> list = new ArrayList<>();

      // Add my custom app font
      list.add(new FontEntry("APP_FONT", "fonts/Fontin-Regular.ttf"));

      // As a last-ditch effort try adding the fallback fonts to the List
      for (String[] eachFont : FALLBACK_FONTS) {
        File file = new File("/system/fonts", eachFont[1]);
        if (file.exists()) {
          list.add(new FontEntry(eachFont[0], file.getAbsolutePath()));
        }
      }

      return list;

    }

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////

  private static boolean isReservedName(String _name) {

    final String[] reservedNames = {
        "courier new",
        "times new roman",
        "roboto-num3L",
        "roboto-num3R",
    };

    for (String eachName : reservedNames) {
      // Unlike isBlockedFont, this needs an exact match with case ignored. "times new roman bold"
      // is therefore not reserved.
      if (_name.equalsIgnoreCase(eachName)) return true;
    }

    return false;

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////

}
