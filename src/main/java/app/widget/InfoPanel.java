/*
 * Builds a panel with a title, five framed rows and an explanation label after the first row, laid
 * out along y from 23 while a running y adds each item's height plus spacing. Each row has an
 * icon, a count and a buy button. Row 0 shows coins and rows 1 to 4 show booster counts from
 * GameBonusData, with rowToStatId turning a row index into a stat id. A buy click goes through
 * onBuyClicked, which buys through GameBonusData and reports the result to the BoolListener given
 * at construction. The count labels are kept in valueLabels and re-read on every draw.
 */
package app.widget;

import app.assets.Assets;
import app.core.Colors;
import app.core.GameContext;
import app.drawable.PatchOrRegionDrawable;
import app.gameplay.PanelFactory;
import app.store.GameBonusData;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;

public class InfoPanel extends Group {
	private BoolListener buyListener;
	/**
	 * Count labels by row index, filled in order by addRow during construction; refreshValues
	 * rewrites their text.
	 */
	private TextLabel[] valueLabels;

	public InfoPanel(final GameContext gameContext, String title, final String explanation,
                     float width, BoolListener buyListener) {
		this.buyListener = buyListener;
		valueLabels = new TextLabel[5];
		// Rows are the given width less 40 on each side: width 400 gives rows of 320.
		float insets = 40, x1 = width - insets * 2;

		Assets res = gameContext.getResources();
		float gap = 5;

		float y = 23;
		AlignedWidget label = TextLabel.create(res, title, 1, Colors.orangeRed, 0, y, 9, 1, 1, 0, null);
		// The running y moves past the title's scaled height plus 18 of spacing.
		y = label.getScaledHeight() + y + 18;
		addChild(label);
		for (int i = 0; i < 5; ++i) {
			// Each row adds its fixed 130 height plus the 5 gap, and the explanation label goes in
			// after row 0 only.
			y += addRow(gameContext, x1, y, i) + gap;
			if (i == 0) {
				label = TextLabel.create(res, explanation, 1, Colors.orangeRed, 0, y, 9, 1, 1, 0, null);
				y += label.getScaledHeight() + 18;
				addChild(label);
			}
		}
		// Panel height is the final running y plus 23, matching the 23 the title starts at.
		this.setDimensions(x1, y + 23);
	}

	private String formatPrice(int i) {
		int id = rowToStatId(i);
		int cost = GameBonusData.getBoosterPrice(id);
		// A price of zero or less shows "+" instead of a number.
		return cost > 0 ? Integer.toString(cost) : "+";
	}

	private String formatStat(int i) {
		GameBonusData instance = GameBonusData.getInstance();
		// Row 0 reads the coin balance and other rows the booster count for their stat id; without
		// a GameBonusData instance every row shows 0.
		return Integer.toString(instance != null
				? i == 0 ? instance.getCoins() : instance.getBoosterCount(rowToStatId(i)) : 0);
	}

	/**
	 * Row 0 never buys and reports false at once. For other rows nothing is reported when there is
	 * no GameBonusData instance; otherwise a successful buyBooster refreshes the counts before
	 * reporting true, and a failed one reports false.
	 */
	private void onBuyClicked(BoolListener listener, int i) {
		if (i == 0) {
			if (listener != null) listener.onChange(false);
			return;
		}
		GameBonusData instance = GameBonusData.getInstance();
		if (instance != null) {
			int id = rowToStatId(i);
			// Negative ids come only from rows outside 1 to 4, since row 0 has already returned.
			if (id < 0) return;
			if (instance.buyBooster(id)) {
				refreshValues();
				if (listener != null) listener.onChange(true);
			} else if (listener != null) {
				listener.onChange(false);
			}
		}
	}

	private float addRow(GameContext gameContext, float rowWidth, float y, final int i) {
		Assets res = gameContext.getResources();
		// The button is half the row width at x = rowWidth - 10 - buttonWidth / 2: a 320 row gives
		// a 160 button at x 230.
		float buttonWidth = rowWidth * .5f, midY = 65, h = 130;
		AlignedWidget datum = new Group();
		// row frame
		datum.setOffset(0, y);
		datum.setDimensions(rowWidth, h);
		datum.setDrawable(DrawableFactory.createDrawable(new PatchOrRegionDrawable(res.getPatch(9)), null));
		this.addChild(datum);

		// row icon
		TextureAtlas.AtlasRegion region = res.getRegion(rowToIconRegion(i));
		datum = ImageActor.createImage(
				region,
				75,
				y + midY,
				18, 0);
		// Icon width is fixed at 117, and its height follows the region's original aspect ratio: a
		// 234 by 117 region gives 117 by 58.5.
		datum.setDimensions(117, region.originalHeight * 117f / region.originalWidth);
		this.addChild(datum);

		// value
		valueLabels[i] = TextLabel.create(res, formatStat(i), 0, Colors.brown, 130, y + midY,
				17, 1, 1, 0, null);
		this.addChild(valueLabels[i]);
		// button
		datum = PanelFactory.createLabelButtonShort(res, 91, rowWidth - 10 - buttonWidth / 2, y + midY, formatPrice(i),
				new ClickListener() {
					@Override
					public void onClick(AlignedWidget sender) {
						onBuyClicked(buyListener, i);
					}
				}, buttonWidth, 1, 64, 100);
		// The button's x offset drops by 20 and its y offset by half its scaled height plus 6.
		datum.setOffset(datum.getOffsetX() - 20, datum.getOffsetY() - datum.getScaledHeight() / 2 - 6);
		this.addChild(datum);
		return h;
	}

	public void refreshValues() {
		if (valueLabels != null)
			for (int i = 0; i < 5; ++i) {
				if (i < valueLabels.length) {
					TextLabel datum = valueLabels[i];
					if (datum != null)
						datum.setText(formatStat(i));
				}
			}
	}

	@Override
	public void drawWidget(Camera projection, SpriteBatch canvas,
                           float delta, Rectangle cullingBox, float originX, float originY) {
		super.drawWidget(projection, canvas, delta, cullingBox, originX, originY);
		// Counts are re-read after each draw, so changes in GameBonusData show within one frame.
		refreshValues();
	}

	/**
	 * Maps rows 1 to 4 to booster stat ids, and any other row to -1.
	 */
	private int rowToStatId(int i) {
		return i == 1 ? 12
				: (i == 4 ? 14
				: (i == 3 ? 13
				: (i == 2 ? 11 : -1)));
	}

	/**
	 * Icon region for each row; row 0 and any row outside 1 to 4 share one region.
	 */
	private int rowToIconRegion(int i) {
		return i == 1 ? 60
				: (i == 4 ? 63
				: (i == 3 ? 62
				: (i == 2 ? 61 : 109)));
	}

	@Override
	public void onReady() {
		super.onReady();
	}
}
