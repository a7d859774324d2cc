/*
 * Handles options-menu items matched by item id: sharing the store link, opening the store page,
 * opening FreeAppsActivity, toggling push notifications and showing the privacy notice. Each
 * branch starts its own intent, OneSignal call or dialog, and ids with no branch do nothing. The
 * notification toggle is asynchronous, and its result is shown by a toast posted back to the UI
 * thread.
 */
package com.template.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;
import com.template.Activities.FreeAppsActivity;
import com.template.R;

import org.json.JSONObject;

public class Settings {

    /**
     * The activity must be live, since every branch starts an activity or shows a dialog or toast
     * on it. The item is read only for its id.
     */
    public static void action(final Activity activity, MenuItem item) {
        int idAction = item.getItemId();
        if (idAction == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The subject names the app, and the text is the store web link for this package.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out "
                    + activity.getString(R.string.app_name) + " in Google Play!");
            sendIntent
                    .putExtra(
                            Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id="
                                    + activity.getPackageName());
            // createChooser shows the app picker each time instead of going straight to a
            // remembered default.
            activity.startActivity(Intent.createChooser(sendIntent,
                    "Share via"));
        } else if (idAction == R.id.action_rate) {
            // The package name is substituted into the market_url resource with String.format, so
            // that string must hold a format specifier for it.
            Intent gotoPlay = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(activity.getString(R.string.market_url),
                    activity.getPackageName())));
            activity.startActivity(gotoPlay);
        } else if (idAction == R.id.action_more) {
            activity.startActivity(new Intent(activity, FreeAppsActivity.class));
            // overridePendingTransition applies to the transition just started by startActivity,
            // using the slide_up and stay animations.
            activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
        } else if (idAction == R.id.action_nots) {
            // getTags answers asynchronously, so the subscription change and the toast happen
            // later in the callback, not before action returns.
            OneSignal.getTags(new OneSignal.GetTagsHandler() {
                @Override
                public void tagsAvailable(JSONObject tags) {
                    // Any tag at all counts as subscribed. Non-empty tags switch the subscription
                    // off and remove "broadcast", while null or empty tags switch it on and set
                    // "broadcast" to "yes".
                    if (tags != null && tags.length() > 0) {
                        OneSignal.setSubscription(false);
                        OneSignal.deleteTag("broadcast");
                        // runOnUiThread runs the toast on the UI thread whichever thread delivers
                        // the tags: at once if already there, otherwise by posting it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showMessageInScreen(activity, activity.getString(R.string.nots_alert_off));
                            }
                        });

                    } else {
                        OneSignal.setSubscription(true);
                        OneSignal.sendTag("broadcast", "yes");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showMessageInScreen(activity, activity.getString(R.string.nots_alert_on));
                            }
                        });
                    }
                }
            });


        } else if (idAction == R.id.action_privacy) {
            // The notice is HTML rendered by Html.fromHtml, with a link built from the
            // privacy_policy_url resource; the rest is fixed English text.
            new MaterialDialog.Builder(activity)
                    .title(R.string.menu_privacy)
                    .content(Html.fromHtml("<p><b>Ads, Analytics & Social Media</b></p><p>We use device identifiers to " +
                            "personalise content and ads, to provide social media features and to analyse our traffic. We also " +
                            "share such identifiers and other information from your device with our social media, advertising and analytics " +
                            "partners.</p><a href=\"" + activity.getString(R.string.privacy_policy_url) + "\">See Details</a>" +
                            "<p><b>Notifications</b></p>" +
                            "<p>Notwithstanding anything else in this policy, we may work with partners who use mobile SDKs, " +
                            "including the OneSignal Messaging SDK, to passively collect information (collectively, “SDK " +
                            "Information”), which generally helps us deliver personalized notifications. This data may also " +
                            "be used to identify you in a unique manner across other devices or browsers for the purposes of " +
                            "customizing ads or content. Depending on the permissions granted to this application, this " +
                            "information may include personally identifiable information (PII) including your e-mail address. " +
                            "This information may also include precise location (i.e. GPS-level data) or WiFi information, " +
                            "apps you have installed and enabled, and your mobile identifier (e.g., Android Advertising ID).<br/><br/>" +
                            "Consumer Control & Opt-Out Options<br/><br/>a. Opting-out of OneSignal Push Notifications<br/><br/>" +
                            "You may in most cases opt out of receiving push notifications by going to your " +
                            "device “Settings” and clicking on “Notifications,” and then changing those " +
                            "settings for some or all of the apps on your device. (Different device configurations, " +
                            "or updates to devices, may affect or change how these settings work.)" +
                            "<br/><br/>b. Opting Out of “Cross-App” Advertising on Mobile Devices" +
                            "<br/><br/>You can opt out of having your mobile advertising identifiers used for certain " +
                            "types of interest-based (also called “cross-app”) mobile behavioral advertising, by accessing " +
                            "the “settings” on your Apple or Android mobile device, as follows: By opening the Google Settings " +
                            "app on your device, selecting Ads, and then selecting the option to opt-out of " +
                            "interest-based ads. (Different device configurations, or updates to devices, may affect or " +
                            "change how these settings work.)</p>"))
                    .positiveText(R.string.privacy_policy_agree)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Agreeing only dismisses the dialog. No choice is stored, so the same
                            // dialog appears on every tap of the item.
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

}
