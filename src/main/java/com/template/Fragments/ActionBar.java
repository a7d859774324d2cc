/*
 * Fragment that only inflates the action bar layout, passing false so the fragment framework, not
 * the inflater, attaches the returned view to the container.
 */
package com.template.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.template.R;

public class ActionBar extends Fragment {

    String TAG = "ACTION_BAR";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_action_bar, container, false);
    }


}
