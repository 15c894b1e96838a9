/*
 * Shop list that stacks a title and one fixed-height row per coin pack, each row holding an image,
 * the pack's value and a price button that starts a purchase. Offers are used when present, and
 * the regular shop items otherwise. The constructor accumulates offsetY as it adds rows, and the
 * total becomes the panel height. Button clicks go through purchase to the session's billing, with
 * callback passed along.
 */
package app.widget;

import app.assets.Assets;
import app.core.CoinPack;
import app.core.Colors;
import app.core.EventRouter;
import app.core.GameContext;
import app.core.ShopItem;
import app.drawable.PatchOrRegionDrawable;
import app.store.GameBonusData;
import java.util.ArrayList;

public class ShopPanel extends Group
{
	private EventRouter callback;

	public ShopPanel(Panel parent, GameContext gameContext, String message, float width, EventRouter callback)
	{
		this.callback = callback;
		
		ArrayList<CoinPack> items = GameBonusData.getInstance().getOffers();
		if (items == null)
		{
			items = GameBonusData.getInstance().getShopItems();
		}
		
		TextLabel title = TextLabel.create(gameContext.getResources(), message, 0, Colors.brown, width / 2, 20, 10, 1, 1, 0, null);
		
		// Layout example: a 40-high title gives 60, plus 20 gives 80; two rows add 190 each to
		// reach 460, and the final 20 makes the height 480.
		float offsetY = title.getScaledHeight() + 20;
		title.setOffset(title.getOffsetX(), title.getOffsetY() - 20);
		
		addChild(title);
		
		offsetY += 20;
		
		int idx = 0;
		for (CoinPack item: items)
		{
			// Null entries are skipped without advancing idx, so they don't change which image a
			// row gets.
			if (item == null)
			{
				continue;
			}
			
			offsetY += addRow(parent, gameContext, item, width, offsetY, idx) + 20;
			idx++;
		}
		
		offsetY += 20;
		
		setDimensions(width, offsetY);
	}

	private float addRow(final Panel parent, final GameContext gameContext, ShopItem item, float width, float offsetY, int idx)
	{
		// Every row is 170 high; the constructor adds 20 of gap after each one.
		float rowHeight = 170;
		
		Assets assets = gameContext.getResources();
		
		AlignedWidget container = new Group();
		
		container.setOffset(10, offsetY);
		container.setDimensions(width - 20, rowHeight);
		container.setDrawable(DrawableFactory.createDrawable(new PatchOrRegionDrawable(assets.getPatch(9)), null));
	
		addChild(container);
				
		// The first two rows use region ids 117 and 118, and every later row uses 119.
		int id = 119;
		
		if (idx == 0)
		{
			id = 117;
		}
		else if (idx == 1)
		{
			id = 118;
		}
		
		ImageActor image = ImageActor.createImage(assets.getRegion(id), 10 + 100, offsetY + 170 - 20, 34, 0);
		
		addChild(image); 
		
		String text = Integer.toString(item.getValue());
		
		TextLabel label = TextLabel.create(assets, text, 0, Colors.brown, 155 + 90, 170 / 2 + offsetY, 17, 1, 1, 0, null);

		label.setOffset(label.getOffsetX(), label.getOffsetY() - 10);
		
		addChild(label);

		// Captured as a final local so each button's listener buys its own row's product.
		final int productId = item.getId();
		
		label = TextLabel.createButton(assets, item.getPrice(), width - 25, 170 / 2 + offsetY, 20, 1, 112, new AlignedWidget.ClickListener()
		{
			@Override
			public void onClick(AlignedWidget actor)
			{
				// The parent transition runs before the purchase starts; a null parent only skips
				// that step.
				if (parent != null)
				{
					parent.transitionTo(gameContext, false);
				}
				
				purchase(gameContext, productId);
			}
		}, 20, 150);
		
		addChild(label);		
		
		return rowHeight;
	}
	
	private void purchase(GameContext gameContext, int productId)
	{
		// Without a context, a session or billing, the click does nothing and callback is never
		// told.
		if ((gameContext != null) && (gameContext.getSession() != null) && (gameContext.getSession().getBilling() != null))
		{
			try
			{
				gameContext.getSession().getBilling().purchase(productId, callback);
			}
			catch (Exception exc)
			{
				// Any failure from purchase is reported as onMessage(-5, null); if there is
				// no callback, it is dropped.
				if (callback != null)
				{
					callback.onMessage(-5, null);
				}
			}			
		}
	}
}
