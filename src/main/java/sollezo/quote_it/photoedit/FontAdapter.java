/*
 * Lists FontEntry items as rows that preview text in each font beside the font's name, and reports
 * taps through an optional listener. Entries named APP_FONT, in any case, are loaded from the
 * app's assets by their path and labelled Fontin-Regular; every other entry is looked up as a
 * system font family by its name. getItem maps a tapped position back to its entry.
 */
package sollezo.quote_it.photoedit;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sollezo.quote_it.R;
import sollezo.quote_it.font.FontConfig.FontEntry;

import java.util.List;

/**
 * create swatch holders
 */

public class FontAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<FontEntry> fonts;

    private FontItemListener listener;
    private Context context;

    public FontAdapter(Context context, List<FontEntry> fonts) {
        inflater = LayoutInflater.from(context);
        this.fonts = fonts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public FontHolder createHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_txtview_sel, parent, false);
        return new FontHolder(view);
    }

    public void setListener(FontItemListener listener) {
        this.listener = listener;
    }

    public void bindHolder(FontHolder holder, int position) {
        FontEntry font = fonts.get(position);

        // The check ignores case, so "app_font" also takes the asset branch.
        if (!font.name.equalsIgnoreCase("APP_FONT")) {
            // Typeface.create takes a family name such as "serif", and the same name becomes the
            // row's label.
            holder.textView.setTypeface(Typeface.create(font.name, Typeface.NORMAL));
            holder.fontNameView.setTypeface(Typeface.create(font.name, Typeface.NORMAL));
            holder.fontNameView.setText(font.name);
        } else {
            // Here font.path must name a font file under the assets folder; createFromAsset throws
            // a RuntimeException when it cannot be loaded.
            holder.textView.setTypeface(Typeface.createFromAsset(context.getAssets(), font.path));
            holder.fontNameView.setTypeface(Typeface.createFromAsset(context.getAssets(), font.path));
            holder.fontNameView.setText("Fontin-Regular");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates FontHolder.
        bindHolder((FontHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface FontItemListener {
        public void onFontClick(View view, int position);
    }

    public class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;
        TextView fontNameView;


        FontHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.rowTextItem);
            fontNameView = (TextView) itemView.findViewById(R.id.rowFontName);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until a listener is set, and the position may be
            // RecyclerView.NO_POSITION (-1) while a removal is pending.
            if (listener != null) {
                listener.onFontClick(v, getAdapterPosition());
            }

        }
    }

    public FontEntry getItem(int position) {
        return fonts.get(position);
    }

}
