/*
 * Pages through a list of posts with one Photo fragment per post, and each fragment remembers its
 * index. onDataChanged swaps the list and calls notifyDataSetChanged, which makes getItemPosition
 * hand each live fragment the post now at its index.
 */
package com.template.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.template.Fragments.Photo;
import com.template.Model.Post;

import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    String TAG = "PHOTO_PAGER_ADAPTER";
    private Context mContext;
    private List<Post> mPosts;
    private int mPosition;

    public PhotoPagerAdapter(FragmentManager fm, Context mContext, List<Post> mPosts) {
        super(fm);
        this.mContext = mContext;
        this.mPosts = mPosts;
    }

    @Override
    public Fragment getItem(int position) {
        // The index set here is what getItemPosition later uses to look up the fragment's
        // replacement post.
        Photo fragment = Photo.newInstance(mPosts.get(position));
        fragment.setIndex(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    /**
     * Every existing Photo fragment is refreshed with the post at its own index. The default
     * result keeps each fragment instead of recreating it.
     */
    @Override
    public int getItemPosition(Object object) {
        if(object instanceof Photo){
            Photo fragment = (Photo) object;
            // The new list must be longer than every live fragment's index, or get throws
            // IndexOutOfBoundsException.
            fragment.onDataChanged(mPosts.get(fragment.getIndex()));
        }
        return super.getItemPosition(object);
    }

    public void onDataChanged(List<Post> posts, int position) {
        mPosts = posts;
        mPosition = position;
        notifyDataSetChanged();
    }
}
