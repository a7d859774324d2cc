/*
 * Checks the rate-us prompt, whose counters live in the RATEUS preferences. Opening the detail
 * screen counts one screen, and each page change counts one swipe. Once a limit is passed, the
 * dialog appears, its positive button opens the store page, and the status goes false so counting
 * stops. The second test calls RateManager directly. It shows that an unknown action counts
 * nothing, and that after two screens a single swipe already brings the prompt and clears both
 * counters.
 */
package com.template;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.template.Activities.DetailActivity;
import com.template.Activities.FreeAppsActivity;
import com.template.Utils.RateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RateUsTest extends AppTestCase {

    private SharedPreferences rateus() {
        return app.getSharedPreferences("RATEUS", 0);
    }

    @Test
    public void swipesOnTheDetailScreenLeadToTheRatePromptOnce() {
        DetailActivity detail = openDetail().get();
        // Opening the detail screen is itself one screen action.
        assertEquals(1, rateus().getInt("rateus_screens_counter", 0));
        ViewPager pager = detail.findViewById(R.id.pager);
        for (int page : new int[]{2, 3, 2, 1, 0}) pager.setCurrentItem(page);
        // Five page changes give five swipes, and that count still shows no dialog.
        assertEquals(5, rateus().getInt("rateus_swipes_counter", 0));
        assertNull(ShadowDialog.getLatestDialog());

        // The next call is past the limit: the dialog comes, and yes opens the store page.
        pager.setCurrentItem(1);
        waitFor("the rate dialog", () -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rateus_dialog_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.template", shadowOf(detail).getNextStartedActivity().getDataString());

        // Once shown, nothing is counted or shown again.
        for (int page : new int[]{2, 3, 2, 1, 0, 1, 2}) pager.setCurrentItem(page);
        waitFor("a while", () -> true);
        // The counter is read with a default of -1, so 0 shows it was reset and kept rather than
        // removed.
        assertEquals(0, rateus().getInt("rateus_swipes_counter", -1));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCallAfterTheScreenLimitPromptsAndUnknownActionsCountNothing() {
        Activity activity = Robolectric.buildActivity(FreeAppsActivity.class).create().get();
        // The value 7 acts as an unknown action here, and neither counter changes.
        RateManager.showDialogIfNeeded(activity, 7);
        assertEquals(0, rateus().getInt("rateus_screens_counter", 0));
        assertEquals(0, rateus().getInt("rateus_swipes_counter", 0));

        RateManager.showDialogIfNeeded(activity, RateManager.RATEUS_SCREEN_ACTION);
        RateManager.showDialogIfNeeded(activity, RateManager.RATEUS_SCREEN_ACTION);
        assertEquals(2, rateus().getInt("rateus_screens_counter", 0));
        // The status defaults to true when absent, so this only shows it has not yet been set to
        // false.
        assertTrue(rateus().getBoolean("rateus_status", true));

        RateManager.showDialogIfNeeded(activity, RateManager.RATEUS_SWIPE_ACTION);
        assertFalse(rateus().getBoolean("rateus_status", true));
        assertEquals(0, rateus().getInt("rateus_screens_counter", -1));
        assertEquals(0, rateus().getInt("rateus_swipes_counter", -1));
        waitFor("the rate dialog", () -> ShadowDialog.getLatestDialog() != null);
    }
}
