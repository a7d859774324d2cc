package com.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.template.Activities.DetailActivity;
import com.template.Activities.ListActivity;
import com.template.Model.Data;
import com.template.Model.Post;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LikeTest extends AppTestCase {

    @Test
    public void likeStoresThePostAndTheListFollowsThenUnlikeRemovesIt() {
        ActivityController<ListActivity> listController = openListController();
        ListActivity list = listController.get();
        Data data = Data.getInstance(app);
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        waitFor("the grid", () -> grid.findViewHolderForAdapterPosition(1) != null);

        // p2 has no likes yet: it is the second cell of Recent.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(list).peekNextStartedActivity();
        listController.pause();
        ActivityController<DetailActivity> detailController = next(list, DetailActivity.class);
        listController.stop();
        DetailActivity detail = detailController.get();
        TextView like = detail.findViewById(R.id.like);

        like.performClick();
        assertEquals("\ue800", like.getText().toString());
        assertEquals(app.getString(R.string.likesaved), ShadowToast.getTextOfLatestToast());
        waitFor("the like on the server", () -> backend.likes("p2") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("p2"), ids(data.getUserLikes()));
        assertTrue(ids(data.getLikes()).contains("p2"));

        backToList(listController, detailController, opened);
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(app.getString(R.string.tab4), tabs.getTabAt(3).getText());

        // A second tap on the detail screen removes the like and sends nothing.
        opened = openAgain(list, grid);
        listController.pause();
        detailController = next(list, DetailActivity.class);
        listController.stop();
        like = detailController.get().findViewById(R.id.like);
        assertEquals("\ue800", like.getText().toString());
        like.performClick();
        assertEquals("\ue801", like.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(data.getUserLikes().isEmpty());
        backToList(listController, detailController, opened);
        assertEquals(3, tabs.getTabCount());
        assertEquals(1, backend.likes("p2"));
        assertEquals(1, backend.requests().stream().filter(r -> r.equals("POST /p2/like")).count());
    }

    private Intent openAgain(ListActivity list, RecyclerView grid) {
        waitFor("the grid", () -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        return shadowOf(list).peekNextStartedActivity();
    }

    private static void backToList(ActivityController<ListActivity> list, ActivityController<DetailActivity> detail, Intent opened) {
        detail.pause();
        shadowOf(list.get()).receiveResult(opened, Activity.RESULT_OK, new Intent());
        list.restart().resume();
        detail.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
