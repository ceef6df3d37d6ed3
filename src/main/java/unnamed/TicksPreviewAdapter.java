/*
 * Shows clock tick style previews in a RecyclerView, one image per position, with a selector
 * overlay on the chosen style. The item count is parsed from the clock_num string resource. The
 * initial choice is the "ticks" value in the "previewTicks" preferences, stored from 1 and shifted
 * to start at 0. Images come from the Universal Image Loader singleton with caching off.
 * setSelectedPosition moves the highlight by rebinding just the two affected rows.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvotor.CityNightClockWallpaper.R;

public class TicksPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int unusedCount = 0;
    int itemCount = 0;
    int selectedTick = 0;
    int selectedPosition = 0;
    private boolean[] selected;
    ImageLoaderConfiguration loaderConfig;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    private Context context;

    public TicksPreviewAdapter(Context context) {
        this.context = context;
        // clock_num must parse as an integer, or NumberFormatException is thrown here.
        itemCount = Integer.parseInt(this.context.getString(R.string.clock_num));
        SharedPreferences settings = this.context.getSharedPreferences("previewTicks", Context.MODE_PRIVATE);
        selectedPosition = Integer.parseInt(settings.getString("ticks", "1"));
        // A stored "1", also the default, becomes position 0, the first tick style.
        selectedPosition--;
        initSelection();

        loaderConfig = new ImageLoaderConfiguration.Builder(this.context).build();
        // With both caches disabled, every rebind reloads the image from resources.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        ImageLoader.getInstance().init(loaderConfig);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false);
        return new TickViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("TAG", "NO NAT");
        bindItem(position, holder);
    }

    private void bindItem(int position, RecyclerView.ViewHolder holder) {
        TickViewHolder holderView = (TickViewHolder) holder;
        if (position == selectedPosition) {
            holderView.selector.setVisibility(View.VISIBLE);
        } else {
            holderView.selector.setVisibility(View.GONE);
        }

        String imageString = "drawable://" + context.getResources().getIdentifier("ticks_c" + (position + 1), "drawable", context.getPackageName());
        imageLoader.displayImage(imageString, holderView.image, displayOptions);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    class TickViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selector;

        TickViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imgListItemPredefined);
            selector = (ImageView) itemView.findViewById(R.id.imgListItemPredefinedSelector);
        }
    }

    /**
     * bindItem shows the selector only where position equals selectedPosition, so notifying the
     * old and new rows is enough to move it.
     */
    public void setSelectedPosition(int position) {
        this.notifyItemChanged(selectedPosition); //Remove selection of former Tick.

        selectedPosition = position;
        this.notifyItemChanged(selectedPosition); //Add new selection
    }

    private void initSelection() {
        selected = new boolean[itemCount];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }

        SharedPreferences settings = this.context.getSharedPreferences("previewTicks", Context.MODE_PRIVATE);
        selectedTick = Integer.parseInt(settings.getString("ticks", "1"));
        selectedTick--;
        // The stored value must be between 1 and itemCount, or this write goes out of bounds.
        selected[selectedTick] = true;

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // One constant view type for all rows, since they share a single layout and holder class.
        return 4321;
    }
}
