/*
 * Launches MainActivity and reads its tabs through Robolectric's ShadowTabHost, which records each
 * spec by tag without starting it; the test checks that tags "0" and "1" carry their labels and
 * intents aimed at FontManagerActivity and RenderConfigActivity.
 */
package com.brinotro.fontmgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsBothTabsEachPointingAtItsActivity() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowTabHost host = shadowOf(main.getTabHost());

		TabHost.TabSpec fonts = host.getSpecByTag("0");
		assertEquals("Font switch", shadowOf(fonts).getIndicatorLabel());
		assertEquals(FontManagerActivity.class.getName(),
				shadowOf(fonts).getContentAsIntent().getComponent().getClassName());
		TabHost.TabSpec render = host.getSpecByTag("1");
		assertEquals("Render config", shadowOf(render).getIndicatorLabel());
		assertEquals(RenderConfigActivity.class.getName(),
				shadowOf(render).getContentAsIntent().getComponent().getClassName());
	}
}
