package com.template;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.template.Activities.DetailActivity;
import com.template.Activities.FreeAppsActivity;
import com.template.Activities.ListActivity;
import com.template.Fragments.Tab;
import com.template.Model.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import backend.Backend;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTestCase {

    /**
     * Looks up by getIndex, not by position in the fragment list, and fails the test when no tab
     * has that index.
     */
    private static Tab tab(ListActivity list, int index) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Tab && ((Tab) fragment).getIndex() == index) return (Tab) fragment;
        }
        throw new AssertionError("no tab " + index);
    }

    private static View cell(ListActivity list, int tab, int position) {
        // Each tab's view has its own recycler_view, so the search starts from that tab's view
        // rather than from the activity.
        RecyclerView grid = tab(list, tab).getView().findViewById(R.id.recycler_view);
        waitFor("cell " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listShowsTheTabsSortedWithTheirStatsAndPromotion() {
        ListActivity list = openList();
        Data data = Data.getInstance(app);

        TabLayout tabs = list.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("Most liked", tabs.getTabAt(1).getText());
        assertEquals("Most viewed", tabs.getTabAt(2).getText());
        // The premium post is dropped; likes and views leave out zero counts, highest first.
        assertEquals(List.of("p1", "p2", "p4", "p5"), ids(data.getPosts()));
        assertEquals(List.of("p1", "p4"), ids(data.getLikes()));
        assertEquals(List.of("p1", "p2"), ids(data.getViews()));
        // With the data loaded the pager shows and the spinner is hidden; the next test checks the
        // reverse while a fetch is failing.
        assertEquals(View.VISIBLE, list.findViewById(R.id.pager).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.progressbar).getVisibility());

        // Cell 0 is the first promotion; Recent shows both stats, Most liked only likes.
        View promo = cell(list, 0, 0);
        assertEquals(View.VISIBLE, promo.findViewById(R.id.adLayout).getVisibility());
        assertEquals(View.INVISIBLE, promo.findViewById(R.id.textTitle1).getVisibility());
        View recent = cell(list, 0, 1);
        assertEquals(View.GONE, recent.findViewById(R.id.adLayout).getVisibility());
        // Position 1 of Recent is p2, with 0 likes and 25 views.
        assertEquals("0", ((TextView) recent.findViewById(R.id.textTitle1)).getText().toString());
        assertEquals("25", ((TextView) recent.findViewById(R.id.textTitle2)).getText().toString());
        // Position 1 of Most liked is its first post, p1, with 7 likes; the views field is hidden
        // in this tab.
        View liked = cell(list, 1, 1);
        assertEquals("7", ((TextView) liked.findViewById(R.id.textTitle1)).getText().toString());
        assertEquals(View.INVISIBLE, liked.findViewById(R.id.textTitle2).getVisibility());

        // A promotion opens its link with a VIEW intent instead of the detail screen.
        promo.performClick();
        Intent link = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(data.getPromotion().get(0).getLink(), link.getDataString());

        View moreApps = tab(list, 0).getView().findViewById(R.id.layoutMoreApps);
        assertEquals(View.VISIBLE, moreApps.getVisibility());
        moreApps.performClick();
        // next fails the test unless FreeAppsActivity is the activity started last.
        assertEquals("3", next(list, FreeAppsActivity.class).getIntent().getStringExtra("FROM"));
    }

    @Test
    public void listFetchesThePostsItLacksWithTheSpinnerUpUntilThePagerShows() throws Exception {
        app.getSharedPreferences("APPSTATUS", 0).edit().putBoolean("restart", false).commit();
        // With the backend stopped before the list is built, the list's own fetch fails, which
        // raises the error toast and leaves the spinner up.
        backend.stop();
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        waitFor("the error toast", () -> app.getString(R.string.errortoast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.pager).getVisibility());

        // A new Backend on the same address stands in for the server coming back.
        backend = new Backend(app.getString(R.string.URL_BASE), Paths.get("stubs/backend/data"));
        backend.start();
        // This broadcast makes the list fetch again, after which the pager should appear.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("RestartGridListener"));
        waitFor("the pager", () -> list.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.findViewById(R.id.progressbar).getVisibility());
        assertEquals(4, Data.getInstance(app).getPosts().size());

        // Built twice, the screen still counts a swipe's view once.
        cell(list, 0, 2).performClick();
        ((ViewPager) next(list, DetailActivity.class).get().findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The swipe to page 3 must add exactly one view; the 0 is the tolerance of this
        // floating-point assertEquals.
        assertEquals(1, Data.getInstance(app).getPosts().get(3).getViews(), 0);
    }

    @Test
    public void afterARotationTheTabsShowTheirPostsAndAnswerTaps() {
        ActivityController<ListActivity> controller = openListController();
        // recreate destroys and rebuilds the activity as a rotation does, so the tabs come from
        // the restored state, not from a fresh start.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ListActivity list = controller.get();

        assertEquals("7", ((TextView) cell(list, 1, 1).findViewById(R.id.textTitle1)).getText().toString());
        cell(list, 0, 1).performClick();
        // ITEM carries the tapped grid position.
        assertEquals(1, next(list, DetailActivity.class).get().getIntent().getIntExtra("ITEM", -1));
        tab(list, 0).getView().findViewById(R.id.layoutMoreApps).performClick();
        next(list, FreeAppsActivity.class);
    }

    @Test
    public void tappingAPostCountsAViewAndOpensItsDetail() {
        ListActivity list = openList();
        Data data = Data.getInstance(app);
        // p4 starts with no views, so it is absent from Most viewed.
        assertFalse(ids(data.getViews()).contains("p4"));

        cell(list, 0, 2).performClick();
        DetailActivity detail = next(list, DetailActivity.class).get();
        assertEquals(2, detail.getIntent().getIntExtra("ITEM", -1));
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // The view is sent to the server in the background, so the test waits until the backend
        // has recorded it.
        waitFor("the view on the server", () -> backend.views("p4") == 1);
        // A post viewed for the first time joins Most viewed.
        assertTrue(ids(data.getViews()).contains("p4"));
    }

    @Test
    public void detailShowsThePostAndASwipeCountsAView() {
        ListActivity list = openList();
        cell(list, 0, 1).performClick();
        DetailActivity detail = next(list, DetailActivity.class).get();
        // Lets the pager create its page fragments.
        shadowOf(Looper.getMainLooper()).idle();

        View page = detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.template.Fragments.Photo && ((com.template.Fragments.Photo) f).getIndex() == 1)
                .findFirst().get().getView();
        assertEquals("0", ((TextView) page.findViewById(R.id.textLikes)).getText().toString());
        assertEquals("26", ((TextView) page.findViewById(R.id.textViews)).getText().toString());

        // Opening the detail counts one view on p2, taking it from 25 to 26, before the swipe.
        waitFor("the opening view", () -> backend.views("p2") == 26);
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the swipe's view", () -> backend.views("p4") == 1);
        // The page left behind keeps its own post's stats.
        assertEquals("0", ((TextView) page.findViewById(R.id.textLikes)).getText().toString());
        assertEquals("26", ((TextView) page.findViewById(R.id.textViews)).getText().toString());
        assertEquals("\ue801", ((TextView) detail.findViewById(R.id.like)).getText().toString());

        // The Up arrow shows and leads to the list (Robolectric does not carry out navigateUpTo).
        assertNotNull(((Toolbar) detail.findViewById(R.id.toolbar)).getNavigationIcon());
        assertEquals(ListActivity.class.getName(), detail.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
