/*
 * Item icon that stacks an optional back image, a numeric level label and the main image around
 * one shared centre, and switches them between owned and not-owned states. The constructor sizes
 * everything from w and the main image, and setOwned later decides which parts are disabled.
 */
package app.widget;

import app.assets.Assets;

public class ItemIcon extends Group
{
	private NumberLabel levelLabel;
	private ImageActor mainImage;
	private ImageActor backImage;
	
	public ItemIcon(Assets assets, int level, int imageId, float w, int backImageId, int firstDigitId)
	{
		mainImage = ImageActor.createImage(assets.getRegion(imageId), 0, 0, 18, 0);
		backImage = null;
		
		if (backImageId >= 0)
		{
			backImage = ImageActor.createImage(assets.getRegion(backImageId), 0, 0, 18, 0);
		}
		
		// A positive w forces the main image to w by w; otherwise the image keeps its own size.
		if (w > 0)
		{
			mainImage.setDimensions(w, w);
		}
		
		float w0 = mainImage.getScaledWidth();
		float h0 = mainImage.getScaledHeight();
		
		// The icon is at least w in both directions, and (w0/2, h0/2) is the centre that every
		// child offset uses.
		h0 = Math.max(h0, w);
		w0 = Math.max(w, w0);
		
		if (backImage != null)
		{
			// The back image is 1.5 times w, so w of 60 gives 90, larger than the main image's w.
			backImage.setDimensions(w * 3 / 2, w * 3 / 2);
			backImage.setOffset(w0 / 2, h0 / 2);
		}
		
		levelLabel = new NumberLabel();

		levelLabel.setOffset(w0 / 2, h0 / 2);

		levelLabel.setAnchor(18);
		levelLabel.setup(assets, level, w, firstDigitId);
		
		mainImage.setOffset(w0 / 2, h0 / 2);
		
		if (backImage != null)
		{
			addChild(backImage);
		}
		
		addChild(levelLabel);
		addChild(mainImage);
		
		setDimensions(w0, h0);
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		
		// Fields are nulled after disposal, so a repeated dispose skips them.
		if (mainImage != null)
		{
			mainImage.dispose();
			mainImage = null;
		}
		
		if (backImage != null)
		{
			backImage.dispose();
			backImage = null;
		}
		
		if (levelLabel != null)
		{
			levelLabel.dispose();
			levelLabel = null;
		}		
	}
	
	public void setOwned(Assets assets, int level, boolean owned)
	{
		// When not owned, the label is refreshed to level and enabled along with the back image,
		// and the main image is disabled; when owned this is reversed and the label value is left
		// untouched.
		if (!owned)
		{
			levelLabel.setValue(assets, level);
			levelLabel.disabled = false;
			if (backImage != null)
			{
				backImage.disabled = false;
			}
			mainImage.disabled = true;			
		}
		else
		{
			levelLabel.disabled = true;
			if (backImage != null)
			{
				backImage.disabled = true;
			}
			mainImage.disabled = false;
		}
	}
}
