/*
 * Shows each font name as a single-choice list row, drawn in its own typeface loaded from the
 * matching file path.
 */
package com.brinotro.fontmgr;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class FontListAdapter extends ArrayAdapter<Object> {

	String fontNames[] = null;
	String fontFiles[] = null;
	private int layoutId;
	LayoutInflater inflater;

	/**
	 * names and files are copied and must be parallel, the file at each index belonging to the
	 * name at the same index.
	 */
	FontListAdapter(Activity context, int resource, String[] names,
			String[] files) {
		super(context, resource, names);
		layoutId = resource;
		inflater = context.getLayoutInflater();

		fontNames = new String[names.length];
		fontFiles = new String[files.length];
		System.arraycopy(names, 0, fontNames, 0, names.length);
		System.arraycopy(files, 0, fontFiles, 0, files.length);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	// Recycled rows are reused; the layout's root must be a TextView, or getView throws
    	// IllegalStateException.
    	if (convertView == null) convertView = inflater.inflate(layoutId,
        		parent, false);
        TextView tv;

    	// The ListView depends on convertView being an TextView
        try { tv = (TextView)convertView; } catch (ClassCastException e) {
            Log.e("FontListAdapter", "We need the resource ID to be a TextView");
            throw new IllegalStateException(
                    "FontListAdapter requires the resource ID to be a TextView", e);
        }
        tv.setText(fontNames[position]);
        // The typeface is loaded from its file on every getView call, recycled rows included.
        Typeface tf = Typeface.createFromFile(fontFiles[position]);
        tv.setTypeface(tf);
        return convertView;
    }
}
