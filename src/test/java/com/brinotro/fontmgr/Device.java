/*
 * The device folder that the tests run against (the build lays it out from stubs/system): files
 * in it, and reset(), which puts it back as the build laid it out.
 */
package com.brinotro.fontmgr;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

final class Device {
	static final File DATA = new File(FontFamily.deviceRoot + "/data");
	static final File SDCARD = new File(FontFamily.deviceRoot + "/sdcard");
	static final File USER_CONFIG = new File(FontFamily.configFile);
	static final File USER_RENDER_CONFIG = new File(RenderConfigController.USR_RENDER_CONFIG_FILE);

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A copy of a system font file outside the system font folder, as an added font has. */
	static File fontOnSdcard(String name) throws IOException {
		File f = new File(SDCARD, name);
		SDCARD.mkdirs();
		Files.copy(new File(FontFamily.sysFontPath + "DejaVuSans.ttf").toPath(), f.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	static void reset() throws IOException {
		delete(DATA);
		delete(SDCARD);
		for (String name : new String[] {"config", "render_config"}) {
			Files.copy(new File("stubs/system/fonts/" + name).toPath(),
					new File(FontFamily.sysFontPath + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}
}
