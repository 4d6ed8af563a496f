/*
 * Drives RenderConfigActivity against the reset device folder, reading its labels and seek bars
 * and calling the seek bar listener and restore button directly. saved() reads the user render
 * config, and assertSaved checks its flag and five integer settings, where gammas are stored times
 * 100: a stored 120 shows as 1.2.
 */
package com.brinotro.fontmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManagerNative;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RenderConfigActivityTest {

	@Before
	public void cleanDevice() throws Exception {
		Device.reset();
	}

	private static RenderConfigActivity launch() {
		return Robolectric.buildActivity(RenderConfigActivity.class).setup().get();
	}

	private static String label(RenderConfigActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JSONObject saved() throws Exception {
		String[] lines = Device.read(Device.USER_RENDER_CONFIG).split("\n");
		// A save is expected to write exactly one render_option line.
		assertEquals(1, lines.length);
		return new JSONObject(lines[0]);
	}

	private static void assertSaved(JSONObject saved, int width, int weight, int italic, int black, int white)
			throws Exception {
		assertEquals("render_option", saved.getString("flag"));
		assertEquals(width, saved.getInt("width"));
		assertEquals(weight, saved.getInt("weight"));
		assertEquals(italic, saved.getInt("italic"));
		assertEquals(black, saved.getInt("black_gamma"));
		assertEquals(white, saved.getInt("white_gamma"));
	}

	@Test
	public void showsTheSystemSettingsCopiedOnFirstUse() throws Exception {
		RenderConfigActivity activity = launch();

		// First use copies the system render config into the user file unchanged.
		assertEquals(Device.read(new java.io.File(RenderConfigController.SYS_RENDER_CONFIG_FILE)),
				Device.read(Device.USER_RENDER_CONFIG));
		assertEquals("Width : 90", label(activity, R.id.width_label_id));
		assertEquals("Weight : 5", label(activity, R.id.weight_label_id));
		assertEquals("Italic : 10", label(activity, R.id.italic_label_id));
		assertEquals("Black gamma : 1.2", label(activity, R.id.black_gamma_label_id));
		assertEquals("White gamma : 0.8", label(activity, R.id.white_gamma_label_id));
		// Progress is the value less an offset: width 90 gives 40, so 50 is subtracted; weight 5
		// gives 25, so 20 is added; black gamma 120 gives 70.
		assertEquals(40, ((SeekBar) activity.findViewById(R.id.width_edit_id)).getProgress());
		assertEquals(25, ((SeekBar) activity.findViewById(R.id.weight_edit_id)).getProgress());
		assertEquals(70, ((SeekBar) activity.findViewById(R.id.black_gamma_edit_id)).getProgress());
	}

	@Test
	public void aSettingMissingFromTheFileShowsItsDefault() throws Exception {
		// The file lacks "width", so the screen falls back to 100, at progress 50.
		Device.write(Device.USER_RENDER_CONFIG,
				"{\"flag\":\"render_option\",\"weight\":5,\"italic\":10,\"black_gamma\":120,\"white_gamma\":80}\n");

		RenderConfigActivity activity = launch();

		assertEquals("Width : 100", label(activity, R.id.width_label_id));
		assertEquals(50, ((SeekBar) activity.findViewById(R.id.width_edit_id)).getProgress());
	}

	@Test
	public void releasingASeekBarSavesAllSettingsAndNotifiesTheSystem() throws Exception {
		float fontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
		RenderConfigActivity activity = launch();
		SeekBar gamma = (SeekBar) activity.findViewById(R.id.black_gamma_edit_id);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(gamma).getOnSeekBarChangeListener();

		// Progress counts from the setting's start (50): progress 55 is 105, shown as 1.05.
		listener.onProgressChanged(gamma, 55, true);
		assertEquals("Black gamma : 1.05", label(activity, R.id.black_gamma_label_id));
		// Only releasing the bar saves: all five settings are written, black_gamma as 105 and the
		// rest as loaded, and no toast shows, so the system update did not fail.
		listener.onStopTrackingTouch(gamma);

		assertSaved(saved(), 90, 5, 10, 105, 80);
		assertNotEquals(fontScale, ActivityManagerNative.getDefault().getConfiguration().fontScale, 0f);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restorePutsEverySettingBackToItsDefaultAndSavesIt() throws Exception {
		RenderConfigActivity activity = launch();

		// Restore sets width 100, weight 0, italic 0 and both gammas 100, shown as 1.0, and saves
		// them at once.
		activity.findViewById(R.id.restore_button_id).performClick();

		assertSaved(saved(), 100, 0, 0, 100, 100);
		assertEquals("Width : 100", label(activity, R.id.width_label_id));
		assertEquals("Black gamma : 1.0", label(activity, R.id.black_gamma_label_id));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
