/*
 * Wraps the font manager content provider for client code. Each static method builds a query or an
 * update on one provider URI through the given ContentResolver and turns the result into plain
 * Java values. The list queries copy the single string column of every cursor row into an array
 * and close the cursor. The mutations put their arguments into ContentValues under the key
 * constants and report success only when the provider returns a count of exactly one. Selecting,
 * adding and removing all go through update, since the provider's insert and delete do nothing.
 */
package com.brinotro.fontmgr;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Helper class for operating Font manager. 
 * 
 * Operating Font Manager via content resolver. 
 * 
 *   We use content provider to operate these records:
 *   # Query
 *   CONTENT_URI:                       content://com.brinotro.fontmgr  # Content provider root
 *     ALL_FONTS:         "              content://com.brinotro.fontmgr/fonts
 *     ALL_FONTS_FAMILY:  "              content://com.brinotro.fontmgr/families
 *     ALL_FONT_FILES:    "              content://com.brinotro.fontmgr/files
 *     SELECTED_FONT:     "              content://com.brinotro.fontmgr/selected
 *   # Update            
 *     SELECTED_FONT:     "              content://com.brinotro.fontmgr/selected
 *     ADD_FONT:          "              content://com.brinotro.fontmgr/add
 *                                       (Put "name", "path", and "family" if the font is new family)   
 *     REMOVE_FONT:       "              content://com.brinotro.fontmgr/remove
 *   # Returned Cursor are not database cursors. 
 *     
 *     Find mapping in sURLMatcher: FontConfigProvider#sURLMatcher
 *
 */

public class FontConfig {
    /**
     * Content provider URIs.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.brinotro.fontmgr");

    /**
     * Each query URI maps to a match code in the provider's URI matcher; a path not registered
     * there makes the provider throw IllegalArgumentException.
     */
    public static final Uri CONTENT_URI_ALL_FONTS = Uri
            .parse("content://com.brinotro.fontmgr/fonts");
    public static final Uri CONTENT_URI_ALL_FONT_FAMILIES = Uri
            .parse("content://com.brinotro.fontmgr/families");
    public static final Uri CONTENT_URI_ALL_FONT_FILES = Uri
    		.parse("content://com.brinotro.fontmgr/files");

    public static final Uri CONTENT_URI_SELECTED_FONT = Uri
            .parse("content://com.brinotro.fontmgr/selected");
    public static final Uri CONTENT_URI_ADD_FONT = Uri
            .parse("content://com.brinotro.fontmgr/add");
    public static final Uri CONTENT_URI_REMOVE_FONT = Uri
            .parse("content://com.brinotro.fontmgr/remove");

    /**
     * Keys the provider reads from the ContentValues of an update: select_font for the selected
     * URI, name, family and path for add, and name for remove.
     */
    public static final String SELECT_FONT_KEY = "select_font";
    public static final String FONT_NAME_KEY = "name";
    public static final String FONT_FAMILY_KEY = "family";
    public static final String FONT_PATH_KEY = "path";

    // Constants for query cursor.
    public static final int FONT_NAME_COLUMN = 0;
    /**
     * All column indexes are 0 because the provider's cursors expose a single column, so family
     * names are also read with FONT_NAME_COLUMN.
     */
    public static final int SELECT_FONT_VALUE_COLUMN = 0;
    public static final int FONT_FILE_COLUMN = 0;

    /**
     * Returns null, not an empty array, when the cursor is null or has no rows, which covers a
     * refused caller, a missing font configuration and an empty font list.
     */
    public static String[] getAllFonts(ContentResolver cr) {

        String[] ret = null;

        Cursor cursor = cr.query(CONTENT_URI_ALL_FONTS, null, null,
                null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return ret;
        }

        ret = new String[cursor.getCount()];

        int pos = 0;
        // Rows are copied in cursor order into an array sized from getCount beforehand; with three
        // rows they fill positions 0, 1 and 2.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ret[pos] = cursor.getString(FONT_NAME_COLUMN);
            pos++;
        }

        cursor.close();
        return ret;
    }

    /**
     * Same null-on-empty rule as getAllFonts, applied to family names from the families URI.
     */
    public static String[] getAllFamilies(ContentResolver cr) {

        String[] ret = null;

        Cursor cursor = cr.query(CONTENT_URI_ALL_FONT_FAMILIES, null, null,
                null, null);

        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return ret;
        }

        ret = new String[cursor.getCount()];

        int pos = 0;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ret[pos] = cursor.getString(FONT_NAME_COLUMN);
            pos++;
        }

        cursor.close();

        return ret;
    }

    /**
     * Lists font file entries from the files URI, returning null when the cursor is null or empty.
     */
    public static String[] getAllFiles(ContentResolver cr) {
    	
    	String[] ret = null;
    	
    	Cursor cursor = cr.query(CONTENT_URI_ALL_FONT_FILES, null,
    			null, null, null);
    	
    	if (cursor == null || cursor.getCount() <= 0) {
    		if (cursor != null) {
    			cursor.close();
    		}
    		return ret;
    	}
    	
    	ret = new String[cursor.getCount()];
    	
    	int pos = 0;
    	for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
    		ret[pos] = cursor.getString(FONT_FILE_COLUMN);
    		pos++;
    	}
    	
    	cursor.close();
    	return ret;
    }
    
    /**
     * Returns null only for a null cursor; otherwise it reads the first row's single column and
     * closes the cursor in finally, even if the read throws.
     */
    public static String getSelectedFont(ContentResolver cr) {
        String ret = null;
        Cursor cursor = cr.query(CONTENT_URI_SELECTED_FONT, null, null,
                null, null);

        if (cursor == null) {
            return ret;
        }

        try {
            cursor.moveToFirst();
            ret = cursor.getString(SELECT_FONT_VALUE_COLUMN);
        } finally {
            cursor.close();
        }

        return ret;
    }

    /**
     * 
     * @param cr
     * @return true select font successfully
     */
    public static boolean setFont(ContentResolver cr, final String name) {
        ContentValues values = new ContentValues();
        values.put(SELECT_FONT_KEY, name);
        // The provider returns 1 only when the name is a known font and the selection was applied,
        // so an unknown name gives false.
        int count = cr.update(CONTENT_URI_SELECTED_FONT, values, null, null);

        return count == 1;
    }

    /**
     * A null family is put into the values as is; the provider accepts it and then skips its
     * duplicate-family check.
     */
    private static boolean addFont(ContentResolver cr, final String fontPath,
            final String name, final String family) {

        ContentValues values = new ContentValues();
        values.put(FONT_NAME_KEY, name);
        values.put(FONT_FAMILY_KEY, family);
        values.put(FONT_PATH_KEY, fontPath);

        int count = cr.update(CONTENT_URI_ADD_FONT, values, null, null);

        return count == 1;
    }
    
    /**
     * Adds a font with no family. The provider also rejects a name already in use, a missing file,
     * or a file the system cannot load as a typeface, and each of these gives false.
     */
    public static boolean addFont(ContentResolver cr, final String fontPath,
            final String name) {
        return addFont(cr, fontPath, name, null);
    }

    public static boolean removeFontByName(ContentResolver cr,
            final String name) {
        ContentValues values = new ContentValues();
        values.put(FONT_NAME_KEY, name);
        // Returns true only when the provider found the name and removed it.
        int count = cr.update(CONTENT_URI_REMOVE_FONT, values, null, null);

        return count == 1;
    }

}
