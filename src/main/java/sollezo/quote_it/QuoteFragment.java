/*
 * Builds a quote image screen: the user writes a quote and author over a background, picks a
 * background, text color and font from three horizontal lists, then saves the composed view as a
 * PNG under the public Pictures/quotes folder and can share it. onCreate picks EDIT mode when
 * non-empty arguments carry a quote and author, and CREATE otherwise. onCreateView reads that mode
 * to decide whether tapping the text opens an input dialog or starts editing in place. The
 * background, font and color toggles act as a group: turning one panel on turns the others off by
 * unchecking them and running their click handlers. Static flags track unsaved work, which is
 * reported to MainActivity, and the last saved file name, which Share reuses instead of saving
 * again.
 */
package sollezo.quote_it;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import sollezo.quote_it.colorpicker.ColorPickerDialog;
import sollezo.quote_it.colorpicker.ColorPickerListeners;
import sollezo.quote_it.colorpicker.ColorSelection;
import sollezo.quote_it.font.FontConfig;
import sollezo.quote_it.font.SystemFontLoader;
import sollezo.quote_it.photoedit.BackgroundAdapter;
import sollezo.quote_it.photoedit.ColorAdapter;
import sollezo.quote_it.photoedit.FontAdapter;
import sollezo.quote_it.photoedit.ManipulateTextView;
import sollezo.quote_it.ui.QuoteImageSaver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class responsible for getting the user quote
 * and generating the quote image.
 * <p>Can be instantiated in two modes
 * <ol>
 *     <li><b>Edit</b> - Used for editing an existing quote, i.e quote exists and this need to be edited</li>
 *     <li><b>Create</b> - Used for creating a new quote, i.e. quote does not exist</li>
 * </ol>
 */

public class QuoteFragment extends Fragment implements ColorAdapter.ColorItemListener, FontAdapter.FontItemListener,
        BackgroundAdapter.BackgroundItemListener {

    /** Mode enum used to determine what mode of operation */
    private enum EditMode {EDIT,CREATE}
    /**
     * Picks what a color chosen in showColorPicker is applied to; only TEXT and BACKGROUND have a
     * branch there.
     */
    private enum ColorTarget {TEXT,BACKGROUND,FONT}

    /**
     * Static, so this and the next three fields are shared by every instance of the fragment. True
     * after a successful save until a share consumes it or the save dialog is cancelled; Share
     * checks it together with savedQuote to skip a second save.
     */
    private static boolean quoteSaved = false;
    /**
     * File name, without the .png suffix, of the last successful save; set through setSavedQuote
     * and reset to null once it is shared.
     */
    private static String savedQuote;
    /**
     * Set in onCreate before any view exists; onCreateView and the click handlers switch on it, so
     * it must be set before onCreateView runs.
     */
    private static EditMode mode;
    /**
     * Mirrors the dirty flag sent to MainActivity.setQuoteDirty; handleBackPressed uses it to
     * decide whether back must be intercepted.
     */
    private static boolean hasUnsavedWork = false;

    /**
     * Holds the TextView that will hold the quote. For {@link EditMode#CREATE} this is set to default
     * prompt, {@link R.string#enter_quote} for {@link EditMode#EDIT} this is set to the passed
     * quote argument.
     */
    private ManipulateTextView QuoteText;

    /**
     * Author line drawn under the quote; it receives the same color and typeface changes as
     * QuoteText.
     */
    private TextView AuthorText;
    /**
     * Author and quote from the fragment arguments, filled in and used only in EDIT mode.
     */
    private String author;
    private String quote;

    /**
     * Background view behind the quote; gallery images, stock drawables and picked colors are all
     * set on it.
     */
    private ImageView bkgrndImage;
    /**
     * These three layouts are the option panels, shown while the matching toggle is checked and
     * kept INVISIBLE otherwise.
     */
    private LinearLayout bkgrndOptions;
    private LinearLayout colorOptions;
    private LinearLayout fontOptions;
    /**
     * Toggles for the background, font and color panels; their click handlers leave at most one of
     * them checked.
     */
    private ToggleButton bkgrndSelect;
    /**
     * Toggle for writing on the image; its click handler opens the quote dialog or starts in-place
     * editing, depending on mode.
     */
    private ToggleButton writeOnImage;
    private ToggleButton fontSelect;
    private ToggleButton colorSelect;
    private Button saveButton;
    private Button shareButton;
    /**
     * Inflated layout kept so saveQuote can find the R.id.quote view to render.
     */
    private View rootView;

    /**
     * Adapters are kept as fields so the item callbacks can map a clicked position back to a
     * color, drawable id or font entry.
     */
    private ColorAdapter cAdapter;
    private BackgroundAdapter bkAdapter;
    private FontAdapter fntAdapter;

    /**
     * Turns a gallery stream into a Drawable; Drawable.createFromStream returns null when the
     * stream cannot be decoded.
     */
    private Drawable decodeDrawable(InputStream fileIn){
        return Drawable.createFromStream(fileIn, "image");
    }

    /**
     * Opens the color picker; the chosen color is applied according to target when the positive
     * button is pressed, and the negative button only closes the dialog.
     */
    private void showColorPicker(final ColorTarget target){
        new ColorPickerDialog.Builder(getContext())
                .setTitle("MyColorPicker")
                .setPositiveButton(getString(R.string.select),new ColorPickerListeners.ColorPickerClickListener() {
                    @Override
                    public void onColorSelected(ColorSelection color, boolean fromUser) {
                        //Change the color here
                        switch (target){
                            // Text color is set on quote and author together so both lines stay
                            // the same color.
                            case TEXT:
                                QuoteText.setTextColor(color.getColor());
                                AuthorText.setTextColor(color.getColor());
                                break;
                            case BACKGROUND:
                                // The background takes the color through its hex string;
                                // setBackgroundColor replaces any image background set earlier.
                                bkgrndImage.setBackgroundColor(Color.parseColor(color.getHexString()));
                                break;
                            default:
                                //Do nothing
                                break;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Dismiss the dialog
                        dialogInterface.dismiss();
                    }
                })
                .setShowAlphaSlider(true)
                .setShowColorEdit(true)
                .show();
    }

    /**
     * Last text accepted from the author dialog.
     */
    private String authorInput;

    /**
     * Shows a dialog for the author name, prefilled with the current author unless the view still
     * shows the enter-author prompt, in which case the field starts empty.
     */
    private void showAuthorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);

        builder.setView(dialogView);
        final EditText input = (EditText)dialogView.findViewById(R.id.add_quote);
        input.setText(AuthorText.getText().toString()
                .equalsIgnoreCase(getString(R.string.enter_author_name))?"":AuthorText.getText());
        builder.setTitle(getString(R.string.title_author));
        builder.setMessage("");
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                authorInput = input.getText().toString();
                // Only non-empty input replaces the author, so pressing Done on an empty field
                // keeps the previous text, prompt included.
                if(!authorInput.equals("") || !authorInput.isEmpty()){
                    AuthorText.setText(authorInput);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }//showAuthorDialog

    /**
     * Last text accepted from the quote dialog.
     */
    private String quoteInput;

    /**
     * Shows a multi-line dialog for the quote; Done lays the text out inside the background's
     * current size and puts the view in edit mode, while Cancel turns the write toggle back off.
     */
    private void showQuoteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);

        builder.setView(dialogView);

        final EditText input = (EditText)dialogView.findViewById(R.id.add_quote);
        // The dialog layout is shared with the author and save dialogs, so multi-line input is
        // switched on here only for the quote.
        input.setSingleLine(false);
        // Prefills with the current quote, or an empty field while the enter-quote prompt is
        // showing; the prompt match ignores case.
        input.setText(QuoteText.getText().toString()
                .equalsIgnoreCase(getString(R.string.enter_quote))?"":QuoteText.getText());
        builder.setTitle(getString(R.string.title_quote));
        builder.setMessage("");
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                quoteInput = input.getText().toString();
                // Empty input changes nothing and leaves the view as it was.
                if(!quoteInput.equals("") || !quoteInput.isEmpty()){

                    // QuoteText starts out holding the prompt set in onCreateView, so this branch
                    // runs whenever it has any text and showText only when it is empty. Both get
                    // the background's measured width and height as the space to fit into.
                    if(QuoteText.getText().length() > 0){
                        QuoteText.showTextForEdit(quoteInput, bkgrndImage.getWidth(),
                                bkgrndImage.getHeight());
                    }else {
                        QuoteText.showText(quoteInput, bkgrndImage.getWidth(),
                                bkgrndImage.getHeight());
                    }
                    // Edit mode is started only after the new text is placed.
                    QuoteText.startEditing();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Unchecking and then calling callOnClick runs the toggle's unchecked branch,
                // which resets its icon and stops editing; callOnClick runs the listener without
                // flipping the toggle, unlike performClick.
                writeOnImage.setChecked(false);
                writeOnImage.callOnClick();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks any app that serves images for one picture; the result comes back to onActivityResult
     * under request code 1.
     */
    private void pickImage() {
        Intent intentI = new Intent(Intent.ACTION_GET_CONTENT,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentI.setType("image/*");


        // resolveActivity checks that some app can answer before starting, so the user gets a
        // toast instead of a launch with no handler.
        if (intentI.resolveActivity(getContext().getPackageManager()) != null){
            Intent chooser = Intent.createChooser(intentI, getString(R.string.select_picture));
            //Request code 1: gallery image selection
            startActivityForResult(chooser, 1);
        }else{
            Toast.makeText(getActivity(), getString(R.string.no_provider), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks whether to leave with unsaved work; the positive button keeps the user on the screen
     * and the negative one discards the work.
     */
    private void showDiscardDialog(){
        String message = "";

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.title_discard_work));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.return_to_work), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flag is cleared and reported before onBackPressed is called again, so
                // handleBackPressed then returns false instead of reopening this dialog.
                hasUnsavedWork = false;
                ((MainActivity)getActivity()).setQuoteDirty(hasUnsavedWork);
                getActivity().onBackPressed();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }//showDiscardDialog

    /**
     * Stores the name of the last saved quote file and returns the same name; passing null marks
     * that nothing is waiting to be shared.
     */
    static String setSavedQuote(String name){
        savedQuote = name;
        return name;
    }

    /**
     * Shares Pictures/quotes/<quoteName>.png as image/png through ACTION_SEND. FileProvider turns
     * the file into a content URI under the given authority so the receiving app can read it;
     * getUriForFile throws if no provider with that authority covers the folder.
     */
    private void shareQuote(String quoteName){
        String quoteImage = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/quotes";
        //Create the URI to the file
        File file = new File(quoteImage, quoteName+".png");

        Uri fileUri = FileProvider.getUriForFile(getActivity(),
                "sollezo.com.quote_it.fileprovider",
                file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setType("image/png");

        // Request code 2 comes back to onActivityResult, which acts only on code 1 and logs the
        // rest. When no app can take the intent, the error is logged and a toast is shown.
        try {
            //Request code 2: sharing
            startActivityForResult(shareIntent, 2);
        }catch (ActivityNotFoundException e){
            Log.e("QuoteFragment",e.getMessage().toString());
            Toast.makeText(getActivity(),getString(R.string.no_app_sharing),Toast.LENGTH_SHORT).show();
        }
    }//shareQuote

    /**
     * Asks for a file name and renders the R.id.quote view to Pictures/quotes/<name>.png through
     * QuoteImageSaver; with shareAfterSave it shares the new file right away. The dialog returns
     * before the user answers, so the returned value is quoteSaved as it stood when show() was
     * called, not the outcome of this save.
     */
    private boolean saveQuote(final boolean shareAfterSave){
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.add_quote);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setTitle(getString(R.string.save_as))
                .setMessage("")
                .setPositiveButton(getString(R.string.save),null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();

        // Button listeners are attached after show, when getButton returns the real buttons; the
        // positive button then does not close the dialog on its own, so the dialog stays open when
        // the name is taken.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //save file here
                        String fileName = input.getText().toString();
                        String quoteImage = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                + "/quotes";

                        // For example the name summer gives Pictures/quotes/summer.png; an empty
                        // name gives a file called .png.
                        File quote = new File(quoteImage,fileName+".png");

                        //Check if file exists
                        if(!quote.exists()) {
                            // Only a name with no existing file is saved; otherwise the toast
                            // below asks for another name and the dialog stays open.
                            quoteSaved = QuoteImageSaver.createImage(rootView.findViewById(R.id.quote),
                                    fileName, getContext());

                            if(quoteSaved){
                                // Records the name for the Share button, clears the dirty flag and
                                // closes the dialog.
                                setSavedQuote(fileName);
                                Toast.makeText(getContext(),
                                        getString(R.string.quote_save_part1) + fileName + " "
                                                + getString(R.string.quote_save_part2), Toast.LENGTH_LONG).show();
                                hasUnsavedWork = false;
                                ((MainActivity) getActivity()).setQuoteDirty(hasUnsavedWork);
                                dialog.dismiss();

                                // Shares right after saving, then resets both fields so the next
                                // Share starts a new save.
                                if (shareAfterSave) {
                                    shareQuote(savedQuote);
                                    quoteSaved = false;
                                    setSavedQuote(null);
                                }
                            }else{
                                // On failure the dialog closes and quoteSaved stays false, so the
                                // next Share opens the save dialog again.
                                Toast.makeText(getContext(),getString(R.string.failed_save),Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        }else{
                            Toast.makeText(getContext(),
                                    getString(R.string.file_exists), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel clears quoteSaved even if an earlier save had set it, so
                                // the next Share asks for a new save.
                                quoteSaved = false;
                                dialog.dismiss();
                            }
                        });

            }//onShow
        });

        dialog.show();
        return quoteSaved;
    }

    /**
     * Input for EDIT mode arrives through getArguments, read in onCreate, rather than through
     * constructor parameters.
     */
    public QuoteFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the editor, fills the three option lists, wires every button and, in EDIT mode,
     * shows the passed quote and author with editing on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.custom_quote_fragment, container, false);

        bkgrndOptions = rootView.findViewById(R.id.bkgrnd_options);
        colorOptions = rootView.findViewById(R.id.color_options);
        fontOptions = rootView.findViewById(R.id.font_options);
        writeOnImage = rootView.findViewById(R.id.write_on_image);

        //Initialize the QuoteText and Author Text
        QuoteText = rootView.findViewById(R.id.quoteText);
        // The prompt text doubles as a marker: Save, Share and both dialogs compare against it to
        // tell that no quote has been written yet.
        QuoteText.setText(getString(R.string.enter_quote));
        // Editing stays off until the write toggle or a tap on the quote turns it on.
        QuoteText.stopEditing();
        AuthorText = rootView.findViewById(R.id.authorText);

        bkgrndImage = rootView.findViewById(R.id.main_background);
        bkgrndSelect = rootView.findViewById(R.id.sel_background);
        fontSelect = rootView.findViewById(R.id.sel_font);
        colorSelect = rootView.findViewById(R.id.sel_color);
        saveButton = rootView.findViewById(R.id.save_image);
        shareButton = rootView.findViewById(R.id.share_image);

        //Background options selector
        final ArrayList<Integer> bkOptions = new ArrayList<>();
        // Order matters: positions 0 and 1 are the gallery and color picker tiles handled in
        // onItemClick, and every later position is applied directly as a background drawable.
        bkOptions.add(R.drawable.gallery_select);
        bkOptions.add(R.drawable.color_select);
        bkOptions.add(R.drawable.bk_pic0001);
        bkOptions.add(R.drawable.bk_pic0002);
        bkOptions.add(R.drawable.bk_pic0003);
        bkOptions.add(R.drawable.bk_pic0004);
        bkOptions.add(R.drawable.bk_pic0005);
        bkOptions.add(R.drawable.bk_pic0006);
        bkOptions.add(R.drawable.bk_pic0007);
        bkOptions.add(R.drawable.bk_pic0008);
        bkOptions.add(R.drawable.bk_pic0009);
        bkOptions.add(R.drawable.bk_pic0010);
        bkOptions.add(R.drawable.bk_pic0011);
        bkOptions.add(R.drawable.bk_pic0012);
        bkOptions.add(R.drawable.bk_pic0013);
        bkOptions.add(R.drawable.bk_pic0014);
        bkOptions.add(R.drawable.bk_pic0015);
        bkOptions.add(R.drawable.bk_tex0001);
        bkOptions.add(R.drawable.bk_tex0002);
        bkOptions.add(R.drawable.bk_tex0003);
        bkOptions.add(R.drawable.bk_tex0004);
        bkOptions.add(R.drawable.bk_tex0005);
        bkOptions.add(R.drawable.bk_tex0006);
        bkOptions.add(R.drawable.bk_tex0007);
        bkOptions.add(R.drawable.bk_tex0008);
        bkOptions.add(R.drawable.bk_tex0009);
        bkOptions.add(R.drawable.dft_quote_bckgrnd);

        RecyclerView bkOptionsView = rootView.findViewById(R.id.bkOption);
        bkOptionsView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,false));
        bkAdapter = new BackgroundAdapter(getContext(), bkOptions);
        bkAdapter.setListener(this);
        bkOptionsView.setAdapter(bkAdapter);

        //Colors
        final ArrayList<Integer> colors = new ArrayList<>();
        // Position 0, TRANSPARENT, is the tile that opens the color picker in onColorClick;
        // positions 1 to 8 are applied as they are.
        colors.add(Color.TRANSPARENT);
        colors.add(Color.BLUE);
        colors.add(Color.YELLOW);
        colors.add(Color.MAGENTA);
        colors.add(Color.GREEN);
        colors.add(Color.RED);
        colors.add(Color.WHITE);
        colors.add(Color.BLACK);
        colors.add(Color.GRAY);


        RecyclerView colorOptionsView = rootView.findViewById(R.id.cOption);
        colorOptionsView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,false));
        cAdapter = new ColorAdapter(getContext(),colors);
        cAdapter.setListener(this);
        colorOptionsView.setAdapter(cAdapter);

        //Fonts
        final List<FontConfig.FontEntry> fonts = SystemFontLoader.loadFallbackFonts();
        // Font entries come from SystemFontLoader, and their names are collected here in the same
        // order. onFontClick treats an entry named APP_FONT as an asset font and any other entry
        // as a system family name.
        String[] fontNames = new String[fonts.size()];

        for(int i = 0, n = fonts.size(); i < n; i++){
            fontNames[i] = fonts.get(i).name;
        }
        RecyclerView fontOptionsView = rootView.findViewById(R.id.fntOption);
        fontOptionsView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,false));
        fntAdapter = new FontAdapter(getContext(), fonts);
        fntAdapter.setListener(this);
        fontOptionsView.setAdapter(fntAdapter);

        // Tapping the author opens its dialog only in CREATE mode, marking the work dirty first;
        // in EDIT mode the tap does nothing.
        AuthorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mode){
                    case CREATE:
                        hasUnsavedWork = true;
                        ((MainActivity)getActivity()).setQuoteDirty(hasUnsavedWork);
                        showAuthorDialog();
                        break;
                    default:

                        break;
                }//switch
            }
        });

        // A tap on the quote behaves like checking the write toggle: it checks it and runs its
        // handler.
        QuoteText.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        writeOnImage.setChecked(true);
                        writeOnImage.callOnClick();
                    }
                });

        // Checked: shows the selected icon and, in EDIT mode, starts in-place editing, or in
        // CREATE mode marks the work dirty and opens the quote dialog. Unchecked: restores the
        // icon and stops editing.
        writeOnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(writeOnImage.isChecked()){
                    writeOnImage.setBackground(getResources().getDrawable(R.drawable.text_sel));
                    switch (mode){
                        case EDIT:
                            QuoteText.startEditing();
                            break;
                        case CREATE:
                            hasUnsavedWork = true;
                            ((MainActivity)getActivity()).setQuoteDirty(hasUnsavedWork);
                            showQuoteDialog();
                            break;
                        default:

                            break;
                    }//switch
                }else{
                    writeOnImage.setBackground(getResources().getDrawable(R.drawable.text));
                    QuoteText.stopEditing();
                }//if else
            }//onClick
        });//onClickListener

        // The background, font and color toggles form one group. Checking one unchecks any other
        // checked toggle and runs its handler so that panel is hidden and its icon reset, then
        // shows its own panel. For example, with fonts open, checking background runs fontSelect's
        // unchecked branch and then shows the background panel.
        bkgrndSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bkgrndSelect.isChecked()){

                    if(fontSelect.isChecked()){
                        fontSelect.setChecked(false);
                        fontSelect.callOnClick();
                    }

                    if(colorSelect.isChecked()){
                        colorSelect.setChecked(false);
                        colorSelect.callOnClick();
                    }

                    bkgrndSelect.setBackground(getResources().getDrawable(R.drawable.backgrounds_sel));
                    bkgrndOptions.setVisibility(View.VISIBLE);
                }else {
                    bkgrndSelect.setBackground(getResources().getDrawable(R.drawable.backgrounds));
                    bkgrndSelect.setChecked(false);
                    bkgrndOptions.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Same group rule as the background toggle, applied to the font panel.
        fontSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fontSelect.isChecked()){

                    if(bkgrndSelect.isChecked()){
                        bkgrndSelect.setChecked(false);
                        bkgrndSelect.callOnClick();
                    }

                    if(colorSelect.isChecked()){
                        colorSelect.setChecked(false);
                        colorSelect.callOnClick();
                    }

                    fontSelect.setBackground(getResources().getDrawable(R.drawable.font_sel));
                    fontOptions.setVisibility(View.VISIBLE);
                }else{
                    fontSelect.setBackground(getResources().getDrawable(R.drawable.font));
                    fontSelect.setChecked(false);
                    fontOptions.setVisibility(View.INVISIBLE);
                }
            }//onClick
        });


        // Same group rule, applied to the color panel.
        colorSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(colorSelect.isChecked()){

                    if(bkgrndSelect.isChecked()){
                        bkgrndSelect.setChecked(false);
                        bkgrndSelect.callOnClick();
                    }

                    if(fontSelect.isChecked()){
                        fontSelect.setChecked(false);
                        fontSelect.callOnClick();
                    }

                    colorSelect.setBackground(getResources().getDrawable(R.drawable.color_sel));
                    colorOptions.setVisibility(View.VISIBLE);
                }else{
                    colorSelect.setBackground(getResources().getDrawable(R.drawable.color));
                    colorSelect.setChecked(false);
                    colorOptions.setVisibility(View.INVISIBLE);
                }
            }//onClick
        });

        // Save refuses while the prompt is still shown. It then closes every toggle so the panels
        // are hidden and editing is stopped before the view is rendered, and opens the save dialog
        // without sharing.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(QuoteText.getText().toString().equalsIgnoreCase(getString(R.string.enter_quote))){
                    Toast.makeText(getContext(),getString(R.string.no_quote_entered), Toast.LENGTH_LONG).show();
                    return;
                }

                if(bkgrndSelect.isChecked()){
                    bkgrndSelect.setChecked(false);
                    bkgrndSelect.callOnClick();
                }

                if(writeOnImage.isChecked()){
                    writeOnImage.setChecked(false);
                    writeOnImage.callOnClick();
                }

                if(fontSelect.isChecked()){
                    fontSelect.setChecked(false);
                    fontSelect.callOnClick();
                }

                if(colorSelect.isChecked()){
                    colorSelect.setChecked(false);
                    colorSelect.callOnClick();
                }

                //Save the quote
                saveQuote(false);
            }
        });

        // Share runs the same prompt check and toggle reset as Save before deciding whether a save
        // is needed.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(QuoteText.getText().toString().equalsIgnoreCase(getString(R.string.enter_quote))){
                    Toast.makeText(getContext(),getString(R.string.no_quote_entered), Toast.LENGTH_LONG).show();
                    return;
                }

                if(bkgrndSelect.isChecked()){
                    bkgrndSelect.setChecked(false);
                    bkgrndSelect.callOnClick();
                }

                if(writeOnImage.isChecked()){
                    writeOnImage.setChecked(false);
                    writeOnImage.callOnClick();
                }

                if(fontSelect.isChecked()){
                    fontSelect.setChecked(false);
                    fontSelect.callOnClick();
                }

                if(colorSelect.isChecked()){
                    colorSelect.setChecked(false);
                    colorSelect.callOnClick();
                }

                //Check if the quote has been saved
                //otherwise save the quote

                //Initiate Sharing here

                Log.e("QuoteFragment","isQuoteSaved = "+quoteSaved);

                // A file saved by the Save button and not yet shared is shared as is; otherwise
                // the save dialog opens and shares on success. Either way both fields are reset
                // after sharing, so pressing Share a second time saves again.
                if(savedQuote != null && quoteSaved){
                    shareQuote(savedQuote);
                    quoteSaved = false;
                    setSavedQuote(null);
                }else{
                    saveQuote(true);
                }
            }
        });

        // Loaded from the app assets; only EDIT mode applies it here.
        Typeface initialFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Fontin-Regular.ttf");

        // EDIT mode shows the passed quote sized to the container, sets the author, then checks
        // the write toggle and runs its handler, which starts editing. CREATE mode keeps the
        // prompt.
        switch (mode){
            case EDIT:
                QuoteText.setTypeface(initialFont);
                QuoteText.showText(quote, container.getWidth(), container.getHeight());
                AuthorText.setText(author);
                writeOnImage.setChecked(true);
                writeOnImage.callOnClick();
                break;
            default:

                break;
        }//switch

        return rootView;
    }//onCreateView

    /**
     * Only a successful gallery pick, request code 1 with RESULT_OK, changes anything; other
     * results, including the share under code 2, are logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 1 &&
        resultCode == Activity.RESULT_OK){

            if(data.getData()!= null){

                // try-with-resources closes the stream once the drawable is built; an exception
                // while opening the stream is printed and leaves the background unchanged.
                try (InputStream inputStream= getContext().getContentResolver().openInputStream(data.getData())) {
                    bkgrndImage.setBackground(decodeDrawable(inputStream));

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else{
                Log.e("QuoteFragment","onActivity background data.getData() is null");
            }
        }else{
            Log.e("QuoteFragment","onActivity background not picked or bad result code");
        }//if

    }//onActivityResult

    /**
     * Chooses the mode before any view is made: non-empty arguments mean EDIT, with author and
     * quote read from them under fallback values, and the work counts as unsaved at once;
     * otherwise CREATE starts clean. Both paths cast the host to MainActivity to report the flag,
     * so the fragment must be attached to a MainActivity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();

        if(args != null && !args.isEmpty()){
            //Check if edit mode or creation mode
            mode = EditMode.EDIT;
            author = args.getString("author", "Voltaire");
            quote = args.getString("quote", "To be is to be");
            hasUnsavedWork = true;
            ((MainActivity)getActivity()).setQuoteDirty(hasUnsavedWork);
        }else{
            //Creation mode
            mode = EditMode.CREATE;
            hasUnsavedWork = false;
            ((MainActivity)getActivity()).setQuoteDirty(hasUnsavedWork);
        }//if
    }

    /**
     * Background list callback. Position 0 opens the gallery and position 1 the color picker for
     * the background; any other position sets the drawable id the adapter returns for it, resolved
     * with the activity theme, for instance the first stock picture at position 2.
     */
    @Override
    public void onItemClick(View view, int position) {

        switch (position){
            case 0:
                //Select from gallery
                pickImage();
                break;
            case 1:
                //Select from Color Picker
                showColorPicker(ColorTarget.BACKGROUND);
                break;
            default:
                bkgrndImage.setBackground(getResources().getDrawable(bkAdapter.getItem(position),
                        getActivity().getTheme()));
        }
    }//onItemClick

    /**
     * Color list callback: position 0 opens the picker for the text color, and any other position
     * applies the adapter's color to quote and author.
     */
    @Override
    public void onColorClick(View view, int position) {
        //Implement color change here
        if(position == 0){
            showColorPicker(ColorTarget.TEXT);
        }else{
            QuoteText.setTextColor(cAdapter.getItem(position));
            AuthorText.setTextColor(cAdapter.getItem(position));
        }
    }//onColorClick

    /**
     * Font list callback: a system family is applied by name as a bold italic typeface, while the
     * APP_FONT entry is loaded from assets through its path. Quote and author get the same
     * typeface in both branches.
     */
    @Override
    public void onFontClick(View view, int position) {
        //Implement Font Change here
        if (!fntAdapter.getItem(position).name.equalsIgnoreCase("APP_FONT")){
            QuoteText.setTypeface(Typeface.create(fntAdapter.getItem(position).name, Typeface.BOLD_ITALIC));
            AuthorText.setTypeface(Typeface.create(fntAdapter.getItem(position).name, Typeface.BOLD_ITALIC));
        }else{
            //Use the AssetManager to load the font from the assets folder.
            QuoteText.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    fntAdapter.getItem(position).path));
            AuthorText.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    fntAdapter.getItem(position).path));
        }//if
    }//onFontClick


    /**
     * Returns true when the back press is taken over by the discard dialog because work is
     * unsaved, and false to let it proceed.
     */
    public boolean handleBackPressed() {
        if(hasUnsavedWork){
            showDiscardDialog();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Only the base class state is written; the quote, author and styling are not stored in the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
