/*
 * Shows one post as a network image with a likes and views bar. The post travels in the fragment
 * arguments under "POST" and is read back in onCreate. The view built in onCreateView is kept in
 * onViewCreated so that loadImage and loadStats can find their widgets. Later updates through
 * onDataChanged redraw only the stats and leave the image as first loaded.
 */
package com.template.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.template.Data.net.Net;
import com.template.Model.Post;
import com.template.R;
import com.template.Utils.Utilities;

public class Photo extends Fragment {

    private static final String TAG = "PHOTO";

    /**
     * Set true the first time a layout pass finds the image drawable present.
     */
    private boolean isLoaded = false;
    private int index;
    private Post mPost;
    private View mView;

    /**
     * Storing the post in the arguments lets it survive the framework recreating the fragment,
     * which requires Post to be Parcelable.
     */
    public static final Photo newInstance(Post post) {

        Photo photo = new Photo();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("POST", post);
        photo.setArguments(bundle);
        return photo;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mPost = getArguments().getParcelable("POST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mView = view;
        loadView();
    }

    /**
     * Must be called after onViewCreated, because loadStats reads mView; a null post leaves the
     * shown stats unchanged.
     */
    public void onDataChanged(Post post) {

        this.mPost = post;
        loadStats();
    }

    private void loadView() {
        loadImage();
        loadStats();
    }

    private void loadImage() {

        NetworkImageView networkImageView = (NetworkImageView) mView.findViewById(R.id.image);

        // Taken before the try so that the failure branch can still send its broadcast with it.
        final Context context = networkImageView.getContext();
        try {

            ImageLoader imageLoader = Net.getInstance(context).getImageLoader();

            networkImageView.setImageUrl(mPost.getImage(), imageLoader);

            // The drawable only exists once Volley delivers the bitmap and the view lays out
            // again, so the check runs on every layout change.
            networkImageView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {

                if (networkImageView.getDrawable() != null) {

                    if (!isLoaded) {

                        isLoaded = true;
                    }
                }
            });
        } catch (Exception e) {
            // Ask the detail screen to restart when the image cannot be loaded
            Intent intent = new Intent("RestartDetailListener" );
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private void loadStats() {

        if (mPost != null) {

            // A post without stats hides the whole bar. Otherwise the asset font is applied to
            // both icon views and the counts are formatted by Utilities.formatStat.
            if (mPost.getStats() == null) {

                ((LinearLayout) mView.findViewById(R.id.statsbar)).setVisibility(View.GONE);
            } else {

                Typeface fontStatsBar = Typeface.createFromAsset(getActivity().getAssets(), "fonts/feedsfont.ttf");
                ((TextView) mView.findViewById(R.id.imageLikes)).setTypeface(fontStatsBar);
                ((TextView) mView.findViewById(R.id.imageViews)).setTypeface(fontStatsBar);

                ((TextView) mView.findViewById(R.id.textLikes)).setText(Utilities.formatStat(mPost.getLikes()));
                ((TextView) mView.findViewById(R.id.textViews)).setText(Utilities.formatStat(mPost.getViews()));
            }
        }
    }
}
