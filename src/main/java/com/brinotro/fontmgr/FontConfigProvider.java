/*
 * Serves font manager operations to other processes as a content provider backed by a FontFamily
 * object built in onCreate. Queries return in-memory single-column cursors listing fonts,
 * families, files or the selected font. Updates select, add or remove a font, while insert and
 * delete do nothing. Every query and update first passes a caller check and a check that the font
 * configuration exists. Selecting a font also calls a native method with a time-based token and
 * pushes a configuration change to the system through ConfigNotifier.
 */
package com.brinotro.fontmgr;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontConfigProvider extends ContentProvider {

    private static String TAG = FontConfigProvider.class.getSimpleName();

    /**
     * Maps the six paths under the com.brinotro.fontmgr authority to the match codes below; URIs
     * that match none yield NO_MATCH and reach the IllegalArgumentException branches.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    private static final int ALL_FONTS = 1;
    private static final int SELECTED_FONT = 2;
    private static final int ALL_FAMILIES = 3;
    private static final int ADD_FONT = 4;
    private static final int REMOVE_FONT = 5;
    private static final int ALL_FILES = 6;

    private Context context;
    private ConfigNotifier notifier;

    static {
        sURLMatcher.addURI("com.brinotro.fontmgr", "fonts", ALL_FONTS);
        sURLMatcher.addURI("com.brinotro.fontmgr", "selected", SELECTED_FONT);
        sURLMatcher.addURI("com.brinotro.fontmgr", "families", ALL_FAMILIES);
        sURLMatcher.addURI("com.brinotro.fontmgr", "add", ADD_FONT);
        sURLMatcher.addURI("com.brinotro.fontmgr", "remove", REMOVE_FONT);
        sURLMatcher.addURI("com.brinotro.fontmgr", "files" , ALL_FILES);
        // The native library is loaded once with the class. If it is missing, the provider still
        // runs and the later native call fails with UnsatisfiedLinkError, which
        // updateGlobalFontConfig catches and logs.
        try {
            System.loadLibrary("kfontmgr");
        } catch (UnsatisfiedLinkError e) {
            Log.e("MYFONT",
                    "Load JNI library libkfontmgr.so Error. Change won't take effect",
                    e);

        }

    }

    /**
     * Null when onCreate had no context; query and update test it before any use.
     */
    private FontFamily fm;

    /**
     * Check whether the caller is accessible: own process, system uid
     * or a process whose name starts with "com.brinotro." and whose package
     * is signed with the same certificate as this one.
     * 
     * @return
     */
    private boolean checkAuthority() {
        // A call made directly in this process, not through Binder, reports this process's pid, so
        // local calls pass. Other callers pass only as the system uid or through isFriendPid.
        return Binder.getCallingPid() == android.os.Process.myPid() ||
                Binder.getCallingUid() == android.os.Process.SYSTEM_UID || isFriendPid(Binder.getCallingPid());
    }
    
    /**
     * Scans the running processes for the pid and returns an empty string when none matches, which
     * isFriendPid then treats as not a friend.
     */
    private String getProcessNameFromPid(int pid) {
    	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningAppProcessInfo> processes =  am.getRunningAppProcesses();
    	for (ActivityManager.RunningAppProcessInfo proc : processes) {
    		if (proc.pid == pid)
    			return proc.processName;
    	}
    	return "";
    }
    
    private boolean isFriendPid(int pid) {
    	String name = getProcessNameFromPid(pid);
    	// Needs both the process name prefix and a signing certificate for the calling uid that
    	// matches this package's.
    	return name.startsWith("com.brinotro.") && hasSameSignature(Binder.getCallingUid());
    }

    private boolean hasSameSignature(int uid) {
    	return context.getPackageManager().checkSignatures(uid,
    			android.os.Process.myUid()) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Deletion is not supported; removal goes through update on the remove URI.
     */
    public int delete(Uri url, String where, String[] whereArgs) {
        return 0;
    }

    /**
     * The dir types mark the list URIs and the item types mark the single-value URIs.
     */
    public String getType(Uri url) {
        int match = sURLMatcher.match(url);
        switch (match) {
        case ALL_FONTS:
            return "vnd.android.cursor.dir/vnd.font.brinotro.fonts";
        case SELECTED_FONT:
            return "vnd.android.cursor.item/vnd.font.brinotro.selected";
        case ALL_FAMILIES:
            return "vnd.android.cursor.dir/vnd.font.brinotro.families";
        case ADD_FONT:
            return "vnd.android.cursor.item/vnd.font.brinotro.add";
        case REMOVE_FONT:
            return "vnd.android.cursor.item/vnd.font.brinotro.remove";
        case ALL_FILES:
        	return "vnd.android.cursor.dir/vnd.font.brinotro.files";
        default:
            throw new IllegalArgumentException("Unknown URL for getType " + url);
        }
    }

    public Uri insert(Uri url, ContentValues initialValues) {
        return null;
    }

    /**
     * Returns true only when a context exists and the font family initialises; notifier is created
     * only on that path.
     */
    public boolean onCreate() {
        context = this.getContext();
        if (context == null) {
            Log.d("MYFONT", "Context null when create content provider!.");
        } else {
            fm = new FontFamily(context);
            if (!fm.initFontFamily()) {
                Log.d("MYFONT", "Init font family failed!.");
            } else {
                notifier = new ConfigNotifier(context);
                return true;
            }
        }

        return false;
    }

    /**
     * Cursor over an in-memory list that exposes each element's toString as one column named
     * default, storing null elements as empty strings.
     */
    static class ArrayListCursor<T> extends AbstractWindowedCursor {

        public ArrayListCursor() {
            elems = new ArrayList<T>();
        }

        public boolean add(T object) {
            return elems.add(object);
        }

        private ArrayList<T> elems;
        private int count;

        {
            // -1 means the window has not been filled yet. getCount triggers the fill on first
            // use, and the fill happens only once, so elements added later are not seen.
            count = -1;
        }

        public String[] getColumnNames() {
            return new String[] { "default" };
        }

        public int getCount() {
            if (count == -1) {
                fillWindow(0);
            }
            return count;
        }

        public void close() {
            super.close();
            if (this.mWindow != null) {
                mWindow.close();
                mWindow = null;
            }
        }

        /**
         * Writes the whole list into the window in one pass, whatever requiredPos is; for elements
         * a, null, b it writes rows a, empty, b into column 0.
         */
        private void fillWindow(int requiredPos) {

            if (this.mWindow == null) {
                // If there isn't a window set already it will only be accessed locally
                mWindow = new CursorWindow(false /* the window will be used locally */);
            }

            if (this.count != -1) {
                return;
            }
            this.count = this.elems.size();
            
            // The window reference is held while rows are written and released afterwards.
            mWindow.acquireReference();
            mWindow.clear();
            mWindow.setStartPosition(0);
            mWindow.setNumColumns(getColumnCount());
            for (int i = 0; i < count; i++) {
                mWindow.allocRow();
                T value = elems.get(i);
                String strValue = "";
                if (value != null) {
                    strValue = value.toString();
                }
                mWindow.putString(strValue, i, 0);
            }
            mWindow.releaseReference();

        }
    }

    public Cursor query(Uri url, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        if (!checkAuthority()) {
            return null;
        }

        if (fm == null || !fm.exists()) {
            Log.d("MYFONT", "Font Config not exist.");
            return null;
        }

        int match = sURLMatcher.match(url);
        ArrayListCursor<String> cursor = new ArrayListCursor<String>();
        // The selected-font query returns a single row, read after syncDefaultName refreshes the
        // in-use name.
        if (match == SELECTED_FONT) {
            fm.syncDefaultName();
            cursor.add(fm.queryInuseName());
        } else if (match == ALL_FONTS) {
            fm.syncDefaultName();
            String fonts[] = fm.queryFontNames();
            for (int i = 0; i < fonts.length; ++i) {
                cursor.add(fonts[i]);
            }
        } else if (match == ALL_FAMILIES) {
            String fonts[] = fm.queryFontFamilies();
            for (int i = 0; i < fonts.length; ++i) {
                cursor.add(fonts[i]);
            }
        } else if (match == ALL_FILES) {
        	String files[] = fm.queryFontFiles();
        	for (int i = 0; i < files.length; ++i) {
        		cursor.add(files[i]);
        	}
        } else {
            // The add and remove URIs also land here, because they support only update.
            throw new IllegalArgumentException("Unknown URL for query " + url);
        }
        return cursor;
    }

    private int setFont(ContentValues values) {
        String name = values.getAsString(FontConfig.SELECT_FONT_KEY);
        // A missing or unknown name returns 0 without touching the configuration or notifying
        // anything.
        if (name != null && fm.hasName(name)) {
            fm.setFont(name);
            onFontConfigChanged();
            return 1;
        }
        return 0;
    }

    public int update(Uri url, ContentValues values, String where,
            String[] whereArgs) {
        int result = 0;
        if (!checkAuthority()) {
            return result;
        }

        if (fm == null || !fm.exists()) {
            Log.d("MYFONT", "Font Config not exist.");
            return result;
        }

        // These null checks run after the caller and configuration checks, so a refused caller
        // gets 0 rather than an exception.
        if (url == null || values == null) {
            throw new NullPointerException("url and values can not be null!");
        }

        int match = sURLMatcher.match(url);
        switch (match) {
        case SELECTED_FONT:
            result = setFont(values);
            break;
        case ADD_FONT:
            result = addFont(values);
            break;
        case REMOVE_FONT:
            result = removeFont(values);
            break;
        default:
            throw new IllegalArgumentException("Unknown URL for update " + url);
        }

        // Observers are notified only when the operation changed something.
        if (result != 0) {
            notifyContentChanged(url, match);
        }
        return result;
    }
    
    /**
     * Skipped when the call comes from this process, so local updates never trigger change
     * notifications.
     */
    private void notifyContentChanged(final Uri uri, final int uriMatch) {
    	// No notification from self
    	if (Binder.getCallingPid() != android.os.Process.myPid()) {
    		context.getContentResolver().notifyChange(uri, null);
    	}
    }

    /**
     * Checks in order that the name is not already used, that the family, if given, is not already
     * used, that the font file exists, and that it loads as a Typeface. The first failed check
     * returns 0, and only a true from fm.addFont returns 1.
     */
    private int addFont(ContentValues values) {
        final String name = values.getAsString(FontConfig.FONT_NAME_KEY);
        final String fontPath = values.getAsString(FontConfig.FONT_PATH_KEY);
        // we allow family to be empty
        final String family = values.getAsString(FontConfig.FONT_FAMILY_KEY);

        // Parameters are not valid
        if (name == null || fontPath == null) {
            throw new NullPointerException(
                    "name, and fontPath can not be null when addFont!");
        }

        int result = 0;

        // Font already existed
        if (fm.hasName(name)) {
            Log.i(TAG, "addFont failed reason: name " + name
                    + " already existed!");
        } else if (family != null && fm.hasFamily(family)) {
            Log.i(TAG, "addFont failed reason: family " + family
                    + " already existed!");
        } else {
            // No font file exists
            File fontFile = new File(fontPath);
            if (!fontFile.exists()) {
                Log.i(TAG, "addFont failed reason: font file " + fontPath
                        + " not exists!");
            } else {
                // Here we test whether system can load this font at first
                try {
                    // Creating the Typeface is a trial load; a RuntimeException means the file is
                    // not a usable font, so nothing is added.
                    Typeface tf = Typeface.createFromFile(fontFile);
                    Log.i(TAG, "addFont test create " + tf.toString());
                } catch (java.lang.RuntimeException e) {
                    Log.i(TAG,
                            "addFont failed reason: can not create typeface from font file"
                                    + fontPath);
                    return 0;
                }

                if (fm.addFont(name, family, fontPath)) {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * A missing name key throws, while an unknown name or a failed removal returns 0.
     */
    private int removeFont(ContentValues values) {
        int result = 0;
        String name = values.getAsString(FontConfig.FONT_NAME_KEY);
        if (name == null) {
            throw new NullPointerException(
                    "name can not be null when removeFont!");
        }
        if (!fm.hasName(name)) {
            Log.i(TAG, "removeFont failed reason: font name " + name
                    + " not exists!");
        } else {
            if (fm.removeFont(name)) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Runs the native update before notifying the system. updateGlobalFontConfig catches its own
     * link error, so the notifier still runs when the library is missing.
     */
    private void onFontConfigChanged() {
        try {
            updateGlobalFontConfig();
            notifier.notifyConfigChange();
        } catch (java.lang.UnsatisfiedLinkError e) {
            Log.d("MYFONT", "Can not apply change, cause jni library is missed.");
        }
    }

    /**
     * The token changes every 8 seconds: the time in seconds is shifted right by 3, then
     * multiplied by 33 and by 5381. For example, 800 s gives 100, then 3300, then 17757300, and
     * the cast keeps only the low 32 bits of the long product.
     */
    private int getToken() {
        long ts = System.currentTimeMillis() / 1000;
        ts = ts >> 3;
        return (int) (5381 * (ts * 33) & 0xFFFFFFFF);
    }

    public void updateGlobalFontConfig() {
        try {
            nativeUpdateGlobalFontConfig(getToken());
        } catch (UnsatisfiedLinkError e) {
            Log.e("MYFONT",
                    "Call to updateGlobalFontConfig, font switch won't take effect");
        }
    }

    /**
     * Implemented in the kfontmgr library loaded by the static block.
     */
    public native void nativeUpdateGlobalFontConfig(int token);
}
