/*
 * Keeps a line-per-entry JSON font config in the app's data directory, copied from the system
 * config on first use. It mirrors the config's fallback entries in parallel in-memory arrays:
 * names and families, both with the localized default at index 0, and fontFiles. initFontFamily
 * must succeed before any query or edit, because it builds jsonObjects, names and families.
 * setFont, addFont and removeFont change the JSON list and the arrays together, then rewrite the
 * whole config file from jsonObjects. famInuse indexes names and marks the active font.
 */
package com.brinotro.fontmgr;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FontFamily {
	static final String TAG = "FontFamily";
	// Root folder of the device's /system and /data; empty on a device, set on a host.
	static final String deviceRoot = System.getProperty("com.brinotro.fontmgr.root", "");
	static final String configDir = deviceRoot + "/data/data/com.brinotro.fontmgr";
	static final String configFile = configDir + "/config";
	static final String sysConfigPath = deviceRoot + "/system/fonts/config";
	static final String sysFontPath = deviceRoot + "/system/fonts/";

	private String defaultName; 		// default language font name (localized);
	private String defaultFamily = "fallback"; 	// system preserved family
	private String defaultPath; 		// default fallback font file (baseline)
	private String defaultLatinFlag = "default"; // Latin preserved font family
	private Context parent;
	private List<JSONObject> jsonObjects; // set when init
	private String[] names;
	private String[] families;
	/**
	 * Bare file names, which queryFontFiles resolves against sysFontPath, or full paths for fonts
	 * added from elsewhere; index 0 is the baseline file, DroidSansFallback.ttf when no zh_baseline
	 * entry names one.
	 */
	private ArrayList<String> fontFiles;
	/**
	 * Index into names of the active font; stays -1 until initFontFamily finds a fallback_active
	 * entry, or else falls back to 0.
	 */
	private int famInuse = -1;
	/**
	 * Turns true only after a complete successful parse; exists() reports it.
	 */
	private boolean usable = false;

	public FontFamily(Context context) {
		parent = context;
		defaultName = parent.getResources().getString(R.string.str_default_font);
		fontFiles = new ArrayList<String>();
	}

	public boolean initFontFamily() {
		// On first run the system config is copied in, so later edits only ever rewrite configFile
		// and never sysConfigPath.
		if (!new File(configFile).exists()) {
			File dataFolder = new File(configDir);
			if (!dataFolder.exists()) {
				if (!dataFolder.mkdirs()) {
					return false;
				}
			}
			// copyFile takes the destination first and the source second.
			if (!copyFile(configFile, sysConfigPath)) {
				return false;
			}
		}
		BufferedReader reader = null;
		try {
			// Index 0 of both lists is reserved for the default font, so famInuse 0 means no
			// fallback entry is active.
			List<String> validNames = new ArrayList<String>();
			List<String> validFams = new ArrayList<String>();
			fontFiles.clear();
			reader = new BufferedReader(new FileReader(configFile));
			jsonObjects = new ArrayList<JSONObject>();
			String text;
			validNames.add(defaultName);// append locale _name_ of the
										// default font
			validFams.add(defaultFamily);// append locale _family_ of the
											// default font
			while ((text = reader.readLine()) != null) {
				text = text.trim();
				// Blank lines are skipped; every other line must be one complete JSON object, or
				// the JSONException aborts the whole load.
				if (text == null || text.equals("")) {
					continue;
				}
				JSONObject jsonobj = new JSONObject(text);
				jsonObjects.add(jsonobj);
				String flag = jsonobj.optString("flag", "");
				if (flag.equalsIgnoreCase("fallback_optional")
						|| flag.equalsIgnoreCase("fallback_active")) {
					validNames.add(jsonobj.optString("name", "default"));
					validFams.add(jsonobj.optJSONArray("family").optString(0,
							"sans-serif"));
					// Only the first fallback_active entry sets famInuse, and its index is size -
					// 1 because its name was just appended.
					if (flag.equalsIgnoreCase("fallback_active")
							&& famInuse == -1) {
						famInuse = validNames.size() - 1;
					}
				}
				// Only the first zh_baseline entry counts, since the check requires fontFiles to
				// still be empty.
				if (flag.equals("zh_baseline") && fontFiles.size() == 0) {
					defaultPath = jsonobj.optJSONArray("file").optString(0,
							"DroidSansFallback.ttf");
					fontFiles.add(defaultPath);
				}
			}
			// Slot 0 holds the default font's file even when no zh_baseline entry names one.
			if (fontFiles.size() == 0) {
				defaultPath = "DroidSansFallback.ttf";
				fontFiles.add(defaultPath);
			}
			// Files are added in a second pass so that defaultPath, which a later zh_baseline line
			// may set, is known before it serves as the default for fallback entries; the order
			// matches names. Example: zh_baseline [DroidSansFallback.ttf], fallback_optional A
			// [A.ttf], fallback_active B [B.ttf] give names [default, A, B], fontFiles
			// [DroidSansFallback.ttf, A.ttf, B.ttf] and famInuse 2.
			for (int i = 0; i < jsonObjects.size(); i++) {
				JSONObject jsonobj = jsonObjects.get(i);
				String flag = jsonobj.optString("flag", "");
				if (flag.equalsIgnoreCase("fallback_optional")
						|| flag.equalsIgnoreCase("fallback_active")) {
					JSONArray jsonarr = jsonobj.optJSONArray("file");
					fontFiles.add(jsonarr.optString(0, defaultPath));
				}
			}
			// With no active entry, the default font at index 0 counts as in use.
			if (famInuse == -1) famInuse = 0;
			names = new String[validNames.size()];
			families = new String[validFams.size()];
			validNames.toArray(names);
			validFams.toArray(families);
		} catch (FileNotFoundException e) {
			return usable;
		} catch (IOException e) {
			return usable;
		} catch (JSONException e) {
			return usable;
		} finally {
			FontUtil.closeQuietly(reader);
		}
		usable = true;
		return usable;
	}

	public boolean exists() {
		return usable;
	}

	public String[] queryFontNames() {
		return names;
	}

	public String[] queryFontFamilies() {
		return families;
	}

	public String[] queryFontFiles() {
		String files[] = new String[fontFiles.size()];
		for (int i = 0; i < fontFiles.size(); i++) {
			String path = fontFiles.get(i);
			// For example, "A.ttf" becomes "/system/fonts/A.ttf", while "/sdcard/B.ttf" is
			// returned as it is.
			if (! path.contains(File.separator)) {
				path = sysFontPath + path;
			}
			files[i] = path; 
		}
		return files;
	}

	public int queryInuse() {
		return famInuse;
	}

	public boolean hasName(String name) {
		for (int i = 0; i < names.length; i++) {
			if (name.equals(names[i])) return true;
		}
		return false;
	}

	public boolean hasFamily(String family) {
		for (int i = 0; i < families.length; i++) {
			if (family.equals(families[i])) return true;
		}
		return false;
	}

	public String queryInuseName() {
		return names[famInuse];
	}
	
	/**
	 * Reloads the localized default name into slot 0, e.g. after a locale change; names must
	 * already have been built.
	 */
	public void syncDefaultName () {
		defaultName = parent.getResources().getString(R.string.str_default_font);
		names[0] = defaultName;
	}

	public void setFont(String name) // rewrites the config with the chosen font active
	{
		// Names match the JSON entries case-insensitively but names[] exactly, so famInuse moves
		// only on an exact match.
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(
					new FileWriter(configFile, false));
			for (int i = 0; i < jsonObjects.size(); i++) {
				JSONObject jobj = jsonObjects.get(i);
				// An entry lacking either key, such as a baseline or default entry, matches no name
				// and is written back as it is.
				String fontName = jobj.optString("name", "");
				String flag = jobj.optString("flag", "");
				if (fontName.equalsIgnoreCase(name)) {
					if (flag.equalsIgnoreCase("fallback_optional")) {
						jobj.put("flag", "fallback_active");
					}
					for (int j = 0; j < names.length; j++) {
						if (names[j].equals(name)) {
							famInuse = j;
							break;
						}
					}
				} else if (flag.equalsIgnoreCase("fallback_active")) {
					// Any other active entry is demoted, so at most one entry is written as
					// active.
					jobj.put("flag", "fallback_optional");
				}
				writer.write(jobj.toString());
				writer.newLine();
			}
			writer.close();
			// Choosing the default name demotes the other active entries and points famInuse back
			// at index 0.
			if (name.equals(defaultName)) {
				famInuse = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FontUtil.closeQuietly(writer);
		}
	}

	/**
	 * Stores system fonts as bare names, e.g. "/system/fonts/X.ttf" becomes "X.ttf";
	 * queryFontFiles adds the prefix back.
	 */
	private String stripFontPath(String fontPath) {
		if(fontPath.startsWith(sysFontPath)) {
			return fontPath.substring(sysFontPath.length());
		}
		else {
			return fontPath;
		}
	}
	
	/**
	 * Adds a new inactive (fallback_optional) entry; a null family gives an empty family array in
	 * the JSON but a null slot in families.
	 */
	public boolean addFont(String name, String family, String fontPath) {
		BufferedWriter writer = null;
		try {
			JSONObject newJobj = new JSONObject();
			JSONArray famArray = new JSONArray();
			JSONArray fileArray = new JSONArray();
			String fontFile = stripFontPath(fontPath);
			
			newJobj.put("flag", "fallback_optional");
			newJobj.put("name", name);
			if (family != null) {
				famArray.put(family);
			}
			newJobj.put("family", famArray);
			fileArray.put(fontFile);
			newJobj.put("file", fileArray);

			// insert to the lowest priority of fallback fonts
			int insertAt = jsonObjects.size();
			for (int i = 0; i < jsonObjects.size(); i++) {
				JSONObject jobj = jsonObjects.get(i);
				String flag = jobj.optString("flag", "");
				if (defaultLatinFlag.equals(flag)) {
					// The new entry goes just before the first entry flagged "default", after
					// every fallback entry already listed; with no such entry it goes last.
					insertAt = i;
					break;
				}
			}
			jsonObjects.add(insertAt, newJobj);
			writer = new BufferedWriter(new FileWriter(
					configFile, false));
			for (int i = 0; i < jsonObjects.size(); i++) {
				JSONObject jobj = jsonObjects.get(i);
				writer.write(jobj.toString());
				writer.newLine();
			}
			writer.close();
			
			// In memory the font is appended at the end of names, families and fontFiles, keeping
			// the three aligned.
			String newNames[] = new String[names.length + 1];
			String newFams[] = new String[families.length + 1];
			for (int i = 0; i < names.length; i++) {
				newNames[i] = names[i];
				newFams[i] = families[i];
			}
			newNames[names.length] = name;
			newFams[families.length] = family;
			fontFiles.add(fontFile);
			names = newNames;
			families = newFams;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			FontUtil.closeQuietly(writer);
		}
		return true;
	}

	public boolean removeFont(String name) {
		// Refuses the font in use and the default font, so famInuse never points at the slot being
		// removed.
		if (name.equals(queryInuseName()) || name.equals(defaultName)) {
			return false;
		}
		BufferedWriter writer = null;
		try {
			for (int i = 0; i < jsonObjects.size(); i++) {
				JSONObject jobj = jsonObjects.get(i);
				String fontName = jobj.optString("name", "");
				if (fontName.equals(name)) {
					JSONArray fileArray = jobj.getJSONArray("file");
					if (fileArray.length() != 1) return false;
					String fontPath = fileArray.getString(0);
					// Only entries with a single file given as a path with a separator can go;
					// system fonts, stored as bare names by stripFontPath, are kept.
					if (! fontPath.contains(File.separator)) return false;
					jsonObjects.remove(i);
					break;
				}
			}
			String newNames[] = new String[names.length - 1];
			String newFams[] = new String[families.length - 1];
			int removeIndex = -1;
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name)) {
					removeIndex = i;
					break;
				}
			}
			if (removeIndex < 0) return false;
			int count = 0;
			for (int i = 0; i < names.length; i++) {
				if (i == removeIndex) continue;
				newNames[count] = names[i];
				newFams[count] = families[i];
				count++;
			}
			names = newNames;
			families = newFams;
			fontFiles.remove(removeIndex);
			// Entries after the removed one shift down by one, so famInuse follows its font; e.g.
			// with names [default, A, B, C] and C in use (3), removing A (1) leaves famInuse 2,
			// still C.
			if (famInuse >= removeIndex) {
				famInuse--;
				if (famInuse < 0) famInuse = 0;
			}

			writer = new BufferedWriter(new FileWriter(
					configFile, false));
			for (int i = 0; i < jsonObjects.size(); i++) {
				JSONObject jobj = jsonObjects.get(i);
				writer.write(jobj.toString());
				writer.newLine();
			}
			writer.close();
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			FontUtil.closeQuietly(writer);
		}
		return true;
	}

	/**
	 * Copies srcFile to dstFile in 1 KB chunks, then makes the copy readable to everyone; a
	 * failure is logged and returns false.
	 */
	private boolean copyFile(String dstFile, String srcFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(new File(srcFile));
			File f = new File(dstFile);
			out = new FileOutputStream(f);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			FontUtil.setReadable(f);
			return true;
		} catch (FileNotFoundException ex) {
			Log.e(TAG, ex.getMessage() + " in the specified directory.");
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			FontUtil.closeQuietly(in);
			FontUtil.closeQuietly(out);
		}
		return false;
	}
}
