/*
 * Checks, off the main thread, whether this app's process is in the foreground, and stores the
 * opposite as a "restart" flag in the private "APPSTATUS" preferences. doInBackground scans the
 * running process list and sets the foreground field when an entry with foreground importance has
 * a process name matching the package name, ignoring case. It then writes the flag and clears the
 * field again.
 */
package com.template.Application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.List;

public class AppStatus extends AsyncTask<Void,Void,Void> {
    private Context mContext;
    private boolean foreground = false;

    /**
     * constructor
     * @param mContext
     */
    public AppStatus(Context mContext){
        this.mContext = mContext;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // get a reference to the ActivityManager
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // get the currently running app processes
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and the loop would throw without this check; in
        // that case foreground stays false and "restart" is stored as true.
        if (l != null) {
            for (ActivityManager.RunningAppProcessInfo info : l) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && mContext.getPackageName().equalsIgnoreCase(info.processName)) {
                    foreground = true;
                }
            }
        }
        SharedPreferences settings = mContext.getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("restart", !foreground);
        // commit writes synchronously, which blocks only this background thread.
        editor.commit();
        // Reset so the instance field does not carry a true result into any later read.
        foreground = false;
        return null;
    }
}
