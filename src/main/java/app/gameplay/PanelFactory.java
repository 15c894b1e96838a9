/*
 * Builds the widgets for the level start and level end dialogs of a match-3 board.
 * showLevelStartDialog stacks a title, optional details text, the stats panel from
 * layoutStatsPanel and the booster slot row from layoutButtonRow, top to bottom. Each layout
 * helper returns the height it used, so the caller can advance a running y coordinate.
 * layoutStatsPanel turns the board's used-flag mask into piece icons through flagToIconId, and
 * turns the target's goals into goal icons through fillIconIds. createLevelEndDialog wires retry
 * and continue listeners into a full dialog, and the createLabelButton family builds a framed
 * label with an icon beside it.
 */
package app.gameplay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.core.Colors;
import app.core.GameContext;

import app.match3.GameBoard;
import app.match3.GameTarget;
import app.match3.Level;

import app.widget.AlignedWidget;
import app.widget.AlignedWidget.ClickListener;
import app.widget.DialogFactory;
import app.widget.DrawableFactory;
import app.widget.Emitter;
import app.widget.IconLabel;
import app.widget.Group;
import app.widget.ImageActor;
import app.widget.ItemIcon;
import app.widget.NumberLabel;
import app.widget.Panel;
import app.widget.TextLabel;

import app.drawable.ActorWrappedDrawable;
import app.drawable.AnimatedRegionDrawable;
import app.drawable.GrayPanelActor;
import app.drawable.PatchOrRegionDrawable;
import app.drawable.RegionDrawable;

import app.store.GameBonusData;
import app.store.GameSettings;

import app.assets.Assets;

/**
 * Only static methods are declared here, so callers reach everything through the class name.
 */
public abstract class PanelFactory
{
	/**
	 * Adds three children to parentGroup in this order: a backing image at 0.7 of size, the slot
	 * button, then the counter label. It returns the label without a value, so the caller must
	 * call setValue on it.
	 */
	public static NumberLabel buildSlotWidget(Group parentGroup, Assets resources, int iconId, ClickListener listener, float x, float y,
		float padding, float size, boolean markUpsellSlot)
	{
		TextureAtlas.AtlasRegion numberRegion = resources.getRegion(103);

		float halfSize = size / 2.0F;
		// The backing image is placed from the slot's centre plus padding. With size 100 and
		// padding 25 it sits at x + 75, y + 75 and measures 70 by 70.
		AlignedWidget bottomImage = ImageActor.createImage(numberRegion, x + halfSize + padding, y + halfSize + padding, 18, 0.0F);
		float smallSize = 0.7F * size;
		bottomImage.setDimensions(smallSize, smallSize);
	
		ActorWrappedDrawable buttonDrawable = new ActorWrappedDrawable(resources, iconId);
		ImageActor slotButton = ImageActor.createButton(buttonDrawable, x, y, 9, padding, listener);
		slotButton.setDimensions(size, size);
		// Upsell slots differ only in the gray tint on the button; the click listener is attached
		// either way.
		if(markUpsellSlot)
			slotButton.setColor(Colors.gray);
		
		NumberLabel slotNumberLabel = new NumberLabel();
		float doublePadding = padding * 2.0F;

		// the counter sits in the bottom right corner of the slot
		float numbersCornerX = 30.0F;
		float numbersCornerY = numbersCornerX;

		// With size 100 and padding 25, the label sits at x + 120, y + 120, which is 30 in from
		// the outer edge of the padded 150 square.
		slotNumberLabel.setOffset(x + size + doublePadding - numbersCornerX, y + size + doublePadding - numbersCornerY);
		slotNumberLabel.setAnchor(18);
		slotNumberLabel.setup(resources, 0, 47.0F, 68);

		parentGroup.addChild(bottomImage);
		parentGroup.addChild(slotButton);
		parentGroup.addChild(slotNumberLabel);

		return slotNumberLabel;
	}
	
	/**
	 * Returns the height consumed below y, so callers can add it to a running y. A negative
	 * titleTextId builds nothing and returns 0. Otherwise the left slot is always built. The
	 * middle and right slots are built only when their listener is non-null and their icon id is
	 * non-negative. All three slots share the same size and the same markUpsellSlot tint.
	 */
	public static float layoutButtonRow(Panel layoutPanel, BaseScreen screen, float x, float y, float smallSpacingY, int titleTextId, float maxTitleWidth,
			int leftIconId, ClickListener leftListener, int leftCount, int middleIconId, ClickListener middleListener, int middleCount, int rightIconId, ClickListener rightListener,
			int rightCount, boolean markUpsellSlot)
	{
		Assets resources = screen.getResources();
		float endY;
		
		if(titleTextId >= 0)
		{
			float titleY = y + smallSpacingY;
			TextLabel infoText = TextLabel.create(resources, "", 0, Colors.brown, x, titleY, 9, 1.0F, 1.0F, 0.0F, null);
			infoText.setWrappedText(screen.getString(titleTextId), maxTitleWidth, false);
			layoutPanel.addChild(infoText);
	
			// The slots start below the wrapped title, with smallSpacingY both above and below the
			// title text.
			float slotY = titleY + (infoText.getScaledHeight() + smallSpacingY);
	
			// Slot size follows the screen's info height minus 30. If infoHeight() returned 200,
			// each slot would be 170 square before its 25 padding on each side.
			float slotSizeX = GameScreen.infoHeight() + 20.0F - 50.0F;
	
			NumberLabel slotNumberLabel = PanelFactory.buildSlotWidget(layoutPanel, resources, leftIconId, leftListener, x, slotY, 25.0F, slotSizeX, markUpsellSlot);
			slotNumberLabel.setValue(resources, leftCount);
	
			if(middleListener != null && middleIconId >= 0)
			{
				// Each slot takes slotSizeX + 50 for its padding, plus a 10 gap, so the step is
				// slotSizeX + 60. The right slot's 2 * slotSizeX + 120 is two such steps.
				NumberLabel slotNumberLabelMiddle = PanelFactory.buildSlotWidget(layoutPanel, resources, middleIconId, middleListener, x + slotSizeX + 50.0F + 10.0F, slotY, 25.0F, slotSizeX, markUpsellSlot);
	
				slotNumberLabelMiddle.setValue(resources, middleCount);
			}
	
			if(rightListener != null && rightIconId >= 0)
			{
				NumberLabel slotNumberLabelRight = PanelFactory.buildSlotWidget(layoutPanel, resources, rightIconId, rightListener, x + 2.0F * slotSizeX + 100.0F + 20.0F, slotY, 25.0F, slotSizeX, markUpsellSlot);
	
				slotNumberLabelRight.setValue(resources, rightCount);
			}
	
			// The row's end adds the slot, its two 25 paddings and a trailing gap. With slotSizeX
			// 170 and smallSpacingY 70, endY is slotY + 290.
			endY = slotY + (slotSizeX + 50.0F + smallSpacingY);
		}
		else
		{
			endY = y;
		}
		
		return endY - y;
	}
	
	/**
	 * Makes a clickable square image from an animated drawable built from the given icon ids, adds
	 * it to parent and returns it so the caller can adjust it further.
	 */
	public static ImageActor addCounterWidget(Group parent, Assets resources, int[] iconMipmaps, ClickListener listener, float x, float y, float spacingY, float size, boolean animated)
	{
		ImageActor itemImage = ImageActor.create(new AnimatedRegionDrawable(resources, iconMipmaps), x, y, 9, spacingY);
		itemImage.setClickListener(listener);
		itemImage.setDimensions(size, size);
		parent.addChild(itemImage);
		return itemImage;
	}

	/**
	 * Returns the height used below y, or 0 when the board has no target. The container is centred
	 * on maxWidth / 2 and holds up to two boxes side by side. The piece box is built when swaps
	 * are allowed. The goal box is built when bonuses are allowed and is offset right by the piece
	 * box's width. itemOwnedCounts is indexed in parallel with Level.allFlagMasks.
	 */
	public static float layoutStatsPanel(Assets resources, BaseScreen screen, Panel layoutPanel, GameBoard gameBoard, float y, float maxWidth, int[] itemOwnedCounts)
	{
		GameTarget target = gameBoard.getTarget();
		float endY;
	
		if(target != null)
		{
			Group statsContainer = new Group();
			statsContainer.setAnchor(10);
			float centerX = maxWidth / 2.0F;
			statsContainer.setOffset(centerX, y);

			boolean swapAllowed = target.isSwapAllowed();
			boolean bonusAllowed = target.isBonusAllowed();

			float spacingY;
			float statsHeight;
			float statsWidth;

			if(swapAllowed)
			{
				final float textYSpacing = 16.0F;

				TextLabel infoText = TextLabel.create(resources, "", 1, Colors.brown, centerX, y, 10, 1.0F, 1.0F, 0.0F, null);
				// The header text is string 30 when bonuses are also allowed, else string 29.
				infoText.setWrappedText(screen.getString(bonusAllowed ? 30 : 29), maxWidth, false);
				layoutPanel.addChild(infoText);

				// The container is moved down below the header text, with a 16 gap.
				spacingY = y + (infoText.getScaledHeight() + textYSpacing);

				statsContainer.setOffset(statsContainer.getOffsetX(), spacingY);

				Group itemBox = new Group();
				itemBox.setAnchor(9);
				itemBox.setOffset(0.0F, 0.0F);

				// The used flags are read here as a bit mask of loaded pieces.
				long mask = gameBoard.getUsedFlags();

				boolean peppermintLoaded = (mask & 0x2000L) != 0L;
				boolean marshmallowsLoaded = (mask & 0x1000000L) != 0L;
				boolean multiplierWrapLoaded = (mask & 0x80L) != 0L;
				boolean allMultipliersLoaded = (mask & 0x800000L) != 0L || (mask & 0x400000L) != 0L;

				final float edgesWidth = 24.0F;
				final float itemSizeX = 64.0F;
				final float itemSizeY = itemSizeX;
				float tallestIconY = 0.0F;
				float x = 40.0F;

				for(int j = 0; j < Level.allFlagMasks.length; ++j)
				{
					long flag = Level.allFlagMasks[j];

					int iconId;

					// some flags also bring in related pieces that are shown even when not set themselves
					if(peppermintLoaded && flag == 8L)
						iconId = flagToIconId(8L);
					else
						iconId = -1;
					
					// Loaded marshmallows bring in the pieces for flags 2 and 4, even when those
					// bits are clear.
					if(marshmallowsLoaded)
					{
						if(flag == 2L)
							iconId = flagToIconId(2L);
						else if(marshmallowsLoaded && flag == 4L)
							iconId = flagToIconId(4L);
					}

					// Either multiplier bit, or the wrap bit, brings in the pieces for flags 16,
					// 1048576 and 33554432.
					if(allMultipliersLoaded || multiplierWrapLoaded)
					{
						if(flag == 16L)
							iconId = flagToIconId(16L);
						else if(flag == 1048576L)
							iconId = flagToIconId(1048576L);
						else if(flag == 33554432L)
							iconId = flagToIconId(33554432L);
					}
					
					// A flag set in the mask always gets its own icon, whatever a related piece
					// picked above.
					if((mask & flag) != 0L)
					{
						iconId = flagToIconId(flag);
					}

					// These two flags are skipped even when set, so they never take a column in
					// this box.
					boolean bombLoaded = flag == 8388608L || flag == 4194304L;

					// Each shown piece advances x by 80. With three pieces, x goes 40, 120, 200
					// and ends at 280.
					if(iconId >= 0 && !bombLoaded)
					{
						AlignedWidget itemImage = ImageActor.createImage(resources.getRegion(iconId), x + itemSizeX, 40.0F, 12, 0.0F);
						itemImage.setDimensions(itemSizeX, itemSizeY);
						itemBox.addChild(itemImage);
						
						ItemIcon itemCounter = new ItemIcon(resources, 100, 97, 48.0F, -1, 68); 
						itemCounter.setOffset(x + 32.0F, 120.0F);
						itemCounter.setAnchor(10);
						// The owned count comes from the same index j as the flag, so the two
						// arrays must line up.
						int ownedCount = itemOwnedCounts[j];
						
						if(bombLoaded)
							ownedCount = itemOwnedCounts[Level.slotUnusedA] + itemOwnedCounts[Level.slotUnusedB];
						
						// A zero count is passed as the disabled state of the counter.
						itemCounter.setOwned(resources, ownedCount, ownedCount == 0);
						itemBox.addChild(itemCounter);
						
						tallestIconY = Math.max(tallestIconY, itemCounter.getScaledHeight());
						
						x += 80.0F;
					}
				}

				// The box height is 80 above the counters, plus the tallest counter, plus 80
				// below. Its width adds a 24 right edge, so three pieces give 280 + 24 = 304.
				float boxHeight = 80.0F + tallestIconY + 40.0F + 40.0F;
				float boxWidth = x + edgesWidth;

				itemBox.setDimensions(boxWidth, boxHeight);
				itemBox.updatePosition();
				itemBox.setDrawable(DrawableFactory.createDrawable(new PatchOrRegionDrawable(resources.getPatch(14)), null));
				statsContainer.addChild(itemBox);

				statsHeight = boxHeight;
				statsWidth = boxWidth;
			}
			else
			{
				spacingY = y;
				statsHeight = 0.0F;
				statsWidth = 0.0F;
			}
	
			// This tests the same flag as bonusAllowed above, so the goal box is built exactly
			// when the header text chose string 30 or when no piece box exists.
			if(target.isBonusAllowed())
			{
				// Without a piece box there is no header yet, so string 28 is shown in white and
				// the container is moved below it.
				if(!swapAllowed)
				{
					TextLabel infoText = TextLabel.create(resources, "", 1, Colors.white, centerX, spacingY, 
							10, 1.0F, 1.0F, 0.0F, null);
					infoText.setWrappedText(screen.getString(28), maxWidth, false);
					layoutPanel.addChild(infoText);
					
					spacingY += infoText.getScaledHeight() + 16.0F;

					statsContainer.setOffset(statsContainer.getOffsetX(), spacingY);
				}
				
				// targets and collected are read as parallel arrays indexed by goal number. Only
				// goals with a positive target get a column.
				int counts[] = target.getGoals().getTargets();
				int initial[] = target.getGoals().getCollected();

				StringBuffer labelText = new StringBuffer();
				int slotUsedCount;
				int itemId;
				int[] itemIds = new int[2];

				Group itemBox = new Group();
				itemBox.setAnchor(9);
				itemBox.setOffset(statsWidth, 0.0F);

				float tallestIconY = 0.0F;
				float x = 40.0F;

				for(int j = 0; j < counts.length; ++j)
				{
					if(counts[j] > 0)
					{
						fillIconIds(j, itemIds);
						
						itemId = itemIds[0];
						// fillIconIds always writes -1 into itemIds[1], so this is 1 and each goal
						// advances x by 80.
						slotUsedCount = itemIds[1] > 0 ? 2 : 1;

						// A goal with no icon id still gets a counter and still takes its column.
						if(itemId >= 0)
						{
							AlignedWidget itemImage = ImageActor.createImage(resources.getRegion(itemId), x, 72.0F, 17, 0.0F);
							itemImage.setDimensions(64.0F, 64.0F);
							itemBox.addChild(itemImage);
						}
						
						labelText.setLength(0);
						labelText.append(counts[j] - Math.min(initial[j], counts[j]));
						
						ItemIcon itemCounter = new ItemIcon(resources, 100, 97, 48.0F, -1, 68);
						itemCounter.setOffset(x + 32.0F, 120.0F);
						itemCounter.setAnchor(10);
						// The goal counts as done once the collected amount reaches the target.
						boolean itemDisabled = initial[j] >= counts[j];
						// The remaining count never drops below zero. A target of 10 with 13
						// collected shows 0; with 4 collected it shows 6.
						itemCounter.setOwned(resources, counts[j] - Math.min(initial[j], counts[j]), itemDisabled);
						itemBox.addChild(itemCounter);

						tallestIconY = Math.max(tallestIconY, itemCounter.getScaledHeight());

						x += 16.0F + slotUsedCount * 64.0F;
					}
				}
				
				// Unlike the piece box, no right edge is added to the width, so two goals give a
				// width of 200.
				float boxHeight = 40.0F + (80.0F + tallestIconY + 40.0F);
				float boxWidth = x;

				// Widths add because the boxes sit side by side; the height is the taller of the
				// two.
				statsWidth += boxWidth;
				statsHeight = Math.max(statsHeight, boxHeight);
				
				itemBox.setDimensions(boxWidth, boxHeight);
				itemBox.updatePosition();
				itemBox.setDrawable(DrawableFactory.createDrawable(new PatchOrRegionDrawable(resources.getPatch(3)), null));
				statsContainer.addChild(itemBox);
			}

			statsContainer.setDimensions(statsWidth, statsHeight);
			statsContainer.updatePosition();	
			
			layoutPanel.addChild(statsContainer);
			
			// spacingY already lies below any header text, so the returned height includes that
			// text.
			endY = spacingY + statsContainer.getScaledHeight();
		}
		else
		{
			endY = y;
		}
	
		return endY - y;
	}

	/**
	 * Builds a framed group holding a label with an icon to its right, both centred horizontally
	 * within maxWidth. maxWidth grows when the content is wider. The height is the label's scaled
	 * height, capped by a positive labelYOffsetShift; a cap of 0 or less leaves it uncapped. gray
	 * picks patch 11 for the frame, otherwise region 112.
	 */
	public static AlignedWidget createLabelButton(Assets resources, int iconId, float buttonX, float buttonY, String labelText, ClickListener listener, float maxWidth, float minWidth, float minButtonSize, float labelYOffsetShift, boolean gray)
	{
		float spacing = 5.0F;

		TextLabel buttonTextLabel = TextLabel.create(resources, labelText, 0, Colors.white, 0.0F, 0.0F, 17, 1.0F, 1.0F, 40.0F, null);
		buttonTextLabel.setLineSpacing(-6.0F);
		
		// the button height is capped by labelYOffsetShift when it is set
		float panelHeight = buttonTextLabel.getScaledHeight();
		if(labelYOffsetShift > 0.0F && panelHeight > labelYOffsetShift)
			panelHeight = labelYOffsetShift;

		buttonTextLabel.setSize(minWidth, minWidth);
		buttonTextLabel.setMargins(0.0F);

		// The width is read after setSize and setMargins, so it reflects both.
		float labelWidth = buttonTextLabel.getScaledWidth();

		float w = minButtonSize + spacing + labelWidth;

		if(maxWidth < w)
			maxWidth = w;

		// With a 72 icon and a 300 wide label, w is 377. Inside a 500 width the label starts at
		// 61.5, and the icon starts at 61.5 + 300 + 5 = 366.5.
		float labelPaddingLeft = (maxWidth - w) / 2.0F;
		// Label and icon share the same y, at half the panel height.
		float labelYOffset = panelHeight / 2.0F;

		buttonTextLabel.setOffset(labelPaddingLeft, labelYOffset);

		Group rightButton = new Group();

		rightButton.setOffset(buttonX, buttonY);
		rightButton.setAnchor(10);
		rightButton.setDimensions(maxWidth, panelHeight);
		rightButton.setClickListener(listener);

		if(gray)
			rightButton.setDrawable(new GrayPanelActor(new PatchOrRegionDrawable(resources.getPatch(11))));
		else
			rightButton.setDrawable(new GrayPanelActor(resources, 112));
		
		rightButton.addChild(buttonTextLabel);
		
		AlignedWidget rightIconImage = ImageActor.createImage(resources.getRegion(iconId), labelPaddingLeft + labelWidth + spacing, labelYOffset, 17, 0.0F);
		rightIconImage.setDimensions(minButtonSize, minButtonSize);
		rightButton.addChild(rightIconImage);

		return rightButton;
	}
	
	/**
	 * Same as createLabelButton, but never gray.
	 */
	public static AlignedWidget createLabelButtonShort(Assets resources, int iconId, float spacingX, float y, String labelText, ClickListener listener, float maxWidth, float minWidth, float minButtonSize, float labelYOffsetShift)
	{
		return createLabelButton(resources, iconId, spacingX, y, labelText, listener, maxWidth, minWidth, minButtonSize, labelYOffsetShift, false);
	}
	
	/**
	 * Uses a fixed 500 width, a 1.3 size value, a 72 icon and no height cap.
	 */
	public static AlignedWidget createWideLabelButton(Assets resources, int iconId, float buttonX, float buttonY, String labelText, ClickListener listener,
			boolean gray)
	{
		return createLabelButton(resources, iconId, buttonX, buttonY, labelText, listener, 500.0F, 1.3F, 72.0F, 0.0F, gray);
	}
	
	/**
	 * A null cancelActionListener makes the dialog disabled. That flag goes to the frame,
	 * schedules a transition and leaves out the cancel button. Content is stacked with a running
	 * spacingY. The base height is set only after every child is placed, and the dialog is then
	 * pushed onto the screen.
	 */
	public static void showLevelStartDialog(Assets resources, BaseScreen screen,
			GameBoard gameBoard, float anchorX, float anchorY, final String title, final String subtitle,
			final String detailsText, final int actionMessageId, ClickListener leftSlotAction, ClickListener middleSlotAction,
			ClickListener rightSlotAction, final int cancelMessageId, ClickListener cancelActionListener,
			boolean markUpsellSlot, boolean animateBackground, int[] itemOwnedCounts, int faceId)
	{
		boolean dialogDisabled;
		if(cancelActionListener == null)
			dialogDisabled = true;
		else
			dialogDisabled = false;

		// The width is 1000 with animateBackground and 900 without.
		final float width = (animateBackground ? 150 : 50) + 850.0F;

		final Panel dialogPanel = DialogFactory.createBaseFrame(resources, screen.getGame(), anchorX, anchorY, width, 842.39996F, dialogDisabled, 6, null, dialogDisabled);

		if(dialogDisabled)
			dialogPanel.scheduleTransition(screen.getGame(), true);

		float topSpacingY = 40.0F;
		float smallSpacingY = 70.0F;
		float innerSpacingY = 60.0F;
		float outerSpacingY = 40.0F;

		Color titleColor = Colors.white;
		float centerX = width / 2.0F;

		TextLabel textMainTitle = TextLabel.create(resources, title, 0, titleColor, centerX, topSpacingY, 10, 1.0F, 1.0F, 0.0F,
				DrawableFactory.createDrawable(new RegionDrawable(resources.getRegion(236)), null));

		textMainTitle.setMinWidth(600.0F);
		textMainTitle.setMinHeight(140.0F);

		textMainTitle.setLineSpacing(-6.0F);

		textMainTitle.applyAlignment();

		// The face is placed from the title's scaled size, which is read only after applyAlignment.
		// The title is 600 or more wide, so the face lands 25 inside its left edge.
		float picX = centerX - textMainTitle.getScaledWidth() / 2.0F + 25.0F;
		float picY = textMainTitle.getScaledHeight() / 2.0F + topSpacingY;

		AlignedWidget faceImage = ImageActor.createImage(resources.getRegion(BaseScreen.getIconIndex(faceId)), picX, picY, 18, 0.0F);
		// The face is always added but is disabled when the face setting is off.
		faceImage.disabled = !GameSettings.getInstance().isFace();

		dialogPanel.addChild(textMainTitle);

		float spacingY;

		if(detailsText != null)
		{
			// The details text starts 100 below the title's height and is wrapped to 850.
			float infoY = textMainTitle.getScaledHeight() + innerSpacingY + outerSpacingY;

			TextLabel infoText = TextLabel.create(resources, "", 0, Colors.skyBlue, outerSpacingY, infoY, 9, 1.0F, 1.0F, 0.0F, null);
			infoText.setWrappedText(detailsText, 850.0F, false);
			dialogPanel.addChild(infoText);

			spacingY = infoY + (infoText.getScaledHeight() + innerSpacingY);
		}
		else
		{
			// Without details, the stats start at 40 + title height + 60.
			spacingY = outerSpacingY;
			spacingY += textMainTitle.getScaledHeight() + innerSpacingY;
		}

		// The stats height is added, plus a 60 gap, even when it is 0.
		spacingY += layoutStatsPanel(resources, screen, dialogPanel, gameBoard, spacingY, width, itemOwnedCounts) + innerSpacingY;

		// The slot row spans the width minus the two 40 margins. The left and right slots use icon
		// 60 and booster count 12; the middle slot uses icon 61 and count 11. A negative
		// actionMessageId leaves out the row.
		float buttonsHeight = layoutButtonRow(dialogPanel, screen, outerSpacingY, spacingY, smallSpacingY, actionMessageId, width - outerSpacingY * 2, 60, leftSlotAction,
				GameBonusData.getInstance().getBoosterCount(12),
				61, middleSlotAction,
				GameBonusData.getInstance().getBoosterCount(11),
				60, rightSlotAction,
				GameBonusData.getInstance().getBoosterCount(12), markUpsellSlot);

		spacingY += buttonsHeight;

		if(!dialogDisabled)
		{
			// The cancel button is anchored 30 from the right edge. Its y is worked back from the
			// row's end: 60 down, then up by half the row height.
			TextLabel textCancel = TextLabel.createButton(resources, screen.getString(cancelMessageId), width - 30.0F, spacingY + innerSpacingY - buttonsHeight / 2.0F, 
					20, 1.0F, 113, cancelActionListener, outerSpacingY, 400.0F);
			dialogPanel.addChild(textCancel);
		}

		dialogPanel.addChild(faceImage);

		// Adds the 40 bottom margin; updatePosition then lays out with the final height.
		dialogPanel.setBaseHeight(spacingY + outerSpacingY);

		dialogPanel.updatePosition();

		screen.pushDialog(dialogPanel, true);
	}

	/**
	 * Tracks analytics only when the level is complete and an analytics object exists. Gain labels
	 * are made only for a positive score. The coin label also needs a positive
	 * coinGain.
	 */
	public static Panel createLevelEndDialog(final GameContext context, final GameScreen screen, final GameBoard gameBoard, String levelPath, boolean levelComplete, Emitter particleEmitter, int score, int coinGain, int stars, int mode)
	{
		final GameTarget target = gameBoard.getTarget();
		
		// The listener is told about completed levels only; failed levels skip it.
		if(levelComplete && context.getSession().getListener() != null)
		{
			context.getSession().getListener().onLevelFinished(false, true, levelPath, gameBoard.getSavedTurns(), gameBoard.getSavedScore(), 
				gameBoard.getTarget().getScoreCounter().getPoints(), gameBoard, stars);
		}
		
		target.getScoreCounter().getPoints();
		
		screen.getLevelSeed();
		
		// Closes the dialog first. Music is refreshed only when restartLevel reports success.
		ClickListener tryAgainAction = new ClickListener()
		{
			@Override
			public void onClick(AlignedWidget actor)
			{
				screen.onDialogClosed(actor);

				if(screen.restartLevel(false))
				{
					screen.getGame().getSounds().refreshMusic(false);
				}
			}
		};

		ClickListener okAction = new ClickListener()
		{
			@Override
			public void onClick(AlignedWidget actor)
			{
				screen.onDialogClosed(actor);
				
				// Marks the level finished before deciding. If no next level starts, it shows the
				// map for the current level index.
				context.setLevelFinished(true);
				
				// A true result means a next level started, so only the music is refreshed.
				if(screen.startNextLevel())
				{
					screen.getGame().getSounds().refreshMusic(false);
				}
				else
				{
					context.showScreen(GameScreen.getMapName(context.getLevel().getCurrentLevel()));
				}
			}
		};

		IconLabel scoreGain;
		IconLabel coinsGain;

		Assets resources = screen.getResources();
		
		// With no positive score, neither gain label is made, whatever coinGain is.
		if(score <= 0)
		{
			scoreGain = null;
			coinsGain = null;
		}
		else
		{
			screen.formatString(57, "+" + Integer.toString(score));

			String scoreText = screen.getString(103);
			Color gainColor = Colors.brown;

			// A score of 1500 is shown as "+1500" next to string 103.
			scoreGain = new IconLabel(
					resources,
					"+" + Integer.toString(score),
					scoreText, 1,
					gainColor, 91, 64.0F, 10.0F, 0.0F);

			if(coinGain > 0)
			{
				String coinText = Integer.toString(coinGain);
				coinsGain = new IconLabel(
						resources,
						"+" + coinText,
						screen.getString(104), 1,
						gainColor, 91, 64.0F, 10.0F, 0.0F);
			}
			else
			{
				coinsGain = null;
			}
		}
		
		// The text area shows the player's current coin total, formatted into string 95.
		String textAreaText = screen.formatString(95, Integer.toString(GameBonusData.getInstance().getCoins()));

		// OK (string 6) runs okAction and retry (string 5) runs tryAgainAction. The star display
		// is driven by the number of score thresholds the target has passed.
		Panel dialogPanel = DialogFactory.createFullDialog(resources, screen, false,
				screen.getNameText(context), true, "", textAreaText, true,
				screen.getString(6), okAction, 11, screen.getString(5), tryAgainAction, 12, null,
				null, -1, target.countThresholdsPassed(), particleEmitter, false, scoreGain, coinsGain, -1, 
				mode);
		
		return dialogPanel;
	}
	
	/**
	 * Writes a region id, or -1, into ids[0], and always -1 into ids[1]. ids must hold at least
	 * two entries. Items 0 to 4 add itemId to a base picked by colour index (1 gives 270, 2 gives
	 * 289, 3 gives 308, any other gives 251), so item 2 with index 1 gives 272. Item 5 gives 42 and item 12
	 * gives 47. Items 16 to 18 give 39 to 41. Items 6 to 8 depend on the colour index. Everything
	 * else gives -1.
	 */
	public static void fillIconIds(int itemId, int[] ids)
	{
		int buttonImageId;

		// the icon set depends on the preferred colour index
		int preferredColorIndex = GameSettings.getInstance().getGems();
		
		// A negative itemId also takes this branch; -1 with the default base gives 250.
		if(itemId < 5)
		{
			buttonImageId = (preferredColorIndex == 1 ? 270 : preferredColorIndex == 2 ? 289 : preferredColorIndex == 3 ? 308 : 251) + itemId;
		}
		else if(itemId < 6)
		{
			buttonImageId = 42;
		}
		else if(itemId < 16)
		{
			// Within 6 to 15, only items 6, 7, 8 and 12 have icons. Items 6 and 7 give -1 for an
			// unknown colour index, while item 8 falls back to 265.
			switch(itemId - 6)
			{
			case 0:
				switch(preferredColorIndex)
				{
				case 1:
					buttonImageId = 285;
					break;
				case 2:
					buttonImageId = 304;
					break;
				case 0:
					buttonImageId = 266;
					break;
				case 3:
					buttonImageId = 323;
					break;
				default:
					buttonImageId = -1;
					break;
				}
				break;
			case 1:
				switch(preferredColorIndex)
				{
				case 1:
					buttonImageId = 286;
					break;
				case 2:
					buttonImageId = 305;
					break;
				case 0:
					buttonImageId = 267;
					break;
				case 3:
					buttonImageId = 324;
					break;
				default:
					buttonImageId = -1;
					break;
				}
				break;
			case 2:
				switch(preferredColorIndex)
				{
				case 1:
					buttonImageId = 284;
					break;
				case 2:
					buttonImageId = 303;
					break;
				case 3:
					buttonImageId = 322;
					break;
				default:
					buttonImageId = 265;
					break;
				}
				break;
			case 6:
				buttonImageId = 47;
				break;
			default:
				buttonImageId = -1;
				break;
			}
		}
		else if(itemId < 26)
		{
			// Items 19 to 25 fall to the default and give -1.
			switch(itemId - 16)
			{
			case 0:
				buttonImageId = 39;
				break;
			case 1:
				buttonImageId = 40;
				break;
			case 2:
				buttonImageId = 41;
				break;
			default:
				buttonImageId = -1;
				break;
			}
		}
		else
		{
			buttonImageId = -1;
		}
		
		// Both entries are overwritten on every call, so stale ids from an earlier goal never
		// carry over.
		ids[0] = buttonImageId;
		ids[1] = -1;
	}
	
	/**
	 * Maps one exact flag value to a region id, so 2 gives 55 and 8192 gives 44. This is an
	 * equality test, not a bit test, so any value with more than one bit set gives -1. Flags
	 * 8388608 and 4194304 share icon 43, and any unlisted flag gives -1.
	 */
	public static int flagToIconId(long flag)
	{
		int iconId;
		
		if(flag == 4L)
			iconId = 56;
		else if(flag == 2L)
			iconId = 55;
		else if(flag == 32L)
			iconId = 57;
		else if(flag == 64L)
			iconId = 58;
		else if(flag == 67108864L)
			iconId = 59;
		else if(flag == 33554432L)
			iconId = 54;
		else if(flag == 1048576L)
			iconId = 53;
		else if(flag == 16L)
			iconId = 52;
		else if(flag == 8L)
			iconId = 50;
		else if(flag == 8589934592L)
			iconId = 51;
		else if(flag == 8192L)
			iconId = 44;
		else if(flag == 8388608L || flag == 4194304L)
			iconId = 43;
		else if(flag == 16777216L)
			iconId = 45;
		else if(flag == 128L)
			iconId = 46;
		else if(flag == 268435456L)
			iconId = 48;
		else if(flag == 2147483648L)
			iconId = 49;
		else
			iconId = -1;
		
		return iconId;
	}
	
}
