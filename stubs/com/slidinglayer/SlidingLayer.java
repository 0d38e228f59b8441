/*
 * Stand-in for the sliding layer widget (com.slidinglayer.SlidingLayer), which no package registry
 * serves. A plain FrameLayout that is shown while open and hidden while closed; a tap on the layer
 * itself closes it. Only the members the app calls.
 */
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

	private boolean opened;

	public SlidingLayer(Context context) {
		this(context, null);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeLayer(true);
			}
		});
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * smoothAnim is ignored; the library's layer slides, while this one appears at once.
	 */
	public void openLayer(boolean smoothAnim) {
		opened = true;
		setVisibility(View.VISIBLE);
	}

	public void closeLayer(boolean smoothAnim) {
		opened = false;
		setVisibility(View.GONE);
	}
}
