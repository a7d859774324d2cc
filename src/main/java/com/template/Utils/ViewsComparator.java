package com.template.Utils;

import com.template.Model.Post;

import java.util.Comparator;

public class ViewsComparator implements Comparator<Post> {

    // Orders posts by views, highest first.
    @Override
    public int compare(Post lhs, Post rhs) {
        // rhs comes first to sort in descending order. Double.compare keeps NaN ordering
        // consistent.
        return Double.compare(rhs.getViews(), lhs.getViews());
    }
}
