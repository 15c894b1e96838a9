/*
 * Builds and runs a paged level-selection screen. buildUi assembles a fresh root Group: top
 * buttons, a page navigator, and a horizontally panned PageSlider holding one 5-by-4 level grid
 * per 20 levels. It also adds a coin badge, free-coins and share controls, and opens whichever
 * startup dialog applies. Each frame, updateScreen calls refreshLabels, which pulls coin, timer,
 * page and network state into the labels and disabled flags. It then routes the touch to the
 * dialog stack first and to the root only when no dialog takes it, and draws the root before the
 * dialogs. Tapping an unlocked tile reads the level index stored in its z-order and switches to
 * the game screen. buildLevelGrid sets selectedPage while building, and buildUi reads it
 * afterwards to pan to the last played page.
 */
package app.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.assets.Assets;
import app.core.Colors;
import app.core.FontAsset;
import app.core.GameContext;
import app.core.GameUtil;
import app.core.SettingsStore;
import app.drawable.ActorWrappedDrawable;
import app.drawable.PatchOrRegionDrawable;
import app.drawable.RegionDrawable;
import app.match3.LevelIndex;
import app.match3.LevelManager;
import app.store.GameBonusData;
import app.store.GameProgress;
import app.store.GameSettings;
import app.store.HelpData;
import app.store.LevelRecord;
import app.widget.AlignedWidget;
import app.widget.DialogFactory;
import app.widget.DrawableFactory;
import app.widget.Group;
import app.widget.ImageActor;
import app.widget.LabelRow;
import app.widget.NumberLabel;
import app.widget.PageSlider;
import app.widget.Panel;
import app.widget.TextLabel;
import app.widget.TextListener;

/**
 * Widget fields stay null until the first buildUi, which is why refreshLabels and the page buttons
 * check them before use; each rebuild replaces them with the new root's widgets.
 */
public class MenuScreen extends BaseScreen {
    /**
     * Levels per page, matching the 5 columns by 4 rows of buildLevelGrid. Level index n sits on
     * page n / 20, and page p shows levels p*20+1 to p*20+20.
     */
    private static final int PAGE_LEVEL_COUNT = 20;

    private Group root;
    private PageSlider pageList;
    private LabelRow coinBadge;
    private TextLabel pageRangeLabel;
    private TextLabel statusLabel;
    private ImageActor freeCoinsButton;
    private ImageActor lockedOverlay;
    private ImageActor shareButton;
    private ImageActor keyButton;
    private TextLabel shareRewardLabel;
    /**
     * Written only by buildLevelGrid when a tile matches the last played level, and read by
     * buildUi for the initial pan. It is not reset before a rebuild, so it keeps its old value
     * when no tile matches.
     */
    private int selectedPage;

    /**
     * Adds nothing for a missing record or zero stars. Otherwise it stacks up to three star images
     * vertically, centred on yPos. With starWidth 32 and gap 2, the step is 34; three stars give
     * rowHeight 100 and centres at yPos+50, yPos+16 and yPos-18. A star count above three still
     * draws only three because the loop stops at 3.
     */
    private void drawLevelStars(LevelRecord record, Assets resources, Panel root, float xPos, float yPos, float starWidth, float gap) {
        if (record == null) {
            return;
        }
        int stars = record.getStars();
        if (stars <= 0) {
            return;
        }
        float starStep = starWidth + gap;
        float rowHeight = stars * starStep - gap;
        for (int i = 0; i < 3; i++) {
            if (i < stars) {
                AlignedWidget star = ImageActor.createImage(resources.getRegion(129), xPos,
                        yPos - i * starStep + rowHeight / 2.0f, 18, 0.0f);
                star.setDimensions(starWidth, starWidth);
                root.addChild(star);
            }
        }
    }

    /**
     * Builds one page panel whose centre x is panX plus half the page width and whose y offset is
     * pPadding. Tiles stop at pageLevels or at the end of levelsCompleted, whichever comes first,
     * so a final page can be partial. buildPageList passes the same value for firstLevel and
     * mapLevelIndex.
     */
    private Panel buildLevelGrid(Assets resources, boolean[] levelsCompleted, String pageTitle, float panX, float panY,
                                     float gridWidth, float gridHeight, int firstLevel, float tileSize, float gap,
                                     String currentMap, int mapLevelIndex, int pageLevels, float pPadding) {
        // One listener serves every tile on the page; it tells tiles apart by the level index
        // stored as each tile's z-order below.
        AlignedWidget.ClickListener listener = new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                int tag = w.getZOrder();
                openLevel(LevelIndex.of(tag));
            }
        };

        Panel grid = new Panel();
        final int totalLevels = levelsCompleted.length;
        float tileStep = tileSize + gap;
        // Size covers 5 columns and 4 rows plus a gap on every side. With tileSize 170 and gap 20
        // from buildUi, the step is 190, giving a panel 970 wide and 780 high.
        grid.setBaseWidth(5.0f * tileStep + gap);
        grid.setBaseHeight(4.0f * tileStep + gap);
        float panelX = panX + gridWidth / 2.0f;
        float panelY = panY + pPadding;
        grid.setOffset(panelX, panelY);
        grid.setAnchor(10);
        grid.updatePosition();
        LevelIndex levelNumber = new LevelIndex(0);
        // The second bound keeps mapLevelIndex + i inside levelsCompleted.
        for (int i = 0; i < pageLevels && i < totalLevels - mapLevelIndex; i++) {
            // Column is i % 5 and row is i / 5. For example, i = 7 gives column 2, row 1, so xp =
            // 20 + 2*190 = 400 and yp = 20 + 190 = 210 with the buildUi sizes.
            float xp = gap + (i % 5) * tileStep;
            float yp = gap + (i / 5) * tileStep;
            // This flag decides clickability. The art and number label read
            // levelsCompleted[levelNumber.index], which is the same entry when firstLevel equals
            // mapLevelIndex.
            boolean completed = levelsCompleted[mapLevelIndex + i];
            levelNumber.index = firstLevel + i;
            String num = LevelManager.levelId(levelNumber);
            LevelRecord record = GameProgress.getInstance().getLevel(num);
            boolean hasScore = record != null && record.getStars() > 0;
            // The best result is capped at 2 so that an unlocked tile with stars uses one of
            // regions 144, 145 or 146.
            int level = record != null ? record.getBestResult() : 0;
            if (level > 2) level = 2;
            int resId;
            // Art choice: an unlocked tile with stars uses 144 plus the capped best result, an
            // unlocked tile without stars uses 147, and a locked tile uses 130.
            if (levelsCompleted[levelNumber.index]) {
                if (hasScore) {
                    resId = 144 + level;
                } else {
                    resId = 147;
                }
            } else {
                resId = 130;
            }
            // The current tile is the one whose level id string equals GameProgress's last level;
            // a null id never matches.
            boolean current = num != null && num.equals(currentMap);
            TextureAtlas.AtlasRegion tileRegion = resources.getRegion(resId);
            float contentHalf = tileSize / 2.0f;
            float panelPtX = xp + contentHalf;
            float panelPtY = yp + contentHalf;
            AlignedWidget baseImage = ImageActor.createImage(tileRegion, panelPtX, panelPtY, 18, 0.0f);
            baseImage.setDimensions(tileSize, tileSize);
            if (current) {
                // Records the page holding the current tile. For example, mapLevelIndex 60 gives
                // page 3.
                selectedPage = mapLevelIndex / PAGE_LEVEL_COUNT;
            }
            // The z-order doubles as the level index tag that the shared click listener reads
            // back.
            baseImage.setZOrder(levelNumber.getIndex());
            // Only tiles flagged completed get the listener, so locked tiles ignore taps.
            if (completed) {
                baseImage.setClickListener(listener);
            }
            grid.addChild(baseImage);
            if (levelsCompleted[levelNumber.index]) {
                NumberLabel numberLabel = new NumberLabel();
                // With stars, the number moves up to tileSize - 28 (142 for a 170 tile) and
                // shrinks to scale 40, leaving room for the star column. Without stars it is
                // centred at scale 50. The label shows index + 1, a one-based level number.
                numberLabel.setOffset(panelPtX, yp + (hasScore ? tileSize - 28.0f : contentHalf));
                numberLabel.setAnchor(18);
                float scale = hasScore ? 40f : 50f;
                numberLabel.setup(resources, levelNumber.index + 1, scale, 131);
                grid.addChild(numberLabel);
            }
            // The star column sits 32 in from the tile's right edge, and its centre is 28 below
            // the tile centre.
            float lXPos = xp + tileSize - 16.0f - 16.0f;
            float yStarPos = panelPtY - 28.0f;
            float starSize = 32.0f;
            float starGap = 2.0f;
            drawLevelStars(record, resources, grid, lXPos, yStarPos, starSize, starGap);
            if (current) {
                // The marker is pinned at the current tile's top-right corner and keeps a 151:60
                // width-to-height ratio. At tileSize 170 it is 193.8 wide and about 77 high.
                AlignedWidget pageMarker = ImageActor.createImage(getResources().getRegion(128),
                        xp + tileSize - 2.0f, yp + tileSize, 36, 0.0f);
                float pageMarkerW = 1.14f * tileSize;
                float pageMarkerH = 60.0f * pageMarkerW / 151.0f;
                pageMarker.setDimensions(pageMarkerW, pageMarkerH);
                grid.addChild(pageMarker);
            }
        }
        return grid;
    }

    /**
     * Builds the whole screen into a new root, replacing the previous one. It runs from
     * runStep(7), from onStateEnter when running, and after a key is redeemed. Level stars are
     * recounted first, before any grid reads level records.
     */
    private void buildUi() {
        GameProgress.getInstance().countLevelStars();

        root = new Group();
        float screenW = getScreenWidth();
        float screenH = getScreenHeight();

        float btnSize = 150.0f;
        ActorWrappedDrawable backDrawable = new ActorWrappedDrawable(getResources(), 92);
        float leftBtnX = 10.0f;
        float rightBtnX = screenW - 10.0f;
        float topBtnY = screenH - 10.0f;
        // The back button sits at the top-left corner, 10 in from both edges, and returns to the
        // "menu" screen. The choice button mirrors it at the top-right and opens the difficulty
        // dialog.
        AlignedWidget backButton = ImageActor.createButton(backDrawable, leftBtnX, topBtnY,
                33, 0.0f, new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                game.showScreen("menu");
                onEvent(0);
            }
        });
        backButton.setDimensions(btnSize, btnSize);

        ActorWrappedDrawable choiceDrawable = new ActorWrappedDrawable(getResources(), 81);
        AlignedWidget choiceButton = ImageActor.createButton(choiceDrawable, rightBtnX, topBtnY,
                36, 0.0f, new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                showChoiceDialog();
                onEvent(0);
            }
        });
        choiceButton.setDimensions(btnSize, btnSize);

        Group pageNav = new Group();
        float navH = 170.0f;
        float horizontalGap = 120.0f;
        TextureRegion keyLeftRegion = getRegion(141);
        // The key image is scaled to the nav height and widened by 120, and the nav bar width midX
        // adds 360 for the arrow buttons. For example, a 200x100 region gives keyW = 200*170/100 +
        // 120 = 460, midX = 820 and a key centre of 410.
        float keyW = keyLeftRegion.getRegionWidth() * navH / keyLeftRegion.getRegionHeight() + horizontalGap;
        float midX = 360.0f + keyW;
        float halfW = midX / 2.0f;
        keyButton = ImageActor.createImage(keyLeftRegion, halfW, navH, 34, 0.0f);
        keyButton.setDimensions(keyW, navH);
        pageNav.addChild(keyButton);
        // A tap counts toward opening the key dialog; showKeyDialog decides whether enough taps
        // have been made.
        keyButton.setClickListener(new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                showKeyDialog();
            }
        });
        float midH = navH / 2.0f;
        AlignedWidget prevButton = ImageActor.createButton(new ActorWrappedDrawable(getResources(), 142), navH, midH,
                20, 0.0f, new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                onEvent(0);
                // Moves one page back using the slider's current page index; no range check is
                // made here.
                if (pageList != null) {
                    scrollToPage(pageList.getPageIndex() - 1);
                }
            }
        });
        prevButton.setDimensions(navH, navH);
        pageNav.addChild(prevButton);

        AlignedWidget nextButton = ImageActor.createButton(new ActorWrappedDrawable(getResources(), 143), midX, midH,
                20, 0.0f, new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                onEvent(0);
                if (pageList != null) {
                    scrollToPage(pageList.getPageIndex() + 1);
                }
            }
        });
        nextButton.setDimensions(navH, navH);
        pageNav.addChild(nextButton);
        int pageIndex = 0;
        float navRangeY = midH;
        // Starts with the page-0 range; refreshLabels rewrites it every frame from the slider's
        // page index.
        pageRangeLabel = TextLabel.create(getResources(), getPageRangeText(pageIndex), 0,
                Colors.brown, halfW, navRangeY, 18, 1.0f, 1.0f, 0.0f, null);

        // Centres an 800-high grid block, a 5 gap and the nav bar vertically. For example, screenH
        // 1280 gives gridY0 = (1280 - 800 - 5 - 170) / 2 = 152.5 and navY = 322.5.
        float gridY0 = (screenH - 800.0f - 5.0f - navH) / 2.0f;
        float navY = gridY0 + navH;
        pageNav.setOffset(screenW / 2.0f, navY);
        pageNav.setAnchor(34);
        pageNav.setDimensions(midX, navH);
        pageNav.addChild(pageRangeLabel);

        pageList = new PageSlider(game);
        // This y offset works out to 0, so the slider covers the full screen from the origin.
        pageList.setOffset(0.0f, screenH / 2.0f - screenH / 2.0f);
        pageList.setMinWidth(screenW);
        pageList.setMinHeight(screenH);
        pageList.setPanY(false);
        // Grid panels are offset 5 above the nav bar's y offset. Note that navH is passed below as
        // the tile size.
        float pageListY = navY + 5.0f;
        pageList.addChild(buildPageList(getResources(), screenW, screenH, navH, 20.0f, pageListY));
        root.addChild(pageList);

        root.addChild(backButton);
        root.addChild(choiceButton);

        // Bottom-left coin counter; tapping it goes through startGameIfAllowed.
        coinBadge = new LabelRow(getResources(), 91, 128.0f, 14.0f, true);
        coinBadge.setOffset(10.0f, 10.0f);
        coinBadge.setAnchor(9);
        coinBadge.setClickListener(new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                startGameIfAllowed();
            }
        });
        root.addChild(coinBadge);

        // The free-coins button, status label and share button each have two layouts chosen by this
        // flag.
        int landscape = isLandscape() ? 1 : 0;
        int coinOffset = 100;
        float margin = 10.0f;
        int freeCoinsX;
        // Landscape places the free-coins button 110 from the left at half height. Portrait
        // centres it horizontally at y 180. The (int) cast applies before division, so a width of
        // 721.0 gives 360.
        if (landscape != 0) {
            freeCoinsX = (int) margin + 100;
        } else {
            freeCoinsX = (int) screenW / 2;
        }
        int freeCoinsY;
        if (landscape != 0) {
            freeCoinsY = (int) screenH / 2;
        } else {
            freeCoinsY = (int) margin + 170;
        }
        TextureAtlas.AtlasRegion freeCoinsDrawable = getResources().getRegion(122);
        float freeCoinsXPos = freeCoinsX;
        float freeCoinsYPos = freeCoinsY;
        freeCoinsButton = ImageActor.createImage(freeCoinsDrawable, freeCoinsXPos, freeCoinsYPos, 34, 0.0f);
        freeCoinsButton.setClickListener(new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                showFreeCoinsDialog();
            }
        });
        root.addChild(freeCoinsButton);
        // The overlay shares the button's position; refreshLabels enables exactly one of the two.
        lockedOverlay = ImageActor.createImage(getResources().getRegion(123), freeCoinsXPos, freeCoinsYPos, 34, 0.0f);
        root.addChild(lockedOverlay);

        // The status label sits 20 below the free-coins button centre.
        freeCoinsY -= 20;
        // In landscape the label shifts 100 left of the button centre, to x 10; in portrait it
        // stays centred. The alignment is 9 in landscape and 10 in portrait.
        statusLabel = TextLabel.create(getResources(), "", 0, Color.WHITE,
                freeCoinsX - (landscape == 0 ? 0 : coinOffset), freeCoinsY, (landscape != 0 ? 1 : 2) | 8, 1.0f, 1.0f,
                25.0f, new PatchOrRegionDrawable(getResources().getPatch(3)));
        root.addChild(statusLabel);

        int shareLandscape = isLandscape() ? 1 : 0;
        float topY = 10.0f;
        // Landscape puts the share button on the right edge at mid height; portrait centres it at
        // the top, aligned below its anchor.
        int shareX = shareLandscape != 0 ? (int) rightBtnX : (int) screenW / 2;
        int shareY = shareLandscape != 0 ? (int) screenH / 2 : (int) topBtnY;
        int shareAlign = shareLandscape != 0 ? 36 : 34;
        float shareSize = 128.0f;
        TextureAtlas.AtlasRegion shareDrawable = getResources().getRegion(108);
        float shareXPos = shareX;
        float shareYPos = shareY;
        shareButton = ImageActor.createImage(shareDrawable, shareXPos, shareYPos, shareAlign, 0.0f);
        shareButton.setDimensions(shareSize, shareSize);
        shareButton.setClickListener(new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                showShareDialog();
            }
        });
        root.addChild(shareButton);
        float bottomButtonPad = 10.0f;
        float shareCenterY;
        if (shareLandscape != 0) {
            shareCenterY = shareYPos;
        } else {
            // In the portrait layout, the reward label goes one button height plus 10 below
            // the share button.
            shareCenterY = shareYPos - (shareButton.getScaledHeight() + bottomButtonPad);
        }
        // The label shows +50 through string 88; the share dialog itself adds no coins.
        int rewardAmount = 50;
        shareRewardLabel = TextLabel.create(getResources(), formatString(88,
                "+" + Integer.toString(rewardAmount)),
                0, Color.WHITE, shareXPos, shareCenterY, shareLandscape != 0 ? 12 : 34, 1.0f, 1.0f, 0.0f, null);
        root.addChild(shareRewardLabel);

        // The page-jump button appears only once the highest unlocked level reaches 50 (greater
        // than 49).
        int maxLevels = GameProgress.getInstance().getMaxUnlocked();
        if (maxLevels > 50 - 1) {
            AlignedWidget sideButton = ImageActor.createImage(getResources().getRegion(124),
                    rightBtnX, topY, 12, 0.0f);
            sideButton.setClickListener(new AlignedWidget.ClickListener() {
                @Override
                public void onClick(AlignedWidget w) {
                    showPageJumpDialog();
                }
            });
            root.addChild(sideButton);
        }

        root.addChild(pageNav);
        // Pans to the page found during grid building. For example, page 3 on a 720-wide screen
        // pans by 2160.
        float xPos = (float) selectedPage * screenW;
        float pageY = 0.0f;
        pageList.panBy(xPos, pageY);
        // Only one of the version dialog, the pending level or the rating dialog is shown per
        // build. The pending version and the pending level flag are cleared so they act only once.
        if (getGame().getLevel().getHighestLevel() != null) {
            if (!GameProgress.getInstance().isBeyondTutorial()) {
                // The flag passed is whether the player is beyond the tutorial.
                showVersionDialog(false);
            } else {
                showVersionDialog(true);
            }
            getGame().getLevel().setHighestLevel(null);
        } else if (getGame().getLevel().hasPendingLevel()) {
            getGame().getLevel().setLevelPending(false);
            openLevel(getGame().getLevel().getCurrentLevel());
        } else {
            showRatingDialog();
        }
        // The promo dialog is requested after whichever of the three branches ran.
        showPromoDialog();
    }

    /**
     * Maps a difficulty to its title: 2 to string 110, 1 to 108, and any other value to 106. These
     * are the same headers updateChoiceButtons uses.
     */
    private String getModeTitle(int mode) {
        if (mode == 2) return getString(110);
        if (mode == 1) return getString(108);
        return getString(106);
    }

    /**
     * Builds the difficulty picker. Taps on the three tier buttons only set GameSettings' pending
     * tier. The dialog's confirm button pushes a confirmation only when that tier differs from the
     * applied difficulty.
     */
    private void showChoiceDialog() {
        AlignedWidget.ClickListener btnListener = new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                if (GameSettings.getInstance().getTier() ==
                        GameSettings.getInstance().getDifficulty()) {
                    return;
                }
                pushDialog(createConfirmDialog(), true);
            }
        };
        Panel panel = DialogFactory.createIconDialog(getResources(), this, getString(105),
                40, true, btnListener, true, false);

        float panelWidth = panel.getBaseWidth();
        float panelHeight = panel.getBaseHeight();

        float offH = 40;
        // Tier buttons sit 40 above the panel's base height.
        float buttonY = panelHeight - offH;
        float innerPadding = 80;
        float innerWidth = panelWidth - innerPadding;

        // This frame is moved and resized by updateChoiceButtons to outline whichever tier button
        // is selected.
        AlignedWidget selectionFrame = new AlignedWidget();
        PatchOrRegionDrawable frameDrawable = new PatchOrRegionDrawable(getResources().getPatch(3));
        selectionFrame.setDrawable(DrawableFactory.createDrawable(frameDrawable, null));
        panel.addChild(selectionFrame);

        ImageActor infoIcon = ImageActor.createImage(getResources().getRegion(237), 20.0f,
                250.0f, 18, 0.0f);
        float leftIconW = infoIcon.getScaledWidth();
        // The text column is the inner width minus the icon and 40 of padding. For example, a
        // panel 800 wide gives innerWidth 720, and a 120-wide icon leaves 560.
        float textColumnW = innerWidth - leftIconW - 40.0f;
        infoIcon.setOffset(leftIconW / 2.0f + 20.0f, infoIcon.getOffsetY());

        FontAsset modeFont = getResources().getFontAsset(0);
        // Centres the header in the text column: with those numbers, 720 - 20 - 280 = 420.
        float modeLabelX = innerWidth - 20.0f - textColumnW / 2.0f;
        float modeLabelY = 40.0f;
        TextLabel infoModeLabel = DrawableFactory.createTextLabel("", modeFont, Colors.brown, modeLabelX, modeLabelY, 10, 0.0f, 1.0f, null, null, null);

        FontAsset smallFont = getResources().getFontAsset(1);
        float infoX = leftIconW + 20.0f;
        float labelScaledHeight = infoModeLabel.getScaledHeight();
        float infoY = 250.0f + labelScaledHeight / 2.0f;
        TextLabel infoDescLabel = DrawableFactory.createTextLabel("", smallFont, Colors.brown, infoX, infoY, 17, 0.0f, 1.0f, null, null, null);

        TextureAtlas.AtlasRegion tierMediumRegion = getResources().getRegion(233);
        float halfPanelW = panelWidth / 2.0f;
        ImageActor btnMedium = ImageActor.createImage(tierMediumRegion, halfPanelW, buttonY, 10, 0.0f);
        btnMedium.setMargins(20.0f, 0.0f, 10.0f, 10.0f);
        btnMedium.setClickListener(new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                updateChoiceButtons(infoIcon, btnMedium, selectionFrame, infoModeLabel, infoDescLabel, textColumnW, 1);
            }
        });
        panel.addChild(btnMedium);

        float buttonH = btnMedium.getScaledHeight();
        float buttonW = btnMedium.getScaledWidth();
        // Horizontal distance between the centres of neighbouring tier buttons
        float buttonStep = (panelWidth - buttonW * 3.0f - innerPadding) / 3.0f + buttonW;
        ImageActor btnEasy = ImageActor.createImage(getResources().getRegion(232), halfPanelW - buttonStep, buttonY, 10, 0.0f);
        btnEasy.setMargins(20.0f, 0.0f, 10.0f, 10.0f);
        btnEasy.setClickListener(new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                updateChoiceButtons(infoIcon, btnEasy, selectionFrame, infoModeLabel, infoDescLabel, textColumnW, 0);
            }
        });
        panel.addChild(btnEasy);

        ImageActor btnHard = ImageActor.createImage(getResources().getRegion(234), halfPanelW + buttonStep, buttonY, 10, 0.0f);
        btnHard.setMargins(20.0f, 0.0f, 10.0f, 10.0f);
        btnHard.setClickListener(new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                updateChoiceButtons(infoIcon, btnHard, selectionFrame, infoModeLabel, infoDescLabel, textColumnW, 2);
            }
        });
        panel.addChild(btnHard);

        float offY = buttonY + buttonH;
        float footerHeight = 500.0f;
        Group infoPanel = new Group();
        infoPanel.setOffset(offH, offY);
        infoPanel.setAnchor(9);
        infoPanel.setMargins(20.0f);
        infoPanel.setMinWidth(innerWidth);
        PatchOrRegionDrawable infoPanelDrawable = new PatchOrRegionDrawable(getResources().getPatch(8));
        infoPanel.setDrawable(DrawableFactory.createDrawable(infoPanelDrawable, null));
        infoPanel.addChild(infoIcon);
        infoPanel.addChild(infoModeLabel);

        // The initial selection comes from the applied difficulty, and updateChoiceButtons writes
        // it into the tier. Reopening the dialog therefore drops any earlier unconfirmed pick.
        int current = GameSettings.getInstance().getDifficulty();
        ImageActor selected;
        if (current == 2) {
            selected = btnHard;
        } else if (current == 1) {
            selected = btnMedium;
        } else {
            selected = btnEasy;
        }
        updateChoiceButtons(infoIcon, selected, selectionFrame, infoModeLabel, infoDescLabel, textColumnW, current);
        infoPanel.addChild(infoDescLabel);
        infoPanel.setMinHeight(footerHeight);
        panel.addChild(infoPanel);

        // Grows the panel to enclose the info panel: its top at offY, its 500 minimum height, and
        // the 40 margin.
        panel.setBaseHeight(offY + (offH + footerHeight));
        panel.updatePosition();
        pushDialog(panel, true);
    }

    /**
     * Stores tier as the pending choice, then updates the icon, header, wrapped body text and
     * selection frame to match. Tier 1 uses strings 108/109 and icon 238, tier 2 uses 110/111 and
     * icon 239, and any other value falls back to 106/107 and icon 237. Null widgets are skipped.
     */
    private void updateChoiceButtons(ImageActor icon, ImageActor button, AlignedWidget frame, TextLabel header, TextLabel body, float textBoxWidth, int tier) {
        String headerText = getString(106);
        String bodyText = getString(107);
        GameSettings.getInstance().setTier(tier);
        int iconId;
        if (tier == 1) {
            headerText = getString(108);
            bodyText = getString(109);
            iconId = 238;
        } else if (tier == 2) {
            headerText = getString(110);
            bodyText = getString(111);
            iconId = 239;
        } else {
            iconId = 237;
        }
        if (icon != null) {
            RegionDrawable newIcon = new RegionDrawable(getResources().getRegion(iconId));
            icon.setImage(newIcon);
            icon.updatePosition();
        }
        if (header != null) {
            header.setText(headerText);
            header.updatePosition();
        }
        if (body != null) {
            body.setWrappedText(bodyText, textBoxWidth, true);
            body.updatePosition();
        }
        if (frame != null && button != null) {
            // The frame takes the button's layout position and scaled size, so it overlays the
            // button exactly.
            float bx = button.getLayoutX();
            float by = button.getLayoutY();
            frame.setOffset(bx, by);
            frame.setDimensions(button.getScaledWidth(), button.getScaledHeight());
        }
    }

    // Scrolls to the page holding the level number typed in by the player
    private void showPageJumpDialog() {
        // Despite the name, this is the highest level number allowed: one past the highest
        // unlocked level, capped at 240. For example, 45 unlocked gives 46, shown as 46/240.
        int lastPage = Math.min(240, GameProgress.getInstance().getMaxUnlocked() + 1);
        String summary = getString(85).replace("%1",
                Integer.toString(lastPage) + "/" + Integer.toString(240));
        TextListener listener = new TextListener() {
            @Override
            public void onText(String s) {
                if (s != null) {
                    try {
                        // The typed number is clamped to 1 through lastPage, then converted to a
                        // page index. For example, 20 gives page 0, 21 gives 1, and 46 gives 2.
                        int page = Integer.parseInt(s);
                        if (page < 1) {
                            page = 1;
                        }
                        if (page > lastPage) {
                            page = lastPage;
                        }
                        scrollToPage((page - 1) / PAGE_LEVEL_COUNT);
                    } catch (Exception e) {
                    }
                }
            }
        };
        pushDialog(DialogFactory.createCodeEntryDialog(this, getString(84), summary,
                4, listener, 112), true);
    }

    /**
     * Does nothing while the bonus timer still has seconds left. Otherwise it offers 100 coins,
     * and the text mentions 4 minutes through string 87.
     */
    private void showFreeCoinsDialog() {
        if (GameBonusData.getInstance().getBonusSeconds() > 0) {
            return;
        }
        AlignedWidget.ClickListener rewardListener = new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                onDialogClosed(w);
                // The timer is reset before the coins are added; while getBonusSeconds stays above
                // zero, this method returns early and refreshLabels shows the locked overlay.
                GameBonusData.getInstance().resetBonusTimer();
                int amount = 100;
                GameBonusData.getInstance().addCoins(amount);
                onEvent(20);
            }
        };
        int amount = 100;
        int minutes = 4;
        pushDialog(DialogFactory.createTwoLineDialog(this, getString(86) +
                        ": +" + formatString(88, Integer.toString(amount)),
                "(" + formatString(87, Integer.toString(minutes)) + ")", Integer.toString(amount), rewardListener, 112, false), true);
    }

    /**
     * Runs every frame from refreshLabels. Resetting the session's reward count before pushing
     * means the dialog is pushed once per reward, not once per frame.
     */
    private void showCoinBonusDialog() {
        // Acts only when the session's reward count is exactly 1. Any other count is left
        // untouched, so no dialog appears for it.
        if (game.getSession() == null || game.getSession().getRewardCount() != 1) return;
        game.getSession().resetRewardCount();
        int amount = 50;
        AlignedWidget.ClickListener rewardListener = new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                onDialogClosed(w);
                GameBonusData.getInstance().addCoins(amount);
                onEvent(20);
            }
        };
        pushDialog(DialogFactory.createConfirmDialog(this, formatString(88,
                Integer.toString(amount)), getString(93), rewardListener, 112, false), true);
    }

    // Opens the key entry dialog once the key button has been tapped more than twice
    private void showKeyDialog() {
        // Each tap raises the counter. The first two taps return early; the third resets the
        // counter and opens the dialog, so the next opening needs another run of taps.
        HelpData.getInstance().incrementClickKey();
        if (HelpData.getInstance().getClickKey() <= 2) return;
        HelpData.getInstance().resetClickKey();

        // A session settings value is written only when settings exist and report not enabled.
        if (getGame().getSession() != null) {
            SettingsStore settings = getGame().getSession().getSettings();
            if (settings != null && !settings.isEnabled()) {
                String s = "ids.json";
                settings.setValue(s);
            }
        }
        // Each grid button's z-order is appended to the stored key. A key ending in either fixed
        // suffix closes the dialog and keeps the key. A null key or one longer than 12 clears both
        // stored keys. Otherwise redeemCode checks it against the displayed init key.
        AlignedWidget.ClickListener keyListener = new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                onEvent(0);
                int tag = w.getZOrder();
                HelpData.getInstance().appendKey(tag);
                String keys = HelpData.getInstance().getCurrentKey();
                if (endsWithText("5577", keys)) {
                    onDialogClosed(w);
                    return;
                }
                if (endsWithText("5599", keys)) {
                    onDialogClosed(w);
                    return;
                }
                int keyLength = 12;
                // The suffix checks run first, so a long key ending in either suffix closes the
                // dialog without being cleared.
                if (keys == null || keys.length() > keyLength) {
                    HelpData.getInstance().setInitKey("", true);
                    HelpData.getInstance().setCurrentKey("", true);
                    onDialogClosed(w);
                    return;
                }
                String initKey = HelpData.getInstance().getInitKey();
                if (redeemCode(initKey, keys)) {
                    HelpData.getInstance().setCurrentKey("", true);
                    HelpData.getInstance().setInitKey("", true);
                    onDialogClosed(w);
                    onEvent(20);
                    // Rebuilding the root makes the redeemed effects show on the badge and grids
                    // right away.
                    buildUi();
                }
            }
        };
        String initKey = HelpData.getInstance().getInitKey();
        int keyRandomLength = 4;
        // The stored init key is reused unless it is missing or not exactly 4 characters. The new
        // key is stored with the true flag and stays until a redeem or an overflow clears it.
        if (initKey == null || initKey.length() != keyRandomLength) {
            initKey = GameUtil.randomString(keyRandomLength);
            HelpData.getInstance().setInitKey(initKey, true);
        }
        pushDialog(DialogFactory.createGridDialog(this, "KEY: " + initKey, keyListener, 112), true);
    }

    /**
     * Confirming closes the dialog and asks the session to play a rewarded video; no coins are
     * added here. The text uses string 90 with +50.
     */
    private void showShareDialog() {
        AlignedWidget.ClickListener rewardListener = new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                onDialogClosed(w);
                if (game.getSession() != null) {
                    game.getSession().showRewardedVideo();
                }
            }
        };
        int amount = 50;
        pushDialog(DialogFactory.createConfirmDialog(this, formatString(90, "+" +
                Integer.toString(amount)), getString(89), rewardListener, 112, true), true);
    }

    /**
     * Pans to page times the screen width. For example, page 2 on a 720-wide screen gives 1440. No
     * clamping happens here.
     */
    private void scrollToPage(int page) {
        if (pageList != null) {
            float screenWidth = getScreenWidth();
            pageList.panBy(page * screenWidth, 0.0f);
        }
    }

    /**
     * Runs showAfterLoad only while hasEnergy holds.
     */
    private void startGameIfAllowed() {
        if (hasEnergy()) {
            showAfterLoad(getGame(), getState());
        }
    }

    /**
     * The level is selected before the switch to the "game" screen.
     */
    private void launchLevel(LevelIndex level) {
        selectLevel(level);
        game.showScreen("game");
    }

    /**
     * Runs every frame from updateScreen, so the bonus dialog check, coin text, timer text, page
     * range and enable flags always reflect current state.
     */
    private void refreshLabels() {
        showCoinBonusDialog();
        if (coinBadge != null) {
            String coinText = Integer.toString(GameBonusData.getInstance().getCoins());
            coinBadge.setTexts(coinText, null, hasEnergy());
        }
        if (statusLabel != null) {
            String timeText = GameBonusData.getInstance().getBonusTimeText();
            // With no timer text, the label shows string 86, the same title the free-coins dialog
            // uses.
            if (timeText == null) {
                statusLabel.setText(getString(86));
            } else {
                statusLabel.setText(timeText);
            }
        }
        if (pageList != null) {
            int pageIndex = pageList.getPageIndex();
            if (pageRangeLabel != null) {
                pageRangeLabel.setText(getPageRangeText(pageIndex));
            }
        }
        boolean bonusActive = GameBonusData.getInstance().getBonusSeconds() > 0;
        if (lockedOverlay != null) {
            // The overlay and the free-coins button are never enabled together: the overlay while the
            // bonus runs, the button otherwise.
            lockedOverlay.disabled = !bonusActive;
        }
        if (freeCoinsButton != null) {
            freeCoinsButton.disabled = bonusActive;
        }
        // Sharing needs a session, a network connection and a ready rewarded video; if any is
        // missing, both the share button and its label are disabled.
        boolean canShare = game.getSession() != null
                && game.getSession().isNetworkConnected()
                && game.getSession().isRewardedVideoReady();
        if (shareButton != null) {
            shareButton.disabled = !canShare;
        }
        if (shareRewardLabel != null) {
            shareRewardLabel.disabled = !canShare;
        }
    }

    /**
     * True when coins are at most 5000. For example, 5001 coins gives false, so the badge shows
     * that state and taps on it do nothing.
     */
    private boolean hasEnergy() {
        int coins = GameBonusData.getInstance().getCoins();
        return coins <= 5000;
    }

    /**
     * Page 0 gives "1-20", page 2 gives "41-60", and page 11 gives "221-240", each inserted into
     * string 24.
     */
    private String getPageRangeText(int page) {
        int firstLevel = page * PAGE_LEVEL_COUNT;
        int lastLevel = firstLevel + PAGE_LEVEL_COUNT;
        return formatString(24, Integer.toString(firstLevel + 1) + "-" +
                Integer.toString(lastLevel));
    }

    /**
     * Delegates to launchLevel; tile clicks and the pending-level branch of buildUi both come
     * through here.
     */
    private void openLevel(LevelIndex level) {
        launchLevel(level);
    }

    @Override
    public void disposeDialogs() {
        super.disposeDialogs();
    }

    @Override
    protected void onStateEnter() {
        if (!isRunning()) return;
        buildUi();
    }

    @Override
    protected void onBackPressed() {
        Panel dialog = getTopDialog();
        if (dialog == null) {
            game.showScreen("menu");
            return;
        }
        if (dialog.isLocked()) {
            dialog.transitionTo(getGame(), true);
        }
    }

    @Override
    public void runStep(int id) {
        super.runStep(id);
        switch (id) {
            case 7: {
                buildUi();
                setRunning(true);
                break;
            }
            case 1: {
                loadAtlas(0);
                loadRegions(0, 31, 0);
                break;
            }
        }
    }

    @Override
    public void updateScreen(float delta) {
        SpriteBatch batch = game.getBatch();
        if (batch == null) return;

        refreshLabels();
        boolean touched = Gdx.input.isTouched(0);
        boolean touchStart = Gdx.input.justTouched();
        // The root sees the touch only when no dialog handled it.
        if (!handleDialogInput((int) touchPos.x, (int) touchPos.y, touchStart, touched)
                && root != null) {
            root.handleTouch(touchPos.x, touchPos.y, touchStart, touched);
        }
        if (root != null) {
            root.drawWidget(game.getCamera(), batch, delta, null, 0.0f, 0.0f);
        }
        drawDialogs(batch, delta, 0.0f, 0.0f);
    }

    /**
     * Only stores the game and id through the base class; widgets are built later by buildUi.
     */
    public MenuScreen(GameContext game, String id) {
        super(game, id);
    }

    /**
     * Lays pages side by side, each one page width wide and offset by itemX. The width is
     * truncated to an int, so 720.5 gives 720. The loop always builds 12 pages, levels 0 to 220 in
     * steps of 20. The group's width comes from LevelManager's world count.
     */
    public Group buildPageList(Assets resources, float pageWidth, float pageHeight, float tileSize, float gap, float pY) {
        float gridWidth = (int) pageWidth;
        float contentW = LevelManager.getWorldCount() * gridWidth;
        Group pageList = new Group();
        pageList.setMinWidth(contentW);
        pageList.setMinHeight(pageHeight);
        float itemX = 0.0f;
        for (int level = 0; level < 240; level += PAGE_LEVEL_COUNT) {
            PatchOrRegionDrawable bg;
            // The last level id is passed as currentMap, so the tile it matches gets the marker
            // and sets selectedPage.
            Panel gridPanel = buildLevelGrid(resources, LevelManager.levelsCompleted, null, itemX,
                    0.0f, gridWidth, pageHeight, level, tileSize, gap, GameProgress.getInstance().getLastLevel(), level, PAGE_LEVEL_COUNT, pY);
            bg = new PatchOrRegionDrawable(getPatch(5));
            gridPanel.setDrawable(DrawableFactory.createDrawable(bg, null));
            pageList.addChild(gridPanel);
            itemX = itemX + gridWidth;
        }
        return pageList;
    }

    @Override
    public void readState(DataInputStream in) {
        onLoad();
    }

    @Override
    public void writeState(DataOutputStream out) {
    }

    public void onLoad() {
    }

    /**
     * Titles the dialog with the applied difficulty and fills string 112 with the pending tier's
     * title. Confirm applies the tier as the difficulty with the true flag. Both confirm and
     * cancel then set the tier back from the difficulty, so the next choice starts in sync.
     */
    public Panel createConfirmDialog() {
        AlignedWidget.ClickListener checkListener = new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                onDialogClosed(w);
                GameSettings.getInstance().setDifficulty(
                        GameSettings.getInstance().getTier(), true);
                GameSettings.getInstance().setTier(GameSettings.getInstance().getDifficulty());
            }
        };
        AlignedWidget.ClickListener cancelListener = new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget w) {
                onDialogClosed(w);
                GameSettings.getInstance().setTier(GameSettings.getInstance().getDifficulty());
            }
        };
        return DialogFactory.createFullDialog(getResources(), this, true,
                getModeTitle(GameSettings.getInstance().getDifficulty()),
                false, formatString(112, getModeTitle(GameSettings.getInstance().getTier())),
                null, true, getString(10), checkListener,
                11, getString(9), cancelListener, 11, null, null, -1, 0, null, true, null, null, -1,
                GameSettings.getInstance().getDifficulty());
    }

}
