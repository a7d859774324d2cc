package com.template.Listeners;

/**
 * A tap on a grid cell, by adapter position.
 */
public interface OnClickItemListener {

    void onClickItemListener(int position);
}
