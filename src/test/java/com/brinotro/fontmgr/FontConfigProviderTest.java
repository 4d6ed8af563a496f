package com.brinotro.fontmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class FontConfigProviderTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private final String fonts = FontFamily.sysFontPath;

	@Before
	public void cleanDevice() throws Exception {
		Device.reset();
	}

	private String addFontOnSdcard(String name) throws Exception {
		String path = Device.fontOnSdcard(name + ".ttf").getPath();
		assertTrue(FontConfig.addFont(cr, path, name));
		return path;
	}

	@Test
	public void queriesReportTheConfig() {
		assertArrayEquals(new String[] {"Default", "Serif", "Mono", "Sans"}, FontConfig.getAllFonts(cr));
		assertArrayEquals(new String[] {"fallback", "serif", "monospace", "sans"},
				FontConfig.getAllFamilies(cr));
		assertArrayEquals(new String[] {fonts + "DejaVuSansCondensed.ttf", fonts + "DejaVuSerif.ttf",
				fonts + "DejaVuSansMono.ttf", fonts + "DejaVuSans.ttf"}, FontConfig.getAllFiles(cr));
		assertEquals("Sans", FontConfig.getSeletcedFont(cr));
		assertEquals("vnd.android.cursor.dir/vnd.font.brinotro.fonts", cr.getType(FontConfig.CONTENT_URI_ALL_FONTS));
	}

	@Test
	public void anUnknownUriIsRefused() {
		Uri unknown = Uri.withAppendedPath(FontConfig.CONTENT_URI, "unknown");
		try {
			cr.query(unknown, null, null, null, null);
			throw new AssertionError("query answered an unknown URI");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aCallerThatIsNeitherThisProcessNorAFriendGetsNothing() {
		ShadowBinder.setCallingPid(android.os.Process.myPid() + 1);
		ShadowBinder.setCallingUid(android.os.Process.myUid() + 1);

		assertNull(FontConfig.getAllFonts(cr));
		assertNull(FontConfig.getSeletcedFont(cr));
		assertFalse(FontConfig.setFont(cr, "Serif"));
		ShadowBinder.reset();
		assertEquals("Sans", FontConfig.getSeletcedFont(cr));
	}

	@Test
	public void choosingTheDefaultNameLeavesNoEntryActive() throws Exception {
		assertTrue(FontConfig.setFont(cr, "Default"));

		assertEquals("Default", FontConfig.getSeletcedFont(cr));
		assertFalse(Device.read(Device.USER_CONFIG).contains("fallback_active"));
	}

	@Test
	public void anAddedFontGoesBeforeTheDefaultEntryAndToTheLists() throws Exception {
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
		assertFalse(FontConfig.addFont(cr, Device.fontOnSdcard("Other.ttf").getPath(), "Serif"));
		assertFalse(FontConfig.addFont(cr, Device.SDCARD + "/Missing.ttf", "Missing"));
		assertEquals(4, FontConfig.getAllFonts(cr).length);
	}

	@Test
	public void anAddedFontCanBeRemoved() throws Exception {
		addFontOnSdcard("Added");

		assertTrue(FontConfig.removeFontByName(cr, "Added"));
		assertEquals(Device.read(new File(FontFamily.sysConfigPath)), Device.read(Device.USER_CONFIG));
		assertArrayEquals(new String[] {"Default", "Serif", "Mono", "Sans"}, FontConfig.getAllFonts(cr));
	}

	@Test
	public void removingIsRefusedForTheFontInUseTheDefaultAndSystemFonts() throws Exception {
		addFontOnSdcard("Added");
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
		addFontOnSdcard("First");
		addFontOnSdcard("Second");
		assertTrue(FontConfig.setFont(cr, "Second"));

		assertTrue(FontConfig.removeFontByName(cr, "First"));
		assertEquals("Second", FontConfig.getSeletcedFont(cr));
	}
}
