/*
 * The app's start on this host, run by the README's start command. It does the host's part of
 * Android's launch: it launches the launcher activity, starts the activity of each tab from its
 * tab spec's intent (Robolectric's TabHost only records the specs) and prints what each screen
 * shows, the checked font row marked with (*).
 */
package com.brinotro.fontmgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== " + main.getTitle());
		TabHost host = main.getTabHost();
		TabHost.TabSpec spec;
		for (int i = 0; (spec = shadowOf(host).getSpecByTag("" + i)) != null; i++) {
			System.out.println("== tab: " + shadowOf(spec).getIndicatorLabel());
			Intent intent = shadowOf(spec).getContentAsIntent();
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity tab = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			print(tab.getWindow().getDecorView().findViewById(android.R.id.content));
		}
	}

	private static void print(View view) {
		if (view instanceof TextView) {
			String mark = view instanceof Checkable ? (((Checkable) view).isChecked() ? "(*) " : "( ) ") : "";
			System.out.println("   " + mark + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
