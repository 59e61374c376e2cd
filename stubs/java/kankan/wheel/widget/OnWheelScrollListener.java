package kankan.wheel.widget;

/**
 * Stand-in for the kankan wheel library's scroll listener (the library is not served): told when the user
 * starts moving a {@link WheelView} and when the wheel has settled on an item again.
 */
public interface OnWheelScrollListener {

	/** A drag, fling or tap-scroll of the wheel has begun. */
	void onScrollingStarted(WheelView wheel);

	/** The wheel has come to rest on an item; {@link WheelView#getCurrentItem()} is the chosen one. */
	void onScrollingFinished(WheelView wheel);
}
