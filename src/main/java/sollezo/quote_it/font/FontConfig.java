/*
 * Holds a parsed system font configuration: font families, each with its font files, plus aliases
 * that point a name at a family for one weight. The constructors store the arrays they are given
 * without copying, and the getters return those same arrays, so callers share them. A font loader
 * reads families and aliases from here and turns chosen files into FontEntry name and path pairs.
 */
package sollezo.quote_it.font;

import android.graphics.fonts.FontVariationAxis;

/*
Helper class to hold the system font information.
*/
public final class FontConfig {
  /**
   * Its public, mutable fields pair a display name with a font file path; loaders compare path
   * case-insensitively to drop duplicates.
   */
  public static class FontEntry {  // Helper class to hold the font information
    public String name, path;
    public FontEntry(String fontName, String filePath) {
      this.name = fontName;
      this.path = filePath;
    }
  }

  private final FontFamily[] families;

  private final FontAlias[] aliases;

  public FontConfig(FontFamily[] families, FontAlias[] aliases) {
    this.families = families;
    this.aliases = aliases;
  }

  public FontFamily[] getFamilies() {
    return families;
  }

  public FontAlias[] getAliases() {
    return aliases;
  }

  public static final class FontFamily {
    private final FontFile[] files;
    private final String name;
    private final String[] langs;
    private final int variant;

    public FontFamily(String name, FontFile[] files, String[] langs, int variant) {
      this.name = name;
      this.files = files;
      this.langs = langs;
      this.variant = variant;
    }

    public String getName() {
      return name;
    }

    public FontFile[] getFiles() {
      return files;
    }
  }

  public static final class FontAlias {
    private final String name;
    private final String target;
    private final int weight;

    /**
     * The loader treats a weight of 0 as no weight and skips such aliases.
     */
    public FontAlias(String name, String to, int weight) {
      this.name = name;
      this.target = to;
      this.weight = weight;
    }

    public String getName() {
      return name;
    }

    public String getTarget() {
      return target;
    }

    public int getWeight() {
      return weight;
    }
  }

  public static final class FontFile {

    private final FontVariationAxis[] axes;
    private final String name;
    private final int index;
    private final int weight;
    private final boolean italic;
    private final String lang;

    /**
     * Leaves axes null; the six-argument constructor is the one that records variation axes.
     */
    public FontFile(String name, int weight, int index, boolean isItalic, String lang) {
      this.name = name;
      this.weight = weight;
      this.axes = null;
      this.index = index;
      this.italic = isItalic;
      this.lang = lang;
    }

    public FontFile(
        String name, int weight, FontVariationAxis[] axes, int index, boolean isItalic, String lang) {
      this.name = name;
      this.weight = weight;
      this.axes = axes;
      this.index = index;
      this.italic = isItalic;
      this.lang = lang;
    }

    public String getName() {
      return name;
    }

    /**
     * Loaders compare this with 400 to pick a family's regular file, and with an alias weight to
     * pick that alias's file.
     */
    public int getWeight() {
      return weight;
    }
  }
}
