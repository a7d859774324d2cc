/*
 * Unit checks, run on Robolectric directly rather than through AppTestCase, of the rules the
 * screens depend on. The JSON mappers split free posts from premium ones, and return null for a
 * whole array when one element is not an object. Stats are abbreviated by thousands, and duplicate
 * stored likes collapse to one and still unlike. A Post survives a Parcel round trip, and the
 * pager adapter adds and removes only a fourth tab.
 */
package com.template;

import android.os.Parcel;
import android.support.v4.app.FragmentActivity;

import com.template.Adapters.ViewPagerAdapter;
import com.template.Data.net.mapper.DataNetMapper;
import com.template.Data.net.mapper.PromotionNetMapper;
import com.template.Model.Post;
import com.template.Model.Promotion;
import com.template.Model.realmobject.PostRO;
import com.template.Utils.Utilities;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;

import static org.junit.Assert.*;

/** The rules the screens rest on: mapping, formatting, stored likes and tabs. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A free post with every field the mapper reads, stats included.
     */
    private static final String FREE = "{\"id\":\"a\",\"isPremium\":false,\"type\":\"image\",\"info\":{\"title\":\"A\",\"url\":\"u\",\"description\":\"d\"},\"social\":{\"likes\":2,\"views\":3}}";
    private static final String PREMIUM = "{\"id\":\"b\",\"isPremium\":true,\"info\":{\"title\":\"B\",\"url\":\"v\",\"description\":\"e\"}}";
    private static final String BARE = "{\"isPremium\":false}";
    private static final String BROKEN_INFO = "{\"id\":\"c\",\"isPremium\":false,\"info\":{\"title\":\"C\"}}";

    @Test
    public void postMapperSplitsFreeAndPremiumAndDropsWhatItCannotRead() throws Exception {
        DataNetMapper mapper = new DataNetMapper();
        JSONArray array = new JSONArray("[" + FREE + "," + PREMIUM + "," + BARE + "," + BROKEN_INFO + ",{}]");
        List<Post> free = mapper.getList(array);
        // Of the five elements only two land in the free list: FREE, and one with no id.
        // BROKEN_INFO has id c, so it is dropped; its info lacks url and description.
        assertEquals(2, free.size());
        assertEquals("a", free.get(0).getId());
        assertEquals("u", free.get(0).getImage());
        assertEquals(3.0, free.get(0).getViews(), 0);
        // Absent keys give nulls and zero counts.
        assertNull(free.get(1).getId());
        assertEquals(0.0, free.get(1).getLikes(), 0);
        List<Post> premium = mapper.getPremiumList(array);
        assertEquals(1, premium.size());
        assertEquals("b", premium.get(0).getId());
        // One non-object element makes the mapper return null for the whole array rather than skip
        // that element.
        assertNull(mapper.getList(new JSONArray("[" + FREE + ",3]")));
    }

    @Test
    public void promotionMapperLeavesAbsentFieldsNullAndRejectsNonObjects() throws Exception {
        PromotionNetMapper mapper = new PromotionNetMapper();
        List<Promotion> list = mapper.getList(new JSONArray("[{\"id\":\"1\",\"link\":\"l\",\"icon\":\"i\"}]"));
        assertEquals("l", list.get(0).getLink());
        assertEquals("i", list.get(0).getImage());
        assertNull(list.get(0).getTitle());
        assertNull(mapper.getList(new JSONArray("[\"text\"]")));
    }

    @Test
    public void statsAreFormattedAtTheirBounds() {
        // The locale is fixed so the decimal separator is a dot.
        Locale.setDefault(Locale.US);
        assertEquals("9999", Utilities.formatStat(9999));
        // Abbreviation starts at 10000, not 1000, and each unit runs up to its own 1000.0 before
        // the next takes over. Exactly 1e6 stays 1000.0K, and only a value above it becomes M.
        assertEquals("10.0K", Utilities.formatStat(10000));
        assertEquals("1000.0K", Utilities.formatStat(1e6));
        assertEquals("1.0M", Utilities.formatStat(1e6 + 1));
        assertEquals("1000.0M", Utilities.formatStat(1e9));
        assertEquals("2.5B", Utilities.formatStat(2.5e9));
    }

    @Test
    public void storedLikesKeepOneCopyAndComeBackAsPostsWithoutStats() {
        Realm realm = Realm.getDefaultInstance();
        Post post = new Post("x", "X", "image", "img", "d1", "t1", "desc", 4, 5);
        realm.beginTransaction();
        realm.copyToRealm(new PostRO("x", "X", "image", "img", "desc", "d1", "t1"));
        realm.copyToRealm(new PostRO("x", "X", "image", "img", "desc", "d1", "t1"));
        realm.commitTransaction();

        // isLiked gives a non-null value while a stored copy exists and null once it is gone.
        assertNotNull(post.isLiked(realm));
        // Two copies were written, yet after isLiked only one row with that id remains.
        assertEquals(1, realm.where(PostRO.class).equalTo("id", "x").findAll().size());
        List<Post> likes = Post.getUserLikes(realm);
        assertEquals(1, likes.size());
        assertEquals("img", likes.get(0).getImage());
        // Posts rebuilt from stored likes carry no stats.
        assertNull(likes.get(0).getStats());

        // With a second stored copy again, the like still toggles off.
        realm.beginTransaction();
        realm.copyToRealm(new PostRO("x", "X", "image", "img", "desc", "d1", "t1"));
        realm.commitTransaction();
        // Calling like on a liked post removes it, even with two stored rows.
        post.like(RuntimeEnvironment.getApplication(), realm);
        assertNull(post.isLiked(realm));
    }

    @Test
    public void postsSurviveTheParcelThatCarriesThemToTheDetailScreen() {
        Post post = new Post("x", "X", "image", "img", "d1", "t1", "desc", 4, 5);
        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // The read position is rewound so the creator reads from the start.
        parcel.setDataPosition(0);
        Post copy = Post.CREATOR.createFromParcel(parcel);
        assertEquals("x", copy.getId());
        assertEquals("X", copy.getTitle());
        assertEquals("image", copy.getType());
        assertEquals("img", copy.getImage());
        assertEquals(4.0, copy.getLikes(), 0);
        assertEquals(5.0, copy.getViews(), 0);
    }

    @Test
    public void onlyAFourthTabIsAddedAndRemoved() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
        List<String> titles = new ArrayList<>(List.of("Recent", "Most liked", "Most viewed"));
        // The adapter edits the same titles list it is given, as the later asserts on titles show.
        // deleteTab(2) leaves all three tabs, and a second addTab is ignored once four exist.
        ViewPagerAdapter adapter = new ViewPagerAdapter(activity.getSupportFragmentManager(), titles, 3, null);
        adapter.deleteTab(2);
        assertEquals(3, adapter.getCount());
        adapter.addTab("My likes");
        adapter.addTab("Again");
        assertEquals(4, adapter.getCount());
        assertEquals(List.of("Recent", "Most liked", "Most viewed", "My likes"), titles);
        adapter.deleteTab(3);
        assertEquals(3, adapter.getCount());
        assertEquals(3, titles.size());
    }
}
