/*
 * Checks RenderConfigModel.deserialize on text fed through a BufferedReader, using a model that
 * holds an integer "width" and a float "black_gamma", both starting at 100.
 */
package com.brinotro.fontmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderConfigModelTest {

	private static RenderConfigModel model() {
		RenderConfigModel model = new RenderConfigModel();
		model.set("width", new Value(100));
		model.set("black_gamma", new FloatValue(100));
		return model;
	}

	private static boolean deserialize(RenderConfigModel model, String text) {
		return model.deserialize(new BufferedReader(new StringReader(text)));
	}

	@Test
	public void deserializeReadsTheFirstRenderLineAndSkipsOtherFlags() {
		RenderConfigModel model = model();

		// The "other" line and the blank line are skipped and the second render_option line is
		// ignored, so width 90 and black_gamma 120, shown as "1.2", come from the first
		// render_option line.
		assertTrue(deserialize(model, "{\"flag\":\"other\",\"width\":1,\"black_gamma\":1}\n\n"
				+ "{\"flag\":\"render_option\",\"width\":90,\"black_gamma\":120}\n"
				+ "{\"flag\":\"render_option\",\"width\":2,\"black_gamma\":2}\n"));
		assertEquals(90, model.get("width").getValueInt());
		assertEquals("1.2", model.get("black_gamma").getValue());
	}

	@Test
	public void deserializeFailsOnAMissingKeyOrALineThatIsNotJson() {
		// A render_option line lacking black_gamma fails.
		assertFalse(deserialize(model(), "{\"flag\":\"render_option\",\"width\":90}\n"));
		RenderConfigModel model = model();
		// A non-JSON line before a valid one fails the whole read, and width staying 100 shows the
		// later line was never applied.
		assertFalse(deserialize(model, "not json\n{\"flag\":\"render_option\",\"width\":90,\"black_gamma\":120}\n"));
		assertEquals(100, model.get("width").getValueInt());
	}
}
