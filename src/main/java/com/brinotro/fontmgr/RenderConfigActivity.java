/*
 * Runs the render settings screen. On creation it wires the restore button and binds a controller
 * that builds the widgets and loads the saved values. Applying goes through the controller, then
 * the notifier, then a window redraw. Restore resets the widgets to their defaults and applies
 * them at once.
 */
package com.brinotro.fontmgr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RenderConfigActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "RenderConfigActivity"; 

	private Button restore_button;

	private RenderConfigController controller;
	private ConfigNotifier notifier;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.render_config);

		restore_button = (Button) findViewById(R.id.restore_button_id);
		restore_button.setOnClickListener(this);

		notifier = new ConfigNotifier(this);
		controller = new RenderConfigController();
		// Must come after setContentView, because bind looks up every widget by id in this
		// activity's layout.
		controller.bind(this);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.restore_button_id:
			// Restore changes only the widgets, so the apply that follows is what copies them into
			// the model and saves them.
			controller.restoreDefaultConfig();
			applyRenderConfig();
			break;

		default:
			break;
		}
	}

	public void applyRenderConfig() {
		controller.applyRenderConfig();
		notifier.notifyConfigChange();
		refresh();
	}

	private void refresh() {   
		setTitle(R.string.render_config);
		Window window = getWindow();
		if(window != null) {
			View root = getWindow().getDecorView();
			if(root != null) {
				root.invalidate();
			}
		}
	}

}
