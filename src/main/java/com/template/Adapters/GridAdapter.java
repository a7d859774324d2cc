/*
 * Shows a list of posts as square grid cells in a RecyclerView, each with a network thumbnail and
 * the counters that the adapter's Layout selects. onCreateViewHolder sizes each cell from the
 * screen width and the configured column count. It routes cell clicks through ViewHolderListener
 * to the OnClickItemListener as the cell's bound position. onBindViewHolder tags the cell with its
 * position, then either shows the first promotion held in Data over the first cell or shows the
 * post with its counters. onDataChanged swaps the list and rebinds every cell.
 */
package com.template.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.template.Data.net.Net;
import com.template.Listeners.OnClickItemListener;
import com.template.Model.Data;
import com.template.Model.Post;
import com.template.Model.Promotion;
import com.template.R;
import com.template.Utils.Utilities;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

    String TAG = "GRID_ADAPTER";
    private List<Post> mItems;
    private OnClickItemListener mListener;
    private Context mContext;
    /**
     * Fixed at construction and copied into every ViewHolder, where it decides which overlay views
     * onBindViewHolder shows.
     */
    private Layout mLayout;

    /**
     * RECENT shows likes and views, LIKES only likes, VIEWS only views, DEFAULT no overlay at all,
     * and PROMOTION only the promotion text.
     */
    public enum Layout {
        DEFAULT, RECENT, LIKES, VIEWS, PROMOTION
    }

    /**
     * With no list, getItemCount reports 0 until onDataChanged supplies one.
     */
    public GridAdapter(Context context, Layout layout, OnClickItemListener listener) {
        this.mContext = context;
        this.mLayout = layout;
        this.mListener = listener;
    }

    public GridAdapter(Context context, Layout layout, List<Post> items, OnClickItemListener listener) {
        this.mContext = context;
        this.mLayout = layout;
        this.mItems = items;
        this.mListener = listener;
    }

    /**
     * Keeps the given list reference and rebinds every cell; passing null empties the grid,
     * because getItemCount treats null as zero.
     */
    public void onDataChanged(List<Post> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every cell inflates the same layout, since viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post, parent, false);
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final int columns = mContext.getResources().getInteger(R.integer.grid_num_columns);
        // Cells are square: for example, a 1080 px wide screen with 3 columns gives 360 × 360 px
        // cells.
        view.setLayoutParams(new AbsListView.LayoutParams(metrics.widthPixels / columns, metrics.widthPixels / columns));
        return new ViewHolder(view, mLayout, new ViewHolderListener() {
            @Override
            public void onClickViewHolder(View view) {
                // The tag is the position stored by onBindViewHolder, so the listener gets an
                // index into mItems as of the last bind.
                mListener.onClickItemListener((Integer) view.getTag());
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Data data = Data.getInstance(mContext);
        // The post is fetched even when position 0 shows a promotion, so that post stays hidden
        // under it.
        Post post = mItems.get(position);
        // Read back by the click callback in onCreateViewHolder.
        holder.itemView.setTag(position);
        Typeface tf;
        Context context = holder.imageThumb.getContext();

        // The first cell becomes a promotion only for non-DEFAULT layouts when Data holds at least
        // one promotion. For example, RECENT with two promotions shows promotion 0 at position 0
        // and never displays post 0.
        if (position == 0 && data.getPromotion().size() > 0 && holder.mLayout != Layout.DEFAULT) {
            ImageLoader imageLoader = Net.getInstance(context).getImageLoader();
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/feedsfont.ttf");
            holder.imageLoading.setTypeface(tf);
            // Position is always 0 here, so this always loads the first promotion's image.
            holder.imageThumb.setImageUrl(data.getPromotion().get(position).getImage(), imageLoader);
            // Each branch sets the visibility of every overlay view, because a recycled holder
            // keeps whatever the previous bind left.
            holder.adLayout.setVisibility(View.VISIBLE);
            holder.textTitle1.setVisibility(View.INVISIBLE);
            holder.textTitle2.setVisibility(View.INVISIBLE);
            holder.imageTitle1.setVisibility(View.INVISIBLE);
            holder.imageTitle2.setVisibility(View.INVISIBLE);
            holder.textPromotion.setVisibility(View.VISIBLE);
        } else {
            ImageLoader imageLoader = Net.getInstance(context).getImageLoader();
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/feedsfont.ttf");
            holder.imageLoading.setTypeface(tf);
            // Hides the promotion overlay that this holder may have shown when it was last bound
            // at position 0.
            holder.adLayout.setVisibility(View.GONE);

            // Any exception thrown while filling the overlay is swallowed and turned into a local
            // broadcast. The thumbnail below still loads either way.
            try{
                switch (holder.mLayout){
                    case DEFAULT:
                        holder.textTitle1.setVisibility(View.INVISIBLE);
                        holder.textTitle2.setVisibility(View.INVISIBLE);
                        holder.imageTitle1.setVisibility(View.INVISIBLE);
                        holder.imageTitle2.setVisibility(View.INVISIBLE);
                        holder.textPromotion.setVisibility(View.INVISIBLE);
                        break;
                    case RECENT:
                        holder.textTitle1.setVisibility(View.VISIBLE);
                        holder.textTitle2.setVisibility(View.VISIBLE);
                        holder.imageTitle1.setVisibility(View.VISIBLE);
                        holder.imageTitle2.setVisibility(View.VISIBLE);
                        holder.imageTitle1.setTypeface(tf);
                        holder.imageTitle1.setText("\uE800");
                        holder.imageTitle2.setTypeface(tf);
                        holder.imageTitle2.setText("\uE805");
                        holder.textTitle1.setText(Utilities.formatStat(post.getLikes()));
                        holder.textTitle2.setText(Utilities.formatStat(post.getViews()));
                        holder.textPromotion.setVisibility(View.INVISIBLE);
                        break;
                    case LIKES:
                        holder.textTitle1.setVisibility(View.VISIBLE);
                        holder.textTitle2.setVisibility(View.INVISIBLE);
                        holder.imageTitle1.setVisibility(View.VISIBLE);
                        holder.imageTitle2.setVisibility(View.INVISIBLE);
                        holder.imageTitle1.setTypeface(tf);
                        holder.imageTitle1.setText("\uE800");
                        holder.textTitle1.setText(Utilities.formatStat(post.getLikes()));
                        holder.textPromotion.setVisibility(View.INVISIBLE);
                        break;
                    case VIEWS:
                        holder.textTitle1.setVisibility(View.VISIBLE);
                        holder.textTitle2.setVisibility(View.INVISIBLE);
                        holder.imageTitle1.setVisibility(View.VISIBLE);
                        holder.imageTitle2.setVisibility(View.INVISIBLE);
                        holder.imageTitle1.setTypeface(tf);
                        holder.imageTitle1.setText("\uE805");
                        holder.textTitle1.setText(Utilities.formatStat(post.getViews()));
                        holder.textPromotion.setVisibility(View.INVISIBLE);
                        break;
                    case PROMOTION:
                        holder.textTitle1.setVisibility(View.INVISIBLE);
                        holder.textTitle2.setVisibility(View.INVISIBLE);
                        holder.imageTitle1.setVisibility(View.INVISIBLE);
                        holder.imageTitle2.setVisibility(View.INVISIBLE);
                        holder.textPromotion.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            }
            catch (Exception e){
                // Delivered only to receivers registered with LocalBroadcastManager for the
                // "RestartGridListener" action inside this app's process.
                Intent intent = new Intent("RestartGridListener");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            // Points the recycled NetworkImageView at this post's URL through the shared Volley
            // ImageLoader from Net.
            holder.imageThumb.setImageUrl(post.getImage(), imageLoader);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Caches the cell's child views once per inflated layout, so binds avoid repeated findViewById
     * calls; mLayout always equals the adapter's mLayout.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public NetworkImageView imageThumb;
        public TextView textTitle1;
        public TextView textTitle2;
        public TextView imageTitle1;
        public TextView imageTitle2;
        public TextView imageLoading;
        public TextView textPromotion;
        public RelativeLayout adLayout;
        public Layout mLayout;
        public ViewHolderListener mListener;

        public ViewHolder(View view, Layout layout, final ViewHolderListener listener) {
            super(view);
            mListener = listener;
            // The whole cell is the click target, not a single child view.
            view.setOnClickListener(this);
            mLayout = layout;
            adLayout = (RelativeLayout) view.findViewById(R.id.adLayout);
            imageThumb = (NetworkImageView) view.findViewById(R.id.imageThumb);
            textTitle1 = (TextView) view.findViewById(R.id.textTitle1);
            textTitle2 = (TextView) view.findViewById(R.id.textTitle2);
            imageTitle1 = (TextView) view.findViewById(R.id.imageTitle1);
            imageTitle2 = (TextView) view.findViewById(R.id.imageTitle2);
            imageLoading = (TextView) view.findViewById(R.id.loading);
            textPromotion = (TextView) view.findViewById(R.id.textApp);
        }

        @Override
        public void onClick(View view) {
            mListener.onClickViewHolder(view);
        }
    }

    /**
     * Lets the holder report clicks without holding the adapter's OnClickItemListener directly.
     */
    public interface ViewHolderListener {
        public void onClickViewHolder(View view);
    }
}
