/*
 * Builds one Tab fragment per page. Each page's posts and GridAdapter layout are chosen by
 * matching its title against the first titles in mTitles, and the posts are read from the latest
 * Data. onDataChanged stores Data and triggers getItemPosition, which refreshes each live tab in
 * place or removes tabs past the count. addTab and deleteTab change the titles and count, which
 * reach the pager only after notifyDataSetChanged, for example through onDataChanged.
 */
package com.template.Adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.template.Fragments.Tab;
import com.template.Listeners.OnClickItemTabListener;
import com.template.Model.Data;
import com.template.Model.Post;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    String TAG = "VIEWPAGEADAPTER";
    private Data mData;
    /**
     * Kept apart from mTitles; when it exceeds the title count, getPageTitle returns null for the
     * extra positions.
     */
    public int mNumbOfTabs;
    private List<String> mTitles;
    private OnClickItemTabListener mListener;
    private FragmentManager mFragmentManager;

    public ViewPagerAdapter(FragmentManager fm, List<String> titles, int numbOfTabs, OnClickItemTabListener listener) {
        super(fm);
        this.mFragmentManager = fm;
        this.mListener = listener;
        this.mTitles = titles;
        this.mNumbOfTabs = numbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        CharSequence title = getPageTitle(position);
        // Builds a fresh tab from current data; before onDataChanged supplies Data, the tab gets
        // an empty list.
        Tab fragment = Tab.newInstance(getItemsByPage(title), getLayoutByPage(title), mListener);
        fragment.setIndex(position);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With 3 titles, position 3 yields null instead of throwing.
        return position > mTitles.size() - 1 ? null : mTitles.get(position);
    }

    @Override
    public int getCount() {
        return mNumbOfTabs;
    }

    @Override
    public int getItemPosition(Object object) {
        if(object instanceof Tab){
            Tab fragment = (Tab) object;
            // A tab past the count was deleted, so the pager removes it instead of refreshing it.
            if(fragment.getIndex() >= mNumbOfTabs)
                return POSITION_NONE;
            // Pushes the current posts into the tab, so the pager keeps the fragment instead of
            // recreating it.
            fragment.onDataChanged(getItemsByPage(getPageTitle(fragment.getIndex())));
        }
        return super.getItemPosition(object);
    }

    /**
     * Tabs keep their items, layout and listener only in fields, so the tabs that Android restores
     * after a rotation are removed, and getItem builds them again.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment instanceof Tab)
                transaction.remove(fragment);
        }
        // Commits synchronously, even after state is saved, so the old tabs are gone before the
        // pager asks getItem for new ones.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Matches by title text, not position. Titles 0, 1 and 2 map to RECENT, LIKES and VIEWS, and
     * any other title, such as a fourth tab, falls back to DEFAULT.
     */
    private GridAdapter.Layout getLayoutByPage(CharSequence title) {
        GridAdapter.Layout layout = GridAdapter.Layout.DEFAULT;
        if (title.equals(mTitles.get(0)))
            layout = GridAdapter.Layout.RECENT;
        else if (title.equals(mTitles.get(1)))
            layout = GridAdapter.Layout.LIKES;
        else if (title.equals(mTitles.get(2)))
            layout = GridAdapter.Layout.VIEWS;
        return layout;
    }

    private List<Post> getItemsByPage(CharSequence title) {
        // Returned as is when no Data has arrived yet, so tabs start empty.
        List<Post> items = new ArrayList<Post>();
        if (mData != null) {
            if (title.equals(mTitles.get(0)))
                items = mData.getPosts();
            else if (title.equals(mTitles.get(1)))
                items = mData.getLikes();
            else if (title.equals(mTitles.get(2)))
                items = mData.getViews();
            // The size check guards get(3) when only three titles exist; this test runs after the
            // chain above, so the fourth title maps to the user's likes.
            if (mTitles.size() > 3 && title.equals(mTitles.get(3)))
                items = mData.getUserLikes();
        }
        return items;
    }

    /**
     * Stores the Data reference and rebuilds pages through getItemPosition for every live Tab.
     */
    public void onDataChanged(Data data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void addTab(String title){
        // Caps the pager at four tabs, and further calls are ignored.
        if (mNumbOfTabs < 4){
            mTitles.add(title);
            mNumbOfTabs++;
        }
    }

    public void deleteTab(int position){
        // Removes a tab only from a full set of four, so at most one tab can go this way until
        // another is added.
        if (mNumbOfTabs == 4){
            mTitles.remove(position);
            mNumbOfTabs--;
        }
    }
}
