/*
 * Hosts one grid of posts in a RecyclerView and reports taps to an OnClickItemTabListener as a
 * pair of tab index and position. newInstance sets items, layout and listener directly on the
 * instance. The adapter is built in onCreateView, so onDataChanged works only after the view
 * exists. When Data holds any promotions, a "more apps" bar starts below the screen and
 * HidingScrollListener slides it in or out as the grid scrolls; tapping the bar reports (-1, -1).
 */
package com.template.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.template.Adapters.GridAdapter;
import com.template.Listeners.OnClickItemListener;
import com.template.Listeners.OnClickItemTabListener;
import com.template.Model.Data;
import com.template.Model.Post;
import com.template.R;
import com.template.Utils.Utilities;

import java.util.List;

public class Tab extends Fragment implements OnClickItemListener {

    String TAG = "TAB";

    /**
     * Tab position given by the owner through setIndex and sent with every item click.
     */
    private int index;
    private List<Post> mItems;
    private OnClickItemTabListener mListener;
    private GridAdapter mAdapter;
    private GridAdapter.Layout mLayout;

    public static final Tab newInstance(List<Post> items, GridAdapter.Layout layout, OnClickItemTabListener listener) {

        Tab fragment = new Tab();

        fragment.mItems = items;
        fragment.mLayout = layout;
        fragment.mListener = listener;

        return fragment;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab, container, false);

        final RelativeLayout layoutMoreApps = (RelativeLayout) view.findViewById(R.id.layoutMoreApps);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        int numColumns = getActivity().getResources().getInteger(R.integer.grid_num_columns);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), numColumns));

        // With no items, the adapter is built by its constructor that takes no list, and data can
        // arrive later through onDataChanged.
        if(mItems != null) {
            mAdapter = new GridAdapter(getActivity(), mLayout, mItems, this);
        } else {
            mAdapter = new GridAdapter(getActivity(), mLayout, this);
        }

        recyclerView.setAdapter(mAdapter);

        if (Data.getInstance(getActivity()).getPromotion().size() > 0) {

            layoutMoreApps.setVisibility(View.VISIBLE);

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addOnScrollListener(new HidingScrollListener() {

                @Override
                public void onHide() {
                    layoutMoreApps.animate().translationY(Utilities.getScreenHeight(getActivity())).setInterpolator(new AccelerateInterpolator(2)).start();
                }

                @Override
                public void onShow() {

                    layoutMoreApps.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }

                @Override
                public void onHideBasedOnHeader() {

                }

                @Override
                public void onShowBasedOnHeader() {

                }
            });

            // The pair (-1, -1) marks the promotion bar rather than a grid item.
            layoutMoreApps.setOnClickListener(v -> mListener.onClickItemTabListener(-1, -1));

            // Starting one screen height down keeps the bar off-screen until the first downward
            // scroll triggers onShow.
            layoutMoreApps.setY(Utilities.getScreenHeight(getActivity()));
        }

        return view;
    }


    public void onDataChanged(List<Post> items) {

        mAdapter.onDataChanged(items);
    }


    @Override
    public void onClickItemListener(int position) {

        mListener.onClickItemTabListener(index, position);
    }

    // Tracks the scroll direction and toggles the "more apps" bar accordingly
    abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
        /**
         * A threshold of 0 means any movement counted since the last toggle flips the state on the
         * next callback.
         */
        private int HIDE_THRESHOLD = 0;
        private int scrolledDistance = 0;
        private int scrolledDistanceBasedOnHeader = 0;
        private Boolean controlsVisible = true;
        private Boolean controlsVisibleBasedOnHeader = true;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: with controlsVisible true, dy = 10 first adds 10 to scrolledDistance. On
            // the next callback 10 > 0, so onShow slides the bar in, controlsVisible becomes false
            // and the count resets. A later dy = -5 adds -5, and the following callback calls
            // onHide. So the bar appears on downward scroll and leaves on upward scroll.
            if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                onShow();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                onHide();
                controlsVisible = true;
                scrolledDistance = 0;
            }

            // Only movement in the direction that leads to the next toggle is counted, so
            // scrolling the other way does not reduce the total.
            if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                scrolledDistance += dy;
            }

            // The cast works because GridLayoutManager extends LinearLayoutManager.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Same toggle as above, tracked separately, except that the show side also requires
            // the first visible item to be past position 0; both header callbacks are empty in
            // this fragment.
            if (scrolledDistanceBasedOnHeader > HIDE_THRESHOLD && controlsVisibleBasedOnHeader && linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                onShowBasedOnHeader();
                controlsVisibleBasedOnHeader = false;
                scrolledDistanceBasedOnHeader = 0;
            } else if (scrolledDistanceBasedOnHeader < -HIDE_THRESHOLD && !controlsVisibleBasedOnHeader) {
                onHideBasedOnHeader();
                controlsVisibleBasedOnHeader = true;
                scrolledDistanceBasedOnHeader = 0;
            }

            if ((controlsVisibleBasedOnHeader && dy > 0) || (!controlsVisibleBasedOnHeader && dy < 0)) {
                scrolledDistanceBasedOnHeader += dy;
            }
        }

        public abstract void onHide();

        public abstract void onShow();

        public abstract void onHideBasedOnHeader();

        public abstract void onShowBasedOnHeader();
    }


}
