/*
 * Builds the app's tab screen from two parallel arrays, one tab per string label and activity
 * class. The render-configuration tab is left out when the native check reports no support.
 */
package com.brinotro.fontmgr;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class MainActivity extends TabActivity {

	private static final String TAG = "FontManager";

	// array of string id
	private static final int ITEM_STRING_ID_LIST[] = {R.string.font_switch, R.string.render_config};
	private static final Class<?> ITEM_CLASS_LIST[] = {FontManagerActivity.class, RenderConfigActivity.class};

	private String[] buildItemStringList() {
		String[] stringList = new String[ITEM_STRING_ID_LIST.length];
		for (int i = 0; i < ITEM_STRING_ID_LIST.length; i++) {
			stringList[i] = getResources().getString(ITEM_STRING_ID_LIST[i]);
		}
		return stringList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_layout);

		TabHost host = getTabHost();
		
		String[] nameList = buildItemStringList();
		for (int i = 0; i < nameList.length; i++) {
			// Each tab is tagged with its array index as a string.
			if (supportRenderConfig() || ITEM_CLASS_LIST[i] != RenderConfigActivity.class) {
				host.addTab(host.newTabSpec("" + i).setIndicator(nameList[i])
						.setContent(new Intent(this, ITEM_CLASS_LIST[i])));
			}
		}
		
	}

	private native int nativeCheckRenderConfigSupport();

    public boolean supportRenderConfig() {
    	boolean result = true;
    	try {
    		// A native result of zero or below disables the render-configuration tab.
    		result = nativeCheckRenderConfigSupport() > 0;
    	} catch (UnsatisfiedLinkError e) {
    		// without the native check, support is assumed
    	}
    	return result;
    }

}
