/*
 * Horizontal pager built on DraggablePanel: the child is moved in steps of one view width, and the
 * page index is derived from the child's x offset. Each index change is pushed to the child
 * through selectIndex when the child is a Group. onDrag records the page at drag start, then on
 * release moves one page if the swipe passes the drag threshold.
 */
package app.widget;

import app.core.GameContext;

public class PageSlider extends DraggablePanel
{
	private int pageIndex;
	private int dragIndex;
	
	public PageSlider(GameContext gameContext)
	{
		super(gameContext);
		
		setPageIndex(0);
	}

	@Override
	public void panBy(float x, float y)
	{
		AlignedWidget child = (AlignedWidget) children.first();
		if ((child != null) && (getScaleX() > 0))
		{
			// The page is the truncated magnitude of x over the view width: x of -250 with width
			// 100 gives 2.
			setPageIndex(Math.abs((int) (child.getX() / getScaleX())));
		}
		
		super.panBy(x, y);
	}

	@Override
	protected void updateScroll(float delta)
	{
		super.updateScroll(delta);
		
		AlignedWidget child = (AlignedWidget) children.first();
		if ((child != null) && (getScaleX() > 0))
		{
			// Runs on every draw, so the selected index follows the child while it animates.
			setPageIndex(Math.abs((int) (child.getX() / getScaleX())));
		}
	}

	public void setPageIndex(int page)
	{
		pageIndex = page;
		
		// Guards the constructor's call, which runs before any child is added.
		if ((children != null) && (children.size == 1))
		{
			AlignedWidget actor = (AlignedWidget) children.first();
			
			if (actor instanceof Group)
			{
				((Group) actor).selectIndex(page);
			}
		}
	}	

	@Override
	public void onDrag(float x, float y, boolean start, boolean end, AlignedWidget actor)
	{
		if (children.size == 1)
		{
			AlignedWidget child = (AlignedWidget) children.first();
			
			float w0 = getScaleX();
			float w = child.getScaleX();
			
			// Unlike the base class, deltas are not scaled and y is not clamped.
			x = clamp(child.getX() + x, w0, w, getMaxScroll());
			y = child.getY() + y;
			
			updateChildren();

			if (start)
			{
				dragStart.x = x;
				dragStart.y = y;
				
				float x0 = child.getX();
				// Negative offsets are shifted by a twentieth of the page width before dividing:
				// width 100 and x of -196 give (-196 - 5) / 100, index 2, where plain division
				// would give 1.
				if (x0 < 0)
				{
					x0 = w0 / 20;
				}
				else
				{
					x0 = 0;
				}
				
				dragIndex = (int) Math.abs((child.getX() - x0) / w0);
				
				beginDrag(x, y);
			}
			
			if (end)
			{
				// The swipe distance is measured from the drag's starting position; a negative dx
				// means a leftward drag, which moves to the next page.
				float dx = x - dragStart.x;
				
				endDrag();
				
				int index = dragIndex;
				
				// a long enough swipe moves one page in the swipe direction
				if (exceedsThreshold(dx))
				{
					index += (dx < 0) ? 1 : -1;
				}
				
				if (index < 0)
				{
					index = 0;
				}
				
				setPageIndex(index);
				
				// The target offset is minus index page widths, clamped into the content range;
				// index 0 gives 0.
				float d0 = -index * w0;
				
				x = clamp(d0, w0, w, 0);
				
				moveActor(child, x, y);
			}
			else
			{
				setTarget(x, y);
			}
		}
	}

	public int getPageIndex()
	{
		return pageIndex;
	}
}
