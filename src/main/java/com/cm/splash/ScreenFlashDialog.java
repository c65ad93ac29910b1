/*
 * Shows a full-screen, translucent, title-less dialog over the given activity, with content taken
 * from a layout looked up by name at runtime.
 */
package com.cm.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

public class ScreenFlashDialog extends Dialog {
	
	private Activity mActivity;
	
	public ScreenFlashDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mActivity = activity;
		setOwnerActivity(activity);
	}

	/**
	 * Shows the "screen_flash" layout of the host package; the dialog cannot be cancelled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		
		Resources res = mActivity.getResources();
		String package_name = mActivity.getPackageName();
		
		// getIdentifier resolves the layout by name when the dialog is created and returns 0 if
		// none is found, so the host package must ship a layout named exactly "screen_flash".
		setContentView(res.getIdentifier("screen_flash", "layout", package_name));		
	}
}
