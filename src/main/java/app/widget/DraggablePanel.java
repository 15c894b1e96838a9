/*
 * Scrollable viewport that moves its single child in response to drag events and animates it
 * toward a target offset. onDrag receives deltas from the child's drag listener, which addChild
 * registers, and clamps the new position with clamp. It then either starts a drag through
 * beginDrag, steers target for updateScroll, or on release clamps the offset back inside the
 * content range and hands it to moveActor. updateScroll runs from drawWidget once per frame, so
 * the child only moves toward target while the panel is drawn. animTime is the shared switch:
 * setTarget and mid-drag moves set it to 1, and beginDrag and endDrag set it to -1 to stop the
 * animation.
 */
package app.widget;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import app.core.GameContext;
import app.match3.SpriteEffects;

public abstract class DraggablePanel extends Panel implements AlignedWidget.DragListener
{
	private Rectangle clipBounds;
	private Rectangle screenBounds;
	private boolean panX;
	private boolean panY;
	/**
	 * Overscroll allowed past either end while the finger is down; on release onDrag clamps with 0
	 * instead.
	 */
	private float maxScroll;
		
	protected Vector2 current;
	protected Vector2 target;

	/**
	 * Countdown used as the interpolation factor in updateScroll; at or below 0 no animation runs.
	 */
	private float animTime;
	protected Vector2 dragStart;
	
	private float dragThreshold;
	
	public DraggablePanel(GameContext gameContext)
	{
		setGameContext(gameContext);
		
		clipBounds = new Rectangle();
		screenBounds = new Rectangle();
		
		dragStart = new Vector2();
		
		target = new Vector2();
		current = new Vector2();
		
		setPanX(true);
		setPanY(true);
		
		setMaxScroll(200);
		
		// The threshold is a twentieth of the smaller of getWorldHeight() and getWorldWidth(), but
		// never below 20.
		dragThreshold = Math.min(gameContext.getWorldHeight(), gameContext.getWorldWidth()) / 20;
		
		// For a 480 by 800 world the threshold is 24; a 300-wide world gives 15, which is raised
		// to 20.
		if (dragThreshold < 20)
		{
			dragThreshold = 20;
		}
	}	
	
	protected void setTarget(float x, float y)
	{
		target.x = x;
		target.y = y;
		
		animTime = 1;
	}

	/**
	 * Records the start point, makes current match it so the next animation starts from there, and
	 * stops any animation in progress.
	 */
	protected void beginDrag(float x, float y)
	{
		dragStart.x = x;
		dragStart.y = y;
		
		current.x = x;
		current.y = y;
		
		animTime = -1;
		updateChildren();
	}
	
	public void panBy(float x, float y)
	{
		AlignedWidget child = (AlignedWidget) children.first();
		
		// The child is placed at (-x, -y), clamped with no overscroll; y uses getOriginX()
		// extents, as onDrag does.
		float cx = -x;
		float cy = -y;
		
		child.setPosition(clamp(cx, getScaleX(), child.getScaleX(), 0), clamp(cy, getOriginX(), child.getOriginX(), 0));
	}
		
	protected void updateScroll(float delta)
	{
		// Each frame, current moves the fraction animTime of its remaining distance toward target
		// while animTime counts down by delta; for example, at animTime 0.9, going from 0 toward
		// 100 lands at 90.
		if (animTime > 0)
		{
			animTime -= delta;
			if (animTime < 0)
			{
				animTime = 0;
			}
				
			AlignedWidget child = (AlignedWidget) children.first();
			
			current.x = Interpolation.linear.apply(current.x, target.x, animTime / 1);
			current.y = Interpolation.linear.apply(current.y, target.y, animTime / 1);
			
			child.setPosition(current.x, current.y);
		}
	}

	@Override
	public void onDrag(float x, float y, boolean start, boolean end, AlignedWidget actor)
	{
		// Drags are ignored unless exactly one child is present; the getScaleX() and getOriginX()
		// of the panel and of the child serve as view and content extents for clamp.
		if (children.size == 1)
		{
			AlignedWidget child = (AlignedWidget) children.first();
			
			float w0 = getScaleX();
			float h0 = getOriginX();
			float w = child.getScaleX();
			float h = child.getOriginX();
			
			// With vertical-only panning the content extent gets 10 extra units, so the child can
			// scroll slightly further.
			float ch = h;
			if (!isPanX() && isPanY())
			{
				ch += 10;
			}
			
			if (isPanX())
			{
				// Deltas pass through scaledDelta (times 2 while dragging, times 5 on release) and
				// may overshoot by up to getMaxScroll().
				x = clamp(child.getX() + scaledDelta(x, end), w0, w, getMaxScroll());
			}
			else
			{
				x = child.getX();				
			}

			if (isPanY())
			{
				y = clamp(child.getY() + scaledDelta(y, end), h0, ch, getMaxScroll());
			}
			else
			{
				y = child.getY(); 
			}
			
			if (start)
			{
				beginDrag(x, y);
			}
			else if (end)
			{
				float dx = x;
				float dy = y;
				
				endDrag();
				
				// On release the position is clamped again with no overscroll, so the child
				// settles inside the content range; view 100 and content 300 give the range -200
				// to 0.
				if (isPanX())
				{
					dx = clamp(dx, w0, w, 0);
				}
				else
				{
					dx = child.getX();
				}
				
				if (isPanY())
				{
					dy = clamp(dy, h0, ch, 0);
				}
				else
				{
					dy = child.getY();
				}

				moveActor(child, dx, dy);
			}
			else
			{
				// Mid-drag moves only update target; updateScroll performs the motion on the next
				// draw.
				target.x = x;
				target.y = y;
				
				animTime = 1;
			}
		}
	}

	@Override
	public void addChild(AlignedWidget actor)
	{
		super.addChild(actor);
		
		// Only the first child added is wired up: it copies the pan flags as its draggable axes
		// and reports drags here, so the pan flags must be set before addChild.
		if (children.size == 1)
		{
			AlignedWidget child = (AlignedWidget) children.first();
			
			child.setDraggableX(isPanX());
			child.setDraggableY(isPanY());
			
			child.setDragListener(this);
		}
	}	
	
	@Override
	public void drawWidget(Camera camera, SpriteBatch batch, float delta, Rectangle scissor, float x, float y)
	{
		// The scroll animation advances once per draw, by delta.
		updateScroll(delta);
		
		screenBounds.set(getLayoutX() + x, getLayoutY() + y, getScaleX(), getOriginX());
		
		super.drawWidget(camera, batch, delta, scissor, x, y);	
	}

	public float getMaxScroll()
	{
		return maxScroll;
	}
	
	public boolean isPanX()
	{
		return panX;
	}

	public boolean isPanY()
	{
		return panY;
	}	
	
	private float scaledDelta(float delta, boolean end)
	{
		if (end)
		{
			return delta * 5;
		}
		else
		{
			return delta * 2;
		}
	}

	// keeps the child offset within the scrollable range, allowing max of overscroll
	protected float clamp(float offset, float viewSize, float contentSize, float max)
	{
		// With view 100, content 300 and max 200, offsets of 200 or more become 200 and offsets
		// below -400 become -400.
		float clamped = offset;
		
		if (offset >= max)
		{
			clamped = max;
		}
		else if (offset < -contentSize + viewSize - max)
		{
			clamped = -contentSize + viewSize - max;
		}
		
		return clamped;
	}
	
	protected void endDrag()
	{
		animTime = -1;
	}
	
	public void setMaxScroll(float maxScroll)
	{
		this.maxScroll = maxScroll;
	}
	
	public void setPanX(boolean panX)
	{
		this.panX = panX;
	}
	
	public void setPanY(boolean panY)
	{
		this.panY = panY;
	}	
	
	protected void moveActor(AlignedWidget actor, float x, float y)
	{
		SpriteEffects.showMarker(getGameContext().getTweenManager(), actor, x, y);
	}	
	
	/**
	 * PageSlider uses this to decide whether a release counts as a page swipe.
	 */
	protected boolean exceedsThreshold(float distance)
	{
		return (Math.abs(distance) > dragThreshold);
	}	
}
