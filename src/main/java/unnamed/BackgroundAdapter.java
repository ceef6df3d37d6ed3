/*
 * Shows a list of background images, one per item, with the count parsed from the clock_num string
 * resource, and outlines the item whose 1-based index is stored as a string under "ticks" in the
 * "previewTicks" preferences. The constructor reads that count and the stored choice, then
 * configures the process-wide image loader. Binding turns each position into a drawable resource
 * name and hands it to the loader. setSelectedPosition moves the outline by redrawing the old and
 * new items.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int clockCount = 0;
    int selectedTick = 0;
    private boolean selectedFlags[];
    private Context context;
    int selectedPosition = 0;
    ImageLoaderConfiguration imageLoaderConfig;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    public BackgroundAdapter(Context context) {
        this.context = context;
        // The resource must hold only digits; otherwise parseInt throws NumberFormatException and
        // the adapter is never built.
        clockCount = Integer.parseInt(this.context.getString(R.string.clock_num));
        selectedPosition = Integer.parseInt(this.context.getSharedPreferences("previewTicks", Context.MODE_PRIVATE).getString("ticks", "1"));
        // The stored value is 1-based, so the default "1" selects position 0 and a stored "3"
        // selects position 2.
        selectedPosition--;
        // This must follow the clockCount assignment because initSelection sizes its array from
        // it; a stored index above clockCount throws ArrayIndexOutOfBoundsException there.
        initSelection();

        imageLoaderConfig = new ImageLoaderConfiguration.Builder(context).build();
        // Both caches are off, so every bind decodes the drawable again.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().init(imageLoaderConfig);
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item1, parent, false);
        return new ClockViewHolder(itemView);
        
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("TAG", "NO NAT");
        bindHolder(position, holder);
    }
    @SuppressLint("WrongConstant")
    private void bindHolder(int position, RecyclerView.ViewHolder holder) {
        ClockViewHolder clockHolder = (ClockViewHolder) holder;
        // The border is set on every bind because RecyclerView reuses holders, and a reused holder
        // could still show the border from an earlier position.
        if(position==selectedPosition)
            clockHolder.selectedBorder.setVisibility(View.VISIBLE);
        else
            clockHolder.selectedBorder.setVisibility(View.GONE);
        imageLoader.displayImage("drawable://"+context.getResources().getIdentifier("watch_bg_" + (position+1), "drawable", context.getPackageName()), clockHolder.image, displayOptions);
    }
    @Override
    public int getItemCount() {
        return clockCount;
    }

    /**
     * The old position is notified before the field changes so its border is cleared, then the new
     * one so its border appears.
     */
    public void setSelectedPosition(int position) {
        notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    /**
     * Marks only the stored index as true, re-reading the same preference the constructor read.
     */
    private void initSelection() {
        selectedFlags = new boolean[clockCount];
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = false;
        }
        selectedTick = Integer.parseInt(context.getSharedPreferences("previewTicks", Context.MODE_PRIVATE).getString("ticks", "1"));
        selectedTick--;
        selectedFlags[selectedTick] = true;
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        return 4321;
    }
    class ClockViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selectedBorder;
        ClockViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imgListItemPredefined);
            selectedBorder = (ImageView) itemView.findViewById(R.id.imgListItemPredefinedSelector);
            // The colour is packed ARGB with alpha 0x9d, so the border tint is partly transparent.
            selectedBorder.setBackgroundColor(0x9d901130);
        }
    }


}
