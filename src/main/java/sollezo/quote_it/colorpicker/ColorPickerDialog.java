/*
 * Builds and shows an alert dialog for picking one colour, collecting its options through chained
 * setters that must run before show(). show() lays out a preview strip, one slider per channel
 * and, when enabled, a hex text field, all reading and writing the builder's shared channels
 * array. Moving a slider updates that channel, repaints the preview and rewrites the hex text.
 * Typing a complete valid hex value moves the sliders, which in turn update the channels. The
 * positive button hands the current colour to the registered listener as a ColorSelection.
 */
package sollezo.quote_it.colorpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A plain colour picker: a preview, a slider for each channel (alpha optional) and an optional
 * hex field, in an alert dialog.
 */
public class ColorPickerDialog {

    public static class Builder {
        private final Context context;
        private String title;
        private String positiveText;
        private ColorPickerListeners.ColorPickerClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean showAlphaSlider;
        private boolean showColorEdit;
        // alpha, red, green, blue
        private final int[] channels = {255, 255, 255, 255};
        /**
         * Set while a hex edit pushes values into the sliders, so the slider listeners leave the
         * hex text alone instead of rewriting the field the user is typing in.
         */
        private boolean editingHex = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, ColorPickerListeners.ColorPickerClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Decides both whether an alpha slider is shown and whether the result and hex text carry
         * alpha; set it before show(), which reads it when building the layout.
         */
        public Builder setShowAlphaSlider(boolean show) {
            this.showAlphaSlider = show;
            return this;
        }

        public Builder setShowColorEdit(boolean show) {
            this.showColorEdit = show;
            return this;
        }

        /**
         * Packs the channels into one ARGB int, forcing alpha to 255 without the alpha slider.
         * With channels {128, 255, 0, 0} this gives 0x80FF0000 when alpha is shown and 0xFFFF0000
         * when it is not. The initial all-255 channels give opaque white.
         */
        private int color() {
            return Color.argb(showAlphaSlider ? channels[0] : 255, channels[1], channels[2], channels[3]);
        }

        /** The hex field's text: the colour's hex string without its '#'. */
        private String hexText() {
            return new ColorSelection(color(), showAlphaSlider).getHexString().substring(1);
        }

        public AlertDialog show() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(32, 16, 32, 0);
            final View preview = new View(context);
            preview.setBackgroundColor(color());
            layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 96));
            final EditText hex = new EditText(context);
            // Indexed by channel like the channels array. Without the alpha slider index 0 stays
            // null, and every loop over the sliders starts at 1 in that case.
            final SeekBar[] sliders = new SeekBar[4];
            for (int i = showAlphaSlider ? 0 : 1; i < 4; i++) {
                final int channel = i;
                sliders[i] = new SeekBar(context);
                sliders[i].setMax(255);
                sliders[i].setProgress(channels[i]);
                sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        channels[channel] = progress;
                        preview.setBackgroundColor(color());
                        if (!editingHex) {
                            hex.setText(hexText());
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                layout.addView(sliders[i]);
            }
            if (showColorEdit) {
                hex.setSingleLine(true);
                hex.setText(hexText());
                hex.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int length = s.length();
                        // Only whole values are parsed: six digits, or eight when alpha is shown,
                        // so partial input while typing leaves the sliders unchanged. For example
                        // "FF00" is ignored and "FF0000" sets red 255, green 0, blue 0.
                        if (length != 6 && !(length == 8 && showAlphaSlider)) return;
                        int parsed;
                        try {
                            // Color.parseColor reads six digits as an opaque colour and eight as
                            // AARRGGBB. A bad digit throws IllegalArgumentException, which is
                            // swallowed so the sliders keep their values.
                            parsed = Color.parseColor("#" + s);
                        } catch (IllegalArgumentException e) {
                            return;
                        }
                        int[] values = {Color.alpha(parsed), Color.red(parsed), Color.green(parsed), Color.blue(parsed)};
                        // Each slider that moves updates its channel and the preview.
                        editingHex = true;
                        for (int i = showAlphaSlider ? 0 : 1; i < 4; i++) {
                            sliders[i].setProgress(values[i]);
                        }
                        editingHex = false;
                    }
                });
                layout.addView(hex);
            }
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(layout)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (positiveListener != null) {
                                // The colour is read at click time and fromUser is always true
                                // here; with no listener set the button only closes the dialog.
                                positiveListener.onColorSelected(new ColorSelection(color(), showAlphaSlider), true);
                            }
                        }
                    })
                    .setNegativeButton(negativeText, negativeListener)
                    .create();
            dialog.show();
            return dialog;
        }
    }
}
