/*
 * Checks the design screen (QuoteFragment) through its real views: entering the quote and author
 * through dialogs, dragging and resizing the quote with touch events, background and text colours,
 * fonts, saving and sharing PNG files, and the prompts shown when leaving unsaved work. Native
 * graphics mode makes bitmaps hold real pixels, so sizes and colours of drawn and decoded images
 * can be compared. Helpers always act on the latest dialog from ShadowDialog, so a test must open
 * a dialog before calling enter, press or pickColor on it. FontsXmlParser and ColorPickerDialog
 * are also called directly, without the design screen.
 */
package sollezo.quote_it;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sollezo.quote_it.colorpicker.ColorPickerDialog;
import sollezo.quote_it.colorpicker.ColorSelection;
import sollezo.quote_it.font.FontConfig;
import sollezo.quote_it.font.FontsXmlParser;
import sollezo.quote_it.font.SystemFontLoader;
import sollezo.quote_it.photoedit.ManipulateTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sollezo.quote_it.AppRunner.click;
import static sollezo.quote_it.AppRunner.screen;
import static sollezo.quote_it.AppRunner.text;
import static sollezo.quote_it.AppRunner.waitUntil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateTest {

    static MainActivity openCreate() {
        MainActivity activity = AppRunner.start();
        click(activity, R.id.home_custom_quote_button);
        // The custom quote button changes fragments, so the wait ends only when the design screen
        // is shown.
        waitUntil(() -> screen(activity) instanceof QuoteFragment);
        return activity;
    }

    static Dialog dialog() {
        // The latest dialog shown, even if it has already been dismissed.
        return ShadowDialog.getLatestDialog();
    }

    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        waitUntil(() -> true);
    }

    /** Enters text in the latest dialog's field and presses its positive button. */
    static void enter(String text) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.add_quote)).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static ManipulateTextView quote(MainActivity activity) {
        return (ManipulateTextView) activity.findViewById(R.id.quoteText);
    }

    static void write(MainActivity activity, String text) {
        // Tapping the quote opens the dialog that enter then fills in.
        quote(activity).performClick();
        enter(text);
    }

    static void swatch(MainActivity activity, int list, int position) {
        RecyclerView swatches = (RecyclerView) activity.findViewById(list);
        // The view holder is null unless that position is laid out, so only positions visible in
        // the panel can be tapped.
        swatches.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitUntil(() -> true);
    }

    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        // Depth-first walk that puts matches in found in the order the views are met, parents
        // before children.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Types the hex colour into the open colour picker and selects it. */
    static void pickColor(String hex) {
        Dialog picker = dialog();
        // The first EditText in the picker is its hex field; the value reads as alpha, red, green
        // and blue, so 80336699 has alpha 0x80.
        views(picker.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText(hex);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    static void touch(View view, int action, float x, float y) {
        // The coordinates are relative to the view, and the event goes through the view's own
        // touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void writingPlacesTheQuoteAndAuthorAndEmptyEntriesChangeNothing() {
        MainActivity activity = openCreate();
        ManipulateTextView quote = quote(activity);
        String prompt = quote.getText().toString();
        // An empty entry must leave the prompt text in place.
        write(activity, "");
        assertEquals(prompt, quote.getText().toString());

        // The write button opens the same quote dialog as tapping the quote.
        click(activity, R.id.write_on_image);
        enter("Brevity is the soul of wit.");
        // Waits for layout so the bounds below reflect the new text.
        waitUntil(() -> !quote.isLayoutRequested());
        View picture = activity.findViewById(R.id.main_background);
        assertEquals("Brevity is the soul of wit.", quote.getText().toString());
        // The placed quote must lie wholly inside the picture.
        assertTrue(quote.getLeft() >= 0 && quote.getRight() <= picture.getWidth());
        assertTrue(quote.getTop() >= 0 && quote.getBottom() <= picture.getHeight());

        TextView author = (TextView) activity.findViewById(R.id.authorText);
        String authorPrompt = author.getText().toString();
        author.performClick();
        // An empty author entry keeps the author prompt too.
        enter("");
        assertEquals(authorPrompt, author.getText().toString());
        author.performClick();
        enter("William Shakespeare");
        assertEquals("William Shakespeare", author.getText().toString());
    }

    @Test
    public void draggingTheHandlesMovesAndResizesTheQuote() {
        MainActivity activity = openCreate();
        write(activity, "Brevity is the soul of wit.");
        ManipulateTextView quote = quote(activity);
        waitUntil(() -> !quote.isLayoutRequested());
        // The position is held in the margins, which the drag changes.
        ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) quote.getLayoutParams();
        int left = quote.getLeft(), top = quote.getTop(), width = quote.getWidth();

        float x = width / 2f, y = quote.getHeight() / 2f;
        // A touch in the middle moves the quote by the drag distance: 10 right and 8 down shift
        // the margins by exactly that.
        touch(quote, MotionEvent.ACTION_DOWN, x, y);
        touch(quote, MotionEvent.ACTION_MOVE, x + 10, y + 8);
        touch(quote, MotionEvent.ACTION_UP, x + 10, y + 8);
        assertEquals(left + 10, place.leftMargin);
        assertEquals(top + 8, place.topMargin);

        // A touch 5 pixels from the right edge grabs the resize handle; the new width is the x
        // where the finger ends, so for width 200 a drag from 195 to 220 gives 220, not 225.
        touch(quote, MotionEvent.ACTION_DOWN, width - 5, y);
        touch(quote, MotionEvent.ACTION_MOVE, width + 20, y);
        touch(quote, MotionEvent.ACTION_UP, width + 20, y);
        assertEquals(width + 20, place.width);
    }

    @Test
    public void backgroundsComeFromThePickerTheColourPickerOrTheBuiltInOnes() throws Exception {
        MainActivity activity = openCreate();
        View picture = activity.findViewById(R.id.main_background);
        click(activity, R.id.sel_color);
        // Opening the background panel hides the colour panel and unchecks its toggle.
        click(activity, R.id.sel_background);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bkgrnd_options).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.color_options).getVisibility());
        assertFalse(((ToggleButton) activity.findViewById(R.id.sel_color)).isChecked());

        swatch(activity, R.id.bkOption, 0);
        // With no app taking ACTION_GET_CONTENT for images, the first option only shows a toast.
        assertEquals(activity.getString(R.string.no_provider), ShadowToast.getTextOfLatestToast());

        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addDataType("image/*");
        AppRunner.installApp(activity, filter);
        swatch(activity, R.id.bkOption, 0);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser carries the real pick intent in EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A gallery app hands the picture through a content URI, as the app's own FileProvider serves one.
        File image = new File(activity.getFilesDir(), "documents/photo.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = FileProvider.getUriForFile(activity, "sollezo.com.quote_it.fileprovider", image);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The width of 7 shows that the background is the decoded picked file.
        assertEquals(7, ((BitmapDrawable) picture.getBackground()).getBitmap().getWidth());

        swatch(activity, R.id.bkOption, 1);
        // The second option opens the colour picker, and the background keeps the alpha of the
        // colour entered.
        pickColor("80336699");
        assertEquals(0x80336699, ((ColorDrawable) picture.getBackground()).getColor());

        swatch(activity, R.id.bkOption, 2);
        Bitmap builtIn = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.bk_pic0001)).getBitmap();
        // The third option is the first built-in picture, compared by its top-left pixel.
        assertEquals(builtIn.getPixel(0, 0), ((BitmapDrawable) picture.getBackground()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void textColourComesFromASwatchOrTheColourPicker() {
        MainActivity activity = openCreate();
        TextView author = (TextView) activity.findViewById(R.id.authorText);
        click(activity, R.id.sel_color);
        swatch(activity, R.id.cOption, 2);
        // A swatch colours the quote and the author alike.
        assertEquals(Color.YELLOW, quote(activity).getCurrentTextColor());
        assertEquals(Color.YELLOW, author.getCurrentTextColor());

        swatch(activity, R.id.cOption, 0);
        View picker = dialog().getWindow().getDecorView();
        // The picker opened from the first swatch shows four sliders.
        assertEquals(4, views(picker, SeekBar.class, new ArrayList<>()).size());
        pickColor("80336699");
        assertEquals(0x80336699, quote(activity).getCurrentTextColor());
        assertEquals(0x80336699, author.getCurrentTextColor());
    }

    @Test
    public void fontPanelListsTheFoundFontsAndPickingOneSetsTheTypeface() {
        MainActivity activity = openCreate();
        click(activity, R.id.sel_font);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.font_options).getVisibility());
        RecyclerView fonts = (RecyclerView) activity.findViewById(R.id.fntOption);
        List<FontConfig.FontEntry> found = SystemFontLoader.loadFallbackFonts();
        // The panel lists exactly the fonts the loader finds, with the app's own font first.
        assertEquals(found.size(), fonts.getAdapter().getItemCount());
        assertEquals("APP_FONT", found.get(0).name);

        Typeface before = quote(activity).getTypeface();
        swatch(activity, R.id.fntOption, 0);
        // The first font must change the typeface of both texts.
        assertNotEquals(before, quote(activity).getTypeface());
        assertNotEquals(before, ((TextView) activity.findViewById(R.id.authorText)).getTypeface());
    }

    static File saved(String name) {
        // Saved designs go to quotes/<name>.png inside the public Pictures folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "quotes/" + name + ".png");
    }

    static Uri sentImage(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each started intent can be read
        // only once.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    static Uri providerUri(MainActivity activity, String name) {
        // The URI the app is expected to share, built with the same authority as the app's
        // FileProvider.
        return FileProvider.getUriForFile(activity, "sollezo.com.quote_it.fileprovider", saved(name));
    }

    @Test
    public void savingAndSharingWithoutAQuoteAskForOneFirst() {
        MainActivity activity = openCreate();
        Dialog shown = dialog();
        for (int button : new int[] {R.id.save_image, R.id.share_image}) {
            // The toasts are cleared each time so the check reads the toast of this click only.
            ShadowToast.reset();
            click(activity, button);
            assertEquals(activity.getString(R.string.no_quote_entered), ShadowToast.getTextOfLatestToast());
            // The latest dialog is unchanged, so neither button opened a name dialog.
            assertSame(shown, dialog());
        }
    }

    @Test
    public void savingWritesThePictureAndRefusesATakenName() throws Exception {
        MainActivity activity = openCreate();
        write(activity, "Brevity is the soul of wit.");
        click(activity, R.id.save_image);
        enter("wit");
        byte[] png = Files.readAllBytes(saved("wit").toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The PNG has the size of the whole design area, not only of the picture.
        assertEquals(activity.findViewById(R.id.quote).getWidth(), picture.getWidth());
        assertEquals(activity.findViewById(R.id.quote).getHeight(), picture.getHeight());
        assertEquals("Quote wit saved in Pictures/quotes", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.save_image);
        enter("wit");
        // A name already taken is refused with a toast and the name dialog stays open for another
        // one.
        assertEquals(activity.getString(R.string.file_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void sharingSendsAJustSavedQuoteAtOnceAndSavesUnsavedWorkFirst() {
        MainActivity activity = openCreate();
        write(activity, "Brevity is the soul of wit.");
        click(activity, R.id.save_image);
        enter("first");
        Dialog saveDialog = dialog();
        click(activity, R.id.share_image);
        // Sharing right after a save opens no dialog and sends the saved file at once.
        assertSame(saveDialog, dialog());
        assertEquals(providerUri(activity, "first"), sentImage(activity));

        click(activity, R.id.share_image);
        // A second share starts nothing until a name is entered; the design is then saved under it
        // and that file is sent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        enter("second");
        assertTrue(saved("second").exists());
        assertEquals(providerUri(activity, "second"), sentImage(activity));
    }

    @Test
    public void leavingUnsavedWorkAsksFirst() {
        MainActivity activity = openCreate();
        write(activity, "Brevity is the soul of wit.");
        activity.onBackPressed();
        // Back with unsaved work asks first; the positive button stays on the design.
        assertEquals("Return to work", ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(activity) instanceof QuoteFragment);
        activity.onBackPressed();
        assertEquals("Discard", ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The negative button discards and returns to Quote of the Day.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> screen(activity) instanceof QuoteOfDayFragment);

        click(activity, R.id.home_custom_quote_button);
        write(activity, "Brevity is the soul of wit.");
        click(activity, R.id.home_random_button);
        // Switching to Random asks the same way; the negative button, labelled Leave, opens
        // Random.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(activity) instanceof QuoteFragment);
        click(activity, R.id.home_random_button);
        assertEquals("Leave", ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> screen(activity) instanceof RandomFragment);

        click(activity, R.id.home_custom_quote_button);
        QuoteFragment first = (QuoteFragment) screen(activity);
        // Pressing the design button again while on the design screen asks as well; its negative
        // button replaces the screen with a new QuoteFragment.
        click(activity, R.id.home_custom_quote_button);
        assertEquals("New design", ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> screen(activity) instanceof QuoteFragment && screen(activity) != first);
    }

    @Test
    public void fontsXmlParserReadsFamiliesAndAliasesAsTheLoaderWeighsThem() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<familyset version=\"23\">\n"
                + "  <family name=\"sans-serif\">\n"
                + "    <font weight=\"100\" style=\"normal\">Roboto-Thin.ttf</font>\n"
                + "    <font weight=\"400\" style=\"normal\">Roboto-Regular.ttf</font>\n"
                + "    <font weight=\"400\" style=\"italic\">Roboto-Italic.ttf</font>\n"
                + "    <font weight=\"700\" style=\"normal\">Roboto-Bold.ttf</font>\n"
                + "  </family>\n"
                + "  <family lang=\"und-Arab\" variant=\"elegant\">\n"
                + "    <font weight=\"400\" style=\"normal\" index=\"1\">NotoNaskhArabic-Regular.ttc\n"
                + "      <axis tag=\"wght\" stylevalue=\"400\" />\n"
                + "    </font>\n"
                + "  </family>\n"
                + "  <alias name=\"sans-serif-thin\" to=\"sans-serif\" weight=\"100\" />\n"
                + "  <alias name=\"arial\" to=\"sans-serif\" />\n"
                + "</familyset>\n";
        // The parser reads the families and aliases from an in-memory copy of a system fonts file.
        FontConfig config = FontsXmlParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        FontConfig.FontFamily[] families = config.getFamilies();
        assertEquals(2, families.length);
        assertEquals("sans-serif", families[0].getName());
        FontConfig.FontFile regular = null;
        // Stops at the first weight-400 file, so the italic file that follows is never taken.
        for (FontConfig.FontFile file : families[0].getFiles()) {
            regular = file;
            if (file.getWeight() == 400) break;
        }
        assertEquals("Roboto-Regular.ttf", regular.getName());
        // A family without a name attribute gives a null name.
        assertNull(families[1].getName());
        assertEquals("NotoNaskhArabic-Regular.ttc", families[1].getFiles()[0].getName());

        FontConfig.FontAlias[] aliases = config.getAliases();
        assertEquals("sans-serif-thin", aliases[0].getName());
        assertEquals("sans-serif", aliases[0].getTarget());
        assertEquals(100, aliases[0].getWeight());
        // The alias weight of 100 matches the thin file of the family it points to.
        assertEquals(aliases[0].getWeight(), families[0].getFiles()[0].getWeight());
        // An alias without a weight attribute reads as 0.
        assertEquals(0, aliases[1].getWeight());
    }

    /**
     * Static so the picker's listener lambda can store the selection for the assertions.
     */
    static ColorSelection chosen;

    @Test
    public void colourPickerGivesTheColourAndHexWithAndWithoutAlpha() {
        // A bare AppCompatActivity hosts the dialog, with no app screens involved.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The loop runs once without the alpha slider and once with it.
        for (boolean alpha : new boolean[] {false, true}) {
            new ColorPickerDialog.Builder(activity)
                    .setTitle("colour")
                    .setPositiveButton("Select", (color, fromUser) -> chosen = color)
                    .setNegativeButton("Cancel", null)
                    .setShowAlphaSlider(alpha)
                    .setShowColorEdit(true)
                    .show();
            pickColor("80336699");
            if (!alpha) {
                // Without the alpha slider, an 8-digit entry is not taken and the selection stays
                // white.
                assertEquals(Color.WHITE, chosen.getColor());
                pickColorAgain("336699");
                // A 6-digit entry becomes an opaque colour, and its hex string has no alpha part.
                assertEquals(0xFF336699, chosen.getColor());
                assertEquals("#336699", chosen.getHexString());
                assertEquals(Color.parseColor(chosen.getHexString()), chosen.getColor());
            } else {
                // With the alpha slider, the alpha from the entry is kept in both the colour and
                // the hex string.
                assertEquals(0x80336699, chosen.getColor());
                assertEquals("#80336699", chosen.getHexString());
                assertEquals(Color.parseColor(chosen.getHexString()), chosen.getColor());
            }
        }
    }

    static void pickColorAgain(String hex) {
        ((AlertDialog) dialog()).show();
        pickColor(hex);
    }
}
