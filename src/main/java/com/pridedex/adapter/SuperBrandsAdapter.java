/*
 * Shows a list of RowItem objects as grid cells, each with the item's title and an image loaded
 * from a URL built from the item's description. The constructor builds the image display options
 * and sets up the process-wide ImageLoader singleton. getView reuses cells through a ViewHolder
 * kept in each view's tag. It then shows or hides the right and bottom border views, assuming two
 * columns, by the cell's column and by whether the cell is in the last row.
 */
package com.pridedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridedex.activity.R;
import com.pridedex.customobjects.RowItem;

import java.util.ArrayList;
import java.util.List;

public class SuperBrandsAdapter extends BaseAdapter {

    Context context;
    List<RowItem> items;
    ArrayList<String> layoutColor;
    int layoutcolor = 3;
    int nextColor = 0;
    int layoutcolor1 = 3;

    int nextColor1 = 0;
    DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Built once in the constructor and passed to every image request: images are cached in memory
     * and on disk, EXIF orientation is applied, and images are decoded as RGB_565.
     */
    DisplayImageOptions options;

    public SuperBrandsAdapter(Context context, List<RowItem> items, ArrayList<String> layoutColor) {
        this.context = context;
        this.items = items;
        this.layoutColor = layoutColor;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        // Sets up the shared ImageLoader. It loads LIFO, so the most recently requested images
        // load first, keeps one size per image in memory, and names disk cache files by MD5.
        ImageLoader.getInstance().init(config);
    }

    /* private view holder class */
    private class ViewHolder {
        RelativeLayout offerLayout;
        ImageView brandImageview;
        View bottomBorder, rightborder;
        TextView txtTitle, txtDescription;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf matches with RowItem's equals, so items equal to an earlier one get that earlier
        // item's index as their id.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;

        System.out.println("Position is " + position);
        // Only a new cell is inflated and has its children looked up. A recycled cell takes its
        // holder from the tag, so the tag must be set before the view is returned.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.super_brand_grid_view, null);
            holder = new ViewHolder();

            holder.offerLayout = (RelativeLayout) convertView.findViewById(R.id.brandMainBox);

            holder.bottomBorder = convertView.findViewById(R.id.bottomBorder);
            holder.rightborder = convertView.findViewById(R.id.rightBorder);

            holder.txtTitle = (TextView) convertView.findViewById(R.id.textViewBrandName);

            holder.brandImageview = (ImageView) convertView.findViewById(R.id.brandImage);

            holder.txtDescription = (TextView) convertView.findViewById(R.id.offerAmountext);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions are the left column and show the right border. For example, position 0
        // gives (0+1)%2=1 and the border is visible, while position 1 gives 0 and the border is
        // hidden.
        if (!((position + 1) % 2 == 0)) {
            holder.rightborder.setVisibility(View.VISIBLE);
        } else {
            holder.rightborder.setVisibility(View.GONE);

        }

        // hide the bottom border on the last row of the grid
        if (position == items.size() - 1 || ((position + 1) % 2 != 0 && position == items.size() - 2)) {
            // With 6 items, positions 4 and 5 both hide the border. With 5 items only position 4
            // hides it, because position 3 is in the right column and fails the left-column test.
            holder.bottomBorder.setVisibility(View.GONE);
        } else {
            holder.bottomBorder.setVisibility(View.VISIBLE);
        }

        RowItem item = (RowItem) getItem(position);

        // The item's description field is used as an image path, appended to a fixed base URL.
        String imgURL = "https://app.example/data/" + item.getmDescription();

        holder.txtTitle.setText(item.getmTitle());

        // Loads asynchronously into this cell's ImageView with the shared options, so a recycled
        // cell gets the image for its new position.
        ImageLoader.getInstance().displayImage(imgURL, holder.brandImageview, options);

        return convertView;
    }

}
