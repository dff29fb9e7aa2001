/*
 * Shows one saved favorite quote as a pager page and lets the user delete it, share it as an
 * image, or open it for editing. A static factory packs a quote record into the fragment
 * arguments. onCreateView reads them back into fields that the button listeners and the delete
 * dialog use later. Deleting goes through the content resolver on the favorites URI. Sharing
 * renders the share view to a PNG and sends it through a FileProvider URI, and editing swaps the
 * activity's main frame for a QuoteFragment.
 */
package sollezo.quote_it;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import sollezo.quote_it.contentprovider.QuoteItContentProvider;
import sollezo.quote_it.database.QuoteRecord;
import sollezo.quote_it.ui.QuoteImageSaver;
import sollezo.quote_it.ui.QuoteType;

import java.io.File;

public class FavQuoteFragment extends Fragment {
    private String author;
    private String quote;
    private String profession;
    private String nationality;
    private View rootView;
    /**
     * Favorites table URI on the app's content provider; the delete dialog sends its request here.
     */
    private Uri favoriteUri = Uri.parse(QuoteItContentProvider.CONTENT_URI + "/favorite");
    //the text views inside the share quote view
    private TextView shareQuoteText;
    private TextView shareAuthorText;

    /**
     * Copies each record field into the argument bundle under the same keys onCreateView reads, so
     * the values are rebuilt with the fragment. The record's id is not stored, so a page knows its
     * quote only by author and text.
     */
    static FavQuoteFragment newInstance(QuoteRecord data, Context context) {
        FavQuoteFragment f = new FavQuoteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("quote_count", data.count);
        bundle.putInt("position", data.position);
        bundle.putString("author", data.author);
        bundle.putString("profession", data.profession);
        bundle.putString("nationality", data.nationality);
        bundle.putString("quote", data.quote);
        f.setArguments(bundle);
        return f;
    }

    private void showDeleteDialog(){
        // Captures author and quote when the dialog is built; the array is passed as the selection
        // arguments, in the same order as the two placeholders in the delete call.
        final String[] currentquote = {author,quote};
        AlertDialog.Builder deletedialog = new AlertDialog.Builder(getContext());
        deletedialog.setTitle(getString(R.string.title_delete_favorite));
        deletedialog.setMessage("");
        // The positive button carries the cancel label and only closes the dialog; the destructive
        // action sits on the negative button.
        deletedialog.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deletedialog.setNegativeButton(getString(R.string.btn_dltfav), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removes every favorites row whose author and quote both equal this page's
                // values; the toast is shown whatever number of rows was affected.
                getActivity().getContentResolver().delete(
                        favoriteUri,
                        "author=? AND quote=?",
                        currentquote);
                Toast.makeText(getActivity(), "Quote deleted", Toast.LENGTH_SHORT).show();
            }
        });
        deletedialog.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        //xml for this fragment
        rootView = inflater.inflate(R.layout.fav_quote_fragment, container, false);
        //read the quote data from the fragment arguments
        int quote_count = getArguments().getInt("quote_count", 1);
        // Missing keys fall back to count 1, position 1, author "UNKNOWN" and empty profession and
        // nationality. Author and quote go into fields because the dialog, share and edit
        // listeners read them later.
        int position = getArguments().getInt("position", 1);
        author = getArguments().getString("author", "UNKNOWN");
        profession = getArguments().getString("profession", "");
        nationality = getArguments().getString("nationality", "");
        quote = getArguments().getString("quote", "Oppss");

        // Loads the font from the app assets each time the view is created; the same typeface is
        // set on the visible quote and on its share copy.
        Typeface tweet_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Fontin-Regular.ttf");


        ((TextView) rootView.findViewById(R.id.authorName)).setText(author);
        ((TextView) rootView.findViewById(R.id.authorOccupation)).setText(profession);
        ((TextView) rootView.findViewById(R.id.authorNation)).setText(nationality);
        TextView quoteText = (TextView) rootView.findViewById(R.id.quoteText);
        quoteText.setText(quote);
        quoteText.setTypeface(tweet_font);
        ((TextView) rootView.findViewById(R.id.quotePosition)).setText((position + 1) + " of " + quote_count);
        // retrieve the text views inside the share view
        shareQuoteText = (TextView) rootView.findViewById(R.id.sharequoteText);
        // The share view holds its own copy of the text, wrapped in quotation marks, and of the
        // author; this is the view the share button renders to an image.
        shareQuoteText.setText("\"" + quote + "\"");
        shareQuoteText.setTypeface(tweet_font);
        shareAuthorText = (TextView) rootView.findViewById(R.id.shareAuthor);
        shareAuthorText.setText(author);
        ImageView rightarrow = (ImageView) rootView.findViewById(R.id.quoteArrowRight);
        ImageView leftarrow = (ImageView) rootView.findViewById(R.id.quoteArrowLeft);

        // Arrows show which way the user can swipe: position 0 hides the right arrow and the last
        // position hides the left one. With count 5, position 0 shows "1 of 5" with no right
        // arrow, and position 4 hides the left arrow; with count 1 both are hidden.
        if (position == 0) {
            rightarrow.setVisibility(View.INVISIBLE);
        }
        if (position == (quote_count - 1)) {
            leftarrow.setVisibility(View.INVISIBLE);
        }
        Button deletebutton = (Button) rootView.findViewById(R.id.deleteFooter);
        deletebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        Button shareBtn = (Button) rootView.findViewById(R.id.shareFooter);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders the share view to an image named ShareQuote, and a share intent is built
                // only if that save succeeded.
                boolean isImageSaved = QuoteImageSaver.saveViewAsImage(rootView.findViewById(R.id.shareQuoteView), "ShareQuote", getActivity());
                if(isImageSaved){
                    String filename = "ShareQuote";
                    //prepare the intent to share the image.
                    File imageFile = new File(getContext().getFilesDir() + "/documents", filename + ".png");
                    // This path must name the file the saver wrote, and the authority must match a
                    // FileProvider configured for the app, or getUriForFile throws.
                    Uri imageUri = FileProvider.getUriForFile(getActivity(), "sollezo.com.quote_it.fileprovider", imageFile);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // Sends the PNG as EXTRA_STREAM with type image/png; if no app handles
                    // ACTION_SEND, the exception is logged and a toast is shown instead.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(Intent.EXTRA_STREAM, imageUri);

                    i.setType("image/png");
                    try {
                        startActivityForResult(i, 2);
                    }catch (ActivityNotFoundException ex){
                        String errorMsg = ex.getMessage().toString();
                        Log.e("FavQuoteFragment", errorMsg);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.no_app_sharing), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Log.e("FavQuoteFragment", "Was not able to save quote");
                    Toast.makeText(getActivity(), "Unable to share quote", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button editBtn = (Button) rootView.findViewById(R.id.editFavQuote);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("FavQuoteFragment","in onClick edit quote: ");
                //launch the quote fragment and show the quote to be edited
                Bundle bundle = new Bundle();
                bundle.putString("author", author);
                bundle.putString("quote", quote);
                // Only author and quote are passed to the editor; profession and nationality are
                // not carried over.
                QuoteFragment quoteFragment = new QuoteFragment();
                // Uses the activity's fragment manager rather than the child one, so the editor
                // replaces the whole main frame and not just this page; the host must be a
                // MainActivity for the section switch after the commit.
                FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                quoteFragment.setArguments(bundle);
                fm.replace(R.id.frame, quoteFragment, "custom_quote_fragment");
                fm.commit();
                ((MainActivity) getActivity()).selectSection(QuoteType.CREATE);
            }
        });

        return rootView;
    }
}
