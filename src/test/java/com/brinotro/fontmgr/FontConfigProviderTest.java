/*
 * Checks the font configuration provider through FontConfig's static calls on the app's
 * ContentResolver, against a device folder that Device.reset() restores before each test. Tests
 * read or write the user config file as newline-separated JSON lines and compare its flags, names
 * and files with what the queries report. Some tests set the Binder calling pid and uid through
 * ShadowBinder to act as an outside caller, and one installs an activity manager whose every call
 * throws.
 */
package com.brinotro.fontmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FontConfigProviderTest {
	/**
	 * The resolver reaches the provider in this same process, so calls carry the test's own pid
	 * and uid unless ShadowBinder is set otherwise.
	 */
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Prefix of the system font folder; expected paths are built by appending a file name to it,
	 * e.g. fonts + "DejaVuSerif.ttf".
	 */
	private final String fonts = FontFamily.sysFontPath;

	@Before
	public void cleanDevice() throws Exception {
		// Deletes the data and sdcard folders and copies the system config files back, so a font
		// added or chosen in one test cannot carry into the next.
		Device.reset();
	}

	/** A system that refuses every activity manager call, as it does an app without the rights. */
	@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
	public static class ShadowRefusingActivityManagerNative {
		@Implementation
		protected static IActivityManager getDefault() {
			return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
					new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
						if (method.getName().equals("toString")) return "refusing activity manager";
						throw new SecurityException(method.getName());
					});
		}
	}

	/**
	 * Tests pick lines out of this array by index to build user configs: indexes 1 to 3 hold the
	 * Serif, Mono and Sans entries.
	 */
	private String[] systemConfigLines() throws Exception {
		return Device.read(new File(FontFamily.sysConfigPath)).split("\n");
	}

	/**
	 * Asserting the add here makes a test fail at the add itself rather than at a later, less
	 * telling check.
	 */
	private String addFontOnSdcard(String name) throws Exception {
		String path = Device.fontOnSdcard(name + ".ttf").getPath();
		assertTrue(FontConfig.addFont(cr, path, name));
		return path;
	}

	@Test
	public void queriesReportTheConfig() {
		// The three lists are parallel by index: "Mono" goes with "monospace" and
		// DejaVuSansMono.ttf, all at index 2.
		assertArrayEquals(new String[] {"Default", "Serif", "Mono", "Sans"}, FontConfig.getAllFonts(cr));
		assertArrayEquals(new String[] {"fallback", "serif", "monospace", "sans"},
				FontConfig.getAllFamilies(cr));
		assertArrayEquals(new String[] {fonts + "DejaVuSansCondensed.ttf", fonts + "DejaVuSerif.ttf",
				fonts + "DejaVuSansMono.ttf", fonts + "DejaVuSans.ttf"}, FontConfig.getAllFiles(cr));
		assertEquals("Sans", FontConfig.getSelectedFont(cr));
		assertEquals("vnd.android.cursor.dir/vnd.font.brinotro.fonts", cr.getType(FontConfig.CONTENT_URI_ALL_FONTS));
	}

	@Test
	public void anUnknownUriIsRefused() {
		// A path under CONTENT_URI that the provider does not match; reaching the AssertionError
		// means the query returned instead of throwing.
		Uri unknown = Uri.withAppendedPath(FontConfig.CONTENT_URI, "unknown");
		try {
			cr.query(unknown, null, null, null, null);
			throw new AssertionError("query answered an unknown URI");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aCallerThatIsNeitherThisProcessNorAFriendGetsNothing() {
		// A pid and uid one above the test's own make the caller neither this process nor an
		// accepted caller, so queries answer null and setFont answers false.
		ShadowBinder.setCallingPid(android.os.Process.myPid() + 1);
		ShadowBinder.setCallingUid(android.os.Process.myUid() + 1);

		assertNull(FontConfig.getAllFonts(cr));
		assertNull(FontConfig.getSelectedFont(cr));
		assertFalse(FontConfig.setFont(cr, "Serif"));
		// After reset the calls come from this process again; Sans still being selected shows the
		// refused setFont changed nothing.
		ShadowBinder.reset();
		assertEquals("Sans", FontConfig.getSelectedFont(cr));
	}

	@Test
	public void choosingTheDefaultNameLeavesNoEntryActive() throws Exception {
		// Choosing "Default" leaves no entry flagged fallback_active, and getSelectedFont still
		// reports "Default".
		assertTrue(FontConfig.setFont(cr, "Default"));

		assertEquals("Default", FontConfig.getSelectedFont(cr));
		assertFalse(Device.read(Device.USER_CONFIG).contains("fallback_active"));
	}

	@Test
	public void anAddedFontGoesBeforeTheDefaultEntryAndToTheLists() throws Exception {
		// The system config has five lines; after the add there are six, the new fallback_optional
		// entry at index 4 with its path as first file and the "default" flag line moved to index
		// 5.
		String path = addFontOnSdcard("Added");

		String[] lines = Device.read(Device.USER_CONFIG).split("\n");
		assertEquals(6, lines.length);
		JSONObject added = new JSONObject(lines[4]);
		assertEquals("fallback_optional", added.getString("flag"));
		assertEquals("Added", added.getString("name"));
		assertEquals(path, added.getJSONArray("file").getString(0));
		assertEquals("default", new JSONObject(lines[5]).getString("flag"));
		assertArrayEquals(new String[] {"Default", "Serif", "Mono", "Sans", "Added"}, FontConfig.getAllFonts(cr));
		assertEquals(path, FontConfig.getAllFiles(cr)[4]);
	}

	@Test
	public void addingIsRefusedForATakenNameOrAMissingFile() throws Exception {
		// Serif is refused although its file exists, and the missing path is refused although its
		// name is free; the count staying 4 shows neither call added an entry.
		assertFalse(FontConfig.addFont(cr, Device.fontOnSdcard("Other.ttf").getPath(), "Serif"));
		assertFalse(FontConfig.addFont(cr, Device.SDCARD + "/Missing.ttf", "Missing"));
		assertEquals(4, FontConfig.getAllFonts(cr).length);
	}

	@Test
	public void anAddedFontCanBeRemoved() throws Exception {
		addFontOnSdcard("Added");

		// Removing the only added font gives a user config equal, text for text, to the system
		// one.
		assertTrue(FontConfig.removeFontByName(cr, "Added"));
		assertEquals(Device.read(new File(FontFamily.sysConfigPath)), Device.read(Device.USER_CONFIG));
		assertArrayEquals(new String[] {"Default", "Serif", "Mono", "Sans"}, FontConfig.getAllFonts(cr));
	}

	@Test
	public void removingIsRefusedForTheFontInUseTheDefaultAndSystemFonts() throws Exception {
		addFontOnSdcard("Added");
		// Making Added active first means its removal is refused as the font in use; Default and
		// Serif are refused too, and the unchanged text and count of 5 show nothing was written.
		assertTrue(FontConfig.setFont(cr, "Added"));
		String config = Device.read(Device.USER_CONFIG);

		assertFalse(FontConfig.removeFontByName(cr, "Added"));
		assertFalse(FontConfig.removeFontByName(cr, "Default"));
		assertFalse(FontConfig.removeFontByName(cr, "Serif"));
		assertEquals(config, Device.read(Device.USER_CONFIG));
		assertEquals(5, FontConfig.getAllFonts(cr).length);
	}

	@Test
	public void theFontInUseStaysSelectedWhenAFontBeforeItIsRemoved() throws Exception {
		// Second sits after First, so removing First moves Second's index down by one; the
		// selected name is still expected to be Second.
		addFontOnSdcard("First");
		addFontOnSdcard("Second");
		assertTrue(FontConfig.setFont(cr, "Second"));

		assertTrue(FontConfig.removeFontByName(cr, "First"));
		assertEquals("Second", FontConfig.getSelectedFont(cr));
	}

	@Test
	@Config(shadows = ShadowRefusingActivityManagerNative.class)
	public void aRefusedSystemUpdateFromAnotherThreadIsReportedAndTheFontStillChanges() throws Exception {
		// A one-element array lets the lambda hand its result back to the test thread.
		boolean[] chosen = new boolean[1];
		Thread binder = new Thread(() -> chosen[0] = FontConfig.setFont(cr, "Serif"));
		binder.start();
		binder.join();
		// Idling the main looper runs work posted to it from the other thread, such as the failure
		// toast, before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(chosen[0]);
		assertEquals("Serif", FontConfig.getSelectedFont(cr));
		assertEquals("Update system configuration failed!!!!!!!!!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void entriesWithoutANameSurviveChoosingAndRemoving() throws Exception {
		String[] lines = systemConfigLines();
		// Entries with no name: the config gets a zh_baseline entry first and a "default" latin
		// entry last, with the three named system entries between.
		String baseline = "{\"flag\":\"zh_baseline\",\"family\":[\"zh\"],\"file\":[\"DejaVuSansCondensed.ttf\"]}";
		String latin = "{\"flag\":\"default\",\"family\":[\"sans-serif\"],\"file\":[\"DejaVuSans.ttf\"]}";
		Device.write(Device.USER_CONFIG, String.join("\n", baseline, lines[1], lines[2], lines[3], latin));
		addFontOnSdcard("Added");

		assertTrue(FontConfig.setFont(cr, "Serif"));
		String[] saved = Device.read(Device.USER_CONFIG).split("\n");
		// Five written lines plus the added font make six; Serif at index 1 becomes
		// fallback_active while the "default" line stays last, at index 5.
		assertEquals(6, saved.length);
		assertEquals("fallback_active", new JSONObject(saved[1]).getString("flag"));
		assertEquals("default", new JSONObject(saved[5]).getString("flag"));
		assertTrue(FontConfig.removeFontByName(cr, "Added"));
	}

	@Test
	public void aConfigWithoutBaselineOrDefaultEntryKeepsFilesAlignedAndAddedFonts() throws Exception {
		// Only Serif, Mono and Sans are written; the first file slot still comes back, as
		// DroidSansFallback.ttf, so the other three paths keep their indexes.
		String[] lines = systemConfigLines();
		Device.write(Device.USER_CONFIG, String.join("\n", lines[1], lines[2], lines[3]));

		assertArrayEquals(new String[] {fonts + "DroidSansFallback.ttf", fonts + "DejaVuSerif.ttf",
				fonts + "DejaVuSansMono.ttf", fonts + "DejaVuSans.ttf"}, FontConfig.getAllFiles(cr));
		addFontOnSdcard("Added");
		String[] saved = Device.read(Device.USER_CONFIG).split("\n");
		// With no "default" line present, the added font becomes the last line.
		assertEquals("Added", new JSONObject(saved[saved.length - 1]).getString("name"));
	}
}
