/*
 * Only the constructor that takes attributes exists, so the view can be inflated from layout XML
 * but not built from a Context alone.
 */
package com.zensaro.doudou.youth.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports focus, so its marquee keeps scrolling.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
