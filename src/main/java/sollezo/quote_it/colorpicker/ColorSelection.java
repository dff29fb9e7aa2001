package sollezo.quote_it.colorpicker;

/**
 * The colour chosen in the picker. Without the alpha slider the colour is opaque.
 */
public class ColorSelection {

    private final int color;
    private final boolean withAlpha;

    public ColorSelection(int color, boolean withAlpha) {
        this.withAlpha = withAlpha;
        this.color = withAlpha ? color : color | 0xFF000000;
    }

    public int getColor() {
        return color;
    }

    /** "#AARRGGBB" with alpha, else "#RRGGBB", as Color.parseColor reads them. */
    public String getHexString() {
        return withAlpha ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF);
    }
}
