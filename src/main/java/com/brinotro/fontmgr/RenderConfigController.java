/*
 * Keeps font render settings in step across the screen's widgets, a JSON file in the app's data
 * directory and a native library. bind builds the UI items and their default values from one
 * typed-array resource. If the user file is absent, it copies the system file into the app
 * directory, loads the user file over a clone of the defaults and pushes the values into the
 * widgets. applyRenderConfig reads the widgets back into the model, writes the file and calls the
 * native update. The native library is loaded once at class initialization, and if it is absent a
 * toast is shown only when applying.
 */
package com.brinotro.fontmgr;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

class RenderConfigController {
	public static final String TAG = "RenderConfigController";
	public static final String USR_RENDER_CONFIG_DIR = FontFamily.deviceRoot + "/data/data/com.brinotro.fontmgr";
	public static final String USR_RENDER_CONFIG_FILE = FontFamily.deviceRoot + "/data/data/com.brinotro.fontmgr/render_config";
	public static final String SYS_RENDER_CONFIG_FILE = FontFamily.deviceRoot + "/system/fonts/render_config";

	private RenderConfigActivity activity;


	/**
	 * A missing library is only logged, so the screen still opens; the link error surfaces again
	 * in updateGlobalRenderConfig.
	 */
	static
	{
		try
		{
			System.loadLibrary("kfontmgr");
		}
		catch(UnsatisfiedLinkError e)
		{
			Log.e(TAG, "Can not found JNI library libkfontmgr.so. Change won\'t take effect");
		}
	}


	/**
	 * Returns false only when the directory cannot be created. If the copy fails it still returns
	 * true, and loadModel then logs the FileNotFoundException from reading.
	 */
	private boolean checkConfigFile(){
		File cf = new File(USR_RENDER_CONFIG_FILE);
		if(false == cf.exists())
		{
			File dir = new File(USR_RENDER_CONFIG_DIR);
			if(false == dir.exists()) {
				if (false == dir.mkdirs()){
					Log.e(TAG, "Can not create dir " + USR_RENDER_CONFIG_DIR);
					return false;
				}
			}

			// copyFile takes the destination first and the source second.
			copyFile(USR_RENDER_CONFIG_FILE, SYS_RENDER_CONFIG_FILE);
		}

		return true;
	}

	private void createUIItems() {
		UIItem[] items = createUIItemsFromResource(R.array.render_config_items);
		for(int i = 0; i < items.length; i++) {
			manager.addItem(items[i]);
		}
	}

	private UIItemManager manager = new UIItemManager();

	/**
	 * Throws NullPointerException if name has no default, since Hashtable.get returns null for it.
	 */
	public int getDefaultValue(String name) {
		return default_model.attrs.get(name).value;
	}

	/**
	 * The order matters. activity must be set before items are built, because UIItem constructors
	 * find their views through it. createUIItems must fill default_model before loadModel clones
	 * it.
	 */
	public void bind(RenderConfigActivity act) {
		activity = act;

		createUIItems();

		// If checkConfigFile returns false, model stays null.
		loadModel();
		applyModelToActivity(model);
	}

	/**
	 * The widget values are copied into model first, so the saved file and the native update both
	 * reflect the current screen.
	 */
	public void applyRenderConfig() {
		syncModelWithActivity();
		saveModel();
		updateGlobalRenderConfig();
	}

	public void restoreDefaultConfig() {
		// A fresh clone is passed so the items never hold the default Value objects; otherwise
		// later edits would change what getDefaultValue returns.
		applyModelToActivity(default_model.clone());
	}

	/**
	 * Keys with no matching item are logged and skipped. Each item keeps a reference to the
	 * model's own Value object, so later widget edits write straight into it.
	 */
	private void applyModelToActivity(RenderConfigModel model) {
		Enumeration<String> attr_enum = model.attrs.keys();
		while(attr_enum.hasMoreElements()) {
			String name = attr_enum.nextElement();
			if (!manager.hasItem(name))
			{
				Log.e(TAG, "Can not found <"+name+"> in manager.");
				continue;
			}
			manager.setItemValue(name, model.attrs.get(name));
		}
	}

	/**
	 * Goes through the text form: getItemValue gives the number as a string and
	 * Value.setValue(String) parses it back. After a restore, this copies the clone's numbers into
	 * model.
	 */
	private void syncModelWithActivity() {
		Enumeration<String> attr_enum = model.attrs.keys();
		while(attr_enum.hasMoreElements()) {
			String name = attr_enum.nextElement();
			if (!manager.hasItem(name))
			{
				Log.e(TAG, "Can not found <"+name+"> in manager.");
				continue;
			}
			model.attrs.get(name).setValue(manager.getItemValue(name));
		}
	}

	private RenderConfigModel model;
	private RenderConfigModel default_model = new RenderConfigModel();

	private void loadModel() {
		if(checkConfigFile()) {
			// Starting from the defaults means a key the file lacks keeps its default. deserialize
			// stops at the first missing key with a JSONException, and keys already read stay
			// updated.
			model = default_model.clone();
			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new FileReader(USR_RENDER_CONFIG_FILE));
				model.deserialize(reader);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "load model error:\n" + e);
			} catch (IOException e) {
				Log.e(TAG, "load model error:\n" + e);
			} finally {
				FontUtil.closeQuietly(reader);
			}
		}
	}

	private void saveModel() {
		BufferedWriter writer = null;

		try {
			// FileWriter truncates the file, so each save replaces it with a single JSON line.
			writer = new BufferedWriter(new FileWriter(USR_RENDER_CONFIG_FILE));
			model.serialize(writer);
			writer.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "save model error:\n" + e);
		} catch (IOException e) {
			Log.e(TAG, "save model error:\n" + e);
		} finally {
			FontUtil.closeQuietly(writer);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, then passes the copy to
	 * FontUtil.setReadable. Returns true only if every step succeeded.
	 */
	private boolean copyFile(String dstPath, String srcPath) {
		boolean ret = false;
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(new File(srcPath));

			File     dstFile = new File(dstPath);
			out = new FileOutputStream(dstFile);

			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			FontUtil.setReadable(dstFile);
			ret = true;
		} catch (FileNotFoundException ex) {
			Log.e(TAG, ex.getMessage() + " in the specified directory.");
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			FontUtil.closeQuietly(in);
			FontUtil.closeQuietly(out);
		}

		return ret;
	}

	// Each entry in the array: item class name, item fields, value class name, default value.
	private UIItem[] createUIItemsFromResource(int res_id) {
		TypedArray array = activity.getResources().obtainTypedArray(res_id);
		TypedArrayStream stream = new TypedArrayStream(array);
		ArrayList<UIItem> items = new ArrayList<UIItem>();

		// Each pass consumes one whole record. A SeekBarItem record takes nine entries: class,
		// name, label text, label id, widget id, start id, max id, value class and default. A
		// SpinnerItem record takes eight. One entry too few or too many shifts every read after
		// it.
		while(stream.hasMoreValue())
		{
			String classname = stream.readString();
			UIItem item = stream.loadUIItem(classname);
			items.add(item);

			classname = stream.readString();
			Value val = stream.loadValue(classname);
			// If loadUIItem returned null for an unknown class, item.name throws here.
			default_model.set(item.name, val);
		}
		array.recycle();

		return items.toArray(new UIItem[items.size()]);
	}

	/**
	 * A sequential cursor over a flat typed array. Every read advances pos by one, whether or not
	 * the entry held a value.
	 */
	class TypedArrayStream {
		TypedArray array;
		int pos;

		TypedArrayStream(TypedArray array) {
			this.array = array;
			reset();
		}

		String readString() {
			return array.getString(pos++);
		}

		int readResId() {
			TypedValue v = array.peekValue(pos++);
			// An entry with no value gives resource id 0.
			return v!=null ? v.resourceId : 0;
		}

		int readInt() {
			// An entry with no value reads as 0.
			return array.getInt(pos++, 0);
		}

		boolean hasMoreValue() {
			return pos < array.length();
		}

		void reset() {
			pos = 0;
		}

		UIItem loadUIItem(String classname) {
			UIItem item = null;
			String name, label_text;
			int label_id, widget_id;

			name = readString();
			label_text = readString();
			label_id = readResId();
			widget_id = readResId();

			if(classname.equals("SeekBarItem")) {
				int start_res_id = readResId();
				int max_res_id = readResId();
				item = new SeekBarItem(name, label_text, label_id, widget_id, start_res_id, max_res_id);
			}
			else if(classname.equals("SpinnerItem")) {
				int text_array_res_id = readResId();
				item = new SpinnerItem(name, label_text, label_id, widget_id, text_array_res_id);
			}
			else {
				// The class-specific fields are not consumed, so the next read lands on them.
				Log.e(TAG, "unknown item class "+classname+" cur pos "+pos);
			}

			return item;
		}

		Value loadValue(String classname) {
			Value value = null;
			int val;

			val = readInt();
			if(classname.equals("Value")) {
				value = new Value(val);
			}
			else if(classname.equals("FloatValue")) {
				value = new FloatValue(val);
			}
			else {
				Log.e(TAG, "unknown value class "+classname+" cur pos "+pos);
			}

			return value;
		}
	}


	/**
	 * Keyed by item name, so adding a second item with the same name replaces the first. Getters
	 * and setters throw NullPointerException for unknown names; callers check hasItem first.
	 */
	class UIItemManager {
		Dictionary<String, UIItem> items = new Hashtable<String, UIItem>();

		void setItemValue(String name, Value value) {
			items.get(name).setValue(value);
		}

		String getItemValue(String name) {
			return items.get(name).getValue();
		}

		void addItem(UIItem item) {
			items.put(item.name, item);
		}

		boolean hasItem(String name) {
			return items.get(name) != null;
		}
	}

	class UIItem {
		/**
		 * Read when the item is constructed, so items must be created after bind sets activity.
		 */
		Activity activity = RenderConfigController.this.activity;

		String name, label_text;
		TextView label;
		int widget_id;

		static final String SEP = " : ";
		Value value;

		UIItem(String name, String label_text, int label_id, int widget_id) {
			this.name = name;
			this.label_text = label_text;
			this.label = (TextView)findViewById(label_id);
			this.widget_id = widget_id;
		}

		View findViewById(int id) {
			return activity.findViewById(id);
		}


		String getValue() {
			// value is null until setValue first runs.
			return value.getValue();
		}

		void setValue(Value val){
			value = val;
			// With label text Size and value 12, the label reads "Size : 12".
			label.setText(label_text + SEP + value.getValue());
		}

	}


	class SeekBarItem extends UIItem implements SeekBar.OnSeekBarChangeListener {
		SeekBar widget;
		/**
		 * Offset between the stored value and the bar's progress. With start 10, a stored 14 shows
		 * as progress 4, and a user move to progress 4 stores 14.
		 */
		int start;

		SeekBarItem(String name, String label_text, int label_id, int widget_id, int start_res_id, int max_res_id) {
			super(name, label_text, label_id, widget_id);

			Resources res = activity.getResources();
			start = res.getInteger(start_res_id);
			int max = res.getInteger(max_res_id);
			widget = (SeekBar)findViewById(this.widget_id);
			// Progress runs from 0 to max, so stored values run from start to start+max.
			widget.setMax(max);
			widget.setOnSeekBarChangeListener(this);
		}

		@Override
		void setValue(Value val) {
			super.setValue(val);
			widget.setProgress(val.value-start);
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// setProgress called from setValue reports fromUser as false, so it never loops back
			// here.
			if(fromUser){
				value.setValue(start+progress);
				setValue(value);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Applying only when the drag ends saves the file and calls the native update once per
			// gesture, not once per step.
			RenderConfigController.this.activity.applyRenderConfig();
		}

	}

	class SpinnerItem extends UIItem implements AdapterView.OnItemSelectedListener {
		Spinner widget;
		int text_array_res_id;

		SpinnerItem(String name, String label_text, int label_id, int widget_id, int text_array_res_id) {
			super(name, label_text, label_id, widget_id);
			this.text_array_res_id = text_array_res_id;

			widget = (Spinner)findViewById(widget_id);

			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					activity, text_array_res_id,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			widget.setAdapter(adapter);
			widget.setOnItemSelectedListener(this);
		}

		@Override
		void setValue(Value val) {
			value = val;
			// Only the bare text is shown, since the spinner's selection already displays the
			// value.
			label.setText(label_text);

			int index = val.value;
			// An out-of-range stored index falls back to the resource default, and then to 0 if
			// that is also out of range.
			if (index >= widget.getCount() || index < 0)
			{
				Log.e(TAG, name + " spinner invalid index " + index + " item count is " + widget.getCount());
				index = getDefaultValue(name);
			}
			if (index >= widget.getCount() || index < 0)
			{
				Log.e(TAG, name + " spinner invalid default value " + index + " item count is " + widget.getCount());
				index = 0;
			}

			widget.setSelection(index);
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The check covers selection events that arrive before setValue first runs. Only the
			// Value changes here; nothing is saved until applyRenderConfig runs.
			if(value != null) {
				value.setValue(position);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public void updateGlobalRenderConfig() {
		try
		{
			nativeUpdateGlobalRenderConfig();
		}
		catch(UnsatisfiedLinkError e)
		{
			// The link error reaches here when the static block could not load the library.
			Toast.makeText(activity, R.string.apply_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private native void nativeUpdateGlobalRenderConfig();
}
