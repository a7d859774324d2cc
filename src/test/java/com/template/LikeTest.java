/*
 * Drives the like button on the detail screen through the app. A first tap stores the post, sends
 * one like to the backend, adds the post to Most liked and brings a fourth tab that lists it. A
 * second tap removes the stored like without another request, and the tab goes away. The second
 * test shows that an extra stored copy of a post neither adds a like nor blocks unliking. Unliking
 * the only post from the fourth tab removes that tab, the pager keeps its adapter and it settles
 * on index 2.
 */
package com.template;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.template.Activities.DetailActivity;
import com.template.Fragments.Tab;
import com.template.Model.Data;
import com.template.Model.realmobject.PostRO;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LikeTest extends AppTestCase {

    /**
     * Finds the pager fragment at index 3 whose view has been created. It returns null until that
     * tab is built and again after it is removed, and the tests poll on and assert that.
     */
    private Tab likesTab() {
        for (Fragment fragment : list.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Tab && ((Tab) fragment).getIndex() == 3 && fragment.getView() != null) return (Tab) fragment;
        }
        return null;
    }

    @Test
    public void likeStoresThePostAndTheListFollowsThenUnlikeRemovesIt() {
        Data data = Data.getInstance(app);
        // p2 has no likes yet.
        ActivityController<DetailActivity> detail = openDetail();
        TextView like = detail.get().findViewById(R.id.like);
        // The like view shows one glyph while the post is not liked and the other once it is, and
        // the asserts compare against these two characters.
        assertEquals("\ue801", like.getText().toString());

        like.performClick();
        assertEquals("\ue800", like.getText().toString());
        assertEquals(app.getString(R.string.likesaved), ShadowToast.getTextOfLatestToast());
        // The like request runs off the main thread. The test waits until the backend counts one
        // like for p2, then idles the main looper so the callbacks that update the lists run.
        waitFor("the like on the server", () -> backend.likes("p2") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("p2"), ids(data.getUserLikes()));
        // Liked for the first time, it joins Most liked.
        assertEquals(List.of("p1", "p4", "p2"), ids(data.getLikes()));

        backToList(detail);
        TabLayout tabs = list.get().findViewById(R.id.tabLayout);
        // With one stored like the list has four tabs, and the fourth is titled with tab4.
        assertEquals(4, tabs.getTabCount());
        assertEquals(app.getString(R.string.tab4), tabs.getTabAt(3).getText());
        ((ViewPager) list.get().findViewById(R.id.pager)).setCurrentItem(3);
        waitFor("the likes tab", () -> likesTab() != null);
        // The fourth tab's list holds exactly the one liked post.
        assertEquals(1, ((RecyclerView) likesTab().getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        ((ViewPager) list.get().findViewById(R.id.pager)).setCurrentItem(0);

        // A second tap on the detail screen removes the like and sends nothing.
        detail = openDetail();
        like = detail.get().findViewById(R.id.like);
        assertEquals("\ue800", like.getText().toString());
        like.performClick();
        assertEquals("\ue801", like.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(data.getUserLikes().isEmpty());
        backToList(detail);
        // With no stored likes left, the fourth tab is gone on return to the list.
        assertEquals(3, tabs.getTabCount());
        assertEquals(1, backend.likes("p2"));
        // Exactly one like request over the whole test proves the unlike sent nothing to the
        // backend.
        assertEquals(1, backend.requests().stream().filter(r -> r.equals("POST /p2/like")).count());
    }

    @Test
    public void aLikeCountsOnceAndUnlikingTheLastOneFromItsTabLeavesTheOtherTabs() {
        Data data = Data.getInstance(app);
        ActivityController<DetailActivity> detail = openDetail();
        detail.get().findViewById(R.id.like).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        backToList(detail);
        assertEquals(1, data.getPosts().get(1).getLikes(), 0);

        // A second stored copy, which the detail screen removes, is no new like.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(new PostRO("p2", "Forest", "image", "images/p2.png", "Green forest path", "2026-12-02", "1764633600"));
        realm.commitTransaction();
        backToList(openDetail());
        assertEquals(1, data.getPosts().get(1).getLikes(), 0);

        ViewPager pager = list.get().findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        pager.setCurrentItem(3);
        waitFor("the likes tab", () -> likesTab() != null);
        // Opens the first and only post in the fourth tab's list, so unliking it leaves no stored
        // likes.
        detail = openDetail(likesTab().getView().findViewById(R.id.recycler_view), 0);
        detail.get().findViewById(R.id.like).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        backToList(detail);
        // Removing the tab must keep the same adapter rather than replace it, and the pager moves
        // from the removed index 3 to index 2.
        assertSame(adapter, pager.getAdapter());
        assertEquals(3, ((TabLayout) list.get().findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(2, pager.getCurrentItem());
        assertNull(likesTab());
    }
}
