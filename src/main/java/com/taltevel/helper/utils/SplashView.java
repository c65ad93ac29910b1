/*
 * Image view for the splash, center-cropped so the picture fills it without stretching.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 启动时显示的闪屏
 */
public class SplashView extends ImageView {
	public SplashView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}
}
