/*
 * Tests the detail screen's download, share and set-wallpaper actions against the backend and
 * against a MediaStoreProvider registered before each test, whose inserted list and refuse flag
 * the tests read and set. grant plays the user accepting the storage prompt: it grants the
 * permission and hands a granted result to the activity, which then runs the action the user
 * chose. The outcomes are read from the latest toast, from the started activity or from the
 * wallpaper shadow.
 */
package com.template;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.template.Activities.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ImageActionsTest extends AppTestCase {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private MediaStoreProvider media;

    @Before
    public void startMediaStore() {
        // Registered under MediaStore.AUTHORITY so that the app's inserts through the content
        // resolver reach this provider.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private void grant(DetailActivity detail) {
        shadowOf(app).grantPermissions(STORAGE);
        detail.onRequestPermissionsResult(DetailActivity.READ_WRITE_STORAGE, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksForStorageThenSavesTheImage() {
        DetailActivity detail = openDetail().get();
        detail.findViewById(R.id.download).performClick();
        // Without the permission the click only asks for it, so nothing is saved yet.
        assertEquals(STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(media.inserted.isEmpty());

        grant(detail);
        waitFor("the saved image", () -> toastIs(app.getString(R.string.storeimagetoast)));
        // The image is fetched from the backend under the post's id, here p2.
        assertTrue(backend.requests().contains("GET /images/p2.png"));
        assertEquals(1, media.inserted.size());
        // The inserted entry must have bytes written to it, not just a row.
        assertTrue(media.size(media.inserted.get(0)) > 0);

        // A store that refuses the image is no success.
        media.refuse = true;
        detail.findViewById(R.id.download).performClick();
        // The permission is already granted, so this click saves straight away, and the refused
        // insert must raise the error toast.
        waitFor("the save error", () -> toastIs("Error saving image."));
    }

    @Test
    public void shareStoresTheImageAndOffersAChooser() {
        shadowOf(app).grantPermissions(STORAGE);
        DetailActivity detail = openDetail().get();
        detail.findViewById(R.id.share).performClick();
        System.gc();
        // Sharing finishes in the background, so the chooser is first peeked, which leaves it in
        // place, then taken on the next line.
        waitFor("the chooser", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream is the URI of the image that was just inserted into the store.
        assertEquals(media.inserted.get(0), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setWallpaperAsksFirstAndSetsTheImageOnYes() throws Exception {
        DetailActivity detail = openDetail().get();
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);

        detail.findViewById(R.id.setwallpaper).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.setwallpaperdialog), dialog.getContentView().getText().toString());
        // No closes the dialog without setting any wallpaper.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));

        detail.findViewById(R.id.setwallpaper).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the wallpaper", () -> toastIs(app.getString(R.string.setwallpapertoast)));
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void eachActionShowsItsErrorWhenTheImageCannotBeFetched() {
        shadowOf(app).grantPermissions(STORAGE);
        DetailActivity detail = openDetail().get();
        // Stopped after the detail screen is open, so only the image fetches fail.
        backend.stop();

        detail.findViewById(R.id.download).performClick();
        waitFor("the save error", () -> toastIs("Error saving image."));
        detail.findViewById(R.id.share).performClick();
        waitFor("the share error", () -> toastIs("Error sharing image."));
        detail.findViewById(R.id.setwallpaper).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the wallpaper error", () -> toastIs("Error setting image as wallpaper."));
    }

    @Test
    public void onlyAGrantReplaysTheLastChosenAction() {
        DetailActivity detail = openDetail().get();
        detail.findViewById(R.id.download).performClick();
        // Both clicks only ask for the permission; share, clicked last, is the action to run after
        // a grant.
        detail.findViewById(R.id.share).performClick();

        // A denial and an interrupted request (no results) replay nothing.
        detail.onRequestPermissionsResult(DetailActivity.READ_WRITE_STORAGE, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        detail.onRequestPermissionsResult(DetailActivity.READ_WRITE_STORAGE, new String[0], new int[0]);
        assertNull(ShadowDialog.getLatestDialog());

        // The grant replays share, the action chosen last.
        grant(detail);
        // Exactly one insert shows that only share ran; a replayed download would have added a
        // second.
        waitFor("the chooser", () -> media.inserted.size() == 1
                && Intent.ACTION_CHOOSER.equals(shadowOf(detail).peekNextStartedActivity().getAction()));
    }
}
