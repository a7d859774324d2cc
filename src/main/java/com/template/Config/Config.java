/*
 * Keeps two integer ad settings, for the grid view and the detail view, in a process-wide
 * singleton backed by private "CONFIG" preferences. getInstance builds the instance on its first
 * call and reloads both values from preferences on every call, falling back to numeric string
 * resources. fetch asks ConfigDAO for remote values. A non-null map is written to preferences and
 * read back into the fields. A failed request clears the preferences, so the next restore uses the
 * resource defaults. A null map leaves the stored values untouched.
 */
package com.template.Config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.template.Config.dao.ConfigDAO;
import com.template.Config.listener.ConfigRequestListener;
import com.template.R;

import java.util.HashMap;

public class Config {

    private int mAdGridView, mAdDetailView;
    /**
     * Static and set only when the singleton is first built, so contexts passed to later
     * getInstance calls are ignored.
     */
    private static Context mContext;
    private static Config singleton;
    private ConfigDAO mConfigDAO;
    private SharedPreferences sharedPref;

    public static String ADGRIDVIEWKEY = "adgridview";
    public static String ADDETAILVIEWKEY = "addetailview";
    String TAG = "CONFIG";

    public int getAdGridView() {
        return mAdGridView;
    }

    public int getAdDetailView() {
        return mAdDetailView;
    }

    //Singleton ---------------------
    private Config(Context context) {
        mContext = context;
        mConfigDAO = new ConfigDAO(mContext);
        sharedPref = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static synchronized Config getInstance(Context context) {
        if (singleton == null)
            singleton = new Config(context);
        // Runs on every call, not just the first, so callers always see what is currently stored.
        singleton.restore();
        return singleton;
    }


    public void fetch(){
        mConfigDAO.request(new ConfigRequestListener() {
            @Override
            public void onResponseOk(HashMap map) {
                if (map == null){
                    Log.e(TAG, "Error mapping object");
                    return;
                }
                set(map);
                // Re-reads at once so the getters reflect the new values without another
                // getInstance call.
                restore();
            }

            @Override
            public void onResponseKo(String msg) {
                Log.e(TAG, "Error making request");
                reset();
            }
        });
    }

    private void restore() {
        // The defaults are string resources parsed as int, so a non-numeric resource throws
        // NumberFormatException here.
        mAdGridView     = sharedPref.getInt(ADGRIDVIEWKEY,      Integer.parseInt(mContext.getString(R.string.adsdefault_gridview)));
        mAdDetailView   = sharedPref.getInt(ADDETAILVIEWKEY,    Integer.parseInt(mContext.getString(R.string.adsdefault_detailview)));
    }

    /**
     * clear removes every key in the "CONFIG" file, so later restores return the resource
     * defaults.
     */
    private void reset() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
    }

    private void set(HashMap map) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Expects both keys to be present, as ConfigMapper always puts them; the Integer values
        // are turned into strings and parsed back.
        editor.putInt(ADGRIDVIEWKEY, Integer.parseInt(map.get(ADGRIDVIEWKEY).toString()));
        editor.putInt(ADDETAILVIEWKEY, Integer.parseInt(map.get(ADDETAILVIEWKEY).toString()));
        editor.commit();
    }

}
