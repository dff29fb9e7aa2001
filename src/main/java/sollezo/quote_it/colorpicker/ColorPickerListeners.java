package sollezo.quote_it.colorpicker;

/**
 * Callbacks of the colour picker.
 */
public class ColorPickerListeners {

    public interface ColorPickerClickListener {
        void onColorSelected(ColorSelection color, boolean fromUser);
    }
}
