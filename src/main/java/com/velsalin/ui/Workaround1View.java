/*
 * Draws a flat fill over its whole area in one of two colors, chosen by an open flag that callers
 * switch with setIsOpen.
 */
package com.velsalin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dark translucent overlay of a grid cell: the whole cell when open, a bottom strip when
 * closed (the caller sets its size).
 */
public class Workaround1View extends View {

	/**
	 * The default is false, so a new view draws the closed color until setIsOpen(true) is called.
	 */
	private boolean isOpen;

	public Workaround1View(Context context) {
		super(context);
	}

	public Workaround1View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Workaround1View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
		// Asks for a redraw so the new color shows at once, not only at the next redraw caused by
		// something else.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// drawColor fills the whole canvas, so the area covered depends only on the size the
		// layout gives the view.
		canvas.drawColor(isOpen ? 0x99000000 : 0x66000000);
	}

}
