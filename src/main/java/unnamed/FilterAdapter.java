/*
 * Lists filter thumbnails, with the count parsed from the filter_num string resource, and outlines
 * the selected one. The starting selection is the filterPosition int in the MY_PREF preferences,
 * read only at construction. Tapping a thumbnail redraws the old and new items so the outline
 * moves, then reports the new position to the listener passed in.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvotor.CityNightClockWallpaper.R;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    OnItemSelectedListener listener;
    DisplayImageOptions imageOptions;
    ImageLoaderConfiguration imageLoaderConfiguration;
    ImageLoader imageLoader;
    private int selectedPosition = 0;

    public FilterAdapter(Context context, OnItemSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context).build();
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // The same singleton loader is initialized by BackgroundAdapter, and both adapters share
        // it.
        ImageLoader.getInstance().init(imageLoaderConfiguration);
        this.imageLoader = ImageLoader.getInstance();


        selectedPosition = context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("filterPosition", 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_item, parent, false);
        return new FilterViewHolder(itemView);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder h = (FilterViewHolder) holder;
        // Filter names are 0-based, unlike the background images, so position 0 loads filter_0.
        imageLoader.displayImage("drawable://"+ context.getResources().getIdentifier("filter_"+position, "drawable", context.getPackageName()), h.image, imageOptions);
        if (position == selectedPosition) {
            h.selectedBorder.setVisibility(View.VISIBLE);
        }else
        {
            h.selectedBorder.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The string is parsed on every call, so a non-numeric value throws NumberFormatException.
        return Integer.parseInt(context.getString(R.string.filter_num));
    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ImageView selectedBorder;

        public FilterViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imgFilter);
            // Only the thumbnail receives clicks, so taps on the border view do nothing.
            image.setOnClickListener(this);
            selectedBorder = (ImageView) view.findViewById(R.id.imgFilterSel);
        }

        @Override
        public void onClick(View view) {
            // The previous item is redrawn before selectedPosition changes so its border is
            // hidden.
            notifyItemChanged(selectedPosition);
            selectedPosition = getAdapterPosition();
            notifyItemChanged(selectedPosition);
            // Mode is always 1 from this adapter.
            listener.onItemSelected(view, selectedPosition, 1);
        }
    }
}
