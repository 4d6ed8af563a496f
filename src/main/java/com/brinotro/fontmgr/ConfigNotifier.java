package com.brinotro.fontmgr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;

/**
 * Helper method to notify changes to Android system
 */
class ConfigNotifier {
    Context context;
    private static final String PREF_NAME = "com.brinotro.fontmgr";
    private static final String FONT_SCALE_KEY = "font_scale";

    // Tiny change applied to the font scale on each update.
    private static final float FONT_SCALE_FACTOR = 0.00001f;

    // Action that Android fire to notify font changed.
    public static final String ACTION_FONT_CONFIG_CHANGED = "android.intent.action.FONT_CONFIG_CHANGED";
    public static final String TAG = "ConfigNotifier";

    ConfigNotifier(Context context) {
        this.context = context;
    }

    public void updatePersistFontConfig() {

        // Notify system using ActivityManagerNative#updatePersistentConfiguration

        // Control font scale factor, make each update the scale is diffrent.
        // The stored factor flips its sign on every call.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        float fontFactor = pref.getFloat(FONT_SCALE_KEY,
                FONT_SCALE_FACTOR);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(FONT_SCALE_KEY, -fontFactor);
        editor.commit();

        try {
            Class<?> activityManagerNativeClass = FontUtil
                    .forName("android.app.ActivityManagerNative");
            Class<?> configurationClass = FontUtil
                    .forName("android.content.res.Configuration");

            Method getDefaultMethod = FontUtil.getMethod(activityManagerNativeClass,
                    "getDefault", null);

            Object activityManager = FontUtil.invoke(getDefaultMethod,
                    null, null);

            Method getConfigurationMethod = FontUtil.getMethod(
                    activityManager.getClass(), "getConfiguration", null);
            Configuration change = (Configuration) FontUtil.invoke(
                    getConfigurationMethod, activityManager, null);

            Log.v(TAG, "Font factor is " + fontFactor +
                    " cur font scale is " + change.fontScale);


            change.fontScale += fontFactor;

            Class<?>[] paraTypes = { configurationClass };
            Method updatePersistentConfigurationMethod;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                updatePersistentConfigurationMethod = FontUtil.getMethod(
                        activityManager.getClass(),
                        "updatePersistentConfiguration", paraTypes);

            } else {
                updatePersistentConfigurationMethod = FontUtil.getMethod(
                        activityManager.getClass(), "updateConfiguration",
                        paraTypes);
            }
            Object[] objs = { change };
            FontUtil.invoke(
                    updatePersistentConfigurationMethod, activityManager,
                    objs);

        } catch (FontUtilException e) {
            Log.v(TAG, e.getMessage());
            // The provider may run this on a binder thread, which has no message loop for a toast.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Update system configuration failed!!!!!!!!!!", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    public void broadcastFontConfigChanged() {
        Intent intent = new Intent(ACTION_FONT_CONFIG_CHANGED);
        context.sendBroadcast(intent);
    }

    public void notifyConfigChange() {
        // Notify to System
        updatePersistFontConfig();
        // Broadcast the font conf change event
        broadcastFontConfigChanged();
    }
}
