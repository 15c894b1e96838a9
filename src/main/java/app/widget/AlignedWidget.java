package app.widget;

import app.core.GameContext;
import app.drawable.ActorDrawable;
import app.match3.Sprite;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;

/**
 * Width is kept in the inherited scaleX and height in the inherited originX: updatePosition writes
 * them, and layout, hit testing, culling and drawing read them back.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused", "SameParameterValue"})
public class AlignedWidget extends Sprite implements Disposable {
	public static int drawCount;
	public boolean disabled;
	protected boolean enabled = true;
	protected ActorDrawable drawable;
	protected boolean pressedInside, pressedOutside;
	protected float scaleX2 = 0, scaleY2 = 0;
	private Matrix4 projectionMatrix = new Matrix4(), transformMatrix = new Matrix4();
	private Color savedColor = new Color(Color.WHITE);
	private ClickListener clickListener;
	private ReleaseListener releaseListener;
	private DragListener dragListener;
	private int repeatDelay;
	private long lastRepeatTime;
	private int anchor, originY3;
	private int zOrder;
	private boolean done;
	private int alignment;
	private float baseWidth, baseHeight;
	private float offsetX, offsetY;
	private float marginLeft, marginBottom, marginRight, marginTop;
	private boolean hasListener;
	private boolean dragging;
	private float touchDownX, touchDownY;
	private boolean pressed;
	private float minWidth, minHeight;
	private ToggleListener toggleListener;
	private GameContext gameContext;
	private float touchPadX, touchPadY;
	private boolean draggableX, draggableY;

	// The constructor defaults are alignment 18 (bits 2 and 0x10, centring on both axes), layout
	// bits 9 in anchor (8 and 1, half the scaled overflow on each axis) and no touch padding.
	public AlignedWidget() {
		super();
		setRepeatDelay(0);
		lastRepeatTime = 0;
		disabled = false;
		setDone(false);
		setAnchor(9);
		setOriginY(9);
		setAlignment(18);
		clearTouchPadding();
	}

	public void clearTouchPadding() {
		setTouchPadX(0);
		setTouchPadY(0);
	}

	/** Applies alignment to widget by adjusting the margins to take up the free space. */
	public void applyAlignment() {
		// Free space is the current width or height minus the base size and both margins. Only
		// positive free space moves margins, so a widget that is already too small keeps its
		// margins.
		final int align = getAlignment();
		float cx, cy; // free space
		cx = getScaleX() - (baseWidth + getMarginLeft() + getMarginRight());
		cy = getOriginX() - (baseHeight + getMarginBottom() + getMarginTop());
		if (cx > 0) {
			// Each margin setter calls updatePosition, so the width is recomputed after the left
			// margin is set and the right margin is derived from that new width.
			if ((align & 2) != 0) {
				setMarginLeft((getScaleX() - baseWidth) / 2f);
				setMarginRight((getScaleX() - baseWidth) / 2f);
			} else if ((align & 4) != 0)
				setMarginLeft(getMarginLeft() + cx);
		}
		if (cy > 0) {
			if ((align & 0x10) != 0) {
				setMarginTop((getOriginX() - baseHeight) / 2f);
				setMarginBottom((getOriginX() - baseHeight) / 2f);
			} else if ((align & 0x20) != 0)
				setMarginBottom(getMarginBottom() + cy);
		}
	}

	/** Sets base size of widget. */
	public void setDimensions(final float width, final float height) {
		setBaseWidth(width);
		setBaseHeight(height);
		// refresh the widget
		updatePosition();
	}

	/** Sets the onClick listener. */
	public void setClickListener(final ClickListener newClickListener) {
		// Passing null does not reset hasListener once it has been set.
		if (newClickListener != null)
			setHasListener(true);
		this.clickListener = newClickListener;
	}

	/** Sets the offset of this widget. */
	public void setOffset(final float offsetX, final float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/** Convenience function for setting margin of the same size for all four sides of the widget. */
	public void setMargins(float margin) {
		setMarginLeft(margin);
		setMarginRight(margin);
		setMarginBottom(margin);
		setMarginTop(margin);
	}

	/** Sets the margin of each side of the widget. */
	public void setMargins(float marginLeft, float marginBottom, float marginRight, float marginTop) {
		setMarginLeft(marginLeft);
		setMarginRight(marginRight);
		setMarginBottom(marginBottom);
		setMarginTop(marginTop);
	}

	/** Applied widget offset to absolute widget position. */
	public float getLayoutX() {
		// Rule: offset, plus the scale overflow placed by the layout bits, minus the alignment
		// shift of the full width. The layout bits come from anchor, not from the alignment
		// field used by applyAlignment.
		final float scaleX = getScaleX();
		final int align = getAnchor();
		final float ofx = getOffsetX();
		final float x = getX();
		return ofx + scaleOffsetX(align, getScaledWidth() - scaleX) - computeAlignOffsetX(align, scaleX) + x;
	}

	public float getLayoutY() {
		final float originX = getOriginX();
		final int align = getAnchor();
		final float ofy = getOffsetY();
		final float y = getY();
		return ofy + scaleOffsetY(align, getScaledHeight() - originX) - computeAlignOffsetY(align, originX) + y;
	}

	/** Checks for touchdown.
	 * @return <code>true</code> if touch down at this widget. */
	public boolean touchDown(final float relX, final float relY) {
		// The hit test uses the same layout origin as drawing, but without touch padding.
		if (containsPoint(relX, relY, getLayoutX(), getLayoutY(), getScaleX(), getOriginX(), getWidth(), getHeight())) {
			this.setPressedInside(true);
			return true;
		} else {
			this.pressedOutside = true;
			return false;
		}
	}

	protected void fireDrag(float dx, float dy, boolean started, boolean ended) {
		if (pressedInside)
			setPressedInside(false);
		if (pressedOutside)
			pressedOutside = false;
		if (isDraggableX() || isDraggableY()) {
			if (getDragListener() != null)
				getDragListener().onDrag(isDraggableX() ? dx : 0, isDraggableY() ? dy : 0, started, ended, this);
		}
	}

	/** Handles the touch at specified location.
	 * @return always <code>false</code>. */
	public boolean handleTouch(final float x, final float y, final boolean touchDown, final boolean touchMoved) {
		// A disabled widget ignores every event, including a release, so a press that was already
		// in progress is not reset here.
		if (disabled)
			return false;
		if (touchDown) {
			touchDownX = x;
			touchDownY = y;
			dragging = false;
			// Only a press that hits the widget arms drag tracking; a press outside only records
			// pressedOutside for the release listener.
			if (this.touchDown(x, y))
				pressed = true;
		} else if (!touchMoved) {
			// On release a drag is closed first. fireDrag clears pressedInside, so a press that
			// turned into a drag never fires a click.
			if (dragging)
				this.fireDrag(x - touchDownX, y - touchDownY, false, true);
			if (pressedInside)
				this.fireRepeat();
			else {
				if (pressedOutside)
					if (this.getReleaseListener() != null)
						getReleaseListener().onRelease(this);
			}
			// reset all
			this.setPressedInside(false);
			pressedOutside = false;
			dragging = false;
			pressed = false;
		} else {
			if (touchMoved && pressed) {
				final float threshold = getDragThreshold(), dx = x - touchDownX, dy = y - touchDownY;
				boolean init = false;
				// A drag starts once either axis moves strictly more than the threshold; with 50,
				// a 50-pixel move does not start one.
				if (init = (!dragging && ((Math.abs(dx) > threshold) || (Math.abs(dy) > threshold))))
					dragging = true;
				if (dragging) {
					this.fireDrag(dx, dy, init, false);
					// The start point moves with each drag event, so dx and dy are per-event
					// deltas and not totals since the press.
					touchDownX = x; // reset
					touchDownY = y;
				}
			}
		}
		// The caller gets no consumption signal from this method, so nearby widgets still receive
		// the same event.
		return false;
	}

	/** @return TRUE if element is out of screen, so must not be drawn. */
	public boolean isCulled(Rectangle culling) {
		// without a culling box nothing is culled
		if (culling == null)
			return false;
		float x = getLayoutX() + getTouchPadX(), y = getLayoutY() + getTouchPadY();
		// Culling uses the same padded origin as drawWidget. The comparisons are strict, so a
		// widget that only touches the box edge is still drawn.
		if (((x + getScaleX()) < culling.x)
				|| (x > (culling.x + culling.width))
				|| ((y + getOriginX()) < culling.y)
				|| (y > (culling.y + culling.height))
				)
			return true;
		return false;
	}

	/** Called to invoke repeat function. */
	protected void fireRepeat() {
		// With a delay of 0 the check never passes and every release clicks. Math.abs also treats
		// a clock that stepped backwards as still inside the delay.
		if (Math.abs(System.currentTimeMillis() - lastRepeatTime) < getRepeatDelay())
			return;
		lastRepeatTime = System.currentTimeMillis();
		if (getClickListener() != null)
			getClickListener().onClick(this);
	}

	/** Updates the widget size from base size and margins. */
	public void updatePosition() {
		setScaleX(getMarginLeft() + getMarginRight() + baseWidth);
		setOriginX(getMarginBottom() + getMarginTop() + baseHeight);
	}

	public void drawWidget(final Camera projection, final SpriteBatch canvas,
                           final float delta, final Rectangle cullingBox, final float originX, final float originY) {
		if (disabled)
			return;
		if (isCulled(cullingBox))
			return;
		beforeDraw(delta);
		// The batch colour is saved before anything is drawn and restored afterwards, so a tint
		// set by the drawable or by drawContent does not carry over to later widgets.
		savedColor.set(canvas.getColor());
		final float tdx = originX + getTouchLeft(), tdy = getTouchBottom() + originY;
		if (drawable != null)
			drawable.draw(canvas, tdx, tdy, getScaleX(), getOriginX());
		// draw the content
		drawContent(projection, canvas, delta, cullingBox, tdx, tdy);
		canvas.setColor(savedColor);
		// drawCount is static and counts draws across all widgets; disabled or culled widgets are
		// not counted.
		++drawCount;
	}

	/** Check if point is inside widget. */
	private boolean containsPoint(final float x, final float y, final float layoutX, final float layoutY, final float scaleX, final float originX, final float width, final float height) {
		// Bounds are exclusive. Example: scaleX 100, getWidth 0.8 gives w 80, so x must lie
		// strictly between layoutX+10 and layoutX+90.
		float w = width * scaleX, h = height * originX;
		return x > ((scaleX - w) / 2 + layoutX) && x < (layoutX + (scaleX + w) / 2)
				&& y > ((originX - h) / 2 + layoutY) && y < (layoutY + (originX + h) / 2);
	}

	/** Draws widget's content. */
	protected void drawContent(final Camera projection, final SpriteBatch canvas, final float delta, final Rectangle cullingBox, float originX, float originY) {
	}

	protected void beforeDraw(float delta) {
	}

	// Sets the anchor, the layout bits read by getLayoutX and getLayoutY.
	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	/** Sets drawable of widget.
	 * @param d the drawable, or <code>null</code> to remove it */
	public void setDrawable(ActorDrawable d) {
		this.drawable = d;
	}

	public void setRepeatDelay(int newDelay) {
		this.repeatDelay = newDelay;
	}

	public void setHasListener(boolean newHasListener) {
		this.hasListener = newHasListener;
	}

	public void setPressedInside(boolean inside) {
		this.pressedInside = inside;
	}

	public void setAlignment(int newAlignment) {
		this.alignment = newAlignment;
	}

	public int getAnchor() {
		return anchor;
	}

	public void setBaseHeight(float newBaseHeight) {
		this.baseHeight = newBaseHeight;
	}

	/** Returns horizontal offset of the alignment point. */
	public float computeAlignOffsetX(int align, float by) {
		// Example with by 40: bit 2 gives 20, bit 4 alone gives 40, neither gives 0. Bit 2 takes
		// precedence over bit 4.
		if ((align & 2) != 0)
			by /= 2;
		else if ((align & 4) == 0)
			by = 0;
		return by;
	}

	public void setOriginY(int originY) {
		this.originY3 = originY;
	}

	/** Returns vertical offset of the alignment point. */
	public float computeAlignOffsetY(int align, float by) {
		if ((align & 0x10) != 0)
			by /= 2;
		else if ((align & 0x20) == 0)
			by = 0;
		return by;
	}

	public int getRepeatDelay() {
		return repeatDelay;
	}

	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	public int getZOrder() {
		return zOrder;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setBaseWidth(float newBaseWidth) {
		this.baseWidth = newBaseWidth;
	}

	public float getBaseHeight() {
		return baseHeight;
	}

	public void setMinHeight(float minHeight) {
		this.minHeight = minHeight;
	}

	public float getBaseWidth() {
		return baseWidth;
	}

	/** @return Number of pixels before drag event is sent. */
	protected float getDragThreshold() {
		return 50;
	}

	public void setMinWidth(float minWidth) {
		this.minWidth = minWidth;
	}

	public GameContext getGameContext() {
		return gameContext;
	}

	public void setToggleListener(ToggleListener toggleListener) {
		this.toggleListener = toggleListener;
	}

	public float getMinHeight() {
		return minHeight;
	}

	public float getMinWidth() {
		return minWidth;
	}

	public ToggleListener getToggleListener() {
		return toggleListener;
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setGameContext(GameContext gameContext) {
		this.gameContext = gameContext;
	}

	public void setReleaseListener(ReleaseListener releaseListener) {
		this.releaseListener = releaseListener;
	}

	public ClickListener getClickListener() {
		return clickListener;
	}

	public DragListener getDragListener() {
		return dragListener;
	}

	public ReleaseListener getReleaseListener() {
		return releaseListener;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public float getMarginTop() {
		return marginTop;
	}

	public float getMarginLeft() {
		return marginLeft;
	}

	public float getMarginRight() {
		return marginRight;
	}

	public float getMarginBottom() {
		return marginBottom;
	}

	public float getTouchPadX() {
		return touchPadX;
	}

	public float getTouchPadY() {
		return touchPadY;
	}

	public void setTouchPadX(float touchPadX) {
		this.touchPadX = touchPadX;
	}

	public void setTouchPadY(float touchPadY) {
		this.touchPadY = touchPadY;
	}

	public void setMarginTop(float marginTop) {
		this.marginTop = marginTop;
		updatePosition();
	}

	public void setMarginLeft(float marginLeft) {
		this.marginLeft = marginLeft;
		updatePosition();
	}

	public void setMarginRight(float marginRight) {
		this.marginRight = marginRight;
		updatePosition();
	}

	public void setMarginBottom(float marginBottom) {
		this.marginBottom = marginBottom;
		updatePosition();
	}

	public void setDraggableX(boolean draggableX) {
		this.draggableX = draggableX;
	}

	public void setDraggableY(boolean draggableY) {
		this.draggableY = draggableY;
	}

	public float scaleOffsetX(int align, final float byWidth) {
		// Bit 1 gives half the overflow and bit 4 the negated full overflow. In scaleOffsetY, bit
		// 0x20 gives only the negated half.
		return (align & 1) != 0 ? byWidth / 2 : ((align & 4) != 0 ? -byWidth : 0);
	}

	public float scaleOffsetY(int align, final float byHeight) {
		return (align & 8) != 0 ? byHeight / 2 : ((align & 0x20) != 0 ? -byHeight / 2 : 0);
	}

	/** Returns the scaled height (really a convenience function for get, times scale). */
	public float getScaledHeight() {
		return getOriginX() * getHeight();
	}

	/** Returns value, never smaller than minHeight. */
	@Override
	public float getOriginX() {
		return Math.max(super.getOriginX(), getMinHeight());
	}

	/** Returns the scaled width (really a convenience function for get, times scale). */
	public float getScaledWidth() {
		return getScaleX() * getWidth();
	}

	/** Returns touch coordinate including drawable offset and touch pad. */
	protected float getTouchLeft() {
		return getLayoutX() + getTouchPadX();
	}

	/** Returns touch coordinate including drawable offset and touch pad. */
	protected float getTouchBottom() {
		return getLayoutY() + getTouchPadY();
	}

	/** Returns value, never smaller than minWidth. */
	@Override
	public float getScaleX() {
		// The width is truncated to a whole number (100.7 becomes 100); getOriginX is not
		// truncated.
		return (int) Math.max(super.getScaleX(), getMinWidth());
	}

	public boolean isDone() {
		return done;
	}

	public boolean isDraggableX() {
		return draggableX;
	}

	public boolean isDraggableY() {
		return draggableY;
	}

	public interface ClickListener {
		void onClick(AlignedWidget widget);
	}

	public interface ReleaseListener {
		void onRelease(AlignedWidget widget);
	}

	public interface DragListener {
		/** New drag event.
		 * @param dx x-shift
		 * @param dy y-shift
		 * @param started <code>true</code> if drag has started.
		 * @param ended <code>true</code> if drag has ended
		 * @param sender The drag sender.
		 *  */
		void onDrag(float dx, float dy, boolean started, boolean ended, AlignedWidget sender);
	}

	public interface ToggleListener {
		/** On toggle.
		 * @param status The toggle status - <code>true</code> if enabled. */
		void onToggle(AlignedWidget sender, boolean status);
	}

	@Override
	public void dispose() {
		// Only the drawable reference is cleared; the listeners stay attached.
		setDrawable(null);
	}
}
