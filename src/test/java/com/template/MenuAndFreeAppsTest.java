/*
 * Checks the options menus of the list and detail screens, and the screen of promoted apps. Menu
 * items are clicked through Robolectric's shadow activity and their effects are read back: the
 * share chooser's inner intent, the store links, a notification tag that toggles on and off, and
 * the privacy dialog. The free-apps tests show that held promotions are displayed without a new
 * fetch and that a click opens the promotion's link. With none held, the screen fetches them, or
 * with the backend stopped it shows the error toast and no grid.
 */
package com.template;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;
import com.template.Activities.DetailActivity;
import com.template.Activities.FreeAppsActivity;
import com.template.Activities.ListActivity;
import com.template.Model.Data;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MenuAndFreeAppsTest extends AppTestCase {

    /**
     * Collects the tags that OneSignal.getTags passes to its callback. The value is read straight
     * after the call, so this returns null unless the callback has already run by then.
     */
    private static JSONObject tags() {
        AtomicReference<JSONObject> tags = new AtomicReference<>();
        OneSignal.getTags(tags::set);
        return tags.get();
    }

    @Test
    public void optionsMenuSharesRatesOpensMoreAppsTogglesNotificationsAndShowsPrivacy() {
        ListActivity list = openList();
        assertNotNull(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_privacy));

        shadowOf(list).clickMenuItem(R.id.action_share);
        // Share starts a chooser, so the send intent is the one wrapped in its EXTRA_INTENT extra.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.template", send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(list).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=com.template", shadowOf(list).getNextStartedActivity().getDataString());

        shadowOf(list).clickMenuItem(R.id.action_more);
        next(list, FreeAppsActivity.class);

        shadowOf(list).clickMenuItem(R.id.action_nots);
        // The first toggle sets the broadcast tag to yes, and the second removes it, leaving no
        // tags at all.
        assertEquals("yes", tags().optString("broadcast"));
        assertEquals(app.getString(R.string.nots_alert_on), ShadowToast.getTextOfLatestToast());
        shadowOf(list).clickMenuItem(R.id.action_nots);
        assertEquals(0, tags().length());
        assertEquals(app.getString(R.string.nots_alert_off), ShadowToast.getTextOfLatestToast());

        shadowOf(list).clickMenuItem(R.id.action_privacy);
        MaterialDialog privacy = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.menu_privacy), privacy.getTitleView().getText().toString());
        privacy.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(privacy.isShowing());

        // The detail screen's menu goes through the same actions.
        DetailActivity detail = openDetail().get();
        assertNotNull(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_rate));
        shadowOf(detail).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=com.template", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void freeAppsShowsHeldPromotionsWithoutAskingAndOpensTheirLinks() {
        ListActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.action_more);
        FreeAppsActivity freeApps = next(list, FreeAppsActivity.class).get();
        waitFor("the grid", () -> ((GridView) freeApps.findViewById(R.id.gridview)).getChildCount() == 2);
        // Only one promotions request appears in the whole log, so opening this screen made none
        // of its own.
        assertEquals(1, backend.requests().stream().filter(r -> r.startsWith("GET /promotions/")).count());
        assertEquals(View.GONE, freeApps.findViewById(R.id.loading).getVisibility());

        GridView grid = freeApps.findViewById(R.id.gridview);
        // A click on the second cell opens the link of the second held promotion.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(Data.getInstance(app).getPromotion().get(1).getLink(), shadowOf(freeApps).getNextStartedActivity().getDataString());
        // Waits for the icon image request before the screen is dismissed.
        waitFor("the icons", () -> backend.requests().contains("GET /images/a2.png"));

        shadowOf(freeApps).clickMenuItem(R.id.action_dismiss);
        assertTrue(freeApps.isFinishing());
    }

    @Test
    public void freeAppsFetchesPromotionsWhenNoneAreHeldAndShowsAnErrorWhenItCannot() {
        // Setting restart to false lets the screen open directly instead of sending the user to
        // the splash, which a set or absent flag would do.
        app.getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE).edit().putBoolean("restart", false).commit();
        FreeAppsActivity freeApps = Robolectric.buildActivity(FreeAppsActivity.class).setup().get();
        waitFor("the grid", () -> ((GridView) freeApps.findViewById(R.id.gridview)).getAdapter() != null);
        assertEquals(2, ((GridView) freeApps.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(View.GONE, freeApps.findViewById(R.id.loading).getVisibility());

        backend.stop();
        // With the backend stopped and the held promotions cleared, the screen has to fetch and
        // fails. It hides the spinner and never sets a grid adapter.
        Data.getInstance(app).getPromotion().clear();
        FreeAppsActivity failed = Robolectric.buildActivity(FreeAppsActivity.class).setup().get();
        waitFor("the error", () -> app.getString(R.string.errortoast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, failed.findViewById(R.id.loading).getVisibility());
        assertNull(((GridView) failed.findViewById(R.id.gridview)).getAdapter());
    }
}
