/*
 * Runs one match3 level as a state machine driven by updateScreen: each frame routes touches to
 * the dialogs, then to the HUD and the board, advances the current state's timer, refreshes the
 * HUD and draws. A player swap goes through STATE_SWAP and commitSwap to STATE_EFFECTS, then
 * STATE_FALL and afterFall, which repeat effects and falls until no match is left. endTurn then
 * wins, offers moves, reshuffles or idles; a failed swap plays STATE_SWAP_BACK. The snapshot taken
 * on entering idle is what writeState saves and readState restores.
 */
package app.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.assets.Assets;
import app.board.LayerSet;
import app.board.RegionActor;
import app.board.ScoreActor;
import app.board.SpriteManager;
import app.board.SpriteState;
import app.board.TextureNode;
import app.core.Colors;
import app.core.GameContext;
import app.core.GameUtil;
import app.core.LevelListener;
import app.drawable.ActorWrappedDrawable;
import app.drawable.FractionFillDrawable;
import app.drawable.PatchOrRegionDrawable;
import app.drawable.RegionDrawable;
import app.match3.Coord;
import app.match3.ExtendedNotifier;
import app.match3.GameBoard;
import app.match3.GameTarget;
import app.match3.HintFinder;
import app.match3.Level;
import app.match3.LevelIndex;
import app.match3.LevelManager;
import app.match3.Match;
import app.match3.MatchSetList;
import app.match3.PieceState;
import app.match3.SpriteEffects;
import app.match3.TapListener;
import app.match3.TutorialSequence;
import app.match3.WeightedPicker;
import app.store.GameBonusData;
import app.store.GameSettings;
import app.widget.AlignedWidget;
import app.widget.AlignedWidget.ClickListener;
import app.widget.AlignedWidget.ToggleListener;
import app.widget.BoolListener;
import app.widget.DialogFactory;
import app.widget.Group;
import app.widget.ImageActor;
import app.widget.NumberLabel;
import app.widget.Panel;
import app.widget.StarRating;
import app.widget.ToggleImage;

/**
 * Plays one level: loads the level the map picked, runs the turns of the match3 board with their
 * animations, keeps the HUD, and shows the start and end dialogs. A level in progress is saved
 * with the screen and restored on the next start.
 */
public class GameScreen extends BaseScreen implements ExtendedNotifier, TapListener {
    // The board takes input only in STATE_IDLE; the other states wait for their animation.
    private static final int STATE_IDLE = 0;
    private static final int STATE_SWAP = 1;
    private static final int STATE_SWAP_BACK = 2;
    private static final int STATE_EFFECTS = 3;
    private static final int STATE_FALL = 4;
    private static final int STATE_OVER = 5;

    /**
     * Seconds a swap or swap-back lasts; piecePosition moves the two pieces across this time.
     */
    private static final float SWAP_TIME = 0.2f;
    // Time a falling piece takes for one cell.
    private static final float STEP_TIME = 0.06f;
    /**
     * Base seconds for a cell effect; showEffects adds 0.05 s for each step of the largest
     * maxFrame.
     */
    private static final float EFFECT_TIME = 0.3f;
    // Width of the info column in landscape, height of the info band in portrait.
    private static final float SIDE_WIDTH = 440.0f;
    /**
     * Top band reserved for the HUD in portrait; layout starts the board area below it.
     */
    private static final float TOP_HEIGHT = 600.0f;

    // Boosters: hammer, colour, column and row, with their slot icons.
    private static final int[] BOOSTERS = {11, 12, 13, 14};
    /**
     * Parallel to BOOSTERS: slot i shows icon BOOSTER_ICONS[i] and spends booster BOOSTERS[i].
     */
    private static final int[] BOOSTER_ICONS = {61, 60, 62, 63};
    // Layer icon shown when spawnEffect reports a removed layer, by effect kind; -1 shows none
    // (the hammer has its own cell effect).
    private static final int[] EFFECT_REGIONS = {55, 56, 57, 58, 59, -1, -1, -1, 44, -1, 52, 45, 43};
    // Extra moves bought when a level runs out of moves.
    private static final int EXTRA_MOVES = 5;
    /**
     * Coins that pay takes for EXTRA_MOVES; when the player is short of them, the coin shop opens
     * instead.
     */
    private static final int EXTRA_MOVES_PRICE = 100;

    /**
     * Static so that the static drawCell and getTouchSize can read it. It holds 120 until layout
     * sets it to the cell size, and it keeps the last laid-out value across screens.
     */
    private static float touchSize = 120.0f;

    /**
     * Holds the rules and level state; setRenderer links it to fx for cell events and to this
     * screen for notifier and tap callbacks.
     */
    private GameBoard board;
    /**
     * Effects board, always 9 by 9, where each step's cell effects are collected and reset.
     */
    private app.board.GameBoard fx;
    /**
     * Made once, on step 7 of runStep, and reused for every later level.
     */
    private LayerSet layers;
    private SpriteManager sprites;
    /**
     * Tutorial hints; null when the level has no tutorial step above 0, and again after its last
     * step is played.
     */
    private HintFinder hints;
    /**
     * Goal counters, one per level flag mask, refilled by checkCounters and shown by the goal
     * panels.
     */
    private int[] counts = new int[Level.allFlagMasks.length];
    /**
     * One Match reused for each player swap and rewritten by commitSwap.
     */
    private Match move = new Match(-1, -1, -1, -1);
    /**
     * First valid swap, shown after idle time; cleared by any touch and by enterIdle.
     */
    private Match idleHint;
    /**
     * Output of piecePosition, in cells: x is the column index and y the row.
     */
    private Vector2 pos = new Vector2();
    /**
     * Buffer that fillIconIds writes into; index 0 is the region drawn for a basket.
     */
    private int[] iconIds = new int[2];

    private LevelIndex level;
    /**
     * False when startLevel found no level file; updateScreen then draws only the dialogs.
     */
    private boolean hasLevel;
    /**
     * Set by readState or setRestored; it makes runStep resume the board in hand instead of
     * loading the level again.
     */
    private boolean restored;
    /**
     * False while the start dialog waits for Play. During that time board input is ignored, the
     * idle timer stops and no snapshot is taken.
     */
    private boolean started;
    /**
     * Set by finish; only a won level lets startNextLevel go on.
     */
    private boolean won;
    /**
     * Set by a player swap and cleared in endTurn, so creatures move once per move rather than
     * once per cascade.
     */
    private boolean movePending;
    /**
     * Level index and board state from the start of the current turn; null when no level is in
     * play or the level has ended.
     */
    private byte[] snapshot;

    /**
     * Starts as STATE_OVER, where advance does nothing, until a level's first fall begins.
     */
    private int state = STATE_OVER;
    /**
     * Seconds spent in the current state; advance acts once timer reaches duration, and begin sets
     * both.
     */
    private float timer;
    private float duration;
    /**
     * Selected column, -1 for none; selY is read only while selX is set.
     */
    private int selX = -1;
    private int selY = -1;
    /**
     * True while a press that began on a playable cell may still become a drag swap.
     */
    private boolean pressed;
    private float downX;
    private float downY;
    /**
     * Cells of the current swap, kept from startSwap for the animation, commitSwap and the
     * swap-back.
     */
    private int swapAX, swapAY, swapBX, swapBY;
    /**
     * Whether trySwap found a match; false plays the pieces back after the swap.
     */
    private boolean swapValid;
    /**
     * Booster id waiting for the next tapped cell; 0 when none is armed.
     */
    private int armedBooster;

    /**
     * Screen position of the board's first cell, together with the cell size; all three are set by
     * layout.
     */
    private float boardX;
    private float boardY;
    private float cell;

    private Group root;
    private Group tutorialPopup;
    private Panel goals;
    private NumberLabel movesLabel;
    private NumberLabel scoreLabel;
    private StarRating starBar;
    /**
     * Count labels of the booster slots, in BOOSTERS order, updated every frame by refreshHud.
     */
    private NumberLabel[] boosterLabels = new NumberLabel[BOOSTERS.length];

    public GameScreen(GameContext game, String name) {
        super(game, name);
        board = new GameBoard();
        // The effects board is 9 by 9 whatever the level's size, matching the 9-cell area that
        // layout fits the board into.
        fx = new app.board.GameBoard(game, 9, 9);
        board.setRenderer(fx, this);
        sprites = new SpriteManager();
        // Stone and cocoon removal (cell events 0x2000, 0x10000000) play the piece's icon.
        sprites.setSlot(3, new WeightedPicker(new int[]{0, 0}, new float[]{0.1f, 0.1f}, 42));
        sprites.setSlot(14, new WeightedPicker(new int[]{0, 0}, new float[]{0.1f, 0.1f}, 47));
    }

    /**
     * First region of a gem set; each set has 19: the colours 1 to 5 at 0..4, the wildcards 9 and
     * 10 at 5 and 6, and the line, colour-bomb and cross icons at 14, 15 and 16.
     */
    private static int tileBase(int gemSet) {
        // Example: gem set 2 starts at 251 + 38 = 289, so its colour 3 is region 291 and its line
        // icon is 303.
        return 251 + 19 * gemSet;
    }

    /**
     * Region of a plain piece of colour kind (1 to 5) in the gem set.
     */
    public static int getTileKind(int kind, int gemSet) {
        return tileBase(gemSet) + kind - 1;
    }

    /**
     * Region of a piece. Colour bombs and crosses have no colour; a line piece uses its colour's
     * region and the screen draws the line icon over it. Stones and cocoons share the goal icons.
     */
    public static int getTileIndex(int type, int variant, int gemSet) {
        // The variant is checked before the type, so a colour bomb or cross draws its own icon
        // whatever its type. Example for the wildcards: type 9 in gem set 0 gives 251 + 5 = 256.
        if (variant == 5) return tileBase(gemSet) + 15;
        if (variant == 6) return tileBase(gemSet) + 16;
        if (type == 7) return 42;
        if (type >= 11 && type <= 13) return 47;
        if (type == 9 || type == 10) return tileBase(gemSet) + type - 4;
        return getTileKind(type, gemSet);
    }

    /**
     * Draws an effect copy of a board piece: a cell-sized region at (x, y), scaled about its
     * centre, turned by angle and tinted by its colour.
     */
    public static void drawCell(SpriteBatch batch, TextureAtlas.AtlasRegion region, float x, float y, float scaleX, float scaleY, Color color, float angle, GameContext context, int gemSet) {
        float size = touchSize;
        batch.setColor(color);
        // The size is touchSize, the last laid-out cell size, whatever the region's own size;
        // placing the origin at half the size makes scaling and turning act about the centre.
        batch.draw(region, x, y, size / 2.0f, size / 2.0f, size, size, scaleX, scaleY, angle);
        // Back to white, so later draws in the batch are not tinted.
        batch.setColor(Color.WHITE);
    }

    /**
     * Covers the world with the background, keeping its aspect. The bits of anchor (1 left,
     * 4 right, 8 top, 32 bottom, centred otherwise) choose the part that stays in view, and
     * stretch enlarges it further. running is true while the game screen shows a level.
     */
    public static void drawFitRegion(SpriteBatch batch, TextureAtlas.AtlasRegion region, float worldW, float worldH, int anchor, boolean running, float stretch) {
        if (region == null) return;
        // Example: a 1000 by 1000 region in a 1080 by 1920 world with stretch 0 gives scale
        // max(1.08, 1.92) = 1.92, so it is drawn 1920 by 1920; centred, x = (1080 - 1920) / 2 =
        // -420 and y = 0.
        float scale = Math.max(worldW / region.getRegionWidth(), worldH / region.getRegionHeight()) * (1.0f + stretch);
        float w = region.getRegionWidth() * scale;
        float h = region.getRegionHeight() * scale;
        // Bit 1 wins over bit 4, and bit 8 over bit 32, when both are set.
        float x = (anchor & 1) != 0 ? 0.0f : (anchor & 4) != 0 ? worldW - w : (worldW - w) / 2.0f;
        float y = (anchor & 8) != 0 ? 0.0f : (anchor & 32) != 0 ? worldH - h : (worldH - h) / 2.0f;
        batch.draw(region, x, y, w, h);
    }

    /**
     * Height of the dialogs' info rows; a slot button is 120 + 20 - 50 = 90.
     */
    public static float infoHeight() {
        return 120.0f;
    }

    /**
     * Size of a board cell, the distance a swipe is measured against.
     */
    public static float getTouchSize() {
        return touchSize;
    }

    /**
     * Screen shown when the player leaves a level.
     */
    public static String getMapName(LevelIndex index) {
        // The same screen for every index.
        return "map";
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    public WeightedPicker getSlotPicker(int slot) {
        return sprites.getSlot(slot);
    }

    public long getLevelSeed() {
        // Seed of the loaded level's random source; the board must have a level loaded.
        return board.getLevel().getRandSeed();
    }

    /**
     * "Try again": reloads the level and shows its start dialog again, where the mode is paid. The
     * dialog passes false for flag, which is not used.
     */
    public boolean restartLevel(boolean flag) {
        // False means the level file was missing and startLevel has already shown the map.
        if (!startLevel()) return false;
        return true;
    }

    /**
     * "OK" after a won level starts the next level in place; otherwise the caller goes to the map.
     */
    public boolean startNextLevel() {
        // won is set only by win, so a lost level or the last level returns false and the map
        // follows.
        if (!won || !game.getLevel().hasNextLevel()) return false;
        // The next level is selected first; startLevel then loads whatever game.getLevel() reports
        // as current.
        selectLevel(LevelManager.nextOf(level));
        return startLevel();
    }

    private String levelPath() {
        return game.getLevel().buildPath(LevelManager.levelId(level));
    }

    /**
     * Loads the level the map selected and opens its start dialog. Without a level file the map
     * is shown again.
     */
    private boolean startLevel() {
        level = game.getLevel().getCurrentLevel();
        // With nothing selected, no file is read at all and the map is shown.
        Level loaded = level != null ? Level.loadLevel(levelPath()) : null;
        if (loaded == null) {
            hasLevel = false;
            game.showScreen(getMapName(level));
            return false;
        }
        // Serials reset before loading; the board is then loaded, refilled and saved, and its turn
        // stats cleared. prepareBoard must follow, so the counters and hints match the loaded
        // board.
        GameBoard.resetSerial();
        board.loadState(loaded);
        board.refillAndSave(false);
        board.resetTurnStats();
        prepareBoard();
        // The opening fall plays under the start dialog with started false, so it takes no input
        // and no snapshot.
        started = false;
        buildUi();
        beginFall();
        showStartDialog();
        return true;
    }

    private void prepareBoard() {
        hasLevel = true;
        won = false;
        movePending = false;
        armedBooster = 0;
        snapshot = null;
        fx.resetBoard();
        board.checkCounters(counts);
        TutorialSequence tutorial = board.getLevel().tutorial();
        // Only a tutorial whose current step is above 0 gets a hint finder; otherwise hints stay
        // off for the level.
        hints = tutorial != null && tutorial.current() > 0 ? new HintFinder(tutorial) : null;
    }

    /**
     * Goals, boosters and the price of the chosen mode; Play pays the price and starts the level,
     * and a booster slot opens the booster shop.
     */
    private void showStartDialog() {
        final int mode = GameSettings.getInstance().getDifficulty();
        // The price follows the difficulty mode in settings; a price of 0 shows no price line.
        final int cost = getCostForMode(board.getLevel(), mode);
        ClickListener shopAction = new ClickListener() {
            @Override
            public void onClick(AlignedWidget source) {
                showPurchaseDialog(game, shopListener);
            }
        };
        ClickListener playAction = new ClickListener() {
            @Override
            public void onClick(AlignedWidget source) {
                // When the coins are short, pay has opened the coin shop and the start dialog
                // stays.
                if (!pay(cost)) return;
                onDialogClosed(source);
                started = true;
                // If the opening fall has ended, enterIdle already ran with started false, so the
                // first snapshot is taken here; otherwise enterIdle takes it when the fall ends.
                if (state == STATE_IDLE) takeSnapshot();
            }
        };
        String details = cost > 0 ? formatString(88, Integer.toString(cost)) : null;
        PanelFactory.showLevelStartDialog(getResources(), this, board, getScreenWidth() / 2.0f, getScreenHeight() / 2.0f,
                getNameText(game), null, details, 31, shopAction, shopAction, shopAction, 6, playAction,
                false, false, counts, mode);
    }

    /**
     * The booster shop's answer: a booster that can't be bought, or the coins row, opens the coin
     * shop.
     */
    private final BoolListener shopListener = new BoolListener() {
        @Override
        public void onChange(boolean bought) {
            if (!bought) showAfterLoad(game, getState());
        }
    };

    /**
     * Spends the coins, or opens the coin shop when there are not enough.
     */
    private boolean pay(int cost) {
        GameBonusData bonus = GameBonusData.getInstance();
        // With cost 0 and a coin count of 0 or more, the check passes and spendCoins(0) runs.
        if (bonus.getCoins() < cost) {
            showAfterLoad(game, getState());
            return false;
        }
        bonus.spendCoins(cost);
        return true;
    }

    private void layout() {
        float w = getScreenWidth();
        float h = getScreenHeight();
        boolean landscape = game.isLandscape();
        // Landscape keeps SIDE_WIDTH on the left for the info column and 200 on the right for the
        // booster slots; portrait keeps TOP_HEIGHT above and 200 below.
        float left = landscape ? SIDE_WIDTH : 20.0f;
        float right = landscape ? w - 200.0f : w - 20.0f;
        float top = landscape ? 20.0f : TOP_HEIGHT;
        float bottom = landscape ? h - 20.0f : h - 200.0f;
        // Example, portrait 1080 by 1920: the area is 20..1060 by 600..1720, so cell = min(1040 /
        // 9, 1120 / 9) ≈ 115.6, and a 9 by 9 board starts at (20, 640). A smaller board keeps that
        // cell size and is centred.
        cell = Math.min((right - left) / 9.0f, (bottom - top) / 9.0f);
        boardX = (left + right - cell * board.getColumns()) / 2.0f;
        boardY = (top + bottom - cell * board.getRows()) / 2.0f;
        // touchSize follows the cell, so effect copies and the drag threshold match the board.
        touchSize = cell;
    }

    /**
     * HUD: pause button, moves, score, star bar and goals in the top band (portrait) or the left
     * column (landscape), booster slots and the hint switch along the bottom or the right edge.
     */
    private void buildUi() {
        // Each call lays out again and builds a fresh root, so earlier widgets are dropped.
        layout();
        Assets res = getResources();
        boolean landscape = game.isLandscape();
        float w = getScreenWidth();
        float h = getScreenHeight();
        // HUD column centre: the middle of the info column in landscape, the middle of the screen
        // in portrait.
        float hudX = landscape ? SIDE_WIDTH / 2.0f : w / 2.0f;
        root = new Group();

        AlignedWidget pauseButton = ImageActor.createButton(new ActorWrappedDrawable(res, 92), 10.0f, 10.0f, 9, 0.0f,
                new ClickListener() {
            @Override
            public void onClick(AlignedWidget source) {
                onEvent(0);
                showPauseDialog();
            }
        });
        pauseButton.setDimensions(120.0f, 120.0f);
        root.addChild(pauseButton);

        movesLabel = new NumberLabel();
        movesLabel.setOffset(hudX, 30.0f);
        movesLabel.setAnchor(10);
        movesLabel.setup(res, 0, 90.0f, 131);
        root.addChild(movesLabel);

        scoreLabel = new NumberLabel();
        scoreLabel.setOffset(hudX, 140.0f);
        scoreLabel.setAnchor(10);
        scoreLabel.setup(res, 0, 48.0f, 68);
        root.addChild(scoreLabel);

        starBar = new StarRating();
        starBar.setOffset(hudX, 210.0f);
        starBar.setAnchor(10);
        starBar.setDimensions(400.0f, 60.0f);
        starBar.setOverlay(new FractionFillDrawable(new PatchOrRegionDrawable(res.getPatch(11))));
        starBar.setIcons(new RegionDrawable(res.getRegion(129)), new RegionDrawable(res.getRegion(116)));
        starBar.setIconSize(60.0f);
        root.addChild(starBar);

        for (int i = 0; i < BOOSTERS.length; i++) {
            final int booster = BOOSTERS[i];
            // Portrait places the four slots 140 apart, starting at w / 2 - 280; landscape stacks
            // them 160 apart at x = w - 170.
            float x = landscape ? w - 170.0f : w / 2.0f - 280.0f + i * 140.0f;
            float y = landscape ? 160.0f + i * 160.0f : h - 170.0f;
            boosterLabels[i] = PanelFactory.buildSlotWidget(root, res, BOOSTER_ICONS[i], new ClickListener() {
                @Override
                public void onClick(AlignedWidget source) {
                    onEvent(0);
                    // A booster in stock is armed for the next tapped cell; an empty one opens
                    // the shop.
                    if (GameBonusData.getInstance().getBoosterCount(booster) > 0) {
                        // Tapping the armed booster again disarms it; tapping another switches to
                        // that one.
                        armedBooster = armedBooster == booster ? 0 : booster;
                    } else {
                        showPurchaseDialog(game, shopListener);
                    }
                }
            }, x, y, 25.0f, 90.0f, false);
        }

        // The idle hint's switch, beside the booster slots.
        AlignedWidget hintToggle = ToggleImage.createToggle(res, GameSettings.getInstance().isHintSwitch(), 87, 88,
                w - 30.0f, landscape ? 160.0f + BOOSTERS.length * 160.0f : h - 170.0f, 12, 0, new ToggleListener() {
            @Override
            public void onToggle(AlignedWidget source, boolean enabled) {
                onEvent(0);
                GameSettings.getInstance().toggleHintSwitch();
            }
        });
        hintToggle.setDimensions(140.0f, 140.0f);
        root.addChild(hintToggle);
        // The goals and the tutorial popup come after layout, since they are positioned against
        // it.
        refreshGoals();
        showTutorial();
    }

    /**
     * The mini board of the current tutorial step (buildPopup's layoutType is the step type), top
     * right in portrait and bottom left in landscape; none once the tutorial is over.
     */
    private void showTutorial() {
        // Cleared first, so the popup of a finished step does not stay on screen.
        tutorialPopup = null;
        if (hints != null) {
            boolean landscape = game.isLandscape();
            tutorialPopup = buildPopup(getResources(), 0, 0, null, -1, hints.getTargetType(), Colors.white, 320.0f, 25, 3, null, landscape);
            // Kept 10 units from the chosen corner, using the popup's scaled size.
            tutorialPopup.setOffset(landscape ? 10.0f : getScreenWidth() - tutorialPopup.getScaledWidth() - 10.0f,
                    landscape ? getScreenHeight() - tutorialPopup.getScaledHeight() - 10.0f : 10.0f);
        }
    }

    private void refreshGoals() {
        // A new panel on each call; endTurn calls this every turn, so the goals redraw from
        // counts.
        goals = new Panel();
        goals.setAnchor(9);
        // Under the star icons, which hang below the star bar to y 315.
        goals.setOffset(0.0f, 330.0f);
        goals.updatePosition();
        PanelFactory.layoutStatsPanel(getResources(), this, goals, board, 0.0f,
                game.isLandscape() ? SIDE_WIDTH : getScreenWidth(), counts);
    }

    private void refreshHud() {
        Assets res = getResources();
        GameTarget target = board.getTarget();
        int points = target.getScoreCounter().getPoints();
        // Runs every frame; a move count below 0 shows as 0.
        movesLabel.setValue(res, Math.max(0, target.getMovesLeft()));
        scoreLabel.setValue(res, points);
        // Progress is the score measured against the target's star thresholds.
        starBar.setProgress(points, target.getThresholds());
        for (int i = 0; i < BOOSTERS.length; i++) {
            boosterLabels[i].setValue(res, GameBonusData.getInstance().getBoosterCount(BOOSTERS[i]));
        }
    }

    private void showPauseDialog() {
        // Confirming closes the dialog and shows the map; the level is left as it is.
        pushDialog(DialogFactory.createConfirmDialog(this, getNameText(game), getString(6), new ClickListener() {
            @Override
            public void onClick(AlignedWidget source) {
                onDialogClosed(source);
                game.showScreen(getMapName(level));
            }
        }, 112, true), true);
    }

    /**
     * Every state change goes through here and restarts the timer; a duration of 0 makes the next
     * advance act at once.
     */
    private void begin(int newState, float time) {
        state = newState;
        timer = 0.0f;
        duration = time;
    }

    private void enterIdle() {
        begin(STATE_IDLE, 0.0f);
        selX = -1;
        pressed = false;
        idleHint = null;
        sprites.setIdleTime(0.0f);
        // Hints are recomputed against the settled board each turn.
        if (hints != null) hints.computeHints(board);
        // No snapshot is taken until Play was paid; after that, every idle board becomes the new
        // restore point.
        if (started) takeSnapshot();
    }

    /**
     * Keeps the state at the start of a turn; writeState saves this copy, so a pause in the middle
     * of a turn restores the board as the turn began.
     */
    private void takeSnapshot() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout: the level index as an int, then the board state; readState reads them back
            // in that order after writeState's leading flag.
            out.writeInt(level.index);
            board.writeState(out);
            out.close();
            snapshot = bytes.toByteArray();
        } catch (IOException e) {
            GameUtil.log("snapshot " + e);
            // A failed write leaves no snapshot, so writeState saves no level.
            snapshot = null;
        }
    }

    private void startSwap(int ax, int ay, int bx, int by) {
        selX = -1;
        pressed = false;
        // A target off the board or on an unplayable cell only clears the selection.
        if (bx < 0 || by < 0 || bx >= board.getColumns() || by >= board.getRows() || !board.isPlayable(bx, by, true)) return;
        // A tutorial step allows only the swaps it shows.
        if (hints != null && hints.hasValidHints() && !hints.isSpecialType() && !hints.containsMove(ax, ay, bx, by)) {
            onEvent(2);
            return;
        }
        MatchSetList groups = board.trySwap(ax, ay, bx, by, false);
        // Null means the swap is refused outright; an empty list means it is allowed but makes no
        // match, so it animates and swaps back.
        if (groups == null) return;
        swapValid = groups.size > 0;
        swapAX = ax;
        swapAY = ay;
        swapBX = bx;
        swapBY = by;
        onEvent(1);
        begin(STATE_SWAP, SWAP_TIME);
    }

    private void commitSwap() {
        // The board swaps only once the swap animation ends; until then piecePosition draws both
        // pieces between their cells.
        board.swapTiles(swapAX, swapAY, swapBX, swapBY);
        board.getTarget().useMove();
        move.fromCoord.set(swapAX, swapAY);
        move.toCoord.set(swapBX, swapBY);
        movePending = true;
        // After the tutorial's last step, hints end and showTutorial then removes the popup.
        if (hints != null && !hints.hasMoreSteps()) hints = null;
        showTutorial();
        applyAndShow(board.findCombosAt(swapAX, swapAY, swapBX, swapBY, false), move, true, 0);
    }

    private void useBooster(int x, int y) {
        // Disarmed before the checks, so a tap off the board or a failed use also disarms it; the
        // booster is spent only when the cell is in play. No move is used and movePending stays
        // false.
        int booster = armedBooster;
        armedBooster = 0;
        if (!board.isInPlay(x, y) || !GameBonusData.getInstance().useBooster(booster)) return;
        applyAndShow(board.groupAt(x, y), null, false, booster);
    }

    private void applyAndShow(MatchSetList groups, Match userMove, boolean user, int booster) {
        // The last step's effects are cleared before the board applies the groups, so showEffects
        // sees only this step's cell events.
        fx.resetBoard();
        board.applyGroups(groups, userMove, user, false, false, 0, false, booster > 0, booster);
        showEffects();
    }

    /**
     * Turns the cell events the board recorded into effects and waits for the longest one.
     */
    private void showEffects() {
        for (int x = 0; x < board.getColumns(); x++) {
            for (int y = 0; y < board.getRows(); y++) {
                fx.drawCell(game.getTweenManager(), board, this, x, y, x * cell, y * cell, cell, EFFECT_TIME, 0);
            }
        }
        SpriteState stats = new SpriteState();
        fx.collectStats(stats);
        // Creature, cocoon and basket effects last a full second.
        float longest = stats.blast || stats.flash || stats.ring ? 1.0f : EFFECT_TIME;
        // Example: a maxFrame of 4 with no blast, flash or ring waits 4 × 0.05 + 0.3 = 0.5 s.
        begin(STATE_EFFECTS, stats.maxFrame * 0.05f + longest);
    }

    private void beginFall() {
        float longest = 0.0f;
        for (int x = 0; x < board.getColumns(); x++) {
            for (int y = 0; y < board.getRows(); y++) {
                PieceState piece = board.getCell(x, y);
                Array<Coord> cells = piece.getCells();
                // A piece's path length is its start order plus its segments. Example: order 2,
                // then 3 cells down and one diagonal step, gives 2 + 3 + 1 = 6 steps. A board
                // whose longest path is 6 therefore falls for 0.36 s.
                float length = piece.getOrder();
                for (int i = 1; i < cells.size; i++) {
                    length += segment(cells.get(i - 1), cells.get(i));
                }
                longest = Math.max(longest, length);
            }
        }
        begin(STATE_FALL, longest * STEP_TIME);
    }

    private static float segment(Coord a, Coord b) {
        // The larger of the row and column distances, at least 1: a diagonal step counts as one
        // cell, and a repeated cell still takes one step.
        return Math.max(1, Math.max(Math.abs(b.row - a.row), Math.abs(b.col - a.col)));
    }

    /**
     * Matches made by the fall cascade; once none is left the turn ends.
     */
    private void afterFall() {
        MatchSetList groups = board.getPossibleMoves();
        if (groups.size > 0) {
            // No player move and no booster, so a cascade match counts as the board's own.
            applyAndShow(groups, null, false, 0);
        } else {
            endTurn();
        }
    }

    /**
     * Creatures move once per move, type-10 pieces fire, then the goals and moves decide how the
     * level goes on; a board without a move is reshuffled.
     */
    private void endTurn() {
        if (movePending) {
            movePending = false;
            // This branch is reached only after the cascades end, so creatures move and animations
            // sync after the whole move.
            board.moveCreatures();
            board.syncAnimations();
        }
        fx.resetBoard();
        // Fired type-10 pieces play their effects, which lead through a fall back here;
        // movePending is now false, so creatures do not move again.
        if (board.triggerColorBombs(this, this)) {
            showEffects();
            return;
        }
        GameTarget target = board.getTarget();
        // The goals are counted again before the checks below.
        target.setPending(board.checkCounters(counts));
        refreshGoals();
        // Goals are checked before moves, so a goal reached with the last move wins.
        if (target.isPassed()) {
            win();
        } else if (target.isOutOfMoves()) {
            offerExtraMoves();
        } else if (board.findValidSwaps(-1).size == 0 && board.refillBoard(false, true)) {
            beginFall();
        } else {
            enterIdle();
        }
    }

    private void finish(boolean levelWon) {
        // STATE_OVER stops advance and board input; with no snapshot, a save made now holds no
        // level.
        begin(STATE_OVER, 0.0f);
        won = levelWon;
        snapshot = null;
    }

    private void win() {
        finish(true);
        GameTarget target = board.getTarget();
        // Stars are the number of star thresholds the score passed.
        int stars = target.countThresholdsPassed();
        int score = target.getScoreCounter().getPoints();
        // The mode is the record's result: only a level won in the free mode shows its own stars.
        int mode = GameSettings.getInstance().getDifficulty();
        game.getLevel().finishLevel(level, score, stars, true, mode);
        onEvent(8);
        pushDialog(PanelFactory.createLevelEndDialog(game, this, board, levelPath(), true, null, score, 0, stars, mode), true);
    }

    /**
     * Out of moves: extra moves for coins, or closing the offer loses the level.
     */
    private void offerExtraMoves() {
        finish(false);
        // finish(false) runs before the offer, so the level is over unless coins buy moves; buying
        // returns to idle, which takes a new snapshot.
        board.captureStartValues();
        ClickListener buyAction = new ClickListener() {
            @Override
            public void onClick(AlignedWidget source) {
                if (!pay(EXTRA_MOVES_PRICE)) return;
                // The added moves let the same level go on; the turn restarts from idle with no
                // fall.
                board.getTarget().addMoves(EXTRA_MOVES);
                onEvent(14);
                onDialogClosed(source);
                enterIdle();
            }
        };
        ClickListener closeAction = new ClickListener() {
            @Override
            public void onClick(AlignedWidget source) {
                lose();
            }
        };
        pushDialog(DialogFactory.createResultDialog(getResources(), this, false, closeAction, getNameText(game), 0, 0,
                null, buyAction, null), true);
    }

    private void lose() {
        finish(false);
        GameTarget target = board.getTarget();
        int score = target.getScoreCounter().getPoints();
        // The loss is saved and reported to the session's listener, if any, before the end dialog
        // opens.
        game.getLevel().saveProgress(level, true);
        onEvent(9);
        LevelListener listener = game.getSession().getListener();
        if (listener != null) {
            listener.onLevelFinished(false, false, levelPath(), target.getMovesUsed(), score, 0, board, 0);
        }
        pushDialog(PanelFactory.createLevelEndDialog(game, this, board, levelPath(), false, null, score, 0, 0,
                GameSettings.getInstance().getDifficulty()), true);
    }

    private void advance(float delta) {
        if (state == STATE_IDLE) {
            // tickIdle runs only after Play. Once it reports the idle time is up and the hint
            // switch is on, the first valid swap is shown.
            if (started && sprites.tickIdle(delta) && GameSettings.getInstance().isHintSwitch()) {
                Array<Match> swaps = board.findValidSwaps(-1);
                idleHint = swaps.size > 0 ? swaps.first() : null;
                // Each hint shown counts toward the analytics label's _h (GameTarget.getRetries).
                if (idleHint != null) board.getTarget().incRetries();
            }
            return;
        }
        // Over: no timer runs and nothing else happens until a new level begins.
        if (state == STATE_OVER) return;
        timer += delta;
        // timer keeps growing over frames, and the state acts on the first frame it reaches
        // duration.
        if (timer < duration) return;
        switch (state) {
            case STATE_SWAP:
                if (swapValid) {
                    commitSwap();
                } else {
                    onEvent(2);
                    begin(STATE_SWAP_BACK, SWAP_TIME);
                }
                break;
            case STATE_SWAP_BACK:
                enterIdle();
                break;
            case STATE_EFFECTS:
                // The second argument is (difficulty - 2) * 4: 0 for difficulty 2, 4 for 3 and -4
                // for 1.
                board.settleAndRefill(false, (GameSettings.getInstance().getDifficulty() - 2) * 4);
                onEvent(3);
                beginFall();
                break;
            case STATE_FALL:
                // afterFall either plays the next cascade or ends the turn.
                afterFall();
                break;
        }
    }

    /**
     * A tap selects a piece and a tap on its neighbour swaps them; a drag of half a cell swaps
     * toward the drag. An armed booster goes to the tapped cell.
     */
    private void handleBoardTouch(float x, float y, boolean down, boolean held) {
        // Outside idle, or before Play, any drag in progress is dropped.
        if (state != STATE_IDLE || !started) {
            pressed = false;
            return;
        }
        // floor rather than a cast, so a touch just left of or above the board gives -1 and counts
        // as outside.
        int cx = (int) Math.floor((x - boardX) / cell);
        int cy = (int) Math.floor((y - boardY) / cell);
        boolean inside = cx >= 0 && cy >= 0 && cx < board.getColumns() && cy < board.getRows();
        if (down) {
            sprites.setIdleTime(0.0f);
            idleHint = null;
            if (!inside) {
                selX = -1;
            } else if (armedBooster > 0) {
                useBooster(cx, cy);
            } else if (selX >= 0 && Math.abs(cx - selX) + Math.abs(cy - selY) == 1) {
                startSwap(selX, selY, cx, cy);
            } else {
                // An unplayable cell clears the selection and cannot start a drag.
                selX = board.isPlayable(cx, cy, true) ? cx : -1;
                selY = cy;
                pressed = selX >= 0;
                downX = x;
                downY = y;
            }
        } else if (held && pressed) {
            float dx = x - downX;
            float dy = y - downY;
            // Example: a cell of 115 gives a threshold of 57.5; a drag of (70, 20) is mostly
            // horizontal, so the piece swaps one cell right.
            if (Math.max(Math.abs(dx), Math.abs(dy)) > getTouchSize() / 2.0f) {
                if (Math.abs(dx) > Math.abs(dy)) {
                    startSwap(selX, selY, selX + (dx > 0 ? 1 : -1), selY);
                } else {
                    startSwap(selX, selY, selX, selY + (dy > 0 ? 1 : -1));
                }
            }
        } else if (!held) {
            // Release ends the drag but keeps the selection for a second tap.
            pressed = false;
        }
    }

    /**
     * Cell position of a piece: along its fall path while the board falls, between the two cells
     * while a swap plays.
     */
    private void piecePosition(PieceState piece, int x, int y) {
        // Coord.row holds the x index and Coord.col the y index here, as in drawBoard's idle hint
        // check.
        pos.set(x, y);
        Array<Coord> cells = piece.getCells();
        if (state == STATE_FALL && cells.size > 1) {
            // t counts cells travelled, that is, elapsed steps minus the piece's start order, so a
            // piece of order 3 waits 0.18 s before moving.
            float t = timer / STEP_TIME - piece.getOrder();
            Coord a = cells.get(0);
            pos.set(a.row, a.col);
            // Each segment takes its length in steps; a finished segment leaves pos at its end,
            // and the rest of t goes on to the next.
            for (int i = 1; i < cells.size && t > 0; i++) {
                Coord b = cells.get(i);
                float length = segment(a, b);
                float f = Math.min(1.0f, t / length);
                pos.set(a.row + (b.row - a.row) * f, a.col + (b.col - a.col) * f);
                t -= length;
                a = b;
            }
        } else if (state == STATE_SWAP || state == STATE_SWAP_BACK) {
            // The swap-back runs the same path in reverse, from 1 down to 0.
            float f = state == STATE_SWAP ? timer / duration : 1.0f - timer / duration;
            f = Math.max(0.0f, Math.min(1.0f, f));
            if (x == swapAX && y == swapAY) {
                pos.set(x + (swapBX - x) * f, y + (swapBY - y) * f);
            } else if (x == swapBX && y == swapBY) {
                pos.set(x + (swapAX - x) * f, y + (swapAY - y) * f);
            }
        }
    }

    private void drawFlags(SpriteBatch batch, int x, int y, boolean underPieces) {
        for (long mask : Level.allFlagMasks) {
            // Covers lie under the pieces; ice, locks, blocks and creatures are drawn over them.
            if ((mask == 2L || mask == 4L) == underPieces && board.getLevel().hasFlags(x, y, mask)) {
                int icon = PanelFactory.flagToIconId(mask);
                TextureAtlas.AtlasRegion region = icon >= 0 ? getRegion(icon) : null;
                // A flag without an icon or region draws nothing.
                if (region != null) batch.draw(region, boardX + x * cell, boardY + y * cell, cell, cell);
            }
        }
        // A basket (256, 512, 1024 for the colours 1 to 3) lies under the piece it collects and
        // shows its goal icon, slot 16 + type - 1; the stone basket 2048 has no icon.
        long basket = board.getLevel().frogFlagAt(x, y);
        if (underPieces && basket != 0L) {
            // Example: 256, 512 and 1024 have 8, 9 and 10 trailing zeros, so fillIconIds gets 16,
            // 17 and 18.
            PanelFactory.fillIconIds(8 + Long.numberOfTrailingZeros(basket), iconIds);
            TextureAtlas.AtlasRegion region = iconIds[0] >= 0 ? getRegion(iconIds[0]) : null;
            if (region != null) batch.draw(region, boardX + x * cell, boardY + y * cell, cell, cell);
        }
    }

    private void drawHighlight(SpriteBatch batch, int x, int y) {
        TextureAtlas.AtlasRegion glow = getRegion(151);
        if (glow != null) batch.draw(glow, boardX + x * cell, boardY + y * cell, cell, cell);
    }

    private void drawBoard(SpriteBatch batch, float delta) {
        // Draw order: cell backs, covers and glows; layer pass 0; pieces; flags over the pieces;
        // then layer passes 1 to 3.
        int cols = board.getColumns();
        int rows = board.getRows();
        // Read each frame, so a changed gem set shows at once.
        int gems = GameSettings.getInstance().getGems();
        TextureAtlas.AtlasRegion back = getRegion(246);
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                if (!board.isInPlay(x, y)) continue;
                if (back != null) batch.draw(back, boardX + x * cell, boardY + y * cell, cell, cell);
                drawFlags(batch, x, y, true);
                // The selected cell and the hinted cells glow under their pieces.
                if (state == STATE_IDLE && ((x == selX && y == selY) || (hints != null && hints.isHighlighted(x, y))
                        || (idleHint != null && (idleHint.fromCoord.row == x && idleHint.fromCoord.col == y
                        || idleHint.toCoord.row == x && idleHint.toCoord.col == y)))) {
                    drawHighlight(batch, x, y);
                }
            }
        }
        layers.drawLayers(getResources(), batch, boardX, boardY, delta, 0);
        TextureAtlas.AtlasRegion line = getRegion(tileBase(gems) + 14);
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                PieceState piece = board.getCell(x, y);
                // Cells out of play and plain pieces draw no piece.
                if (!board.isInPlay(x, y) || piece.isPlain()) continue;
                piecePosition(piece, x, y);
                // Pieces still above the board are not drawn.
                if (pos.y < -0.99f) continue;
                float px = boardX + pos.x * cell;
                float py = boardY + pos.y * cell;
                TextureAtlas.AtlasRegion region = getRegion(getTileIndex(piece.getType(), piece.getVariant(), gems));
                if (region != null) batch.draw(region, px, py, cell, cell);
                // A line piece shows the line icon, turned across for a row.
                if (piece.isStraight() && line != null) {
                    // Turned 90 degrees about its centre for variant 2.
                    batch.draw(line, px, py, cell / 2.0f, cell / 2.0f, cell, cell, 1.0f, 1.0f, piece.getVariant() == 2 ? 90.0f : 0.0f);
                }
            }
        }
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                if (board.isInPlay(x, y)) drawFlags(batch, x, y, false);
            }
        }
        for (int pass = 1; pass <= 3; pass++) {
            layers.drawLayers(getResources(), batch, boardX, boardY, delta, pass);
        }
    }

    @Override
    public void applyDelta(long flag, int x, int y) {
        // A pickup was collected; it adds moves.
        onEvent(14);
    }

    @Override
    public void spawnEffect(int kind, int x, int y, int delay) {
        if (kind == 9) onEvent(13);
        // Kinds outside the table, or mapped to -1, play no icon.
        if (kind < 0 || kind >= EFFECT_REGIONS.length || EFFECT_REGIONS[kind] < 0) return;
        // The removed layer shrinks away on its cell.
        RegionActor actor = (RegionActor) fx.obtainEffect();
        actor.setRegionIndex(EFFECT_REGIONS[kind]);
        actor.setFlipped(true);
        // delay counts 0.05 s steps, the same step that showEffects allows per frame.
        SpriteEffects.showShrink(game.getTweenManager(), actor, x * cell, y * cell, cell, EFFECT_TIME, delay * 0.05f);
        fx.addEffect(actor);
    }

    @Override
    public void onTap(int x, int y, int code) {
        // A type-10 piece fired; its sweep already plays its sound and records its effects.
    }

    @Override
    protected void onStateEnter() {
        // Rebuilding also runs layout again, so the board fits the current screen size.
        if (isRunning() && hasLevel) buildUi();
    }

    @Override
    protected void onBackPressed() {
        Panel dialog = getTopDialog();
        if (dialog == null) {
            showPauseDialog();
        } else if (dialog.isLocked()) {
            dialog.transitionTo(getGame(), true);
        } else if (!started) {
            // Back from the start dialog returns to the map.
            game.showScreen(getMapName(level));
        }
    }

    @Override
    public void runStep(int step) {
        super.runStep(step);
        if (step == 7) {
            // Made once; later levels reuse it, with fx as its sprite layer.
            if (layers == null) {
                layers = new LayerSet();
                layers.setBackLayer(new TextureNode());
                layers.setSpriteLayer(fx);
                layers.setScoreLayer(new ScoreActor(getResources().getFontAsset(0), 1.0f));
            }
            // A restored level resumes at idle with no start dialog and no price, since readState
            // set started.
            if (restored && hasLevel) {
                buildUi();
                enterIdle();
            } else {
                startLevel();
            }
            setRunning(true);
        }
    }

    @Override
    public void updateScreen(float delta) {
        SpriteBatch batch = game.getBatch();
        // Nothing is drawn or advanced until the game has a batch.
        if (batch == null) return;
        if (hasLevel && root != null) {
            boolean touched = Gdx.input.isTouched(0);
            boolean touchStart = Gdx.input.justTouched();
            // Dialogs take the touch first; the HUD and the board see it only when none is open.
            if (!handleDialogInput((int) touchPos.x, (int) touchPos.y, touchStart, touched)) {
                root.handleTouch(touchPos.x, touchPos.y, touchStart, touched);
                handleBoardTouch(touchPos.x, touchPos.y, touchStart, touched);
            }
            // advance runs after input, so a swap started this frame already gets this frame's
            // time.
            advance(delta);
            refreshHud();
            drawBoard(batch, delta);
            root.drawWidget(game.getCamera(), batch, delta, null, 0.0f, 0.0f);
            goals.drawWidget(game.getCamera(), batch, delta, null, 0.0f, 0.0f);
            if (tutorialPopup != null) tutorialPopup.drawWidget(game.getCamera(), batch, delta, null, 0.0f, 0.0f);
            layers.updateLayers();
        }
        drawDialogs(batch, delta, 0.0f, 0.0f);
    }

    /**
     * Writes the level in progress as it was at the start of the current turn, or nothing when no
     * level is being played.
     */
    @Override
    public void writeState(DataOutputStream out) throws IOException {
        // Format: a flag, then the snapshot bytes with no length prefix; readState relies on
        // board.readState knowing where the board ends.
        out.writeBoolean(snapshot != null);
        if (snapshot != null) out.write(snapshot);
    }

    @Override
    public void readState(DataInputStream in) throws IOException {
        // Reads the layout that takeSnapshot writes, after the flag.
        if (!in.readBoolean()) return;
        LevelIndex saved = new LevelIndex(in.readInt());
        board.readState(in);
        // The saved level is selected before prepareBoard, which reads the board's level.
        selectLevel(saved);
        level = saved;
        prepareBoard();
        started = true;
        restored = true;
        // A fresh snapshot, so a save before the first move keeps the restored state.
        takeSnapshot();
        // When the screen is not running yet, runStep builds the UI on step 7, since restored is
        // now set.
        if (isRunning()) {
            buildUi();
            enterIdle();
        }
    }
}
