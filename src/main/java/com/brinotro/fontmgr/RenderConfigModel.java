/*
 * Holds named integer settings and stores them as one JSON line, tagged with a flag entry so the
 * line can be recognized when read back. clone copies each Value, so edits to a copy never reach
 * the original. deserialize reads only keys already in attrs, so whoever fills the model
 * beforehand fixes the set of settings.
 */
package com.brinotro.fontmgr;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

class RenderConfigModel {
	Dictionary<String, Value> attrs = new Hashtable<String, Value>();

	public Value get(String name) {
		return attrs.get(name);
	}

	public void set(String name, Value value) {
		attrs.put(name, value);
	}

	public RenderConfigModel clone() {
		RenderConfigModel model = new RenderConfigModel();

		Enumeration<String> attr_enum = attrs.keys();
		while(attr_enum.hasMoreElements()) {
			String name = attr_enum.nextElement();
			model.set(name, attrs.get(name).clone());
		}

		return model;
	}

	public static final String TAG = "RenderConfigModel";
	public static final String KEY_FLAG = "flag";
	public static final String RENDER_FLAG_TAG = "render_option";

	public boolean serialize(BufferedWriter writer) {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put(KEY_FLAG, RENDER_FLAG_TAG);

			Enumeration<String> attr_enum = attrs.keys();
			while(attr_enum.hasMoreElements()) {
				String name = attr_enum.nextElement();
				int value = attrs.get(name).getValueInt();
				jsonobj.put(name, value);
			}

			writer.write(jsonobj.toString());
			writer.newLine();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Serialize IO error:\n"+e);
		} catch (JSONException e) {
			Log.e(TAG, "Serialize JSON error:\n"+e);
		}
		return false;

	}

	public boolean deserialize( BufferedReader reader) {
		try {
			String text;
			// Blank lines and lines with a different flag are skipped. The first tagged line is
			// applied and reading stops. A file with no such line returns true and leaves every
			// value unchanged.
			while((text = reader.readLine()) != null)
			{
				text = text.trim();
				if (text == null || text.equals(""))
				{
					continue;
				}
				JSONObject jsonobj = new JSONObject(text);
				// A line that is not JSON, or that has no flag key, throws JSONException. That
				// ends reading and returns false.
				if (jsonobj.getString(KEY_FLAG).equals(RENDER_FLAG_TAG))
				{
					Enumeration<String> attr_enum = attrs.keys();
					while(attr_enum.hasMoreElements()) {
						String name = attr_enum.nextElement();
						int value = jsonobj.getInt(name);
						attrs.get(name).setValue(value);
					}
					return true;
				}
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Deserialize IO error:\n"+e);
		} catch (JSONException e) {
			Log.e(TAG, "Deserialize JSON error:\n"+e);
		}
		return false;
	}

};
