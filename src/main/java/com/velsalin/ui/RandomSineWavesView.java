/*
 * Holds three numeric values and a Handler reference; stopAnimation copies p1New into p1 and
 * clears the Handler, while drawRect only reads the view's width and height into local values.
 */
package com.velsalin.ui;

import android.os.Handler;
import android.widget.ImageView;

public class RandomSineWavesView {
	protected Handler animationTimer = null;
	protected double p1 = 0;
	protected double p1New = 0;
	protected double p2 = -320;

	public void drawRect(final ImageView rect) {


		double w = rect.getWidth();
		double h = rect.getHeight();
		double fw = rect.getWidth()*2; // 2.*w
		double theta = p1;

		double E = p2;
	}
	
	public void stopAnimation() {
		p1 = p1New;
		animationTimer = null;
	}
		

}
