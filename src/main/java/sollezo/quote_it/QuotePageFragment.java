/*
 * Shows one quote as a pager page and lets the user save it as a favorite, share it as an image,
 * or open it for editing. A static factory packs a quote record into the fragment arguments.
 * onCreateView reads them back into fields that the three button listeners use. Saving inserts a
 * row through the content resolver on the favorites URI. Sharing renders the share view to a PNG
 * sent through a FileProvider URI, and editing replaces the activity's main frame with a
 * QuoteFragment.
 */
package sollezo.quote_it;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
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

public class QuotePageFragment extends Fragment {

    private String author;
    private String quote;
    private String profession;
    private String nationality;
    private View rootView;
    /**
     * Favorites table URI on the app's content provider; the favorite button inserts here.
     */
    private Uri favoriteUri = Uri.parse(QuoteItContentProvider.CONTENT_URI + "/favorite");
    //the text views inside the share quote view
    private TextView shareQuoteText;
    private TextView shareAuthorText;

    /**
     * Stores each record field under the keys onCreateView reads back; the record id is not kept,
     * so a saved favorite carries only author, profession, nationality and quote.
     */
    static QuotePageFragment newInstance(QuoteRecord data, Context context) {
        QuotePageFragment f = new QuotePageFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        //xml for this fragment
        rootView = inflater.inflate(R.layout.quote_fragment, container, false);
        //read the quote data from the fragment arguments
        int quote_count = getArguments().getInt("quote_count", 1);
        // Missing keys fall back to count 1, position 1, author "UNKNOWN" and empty profession and
        // nationality; all four strings stay in fields for the insert and edit listeners.
        int position = getArguments().getInt("position", 1);
        author = getArguments().getString("author", "UNKNOWN");
        profession = getArguments().getString("profession", "");
        nationality = getArguments().getString("nationality", "");
        quote = getArguments().getString("quote", "Oppss");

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
        shareQuoteText.setText("\"" + quote + "\"");
        shareQuoteText.setTypeface(tweet_font);
        shareAuthorText = (TextView) rootView.findViewById(R.id.shareAuthor);
        shareAuthorText.setText(author);
        ImageView rightarrow = (ImageView) rootView.findViewById(R.id.quoteArrowRight);
        ImageView leftarrow = (ImageView) rootView.findViewById(R.id.quoteArrowLeft);

        // Position 0 hides the right arrow and the last position hides the left one; with count 3,
        // position 2 shows "3 of 3" and no left arrow, and with count 1 both arrows are hidden.
        if (position == 0) {
            rightarrow.setVisibility(View.INVISIBLE);
        }
        if (position == (quote_count - 1)) {
            leftarrow.setVisibility(View.INVISIBLE);
        }


        Button favoriteBtn = (Button) rootView.findViewById(R.id.favoriteFooter);
        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //when the button is clicked, save the favorite to content provider.
                Log.e("QuoteFragment","in onClick saveFav: ");

                // The toast is shown before the insert runs and does not depend on its result.
                // Each click sends one insert.
                Toast.makeText(getActivity(), "Saved to favorites", Toast.LENGTH_SHORT).show();
                ContentValues fav = new ContentValues();
                fav.put("author", author);
                fav.put("profession", profession);
                fav.put("nationality", nationality);
                fav.put("quote", quote);
                // The column names must match the favorites table that FavoriteFragment queries
                // and that the favorites page deletes from by author and quote.
                getActivity().getContentResolver().insert(
                        favoriteUri,
                        fav                       // the values to insert
                );
            }
        });


        Button shareBtn = (Button) rootView.findViewById(R.id.shareFooter);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders the share view to an image named ShareQuote; the intent is built only
                // when that save reports success.
                boolean isImageSaved = QuoteImageSaver.saveViewAsImage(rootView.findViewById(R.id.shareQuoteView), "ShareQuote", getActivity());
                if(isImageSaved){
                    String filename = "ShareQuote";
                    //prepare the intent to share the image.
                    File imageFile = new File(getContext().getFilesDir() + "/documents", filename + ".png");
                    // The path must name the file the saver wrote, and the authority must match a
                    // FileProvider configured for the app, or getUriForFile throws. If no app
                    // accepts ACTION_SEND, the error is logged and a toast is shown.
                    Uri imageUri = FileProvider.getUriForFile(getActivity(), "sollezo.com.quote_it.fileprovider", imageFile);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(Intent.EXTRA_STREAM, imageUri);

                    i.setType("image/png");
                    try {
                        startActivityForResult(i, 2);
                    }catch (ActivityNotFoundException ex){
                        String errorMsg = ex.getMessage().toString();
                        Log.e("QuoteFragment", errorMsg);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.no_app_sharing), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Log.e("QuoteFragment", "Was not able to save quote");
                    Toast.makeText(getActivity(), "Unable to share quote", Toast.LENGTH_SHORT).show();
                }
            }
        });


        Button editBtn = (Button) rootView.findViewById(R.id.editQuote);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //launch the quote fragment and show the quote to be edited
                Log.e("QuoteFragment","in onClick edit quote: ");

                Bundle bundle = new Bundle();
                bundle.putString("author", author);
                bundle.putString("quote", quote);
                // The editor receives only author and quote; profession and nationality are not
                // passed on.
                QuoteFragment quoteFragment = new QuoteFragment();
                // Uses the activity's fragment manager, so the editor replaces the whole main
                // frame rather than this page; the host must be a MainActivity for the section
                // switch after the commit.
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
