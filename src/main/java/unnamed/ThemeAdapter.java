/*
 * Adapts a list of ValueHolder entries for an AdapterView, showing each entry's value as an image
 * resource in an inflated theme_item layout. The count and items are read straight from the list
 * passed in, which is held by reference, so later changes to that list show on the next refresh.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvotor.CityNightClockWallpaper.R;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {
    Context context;
    ArrayList<ValueHolder> themes;
    private LayoutInflater inflater;

    public ThemeAdapter(Context context, ArrayList<ValueHolder> themes) {
        super();
        this.context = context;
        this.themes = themes;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int i) {
        return themes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled view is reused and only its image is reset; a new one is inflated with no
        // parent.
        if (view == null) {
            view = inflater.inflate(R.layout.theme_item, null);
        }

        ImageView image = (ImageView) view.findViewById(R.id.img_theme);
        // getValue must return a drawable resource id, since setImageResource takes one.
        image.setImageResource(themes.get(i).getValue());

        return view;
    }
}
