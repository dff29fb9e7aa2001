/*
 * Shows a list of colour ints as swatch rows and reports taps through an optional listener.
 * Position 0 is reserved: its row shows the colour-select drawable, so the list's first value is
 * never painted but still comes back from getItem(0).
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
 * ColorAdapter
 */

public class ColorAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<Integer> colors;

    private ColorItemListener listener;
    private Context context;

    public ColorAdapter(Context context, List<Integer> colors) {
        inflater = LayoutInflater.from(context);
        this.colors = colors;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public ColorHolder createHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_imgview_sel, parent, false);
        return new ColorHolder(view);
    }

    public void setListener(ColorItemListener listener) {
        this.listener = listener;
    }

    public void bindHolder(ColorHolder holder, int position) {

        // Every other position paints its list value as a flat background; for a list of three
        // colours only positions 1 and 2 show their colour.
        if (position != 0) {

            int color = colors.get(position);

            holder.swatch.setBackgroundColor(color);
        } else {
            // first entry shows the color selector drawable
            holder.swatch.setBackground(context.getResources().getDrawable(R.drawable.color_select));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ColorHolder.
        bindHolder((ColorHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface ColorItemListener {
        public void onColorClick(View view, int position);
    }

    public class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView swatch;

        ColorHolder(View itemView) {
            super(itemView);

            swatch = (ImageView) itemView.findViewById(R.id.rowItem);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Taps are dropped while no listener is set. The position passed on may be
            // RecyclerView.NO_POSITION (-1) during a pending removal, and 0 means the
            // colour-select entry rather than a colour.
            if (listener != null) {
                listener.onColorClick(v, getAdapterPosition());
            }

        }
    }

    public int getItem(int position) {
        return colors.get(position);
    }

}
