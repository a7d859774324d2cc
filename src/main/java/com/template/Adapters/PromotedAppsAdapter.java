/*
 * Fills an AdapterView with one square image cell per promotion, loading each image through the
 * shared Volley ImageLoader. Cells are recycled through convertView, so only new cells get their
 * size, scaling and padding set.
 */
package com.template.Adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.template.Data.net.Net;
import com.template.Model.Promotion;

import java.util.List;

public class PromotedAppsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Promotion> mApps;

    public PromotedAppsAdapter(Context context, List<Promotion> apps) {
        this.mContext = context;
        this.mApps = apps;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null, since the count reads it directly.
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers get no item or id from the adapter, so they index mApps by position themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkImageView imageView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new NetworkImageView(mContext);
            final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // The cell side is one third of the screen width: a 1080 px screen gives 360 × 360 px
            // cells.
            imageView.setLayoutParams(new AbsListView.LayoutParams(metrics.widthPixels / 3, metrics.widthPixels / 3));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Insets the image by 50 px left and right and 10 px top and bottom, in raw pixels,
            // not dp.
            imageView.setPadding(50, 10, 50, 10);
        } else {
            // A recycled view keeps its size and padding, and only its image URL changes below.
            imageView = (NetworkImageView) convertView;
        }

        Promotion promotion = mApps.get(position);
        ImageLoader imageLoader = Net.getInstance(mContext).getImageLoader();
        imageView.setImageUrl(promotion.getImage(), imageLoader);

        return imageView;
    }
}
