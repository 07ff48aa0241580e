package com.belrilor.TENVISP2PHD;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The splash picture (its background) with the app version on it. */
public class Splash extends TextView {

	public Splash(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVersion(String version) {
		setText(version);
	}
}
