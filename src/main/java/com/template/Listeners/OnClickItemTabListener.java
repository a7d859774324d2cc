package com.template.Listeners;

import android.os.Parcelable;

/**
 * A tap on a cell of a tab, by tab index and position; (-1, -1) is the "more apps" bar.
 */
public interface OnClickItemTabListener extends Parcelable {

    void onClickItemTabListener(int tab, int position);
}
