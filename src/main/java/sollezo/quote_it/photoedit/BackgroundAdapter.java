/*
 * Shows a list of drawable resource ids as rows of image views and reports taps through an
 * optional listener. The tapped position maps back to its resource id through getItem, since the
 * adapter keeps no selection of its own.
 */
package sollezo.quote_it.photoedit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import sollezo.quote_it.R;

import java.util.List;

/**
 * create swatch holders
 */
public class BackgroundAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<Integer> drawableIds;

    private BackgroundItemListener listener;
    private Context context;

    public BackgroundAdapter(Context context, List<Integer> drawable) {
        inflater = LayoutInflater.from(context);
        this.drawableIds = drawable;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return drawableIds.size();
    }

    public ImageHolder createHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_imgview_sel, parent, false);

        return new ImageHolder(view);
    }

    public void setListener(BackgroundItemListener listener) {
        this.listener = listener;
    }

    public void bindHolder(ImageHolder holder, int position) {
        int drawingID = drawableIds.get(position);

        // Each row shows the drawable as the image view's background, resolved with the context's
        // theme.
        holder.image.setBackground(context.getResources().getDrawable(drawingID, context.getTheme()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ImageHolder.
        bindHolder((ImageHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface BackgroundItemListener {
        public void onItemClick(View view, int position);
    }

    public class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;

        ImageHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.rowItem);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v)
        {
            // Taps before setListener is called, or after it is set to null, are ignored.
            if (listener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a removal is
                // pending, so the listener should check it before calling getItem.
                listener.onItemClick(v, getAdapterPosition());
            }

        }
    }

    public int getItem(int position) {
        return drawableIds.get(position);
    }

}
