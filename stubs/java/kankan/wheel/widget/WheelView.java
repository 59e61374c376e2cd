package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Stand-in for the kankan wheel library's WheelView (the library is not served): a vertical picker. It
 * shows the current item of its adapter in the middle with its neighbours above and below, scrolls by
 * drag and fling, scrolls to a tapped neighbour, and always comes to rest with one item in the middle.
 * The item views are its children: one slot per visible row plus one spare row at each end, bound
 * again whenever the current item changes.
 */
public class WheelView extends ViewGroup {

	private static final int VISIBLE_ITEMS = 5;
	private static final int SLOTS = VISIBLE_ITEMS + 2;
	private static final int SNAP_MS = 200, TAP_MS = 300;

	private WheelViewAdapter adapter;
	private int currentItem;
	/** How far the rows are moved down from their resting place, in px; kept within half a row. */
	private int offset;
	private int itemHeight;
	private final List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>();

	private final Scroller scroller;
	private int lastScrollerY;
	/** true while the scroller settles on an item (not a fling, which is followed by a snap). */
	private boolean snapping;
	/** true between onScrollingStarted and onScrollingFinished. */
	private boolean scrolling;
	private boolean dragging, wasScrolling;
	private float downY, lastY;
	private VelocityTracker velocity;
	private final int touchSlop, minFling, maxFling;
	private final Paint linePaint = new Paint();
	private final GradientDrawable topShade, bottomShade;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			if (moveBy(y - lastScrollerY)) {
				scroller.forceFinished(true);
			}
			lastScrollerY = y;
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (snapping || offset == 0) {
				offset = 0;
				finishScrolling();
			} else {
				snap();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
		maxFling = config.getScaledMaximumFlingVelocity();
		linePaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		int[] fade = {0xeeffffff, 0x88ffffff, 0x00ffffff};
		topShade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, fade);
		bottomShade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, fade);
		setWillNotDraw(false);
	}

	/** Shows the items of adapter; the current item is kept, or moved to the last item if there are fewer now. */
	public void setViewAdapter(WheelViewAdapter adapter) {
		stopAnimation();
		offset = 0;
		this.adapter = adapter;
		removeAllViews();
		currentItem = Math.max(0, Math.min(currentItem, count() - 1));
		rebind();
		if (scrolling) {
			finishScrolling();
		}
	}

	/** The index of the item in the middle. */
	public int getCurrentItem() {
		return currentItem;
	}

	/** Puts item index in the middle at once (an index out of range is clamped). Listeners are not told. */
	public void setCurrentItem(int index) {
		stopAnimation();
		offset = 0;
		int count = count();
		currentItem = count == 0 ? Math.max(0, index) : Math.max(0, Math.min(index, count - 1));
		rebind();
		if (scrolling) {
			finishScrolling();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		listeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** Binds every slot to the item it shows now: slot SLOTS/2 is the current item. */
	private void rebind() {
		int count = count();
		for (int k = 0; k < SLOTS; k++) {
			int index = currentItem + k - SLOTS / 2;
			boolean valid = index >= 0 && index < count;
			View old = k < getChildCount() ? getChildAt(k) : null;
			View view = valid ? adapter.getItem(index, old, this) : old;
			if (view == null) {
				view = new View(getContext());
			}
			if (view != old) {
				if (old != null) {
					removeViewAt(k);
				}
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				addView(view, Math.min(k, getChildCount()),
						new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			view.setVisibility(valid ? VISIBLE : INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	/** Height of one row: the tallest item view, measured now if no layout pass has happened yet. */
	private int itemHeight() {
		if (itemHeight == 0 && getChildCount() > SLOTS / 2) {
			View center = getChildAt(SLOTS / 2);
			center.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = center.getMeasuredHeight();
		}
		if (itemHeight == 0) {
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int padX = getPaddingLeft() + getPaddingRight(), padY = getPaddingTop() + getPaddingBottom();
		int childWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - padX), MeasureSpec.AT_MOST);
		int maxWidth = 0, maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		if (maxHeight > 0) {
			itemHeight = maxHeight;
		}
		setMeasuredDimension(resolveSize(maxWidth + padX, widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS + padY, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutRows();
	}

	private void layoutRows() {
		int h = itemHeight();
		int top = centerY() - h / 2 + offset - SLOTS / 2 * h;
		for (int k = 0; k < getChildCount(); k++, top += h) {
			getChildAt(k).layout(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + h);
		}
		invalidate();
	}

	private int centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
	}

	/** Draws a fade over the outer rows and two lines around the middle row. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int h = itemHeight(), mid = centerY(), w = getWidth();
		topShade.setBounds(0, 0, w, mid - h / 2);
		topShade.draw(canvas);
		bottomShade.setBounds(0, mid + h - h / 2, w, getHeight());
		bottomShade.draw(canvas);
		canvas.drawLine(0, mid - h / 2, w, mid - h / 2, linePaint);
		canvas.drawLine(0, mid + h - h / 2, w, mid + h - h / 2, linePaint);
	}

	/**
	 * Moves the rows down by dy px (up if negative); the current item follows the row nearest the middle.
	 * @return true if the first or last item stopped the move
	 */
	private boolean moveBy(int dy) {
		int count = count(), h = itemHeight();
		if (count == 0) {
			return true;
		}
		offset += dy;
		int steps = (offset + (offset > 0 ? h / 2 : -h / 2)) / h;
		int index = currentItem - steps;
		offset -= steps * h;
		boolean stopped = false;
		if (index < 0 || (index == 0 && offset > 0)) {
			index = 0;
			offset = 0;
			stopped = true;
		} else if (index > count - 1 || (index == count - 1 && offset < 0)) {
			index = count - 1;
			offset = 0;
			stopped = true;
		}
		if (index != currentItem) {
			currentItem = index;
			rebind();
		}
		layoutRows();
		return stopped;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			wasScrolling = scrolling;
			stopAnimation();
			dragging = false;
			downY = lastY = event.getY();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				lastY = y;
				startScrolling();
			}
			if (dragging) {
				int dy = Math.round(y - lastY);
				lastY += dy;
				moveBy(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocity.computeCurrentVelocity(1000, maxFling);
				float vy = velocity.getYVelocity();
				if (Math.abs(vy) > minFling) {
					fling((int) vy);
				} else {
					snap();
				}
			} else if (wasScrolling) {
				snap();
			} else {
				scrollToTapped(event.getY());
				performClick();
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging || wasScrolling) {
				snap();
			}
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocity != null) {
			velocity.recycle();
			velocity = null;
		}
	}

	/** A tap on a row above or below the middle scrolls that item to the middle. */
	private void scrollToTapped(float y) {
		int h = itemHeight();
		int target = currentItem + Math.round((y - centerY()) / h);
		target = Math.max(0, Math.min(target, count() - 1));
		if (target != currentItem) {
			startScrolling();
			animate(-(target - currentItem) * h, TAP_MS);
		}
	}

	private void fling(int velocityY) {
		snapping = false;
		lastScrollerY = 0;
		scroller.fling(0, 0, 0, velocityY, 0, 0, -1000000, 1000000);
		postOnAnimation(step);
	}

	/** Settles the nearest item in the middle, then tells the listeners. */
	private void snap() {
		if (offset == 0) {
			finishScrolling();
		} else {
			animate(-offset, SNAP_MS);
		}
	}

	private void animate(int dy, int duration) {
		snapping = true;
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, dy, duration);
		postOnAnimation(step);
	}

	private void stopAnimation() {
		removeCallbacks(step);
		scroller.forceFinished(true);
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(listeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		layoutRows();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(listeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		offset = 0;
		scrolling = false;
		super.onDetachedFromWindow();
	}
}
