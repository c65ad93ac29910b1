/*
 * Checks in Robolectric that the flash dialog, shown over a plain activity, has an ImageView as
 * its content, sets the fullscreen window flag and ignores the back key.
 */
package com.cm.splash;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenFlashDialogTest {

	@Test
	public void showsTheFlashFullScreenAndCannotBeCancelled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScreenFlashDialog dialog = new ScreenFlashDialog(activity);
		dialog.show();

		assertTrue(((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
		assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// A cancelable dialog would close on back, but this one must still be showing afterwards.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
	}
}
