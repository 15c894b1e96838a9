/*
 * Builds and runs the main menu: a left column of stacked text buttons (start, more games, and an
 * optional update-status button), a right column of square image buttons (action menu, sound,
 * music, optional rate), and an optional more-games popup. The menu is built in onStateEnter when
 * the screen is already running, or otherwise in runStep on result 7, which also marks it running.
 * Each frame, updateScreen offers touches to open dialogs before the menu, then draws the menu,
 * the popup and the dialogs in that order. The action-menu dialog sends all its items to one
 * listener that picks the command from each item's z-order. Nothing is persisted: writeState
 * writes nothing and readState only calls reset.
 */
package app.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.assets.Assets;

import app.core.Colors;
import app.core.GameApp;
import app.core.GameContext;
import app.core.GameSession;

import app.drawable.ActorWrappedDrawable;
import app.drawable.PatchOrRegionDrawable;

import app.store.GameSettings;

import app.widget.AlignedWidget;
import app.widget.AlignedWidget.ClickListener;
import app.widget.AlignedWidget.ToggleListener;
import app.widget.DialogFactory;
import app.widget.DrawableFactory;
import app.widget.Group;
import app.widget.ImageActor;
import app.widget.Panel;
import app.widget.TextLabel;
import app.widget.ToggleImage;

public class MainMenuScreen extends BaseScreen {

	/**
	 * Root for both columns; null until buildMenu runs, and updateScreen skips touch and drawing
	 * for it while null. Each build replaces it.
	 */
	private Group menuGroup;
	/**
	 * refreshLabel acts on this label only when it is non-null and needsLabelUpdate is set.
	 */
	private TextLabel statusLabel;
	/**
	 * One-shot request flag; refreshLabel clears it on the first frame it sees it set.
	 */
	private boolean needsLabelUpdate;
	/**
	 * Drawn above the menu but below dialogs when non-null; showMoreGamesPopup builds or clears
	 * it.
	 */
	private Group moreGamesPopup;


	/**
	 * Label with the extra creation flag; minWidth is applied only when positive.
	 */
	private TextLabel addTextButton(final Assets assets, Group parent, final String text, final float x, final float y,
									final ClickListener clickListener, int style, float padding, float minWidth, float scale) {
		final TextLabel result = TextLabel.createLabel(assets, text, x, y, 10, scale, style, clickListener, true);
		result.setMargins(padding);
		if (minWidth > 0) {
			result.setMinWidth(minWidth);
		}
		result.setAlignment(17);
		result.applyAlignment();
		// The label is added only after it is sized and aligned, and it is returned so callers can
		// read its scaled size for stacking.
		parent.addChild(result);
		return result;
	}

	/**
	 * Like addTextButton, but a simple label whose height is adjusted by heightAdjust.
	 */
	private TextLabel addButton(final Assets assets, Group parent, final String text, final float x, final float y,
								final ClickListener clickListener, int style, float padding, float minWidth, float scale, float heightAdjust) {
		// Unlike addTextButton, no extra creation flag is passed; every caller in this screen
		// passes -10 as heightAdjust.
		final TextLabel result = TextLabel.createLabel(assets, text, x, y, 10, scale, style, clickListener);

		result.setExtraHeight(heightAdjust);
		result.setMargins(padding);
		if (minWidth > 0) {
			result.setMinWidth(minWidth);
		}
		result.setAlignment(17);
		result.applyAlignment();
		parent.addChild(result);
		return result;
	}


	private void buildMenu() {
		final Assets assets = game.getResources();

		menuGroup = new Group();
		final float screenWidth = game.getWorldWidth();
		final float screenHeight = game.getWorldHeight();

		setLandscape(game.isLandscape());

		float y = 0;
		float maxWidth = 0;

		Group primaryMenu = new Group();

		// The start button opens the "map" target; its scaled width is kept so maxWidth can be
		// computed once the second button exists.
		final AlignedWidget startBtn = addButton(assets, primaryMenu, formatString(3, Integer.toString(240)), screenWidth / 2, y, new TargetActionListener("map"), 112, 45, 400, 1, -10);
		final float startWidth = startBtn.getScaledWidth();
		// Every primary button gets the same treatment: its x offset becomes half its own scaled
		// width while its y offset is kept.
		startBtn.setOffset(startBtn.getScaledWidth() / 2f , startBtn.getOffsetY());

		// The next button goes below the start button with a 40 gap.
		float startY = y + startBtn.getScaledHeight() + 40;

		// More games enables option 2, so later builds skip the popup; it then hides the popup
		// with -1 and asks the session to open the other game.
		AlignedWidget button = addButton(assets, primaryMenu, getString(18), 0, startY, new ClickListener() {
			@Override
			public void onClick(final AlignedWidget source) {
				if (!GameSettings.getInstance().isOptionEnabled(2)) {
					GameSettings.getInstance().enableOption(2);
				}
				showMoreGamesPopup(-1);
				getGame().getSession().openOtherGame();
			}
		}, 113, 45, 400, 1, -10);

		button.setOffset(button.getScaledWidth() / 2f , button.getOffsetY());
		// maxWidth tracks the widest button and becomes the group's base width.
		maxWidth = Math.max(button.getScaledWidth(), startWidth);

		// y is now the bottom of the second button; with 100-tall buttons, the start button covers
		// 0 to 100, the second 140 to 240, so y is 240.
		y = startY + button.getScaledHeight();

		// A null status means no third button, and y stays at the height of two buttons.
		final String versionText = getUpdateStatus();
		if (versionText != null) {
			// Only the exact status "update" makes the dialog offer an action button; any other
			// status just shows it as text.
			final boolean updateClick = "update".equals(versionText);
			String text = formatDate(versionText);
			// If formatDate cannot format the status, the raw status string is shown instead.
			if (text == null) {
				text = versionText;
			}
			// Same 40 gap as between the first two buttons.
			y += 40;

			// Copied into a final local so the anonymous listener can capture it.
			final String statusText = text;
			button = addButton(assets, primaryMenu, getString(59), 0, y, new ClickListener() {
				@Override
				public void onClick(final AlignedWidget source) {
					showUpdateDialog(updateClick, statusText);
				}
			}, 113, 45, 400, 1, -10);
			button.setOffset(button.getScaledWidth() / 2f , button.getOffsetY());
			maxWidth = Math.max(button.getScaledWidth(), maxWidth);
			y += button.getScaledHeight();
		}


		primaryMenu.setAnchor(9);
		// 40 from the left; vertically placed from the height of the stacked buttons, y, so the
		// stack ends 40 short of the other edge.
		primaryMenu.setOffset(40f, screenHeight - y - 40);
		// The group's base box is the widest button by the total stacked height.
		primaryMenu.setBaseWidth(maxWidth);
		primaryMenu.setBaseHeight(y);
		primaryMenu.updatePosition();

		// Column starts one button height (150) plus a 40 margin below the top; each button then
		// steps y down by its height plus 40. With a screen height of 1080: 890, then 700.
		y =  getScreenHeight() - 150 - 40;
		// Used as both sides of every square image button and as the x coordinate passed when each
		// is created.
		final float imgHeight = 150;
		// Вертикальная линейка
		Group secondaryMenu = new Group();

		final ActorWrappedDrawable menuImage = new ActorWrappedDrawable(assets, 81);
		final AlignedWidget menuBtn = ImageActor.createButton(menuImage, imgHeight, y, 12, 0, new ClickListener() {
			@Override
			public void onClick(final AlignedWidget source) {
				buildActionMenu();
			}
		});
		menuBtn.setDimensions(imgHeight, imgHeight);
		secondaryMenu.addChild(menuBtn);

		y -=  menuBtn.getScaledHeight() + 40;

		final boolean soundOn = GameSettings.getInstance().isSound();
		// The toggle starts from the stored sound setting.
		final AlignedWidget soundBtn  = ToggleImage.createToggle(assets,soundOn,83, 84,  imgHeight, y,
			12, 0, new ToggleListener() {
			@Override
			public void onToggle(AlignedWidget source, boolean enabled) {
				GameSettings.getInstance().setSoundEnabled(enabled);
				// The click plays only when sound is switched on, so turning sound off stays
				// silent.
				if (enabled) {
					playClickSound();
				}
			}
		});
		soundBtn.setDimensions(imgHeight, imgHeight);
		secondaryMenu.addChild(soundBtn);

		y -=  soundBtn.getScaledHeight() + 40;


		final boolean musicOn = GameSettings.getInstance().isMusic();
		final AlignedWidget musicBtn  = ToggleImage.createToggle(assets,musicOn,86, 85,  imgHeight, y,
			12, 0, new ToggleListener() {
			@Override
			public void onToggle(AlignedWidget source, boolean enabled) {
				// The setting is stored before the music refresh so the refresh sees the new
				// value.
				GameSettings.getInstance().setMusicEnabled(enabled);
				getGame().getSounds().refreshMusic(true);
			}
		});
		musicBtn.setDimensions(imgHeight, imgHeight);
		secondaryMenu.addChild(musicBtn);

		y -=  musicBtn.getScaledHeight() + 40;
		// Stored rate count read from GameSettings.
		final  int numRate = GameSettings.getInstance().getRateGame();

		// The rate button only exists when the stored rate count is above zero.
		if (numRate > 0) {
			final ActorWrappedDrawable rateImage = new ActorWrappedDrawable(assets, 95);
			final AlignedWidget rateBtn = ImageActor.createButton(rateImage, imgHeight, y, 12, 0, new ClickListener() {
				@Override
				public void onClick(AlignedWidget source) {
					rateGame();
				}
			});
			rateBtn.setDimensions(imgHeight, imgHeight);
			secondaryMenu.addChild(rateBtn);
		}

		// The right column spans the full screen height, offset 40 in from the right edge, and is
		// one image button wide.
		secondaryMenu.setAnchor(36);
		secondaryMenu.setOffset(getScreenWidth() - 40, getScreenHeight());
		secondaryMenu.setBaseWidth(imgHeight);
		secondaryMenu.setBaseHeight(getScreenHeight());
		secondaryMenu.updatePosition();


		// Both columns go into menuGroup, which updateScreen handles and draws as one widget.
		menuGroup.addChild(primaryMenu);
		menuGroup.addChild(secondaryMenu);

		// The more-games popup stays until option 2 is enabled; a More games click enables it and
		// hides the popup.
		if (!GameSettings.getInstance().isOptionEnabled(2)) {
			// Any non-negative state builds the popup; 1 is used here.
			showMoreGamesPopup(1);
		}
	}

	private String getSubtitleText() {
		// isLargeLayout always returns false, so the subtitle is always string 44.
		return getString(isLargeLayout() ? 45 : 44);
	}

	private float getPanelWidth() {
		// Half the shorter screen side; 1080 gives 540.
		return getMinSide() * 0.5f;
	}

	private float getPadding() {
		return 40;
	}

	private boolean isLargeLayout() {
		return false;
	}

	/**
	 * With updateClick the dialog gets an action button that opens the store page; without it, the
	 * dialog shows the formatted status text and gets a null button message and listener.
	 */
	private void showUpdateDialog(boolean updateClick, String label) {
		final String title;
		final String buttonMsg;
		final ClickListener clickListener;
		if (updateClick) {
			title = formatString(63, "240")  +  "\n" + getString(61);
			buttonMsg = getString(62);
			clickListener = new ClickListener() {
				@Override
				public void onClick(AlignedWidget source) {
					final GameSession session = getGame().getSession();
					// The session may be null here; both null and no network lead to dialog 41.
					if (session == null || !session.isNetworkConnected()) {
						showDialogById(41);
					} else {
						session.openStorePage();
					}
				}
			};
		} else {
			title = formatString(63, "240")  +  "\n" + formatString(60, label);
			buttonMsg = null;
			clickListener = null;
		}

		// The panel goes onto the dialog stack, which updateScreen feeds touches to first and
		// draws last.
		final Panel panel = DialogFactory.createInfoDialog(this, title, true, buttonMsg, clickListener, 112, true);
		pushDialog(panel, true);
	}

	/**
	 * Without network it shows dialog 41; with network and a billing object it buys item 4 unless
	 * nextAnimFrame() is positive. With a null billing object nothing happens.
	 */
	private void buyRemoveAds() {
		if (!getGame().getSession().isNetworkConnected()) {
			showDialogById(41);
		} else {
			if (game.getSession().getBilling() != null) {
				// While nextAnimFrame() is positive the action is skipped.
				if (nextAnimFrame() > 0) {
					return;
				}
				game.getSession().getBilling().purchase(4, null);
			}
		}
	}

	private void rateGame() {
		// The click sound plays first, even when the session is null and nothing else happens.
		playClickSound();
		if (getGame().getSession() != null) {
			if (getGame().getSession().isNetworkConnected()) {
				getGame().getSession().openStorePage();
			} else {
				showDialogById(41);
			}
		}
	}

	private void showMoreGamesPopup(final int state) {
		// Cleared first so a negative argument only hides the popup; zero or more rebuilds it.
		moreGamesPopup = null;
		if (state >= 0) {
			final boolean landscape = game.isLandscape();
			final Assets assets = getResources();
			// Two-thirds of the screen width, then centred on both axes; 1920 wide gives 1280.
			final float width = getScreenWidth() * 2 / 3;
			moreGamesPopup = buildPopup(assets,0,0, getString(100), -1,
				1,  Colors.white, width, 25, 3, null, landscape);
			// Centring example: a 1920 screen gives a 1280 popup, so x offset is (1920 - 1280) / 2
			// = 320.
			moreGamesPopup.setOffset((getScreenWidth() - moreGamesPopup.getScaledWidth()) / 2, (getScreenHeight() - moreGamesPopup.getScaledHeight()) / 2);

		}
	}

	/**
	 * Builds a dialog of five wide text buttons that share one listener; every case hides the
	 * dialog before acting.
	 */
	private void buildActionMenu() {
		final ClickListener buttonListener = new ClickListener() {
			@Override
			public void onClick(AlignedWidget alignedWidget) {
				// The z-order carries the item id set in the loop below.
				final int cmdId = alignedWidget.getZOrder();
				switch (cmdId) {
					case 11: {
						hideDialog(alignedWidget, true);
						if (!getGame().getSession().isNetworkConnected()) {
							showDialogById(41);
						} else {
							if (game.getSession().getBilling() != null) {
								// Same guard as buyRemoveAds, here for restoring purchases with
								// the current state.
								if (nextAnimFrame() > 0) {
									return;
								}
								game.getSession().getBilling().restorePurchases(getState());
							}
						}
						break;
					}

					case 39: {
						hideDialog(alignedWidget, true);
						buyRemoveAds();
						break;
					}
					case 42: {
						hideDialog(alignedWidget, true);
						showTextDialog(game, getString(42), getString(40), null);
						break;
					}
					case 51: {
						hideDialog(alignedWidget, true);
						getGame().getSession().openUrl("https://policy.example/privacy-policy");
						break;
					}
					// Goes to the session's menu only when a session exists and a game is running;
					// otherwise the dialog just closes.
					case 83: {
						hideDialog(alignedWidget, true);
						if (game.getSession() != null && game.getSession().isGameRunning()) {
							game.getSession().showMenu();
						}
						break;
					}
				}
			}
		};

		final Assets assets = getResources();
		// The frame starts with zero size; its real size is set after the items are stacked.
		final Panel panel = DialogFactory.createBaseFrame(assets, game, 0, 0, 0, 0, true, 6, null, true);

		// Добавили большие кнопки по центру
		float y = 80;
		// Panel is 90% of the shorter screen side, buttons 94% of that; with a 1080 short side,
		// 972 and about 914.
		final float width = getMinSide() * 0.9f;

		final String privacyPolicyLabel = getGame().getSession().getPrivacyPolicyLabel();
		// Array order is top-to-bottom order in the panel, and the listener's switch cases match
		// these ids.
		final int[] itemIds = {39, 42, 11, 51, 83};
		for (final int id : itemIds) {
			// Item 51 shows the privacy policy label instead of a string resource.
			final String message = id == 51 ? privacyPolicyLabel : getString(id);
			// Each item is centred at width / 2 with padding 40 from getPadding and a minimum
			// width of 94% of the panel.
			final AlignedWidget item = addTextButton(assets, panel, message, width / 2, y, buttonListener, 11, getPadding(), width * 0.94f, 1);
			item.setZOrder(id);
			// Each item adds its height plus a 10 gap; the panel height is this total plus an 80
			// bottom margin, matching the 80 top start.
			y += item.getScaledHeight() + 10;
		}

		panel.setAnchor(18);
		panel.setOffset(getScreenWidth() / 2, getScreenHeight() / 2);
		panel.setBaseWidth(width);
		// Example: five 100-tall items give y = 80 + 5 * 110 = 630, so the base height is 710.
		panel.setBaseHeight(y + 80);
		panel.updatePosition();
		final AlignedWidget firstWidget = panel.getFirstChild();
		if (firstWidget != null) {
			// Shifts the first child right by the panel's inner width.
			firstWidget.setOffset(firstWidget.getOffsetX() + panel.getBaseWidth(), firstWidget.getOffsetY());
		}

		// The frame drawable is attached after layout, just before the panel is pushed.
		final PatchOrRegionDrawable frame = new PatchOrRegionDrawable(getPatch(6));
		panel.setDrawable(DrawableFactory.createDrawable(frame, null));
		pushDialog(panel, true);
	}


	private void refreshLabel() {
		final TextLabel label = statusLabel;
		// The flag is cleared before the layout check, so each request is handled once even when
		// onLayoutChanged() returns false.
		if (label != null && needsLabelUpdate) {
			needsLabelUpdate = false;
			if (label.onLayoutChanged()) {
				final String subTitle = getSubtitleText();
				statusLabel.setText(subTitle);
				// The refreshed label uses the panel width, so on a 1080 short side it is at least
				// 540 wide.
				statusLabel.setMinWidth(getPanelWidth());
				statusLabel.setMargins(getPadding());
				statusLabel.setAlignment(18);
				statusLabel.applyAlignment();
			}
		}
	}

	@Override
	protected void onStateEnter() {
		// When not yet running, the menu is built later by runStep on result 7.
		if (isRunning()) {
			buildMenu();
		}
	}

	@Override
	protected void onBackPressed() {
		// Only the topmost dialog is considered.
		final Panel panel = getTopDialog();
		// Back with no dialog open exits the app; with one open, only a locked dialog reacts.
		if (panel == null) {
			GameApp.exitApp();
		} else {
			if (panel.isLocked()) {
				panel.transitionTo(getGame(), true);
			}
		}
	}

	@Override
	public void runStep(final int result) {
		// The base class handles the result first; setting running after the build makes later
		// onStateEnter calls build the menu directly.
		super.runStep(result);
		if (result == 7) {
			buildMenu();
			setRunning(true);
		}
	}

	@Override
	public void updateScreen(final float delta) {
		// Nothing is handled or drawn while the batch is null.
		final SpriteBatch batch = game.getBatch();
		if (batch != null) {

			// justTouched is true only on the frame a touch begins, while isTouched(0) stays true
			// as long as the first pointer is down.
			final boolean touchStart = Gdx.input.justTouched();
			final boolean touchContinue = Gdx.input.isTouched(0);
			// Dialogs get the touch first; the menu only sees it when no dialog handled it, so
			// taps never pass through an open dialog.
			if (!handleDialogInput((int) touchPos.x, (int) touchPos.y, touchStart, touchContinue)) {
				if (menuGroup != null) {
					menuGroup.handleTouch(touchPos.x, touchPos.y, touchStart, touchContinue);
				}
			}

			// The label refresh runs before drawing, so updated text is drawn on the same frame.
			refreshLabel();
			// Draw order sets stacking: menu first, then the more-games popup, then dialogs on top.
			if (menuGroup != null) {
				menuGroup.drawWidget(game.getCamera(), batch, delta, null, 0, 0);
			}
			if (moreGamesPopup != null) {
				moreGamesPopup.drawWidget(game.getCamera(), batch, delta, null, 0, 0);
			}
			super.drawDialogs(batch, delta, 0, 0);

		}
	}

	@Override
	public void disposeDialogs() {
		super.disposeDialogs();
	}

	public MainMenuScreen(final GameContext game, final String screenId) {
		super(game, screenId);
	}

	/**
	 * Has no effect; readState calls it after reading nothing.
	 */
	public void reset() {
	}

	@Override
	public void writeState(DataOutputStream out) {
		// do nothing
	}

	@Override
	public void readState(DataInputStream in) {
		// writeState stores nothing, so restoring reads nothing and only resets.
		reset();
	}

}
