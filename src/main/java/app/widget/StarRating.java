/*
 * Draws a fill bar inside its margins and spacing, with marker lines at the first two star
 * fractions. Over it sit an overlay whose fraction tracks the value and three star icons, each
 * switching from empty to full as the value reaches its fraction. setProgress turns a score and a
 * list of thresholds into that value, while setOverlay and setVertical keep the overlay in step
 * with the bar.
 */
package app.widget;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import app.drawable.Drawable;
import app.drawable.FractionDrawable;

/**
 * Fill bar with three stars at fractions 0.5, 0.75 and 1; setVertical lays the bar out vertically.
 */
public class StarRating extends AlignedWidget
{
	private float value;
	private float spacing;
	private boolean vertical;	
	
	/**
	 * Fill drawable; setValue, setOverlay and setVertical forward their state to it.
	 */
	private FractionDrawable overlay;
	
	private Drawable background;
	private Drawable fullIcon;
	private Drawable emptyIcon;
	private Drawable borderIcon;
	
	private float iconSize;
	
	public float overlayOffsetX;
	public float overlayOffsetY;
	
	/**
	 * x, y pairs for the three stars, subtracted from each star's drawn position.
	 */
	private float[] starOffsets;
	
	public StarRating()
	{
		starOffsets = new float[6];
		
		for (int n = 0; n < 3; n++)
		{
			setStarOffset(n, 0, 0);
		}
	}

	@Override
	protected void drawContent(Camera camera, SpriteBatch batch, float delta, Rectangle parentBounds, float parentX, float parentY)
	{
		super.drawContent(camera, batch, delta, parentBounds, parentX, parentY);
		
		// Inner size is getScaleX() and getOriginX() minus the margins, and the bar area w1, h1 is
		// that minus spacing on each side; width 200 with margins of 10 and spacing 5 gives w0 180
		// and w1 170.
		float w0 = getScaleX() - getMarginLeft() - getMarginRight();
		float h0 = getOriginX() - getMarginTop() - getMarginBottom();
		
		if (background != null)
		{
			background.draw(batch, getMarginLeft(), getMarginBottom(), w0, h0);						
		}
		
		float x0 = getMarginLeft() + getSpacing() + parentX;	
		float y0 = getMarginBottom() + getSpacing() + parentY;
		
		float w1 = w0 - getSpacing() * 2;
		float h1 = h0 - getSpacing() * 2;
		
		// Only the 0.5 and 0.75 stars get a 2-unit marker line; the last star sits at the bar's
		// end.
		for (int n = 0; n < 2; n++)
		{
			if (isVertical())
			{
				if ((borderIcon != null) && (n < 2))
					borderIcon.draw(batch, x0, y0 + (1 - starFraction(n)) * h1 + 2, w1, 2);				
			}
			else
			{
				if ((borderIcon != null) && (n < 2))
					borderIcon.draw(batch, x0 + starFraction(n) * w1 - 2, y0, 2, h1);				
			}
		}
		
		if (overlay != null)
		{
			overlay.draw(batch, x0 + overlayOffsetX, y0 + overlayOffsetY, w1, h1);
		}

		
		// Stars are drawn only when an empty icon is set; a missing full icon leaves reached stars
		// blank.
		if (emptyIcon != null)
		{
			for (int n = 0; n < 3; n++)
			{
				float f = starFraction(n);
				float v0 = getValue();
				
				// A star is full once the value reaches its fraction, so 0.6 fills the first star
				// only.
				Drawable icon = (v0 >= f) ? fullIcon : emptyIcon;
				
				if (icon != null)
				{
					if (isVertical())
					{
						// In vertical mode the stars sit near the right edge, at (1 - f) of the
						// height, the same place as the marker lines.
						icon.draw(batch, x0 + w1 - iconSize / 4 - starOffsets[n * 2], y0 + (1 - starFraction(n)) * h1 - iconSize / 2 + 4 - starOffsets[n * 2 + 1], iconSize, iconSize);
					}
					else
					{
						icon.draw(batch, x0 + starFraction(n) * w1 - iconSize / 2 - starOffsets[n * 2], y0  + h1 - iconSize / 4 - starOffsets[n * 2 + 1], iconSize, iconSize);
					}
				}
			}
		}
	}
	
	public void setValue(float value)
	{
		this.value = value;

		if (overlay != null)
		{
			overlay.setFraction(value);
		}
	}
	
	// maps a score onto the fill fraction, interpolating between the star thresholds
	public void setProgress(int value, int[] levels)
	{
		// Worked example with levels {100, 200, 300}: 50 gives 0.25, 150 gives 0.5 + 0.25 * 50 /
		// 100 = 0.625, and 300 or more gives 1. An empty list also gives 1, and thresholds after
		// the third map onto fraction 1.
		float fraction = 1;
		
		for (int n = 0; n < levels.length; n++)
		{
			int threshold = levels[n];
			
			if (value < threshold)
			{
				int lastThreshold = 0;
				if (n > 0)
				{
					lastThreshold = levels[n - 1];
				}
				
				int span = threshold - lastThreshold;
				
				float f0 = starFraction(n);
				
				float f1 = 0;
				if (n > 0)
				{
					f1 = starFraction(n - 1);
				}
				
				if (span > 0)
				{
					fraction = f1 + ((f0 - f1) * (value - lastThreshold)) / span;
				}
				
				break;
			}
			else
			{
					fraction = 1;
			}
		}
		
		setValue(fraction);
	}	
		
	public void setOverlay(FractionDrawable overlay)
	{
		this.overlay = overlay;
		if (overlay != null)
		{
			// A new overlay takes on the current value and orientation, so setValue or setVertical
			// need not be called again.
			overlay.setFraction(getValue());
			overlay.setVertical(isVertical());
		}
	}
	
	public void setIcons(Drawable full, Drawable empty)
	{	
		this.fullIcon = full;
		this.emptyIcon = empty;
		
		if (full != null)
		{
			// Icon size follows the full icon's minimum width; call setIconSize afterwards to
			// override it.
			setIconSize(full.getMinWidth());
		}
	}
	
	public void setStarOffset(int n, float x, float y)
	{
		// Indices 3 and above are ignored.
		if ((starOffsets != null) && (n < 3))
		{
			starOffsets[n * 2] = x;
			starOffsets[n * 2 + 1] = y;
		}
	}
	
	public void setVertical(boolean vertical)
	{
		this.vertical = vertical;
		
		if (overlay != null)
		{
			overlay.setVertical(vertical);
		}
	}
	
	/**
	 * Star 0 sits at 0.5, star 1 at 0.75, and any other index at 1.
	 */
	public static float starFraction(int n)
	{
		float f = 1;

		if (n == 0)
		{
			f = 0.5f;
		}
		else if (n == 1)
		{
			f = 0.75f;
		}
		
		return f;
	}
	
	public float getValue()
	{
		return value;
	}

	public float getSpacing()
	{
		return spacing;
	}

	public boolean isVertical()
	{
		return vertical;
	}

	public void setSpacing(float spacing)
	{
		this.spacing = spacing;
	}

	public void setIconSize(float iconSize)
	{
		this.iconSize = iconSize;
	}
}
