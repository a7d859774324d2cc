/*
 * Runs one chosen action on a post's image: setAction picks the action, then run casts the passed
 * object to an ImageView and shares, saves or sets the image as wallpaper. Sharing writes the
 * view's drawing cache to a JPEG file and opens a chooser, while saving and wallpaper read the
 * bitmap from the view's drawable. Failures are reported with a toast, except wallpaper errors,
 * which are only printed.
 */
package com.template.Utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.template.Model.Post;
import com.template.R;

import java.io.File;
import java.io.FileOutputStream;

public class Action {
    private Actions mAction;

    public enum Actions {
        INIT, SHAREPHOTO, DOWNLOADPHOTO, SETWALLPAPER
    }

    private Context mContext;

    public Action(Context context) {
        this.mContext = context;
    }

    public void setAction(Actions action) {
        this.mAction = action;
    }

    public Actions getAction() {
        return mAction;
    }

    /**
     * setAction must run first: switching on a null mAction throws NullPointerException, and INIT
     * matches no case, so nothing happens. For the other three actions the object must be an
     * ImageView, or the cast throws ClassCastException.
     */
    public void run(Post post, Object object) {
        switch (mAction) {
            case SHAREPHOTO:
                shareAction((ImageView) object);
                break;
            case DOWNLOADPHOTO:
                downloadPhotoAction(post, (ImageView) object);
                break;
            case SETWALLPAPER:
                setWallpaperAction((ImageView) object);
                break;
        }
    }

    private void shareAction(ImageView photo) {
        try {
            photo.setDrawingCacheEnabled(true);
            Bitmap bitmap = photo.getDrawingCache();
            File root = Environment.getExternalStorageDirectory();
            // The file name is fixed, so each share overwrites the last image: createNewFile
            // returns false for an existing file, and the stream then truncates it. Quality 100 is
            // the highest JPEG setting.
            File file = new File(root.getAbsolutePath() + "/DCIM/Camera/image.jpg");
            file.createNewFile();
            try (FileOutputStream ostream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(file));
            mContext.startActivity(Intent.createChooser(share, "Share via"));
            photo.destroyDrawingCache();
        } catch (Exception e) {
            // Any failure while writing the file or starting the chooser ends here with a toast,
            // including a null cache bitmap.
            Utilities.showMessageInScreen(mContext, "Error sharing image.");
        }

    }

    private void downloadPhotoAction(Post post, ImageView photo) {
        Bitmap bmp = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The post title becomes the stored image's title, and the description is left null. A
        // null result means it was not stored.
        if (MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                bmp, post.getTitle(), null) != null)
            Utilities.showMessageInScreen(mContext, mContext.getString(R.string.storeimagetoast));
        else
            Utilities.showMessageInScreen(mContext, "Error saving image.");
    }

    private void setWallpaperAction(ImageView mImageView) {
        // The drawable must be a BitmapDrawable, or the cast throws. The bitmap is read before the
        // dialog opens, so the confirm callback uses the image shown at that moment.
        final Bitmap bmp = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
        final WallpaperManager wpMngr = WallpaperManager.getInstance(mContext);
        new MaterialDialog.Builder(mContext)
                .title(R.string.setwallpaper)
                .content(R.string.setwallpaperdialog)
                .positiveText(R.string.positive_dialog_button)
                .onPositive((dialog, which) -> {
                    try {
                        wpMngr.setBitmap(bmp);
                        Utilities.showMessageInScreen(mContext, mContext.getString(R.string.setwallpapertoast));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                })
                .negativeText(R.string.negative_dialog_button)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }
}
