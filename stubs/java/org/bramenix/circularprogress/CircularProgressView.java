package org.bramenix.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Stand-in for org.bramenix's CircularProgressView (not served): a spinning "loading" circle, handed on to
 * the served com.github.rahatarmanahmed.cpv.CircularProgressView, made indeterminate. It starts spinning
 * when it is first drawn on screen (the served view stops when hidden or detached and starts again when
 * shown): an endless animation started before that would only keep the main thread busy. So a view that
 * is never drawn, as under Robolectric, does not spin and does not keep the main looper running.
 */
public class CircularProgressView extends com.github.rahatarmanahmed.cpv.CircularProgressView {

	private boolean drawn;

	public CircularProgressView(Context context) {
		this(context, null);
	}

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!drawn) {
			drawn = true;
			startAnimation();
		}
		super.onDraw(canvas);
	}

	/** (Re)starts the spinning, once the view has been drawn. */
	@Override
	public void resetAnimation() {
		if (drawn) {
			super.resetAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		drawn = false;
	}
}
