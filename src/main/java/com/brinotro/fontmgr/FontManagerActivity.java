/*
 * Lists the fonts reported through FontConfig, checks the selected one, and applies a tapped
 * choice through FontConfig.setFont before closing. A content observer on FontConfig.CONTENT_URI
 * reloads the list and the checked row when another source changes the data. names and files stay
 * parallel and are always replaced together.
 */
package com.brinotro.fontmgr;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

public class FontManagerActivity extends ListActivity {

	private static final String TAG = "FontManagerActivity";

	private String names[];
	private String files[];

	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.font_switch);

			names = FontConfig.getAllFonts(getContentResolver());
			files = FontConfig.getAllFiles(getContentResolver());
			// If either list is missing, font switching is unsupported; the dialog closes the
			// activity, and no observer is registered.
			if (names == null || files == null) {
				abortMe();
				return;
			}

			setListAdapter(new FontListAdapter(this,
					android.R.layout.simple_list_item_single_choice, names, files));

			ListView lv = getListView();
			lv.setItemsCanFocus(false);
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			int selectedIndex = getSelectedFontIndex();
			if (selectedIndex != -1) {
				lv.setItemChecked(selectedIndex, true);
			}
			getContentResolver().registerContentObserver(FontConfig.CONTENT_URI,
					true, observer);
		}

	@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			String name = this.getListAdapter().getItem(position).toString();
			String text = this.getResources().getString(R.string.you_selected) + name;
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			// Picking the font that is already selected only shows the toast and closes.
			if (getSelectedFontIndex() != position) {
				FontConfig.setFont(getContentResolver(), name);
				refresh();
			}
			finish();
		}

	/**
	 * Returns the position of the selected font by exact name match, or -1 so that no row is
	 * checked.
	 */
	private int getSelectedFontIndex() {
		String selectedName = FontConfig.getSelectedFont(getContentResolver());
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(selectedName)) {
				return i;
			}
		}
		return -1;
	}

	private void abortMe() {
		new AlertDialog.Builder(FontManagerActivity.this).setTitle(R.string.not_supported)
			.setCancelable(false)
			.setPositiveButton(R.string.str_ok,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							FontManagerActivity.this.finish();
						}
					}).show();
	}

	private void refresh() {
		setTitle(R.string.font_switch);
	}

	/**
	 * The Handler, created while the activity is constructed, delivers callbacks on that thread;
	 * changes flagged as self-triggered are ignored.
	 */
	ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
			public void onChange(boolean selfChange) {
				if (!selfChange) {
					runOnUiThread(new Runnable() {
						@Override
							public void run() {
								updateFromProvider();
							}
					});
				}
			}
	};

	/**
	 * Only names are compared, so a change of files alone keeps the current adapter.
	 */
	private boolean isNamesChanged(String newNames[]) {
		if (newNames.length != names.length) {
			return true;
		}
		for (int i = 0; i < names.length; i++) {
			if (!(names[i].equals(newNames[i]))) {
				return true;
			}
		}
		return false;
	}

	protected void updateFromProvider() {
		String newNames[] = FontConfig.getAllFonts(getContentResolver());
		String newFiles[] = FontConfig.getAllFiles(getContentResolver());
		if (newNames == null || newFiles == null) {
			abortMe();
			return;
		}
		if (isNamesChanged(newNames)) {
			names = newNames;
			files = newFiles;
			setListAdapter(new FontListAdapter(this,
					android.R.layout.simple_list_item_single_choice, names, files));
		}
		// The checked row is refreshed even when the list is kept, since only the selection may
		// have changed.
		ListView lv = getListView();
		int selectedIndex = getSelectedFontIndex();
		if (selectedIndex != -1) {
			lv.setItemChecked(selectedIndex, true);
		}
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

}
