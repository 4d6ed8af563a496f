/*
 * Drives FontManagerActivity under Robolectric against the reset device folder: it reads the list
 * adapter and checked row, taps rows through ListView.performItemClick, and checks toasts, the
 * saved user config, the activity manager's configuration and the app's broadcasts. The last test
 * makes the provider see a system caller from another process, so the open screen reloads through
 * its observer.
 */
package com.brinotro.fontmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FontManagerActivityTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void cleanDevice() throws Exception {
		Device.reset();
	}

	/**
	 * setup() runs the activity through create, start and resume, so the list is filled before a
	 * test reads it.
	 */
	private FontManagerActivity launch() {
		return Robolectric.buildActivity(FontManagerActivity.class).setup().get();
	}

	private static void tap(FontManagerActivity activity, int position) {
		ListView lv = activity.getListView();
		// Runs the list's item click handling with no row view, passing the adapter's id for that
		// position.
		lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
	}

	private static boolean broadcastFontConfigChanged() {
		// Scans every broadcast the app has sent so far; true means at least one carried
		// ACTION_FONT_CONFIG_CHANGED.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (ConfigNotifier.ACTION_FONT_CONFIG_CHANGED.equals(intent.getAction())) return true;
		}
		return false;
	}

	@Test
	public void listsEveryFontInItsOwnTypefaceWithTheActiveOneChecked() {
		FontManagerActivity activity = launch();
		ListView lv = activity.getListView();
		ListAdapter adapter = lv.getAdapter();

		String[] rows = new String[adapter.getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = adapter.getItem(i).toString();
		}
		assertArrayEquals(new String[] {"Default", "Serif", "Mono", "Sans"}, rows);
		assertArrayEquals(FontConfig.getAllFonts(cr), rows);
		// Sans, at index 3, is checked because it is the selected font in the reset config.
		assertEquals(3, lv.getCheckedItemPosition());
		TextView serif = (TextView) adapter.getView(1, null, lv);
		assertEquals("Serif", serif.getText().toString());
		// Each row's typeface is built from its entry's font file, so Serif's row reports
		// DejaVuSerif.ttf as its family.
		assertEquals("DejaVuSerif.ttf", shadowOf(serif.getTypeface()).getFontDescription().getFamilyName());
	}

	@Test
	public void tappingAFontMakesItActiveNotifiesTheSystemAndCloses() throws Exception {
		// Read before launch; the value differing after the tap shows the activity pushed a
		// changed configuration to the activity manager.
		float fontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
		FontManagerActivity activity = launch();

		tap(activity, 1);

		assertEquals("You selected: Serif", ShadowToast.getTextOfLatestToast());
		assertEquals("Serif", FontConfig.getSelectedFont(cr));
		String config = Device.read(Device.USER_CONFIG);
		// The tapped font's entry becomes fallback_active and the one previously in use drops back
		// to fallback_optional.
		assertTrue(config.contains("{\"flag\":\"fallback_active\",\"name\":\"Serif\""));
		assertTrue(config.contains("{\"flag\":\"fallback_optional\",\"name\":\"Sans\""));
		assertNotEquals(fontScale, ActivityManagerNative.getDefault().getConfiguration().fontScale, 0f);
		assertTrue(broadcastFontConfigChanged());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingTheFontInUseOnlyShowsTheToastAndCloses() throws Exception {
		FontManagerActivity activity = launch();
		// Read before the tap, so the config can be compared afterwards to show nothing was
		// written.
		String config = Device.read(Device.USER_CONFIG);

		tap(activity, 3);

		assertEquals("You selected: Sans", ShadowToast.getTextOfLatestToast());
		assertEquals(config, Device.read(Device.USER_CONFIG));
		assertFalse(broadcastFontConfigChanged());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoFontConfigTheNotSupportedDialogClosesTheScreen() {
		// With the system config gone, launch shows the not-supported dialog; the activity
		// finishes only once the button's click has run on the main looper.
		new File(FontFamily.sysConfigPath).delete();

		FontManagerActivity activity = launch();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Font switching is not supported on this device",
				shadowOf(dialog).getTitle().toString());
		assertFalse(activity.isFinishing());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aChangeFromAnotherProcessReloadsTheListAndTheCheckedRow() throws Exception {
		FontManagerActivity activity = launch();
		String path = Device.fontOnSdcard("Added.ttf").getPath();

		// The system uid, in another process: the provider notifies observers only then.
		ShadowBinder.setCallingPid(android.os.Process.myPid() + 1);
		ShadowBinder.setCallingUid(1000);
		// Adding and choosing go through the provider as that caller; idling the main looper
		// delivers the change, so the list grows to 5 with Added at index 4 checked.
		assertTrue(FontConfig.addFont(cr, path, "Added"));
		assertTrue(FontConfig.setFont(cr, "Added"));
		shadowOf(Looper.getMainLooper()).idle();

		ListView lv = activity.getListView();
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("Added", lv.getAdapter().getItem(4));
		assertEquals(4, lv.getCheckedItemPosition());
	}
}
