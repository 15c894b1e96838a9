/*
 * Abstract base for game screens that routes the libGDX screen and input callbacks through a
 * shared GameContext. On each frame, render unprojects the first touch point and checks the bonus
 * timer. It then does one of three things: re-enters the state after an orientation change,
 * performs one loading step while the screen is not running, or hands the frame to the subclass's
 * updateScreen. Dialogs sit in a popups group that is created on demand. pushDialog stacks them,
 * handleDialogInput sends touches to the top one, and drawDialogs paints them over a backdrop. The
 * asset, sound and text interfaces pass each call on to the context's resources and texts, and
 * static helpers cover tinted drawing, background choice and mode pricing.
 */
package app.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import app.core.Colors;
import app.core.EventRouter;
import app.core.FontAsset;
import app.core.GameContext;
import app.core.GameSession;
import app.core.GameUtil;
import app.core.MessageListener;
import app.core.Saveable;
import app.core.SettingsStore;
import app.core.TextProvider;

import app.match3.Level;
import app.match3.LevelIndex;
import app.match3.LevelManager;

import app.store.GameBonusData;
import app.store.GameProgress;
import app.store.GameSettings;

import app.widget.AlignedWidget;
import app.widget.BoolListener;
import app.widget.DialogFactory;
import app.widget.DrawableFactory;
import app.widget.Group;
import app.widget.LevelLayoutBuilder;
import app.widget.Panel;
import app.widget.TextLabel;

import app.drawable.PatchOrRegionDrawable;
import app.drawable.RegionDrawable;

import app.assets.Assets;
import res.Backgrounds;

import aurelienribon.tweenengine.TweenManager;

/**
 * The class is the Screen and the InputProcessor at once, so a single object receives both
 * lifecycle and input callbacks. Subclasses must supply onStateEnter, onBackPressed and
 * updateScreen.
 */
public abstract class BaseScreen implements Screen, InputProcessor, Assets, TextProvider, Saveable {

    /**
     * While false, the screen is still preparing and render calls runStep each frame. Once true,
     * render calls updateScreen instead.
     */
    private boolean running;
    /**
     * Holds the last orientation this screen handled. render compares it with game.isLandscape()
     * every frame, and a difference causes a re-entry.
     */
    private boolean landscape;
    protected GameContext game;
    protected Vector3 touchPos = null;
    private EventRouter state;
    /**
     * The index passed to runStep. It goes up by one on each frame that is not running, and
     * resetState sets it back to 0.
     */
    private int stepCount;
    /**
     * Stacks the open dialogs, with the last child on top. It stays null until pushDialog or
     * resetState creates it, and again after disposeDialogs, so every reader checks for null
     * first.
     */
    private Group popups;
    private boolean needsRedraw;
    /**
     * Rotated by nextAnimFrame, which keeps it in 0..2.
     */
    private int animFrame;
    private String screenName;

    /**
     * touchPos is allocated here because render writes into it on every frame without checking it.
     */
    public BaseScreen(GameContext game, String name) {
        this.game = game;
        screenName = name;
        touchPos = new Vector3();
        setState(new EventRouter(this, true));
    }

    /**
     * Builds a centred text dialog of fixed size 850 by 842.4 holding text 55, wires it to the
     * given router and pushes it as the active top dialog.
     */
    private void showInfoDialog(GameContext game, EventRouter router) {

        float w = getScreenWidth();
        float h = getScreenHeight();
        float dialogW = 850;
        float dialogH = 842.39996f;
        String text = getString(55);
        Panel p = DialogFactory.buildTextDialog(game.getResources(), this, w / 2, h / 2, dialogW, dialogH, true, text, 6, true, router);
        pushDialog(p, true);
    }

    /**
     * Rotation and scale pivot at half the region's original size, using integer division because
     * originalWidth is an int. A null or pure white colour skips setColor. Any other colour tints
     * this one draw, then the batch is reset to white so later draws in the same batch are not
     * tinted.
     */
    public static void drawRegionTinted(SpriteBatch spriteBatch, TextureAtlas.AtlasRegion reg, float x, float y, float w, float h, float sX, float sY, Color color, float angle) {
        if (color == null || color.toIntBits() == Colors.whiteBits) {
            spriteBatch.draw(reg, x, y, reg.originalWidth / 2, reg.originalHeight / 2, w, h, sX, sY, angle);
            return;
        }
        spriteBatch.setColor(color);
        spriteBatch.draw(reg, x, y, reg.originalWidth / 2, reg.originalHeight / 2, w, h, sX, sY, angle);
        spriteBatch.setColor(Color.WHITE);
    }

    /**
     * A stored index outside the paths array, such as -1 or paths.length, is replaced with 0 and
     * saved back. Later reads therefore return a valid index without repeating the correction.
     */
    public static int getBackgroundIndex() {
        int ix = GameSettings.getInstance().getBackground();
        if (ix < 0 || ix >= Backgrounds.paths.length) {
            ix = 0;
            GameSettings.getInstance().changeBackground(ix);
        }
        return ix;
    }

    // Cost depends on the level's move count; modes 2 and above are free.
    public static int getCostForMode(Level level, int mode) {
        if (mode >= 2) {
            return 0;
        }
        // This fallback applies when there is no level or the move count is not positive. Negative
        // modes are priced like mode 0.
        int defaultCost = mode == 1 ? 15 : 50;
        if (level == null) return defaultCost;
        int n = level.maxMoves();
        if (n <= 0) return defaultCost;
        // Mode 1 uses move-count tiers: under 35 gives 10, 35 to 49 gives the default 15, 50 to 74
        // gives 20, and 75 or more gives 25. For example, 60 moves costs 20.
        if (mode == 1) {
            if (n < 35) return 10;
            if (n < 50) return defaultCost;
            return n < 75 ? 20 : 25;
        } else {
            // Mode 0 takes three quarters of the moves, rounds down to a multiple of five and
            // never goes below 20. For n=40: 120/4=30, 30/5=6, 6*5=30, and max(30,20)=30. For
            // n=20: 60/4=15, 15/5=3, giving 15, which the floor raises to 20.
            return Math.max(((n * 3) / 4 / 5) * 5, 20);
        }
    }

    public static void fetchData(GameContext game, MessageListener listener) {
        // With no billing the listener is never registered, so its callback never runs.
        if (game.getSession().getBilling() != null) {
            game.getSession().getBilling().requestProducts(listener);
        }
    }

    /**
     * Maps a mode to an icon index. Mode 2 gives 234, mode 1 gives 233, and every other value,
     * including 0 and negatives, gives 232.
     */
    public static int getIconIndex(int mode) {
        if (mode == 2) return 234;
        if (mode == 1) return 233;
        return 232;
    }

    /**
     * Advances by one and wraps to the start. With three paths, stored index 2 yields 0. The index
     * first goes through getBackgroundIndex, so an invalid stored value is reset to 0 before the
     * step.
     */
    public static int getNextBackground() {
        return (getBackgroundIndex() + 1) % Backgrounds.paths.length;
    }

    /**
     * The panel is appended as the last child, which makes it the target of handleDialogInput and
     * getTopDialog. The group copies the panel's visible flag, and drawDialogs reads that flag to
     * decide whether to paint the backdrop.
     */
    protected void pushDialog(Panel panel, boolean activate) {
        if (popups == null)
            popups = new Group();
        popups.addChild(panel);
        if (panel != null)
            popups.setVisibleFlag(panel.isVisibleFlag());
        panel.slideInIfAnimated(this.game, activate);
    }

    /**
     * Offers the coin bonus without stacking a second copy. The promo panel is marked with a count
     * of 1, and if the current top dialog carries that mark, nothing new is pushed.
     */
    protected void showPromoDialog() {
        boolean add = true;
        if (popups != null && popups.hasChildren()) {
            AlignedWidget widget = popups.getLastChild();
            if (widget != null && widget instanceof Panel && ((Panel) widget).getCount() == 1) {
                add = false;
            }
        }
        if (add) {
            int maxUnlocked = GameProgress.getInstance().getMaxUnlocked();
            // The offer needs more than nine unlocked levels: 10 qualifies, 9 does not.
            boolean enoughLevels = maxUnlocked > 9;
            if (!GameSettings.getInstance().isBonus2018() && enoughLevels) {
                AlignedWidget.ClickListener listener = new AlignedWidget.ClickListener() {
                    @Override
                    public void onClick(AlignedWidget source) {
                        onDialogClosed(source);
                        GameBonusData.getInstance().addCoins(2020);
                        GameSettings.getInstance().setBonus2018(true, true);
                        onEvent(20);
                    }
                };
                String bonusText = "+" + Integer.toString(2020);
                String text = formatString(57, bonusText);
                Panel dialog = DialogFactory.createMessageWithButtonDialog(this, text, bonusText, listener, 112, false);
                // This count is the marker checked at the top of this method on the next call.
                dialog.setCount(1);
                pushDialog(dialog, true);
            }
        }
    }

    /**
     * Builds a simple status dialog for the given text id and pushes it as the active top dialog.
     */
    public void showDialogById(int id) {
        Panel panel = DialogFactory.createSimpleStatusDialog(this, id, true, false);
        pushDialog(panel, true);
    }

    // The stored value has the form "[s]<level>_<coins>"; a leading "s" selects clearLevel.
    protected boolean redeemCode(String key, String value) {
        GameContext game = getGame();
        boolean result = false;
        if (game != null) {
            GameSession session = getGame().getSession();
            if (session != null) {
                // The key must be exactly four characters and the value at least four. The lookup
                // key joins the key with the last four characters of the value, so "abcd" and
                // "x98765" look up "abcd8765".
                if (key != null && value != null && key.length() == 4 && value.length() > 3) {
                    SettingsStore store = getGame().getSession().getSettings();
                    if (store != null) {
                        String encoded = key + value.substring(value.length() - 4);
                        String json = store.getValue(encoded);
                        if (json != null) {
                            // A stored entry needs at least two "_"-separated parts. With fewer,
                            // nothing changes and false is returned.
                            String[] token = json.split("_");
                            if (token != null && token.length > 1) {
                                boolean clear = false;
                                // An "s" prefix is stripped and selects clearing. "s12_500"
                                // becomes level 12, amount 500, clear=true, while "12_500" plays
                                // level 12.
                                if (token[0] != null && token[0].startsWith("s")) {
                                    token[0] = token[0].substring(1);
                                    clear = true;
                                }
                                int level = GameUtil.parseIntOrDefault(token[0]);
                                int amount = GameUtil.parseIntOrDefault(token[1]);
                                // Levels above 240 are clamped to 240 instead of being rejected. A
                                // negative level, or an amount outside 1..1999999, leaves
                                // everything unchanged and returns false.
                                if (level > 240) {
                                    level = 240;
                                }
                                if (level >= 0 && level <= 240 && amount > 0 && amount < 2000000) {
                                    GameBonusData bonus = GameBonusData.getInstance();
                                    int balance = bonus.getCoins();
                                    // Level 0 adds the whole amount. Any other level only tops the
                                    // balance up to the amount: with balance 300 and amount 500,
                                    // 200 is added; with balance 800, nothing is added.
                                    if (level == 0) {
                                        bonus.addCoins(amount);
                                    } else if (balance < amount) {
                                        bonus.addCoins(amount - balance);
                                    }
                                    // Only positive levels are passed to LevelManager, with the
                                    // prefix deciding between clearLevel and playLevel.
                                    if (level > 0) {
                                        if (clear) {
                                            LevelManager.clearLevel(level);
                                        } else {
                                            LevelManager.playLevel(level);
                                        }
                                    }
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    protected boolean showRatingDialog() {
        boolean result = false;
        // The finished-level flag is cleared whenever it is set, even if no rating prompt is due.
        // True is returned only when the prompt is pushed.
        if (game.isLevelFinished()) {
            game.setLevelFinished(false);
            if (GameSettings.getInstance().shouldShowRating()) {
                AlignedWidget.ClickListener listener = new AlignedWidget.ClickListener() {
                    @Override
                    public void onClick(AlignedWidget source) {
                        onDialogClosed(source);
                        // Choosing to rate saves rating state 2 before the store page is tried, so
                        // the choice is kept even without a network connection.
                        GameSettings.getInstance().setRateGame(2, true);
                        GameSession session = getGame().getSession();
                        // After choosing to rate, the store page opens when the network is
                        // connected.
                        if (session != null && session.isNetworkConnected()) {
                            session.openStorePage();
                        }
                    }
                };
                AlignedWidget.ClickListener remindListener = new AlignedWidget.ClickListener() {
                    @Override
                    public void onClick(AlignedWidget source) {
                        onDialogClosed(source);
                        // Choosing to be reminded saves the current time as the rating dialog
                        // time.
                        GameSettings.getInstance().setRateDialogTime(System.currentTimeMillis(), true);
                    }
                };
                // The choice dialog takes the rate listener on its first button and the remind
                // listener on its second, each with its own text and style ids.
                Panel panel = DialogFactory.createSimpleChoiceDialog(this, 43, 15, listener, 112, 14, remindListener, 113, false);
                result = true;
                pushDialog(panel, true);
            }
        }
        return result;
    }

    /**
     * Builds a centred prompt of the same fixed 850 by 842.4 size as the info dialog. It uses text
     * 95 formatted with an empty argument and button text 54, and the BoolListener receives the
     * user's answer.
     */
    protected void showPurchaseDialog(GameContext game, BoolListener listener) {
        float w = getScreenWidth();
        float h = getScreenHeight();
        float dialogW = 850;
        float dialogH = 842.39996f;
        String text = formatString(95, "");
        String btnText = getString(54);
        Panel p = DialogFactory.buildPromptDialog(game.getResources(), this, w / 2, h / 2, dialogW, dialogH, true, text, btnText, 6, true, listener);
        pushDialog(p, true);
    }

    /**
     * Builds an overlay group holding either wrapped text or a level layout, plus an optional
     * tilted, clickable label. The group is offset to x, y and sized from nominalWidth and the
     * content height.
     */
    protected Group buildPopup(Assets res, float x, float y, String text, int fontIndex, int layoutType, Color color, float nominalWidth, float h, int iconIndex, AlignedWidget.ClickListener listener, boolean contentFirst) {
        Group panel = new Group();
        panel.setColor(Color.valueOf("ffffffee"));
        float totalW = nominalWidth;
        TextLabel label = null;
        float labelWidth = 0.0f;
        float labelHeight = 0.0f;
        float contentW = 0.0f;
        // A listener adds a purchase label with text 56, drawn on patch 11, tilted by -10 degrees
        // and clickable. Its width plus 10 is reserved beside the content unless the content comes
        // first.
        if (listener != null) {
            String purchaseText = getString(56);
            label = TextLabel.create(res, purchaseText, fontIndex, color, 0.0f, 0.0f, 12, 0.0f, null);
            PatchOrRegionDrawable patch = new PatchOrRegionDrawable(res.getPatch(11));
            label.setDrawable(DrawableFactory.createDrawable(patch, null));
            label.setRotation(-10.0f);
            label.setMargins(100.0f, 35.0f, 100.0f, 35.0f);
            label.setClickListener(listener);
            labelWidth = label.getScaledWidth() + 10.0f;
            labelHeight = label.getScaledHeight();
            if (!contentFirst) {
                totalW -= labelWidth;
            }
        }
        // In text mode the incoming h is used as the inner padding. Text wraps to the remaining
        // width minus that padding on both sides, so nominalWidth 600, a label width of 0 and h=20
        // wrap at 560.
        if (text != null) {
            float used = h;
            TextLabel message = TextLabel.create(res, "", fontIndex, color, used, used, 9, 0.0f, null);
            message.setWrappedText(text, totalW - used * 2.0f, false);
            if (!contentFirst) {
                // The height becomes the padding plus the larger of 150 and the message height
                // plus padding, and also at least the label height when the label sits beside the
                // text. For h=20 and a 100-high message: 20+max(150,120)=170.
                used += Math.max(labelHeight, Math.max(150.0f, message.getScaledHeight() + used));
            } else {
                used += Math.max(150.0f, message.getScaledHeight() + used);
            }
            h = used;
            panel.addChild(message);
        } else if (layoutType >= 0) {
            LevelLayoutBuilder builder = new LevelLayoutBuilder();
            builder.setAnchor(8 | (contentFirst ? 4 : 1));
            builder.setOffset(contentFirst ? nominalWidth : 0.0f, 0.0f);
            builder.setMargins(25.0f);
            builder.updatePosition();
            switch (layoutType) {
                case 1: {
                    builder.buildTriPillarRoom(res, builder);
                    break;
                }
                case 2: {
                    builder.buildWideRoom(res, builder);
                    break;
                }
                case 3: {
                    builder.buildSmallRoom(res, builder);
                    break;
                }
                case 4: {
                    builder.buildLongRoom(res, builder);
                    break;
                }
                case 5: {
                    builder.buildTallCorridor(res, builder);
                    break;
                }
                case 6: {
                    builder.buildCrossRoomMirror(res, builder);
                    break;
                }
                case 7: {
                    builder.buildCrossRoom(res, builder);
                    break;
                }
                case 8: {
                    builder.buildTwinPillarRoom(res, builder, layoutType);
                    break;
                }
                case 9:
                case 14:
                case 18: {
                    builder.buildVariantRoom(res, builder, layoutType);
                    break;
                }
                case 10: {
                    builder.buildTallRoom(res, builder, layoutType);
                    break;
                }
                case 11:
                case 15:
                case 17: {
                    builder.buildTargetRoom(res, builder, layoutType);
                    break;
                }
                case 12:
                case 13: {
                    // Type 13 passes 0 and 12 passes 1. Types not listed leave the
                    // builder empty.
                    boolean mirror = layoutType == 13;
                    builder.buildSpawnRoom(res, builder, mirror ? 0 : 1);
                    break;
                }
            }
            // The builder is repositioned after building, and its scaled size then replaces h and
            // supplies contentW, which later places a side label.
            builder.updatePosition();
            contentW = builder.getScaledWidth();
            h = builder.getScaledHeight();
            if (iconIndex >= 0) {
                PatchOrRegionDrawable pd = new PatchOrRegionDrawable(res.getPatch(iconIndex));
                builder.setDrawable(DrawableFactory.createDrawable(pd, null));
            }
            panel.addChild(builder);
        }
        // The group's base width leaves out the label width unless the content comes first. In
        // that case the label sits outside the base area.
        panel.setAnchor(9);
        panel.setOffset(x, y);
        panel.setBaseWidth(contentFirst ? nominalWidth : nominalWidth - labelWidth);
        panel.setBaseHeight(h);
        panel.updatePosition();
        // The icon becomes the group's background only in text mode. In layout mode it is set on
        // the builder above instead.
        if (iconIndex >= 0 && text != null) {
            PatchOrRegionDrawable pd = new PatchOrRegionDrawable(res.getPatch(iconIndex));
            panel.setDrawable(DrawableFactory.createDrawable(pd, null));
        }
        // When the content comes first, the label sits at nominalWidth, 10 above the content.
        // Otherwise it is centred vertically beside the content, or at nominalWidth when no layout
        // width is known.
        if (label != null) {
            if (contentFirst) {
                label.setOffset(nominalWidth, h + 10.0f);
            } else {
                label.setOffset(contentW > 0.0f ? contentW + labelWidth + 10.0f : nominalWidth, (h - labelHeight) / 2.0f);
            }
            panel.addChild(label);
        }
        return panel;
    }

    /**
     * Uses the same fixed dialog size as the other centred dialogs, but halves the height to 421.2
     * when a listener is given.
     */
    protected void showTextDialog(GameContext game, String title, String message, AlignedWidget.ClickListener listener) {
        float w = getScreenWidth();
        float h = getScreenHeight();
        float dialogW = 850;
        float dialogH = 842.39996f;
        if (listener != null) {
            dialogH /= 2.0f;
        }
        Panel p = DialogFactory.buildMessageDialog(game.getResources(), game, w / 2, h / 2, dialogW, dialogH, true, title, message, 6, true, listener);
        pushDialog(p, true);
    }

    protected void showAfterLoad(GameContext game, EventRouter router) {
        // This proceeds only when nextAnimFrame returns 0, meaning there is no session billing or
        // it is inactive. While one is active this returns every frame.
        if (nextAnimFrame() > 0) {
            return;
        }
        GameBonusData data = GameBonusData.getInstance();
        // Offers are requested only while none are stored. Once the reply stores them, later calls
        // go straight to the info dialog.
        if (data.getOffers() == null) {
            // With no billing, fetchData never registers this listener. On that path the info
            // dialog is not shown by this call.
            fetchData(game, new MessageListener() {
                @Override
                public void onMessage(int messageId, Object data) {
                    // A reply that is not an ArrayList leaves the offers unset, but the info
                    // dialog is still shown.
                    if (data instanceof ArrayList) {
                        ArrayList offers = (ArrayList) data;
                        GameBonusData dataStore = GameBonusData.getInstance();
                        dataStore.setOffers(offers);
                    }
                    showInfoDialog(game, router);
                }
            });
        } else {
            showInfoDialog(game, router);
        }
    }

    /**
     * After disposal the field is nulled, so the next pushDialog or resetState starts from a
     * fresh, empty group.
     */
    public void disposeDialogs() {
        if (popups != null) {
            popups.dispose();
            popups = null;
        }
    }

    /**
     * Places the label half the shorter side in from the left and centred vertically. For w=400
     * and h=100 the offset is (50, 50). A non-negative icon index adds an atlas region as the
     * background.
     */
    protected Group buildPanel(Assets res, float w, float h, TextLabel label, int iconIndex) {
        Group panel = new Group();
        float ofs = Math.min(w, h) / 2.0f;
        label.setOffset(ofs, h / 2.0f);
        panel.addChild(label);
        panel.setAnchor(9);
        panel.setOffset(0.0f, 0.0f);
        panel.setBaseWidth(w);
        panel.setBaseHeight(h);
        panel.updatePosition();
        if (iconIndex >= 0) {
            RegionDrawable rd = new RegionDrawable(res.getRegion(iconIndex));
            panel.setDrawable(DrawableFactory.createDrawable(rd, null));
        }
        return panel;
    }

    /**
     * While any dialog is open, the whole touch goes to the top dialog, or to the group if the top
     * slot is null. Finished dialogs are then removed, and true is returned so the screen itself
     * ignores the touch.
     */
    protected boolean handleDialogInput(int x, int y, boolean down, boolean up) {
        if (this.popups != null && this.popups.hasChildren()) {
            Group group;
            AlignedWidget widget = this.popups.getLastChild();
            if (widget != null) {
                widget.handleTouch(x, y, down, up);
            } else {
                group = this.popups;
                group.handleTouch(x, y, down, up);
            }
            this.popups.removeDone();
            return true;
        }
        return false;
    }

    /**
     * Returns null when no level is current. Otherwise the index is shown 1-based, so index 4 is
     * formatted into text textId as "5".
     */
    public String getLevelText(GameContext game, int textId) {
        LevelIndex level = game.getLevel().getCurrentLevel();
        if (level == null) {
            return null;
        }
        String text = Integer.toString(level.index + 1);
        String message = formatString(textId, text);
        return message;
    }

    // Returns "update" when a newer level set exists, the formatted date of the current set, or null.
    public String getUpdateStatus() {
        String levels;
        String status = null;
        GameContext game = getGame();
        if (game != null) {
            GameSession session = getGame().getSession();
            if (session != null) {
                String version = session.getSetting("levelsVer");
                String dateStr = session.getSetting("levelsData");
                int levelCount;
                boolean latest = false;
                boolean update = false;
                // Both settings must be present. For example, a levelsVer of "240" formats the
                // date, "241" gives "update", and "200" or a non-number gives null.
                if (dateStr != null && version != null) {
                    try {
                        levelCount = Integer.parseInt(version);
                    } catch (Exception e) {
                        levelCount = -1;
                    }
                    if (levelCount >= 240) {
                        latest = true;
                        update = levelCount > 240;
                    }
                }
                if (latest) {
                    if (!update) {
                        levels = formatDate(dateStr);
                        // A formatted date of two characters or fewer is treated as missing, so
                        // callers see null.
                        status = (levels == null || levels.length() <= 2) ? null : levels;
                    } else {
                        status = "update";
                    }
                }
            }
        }
        return status;
    }

    /**
     * Expects "day/month/year" with exactly three parts. The day must be 1..31, the month 1..12
     * and the year within the checked bounds. The month name comes from text month+64, so month 3
     * reads text 67. Anything else returns null.
     */
    public String formatDate(String stamp) {
        int year;
        String[] array = null;
        if (stamp != null) {
            array = stamp.split("/");
        }
        String result = null;
        if (array != null && array.length == 3) {
            int day, month;
            day = Integer.parseInt(array[0]);
            month = Integer.parseInt(array[1]);
            year = Integer.parseInt(array[2]);
            if (day > 0 && day < 32 && month > 0 && month < 13 && year > 2019 && year < 2030) {
                StringBuffer sb = new StringBuffer();
                result = sb.append(getString(month + 64)).append(" ").append(day).append(" ").append(year).toString();
            }
        }
        return result;
    }

    /**
     * Returns the top dialog only when the last child is a Panel. With no group, no children or
     * another widget type, it returns null.
     */
    public Panel getTopDialog() {
        if (this.popups != null) {
            AlignedWidget widget = this.popups.getLastChild();
            if (widget instanceof Panel) {
                return (Panel) widget;
            }
            return null;
        }
        return null;
    }

    /**
     * Searches the dialog group for the group that holds the widget, so a button inside a dialog
     * closes its own panel. onReady is called on any parent found, and only a Panel parent is
     * transitioned out.
     */
    protected void hideDialog(AlignedWidget widget, boolean animate) {
        if (this.popups != null) {
            Group parent = this.popups.findParent(widget);
            if (parent != null) {
                parent.onReady();
            }
            if (parent instanceof Panel) {
                ((Panel) parent).transitionTo(this.game, animate);
            }
        }
    }

    @Override
    public String getString(int ix) {
        GameContext gameContext = this.game;
        return gameContext != null ? gameContext.getTexts().getString(ix) : null;
    }

    // Cycles 1..3 while the session billing is active, otherwise 0.
    protected int nextAnimFrame() {
        if (this.game.getSession().getBilling() != null && this.game.getSession().getBilling().isActive()) {
            // Each active call steps the counter and returns it plus one, so starting from 0 the
            // returns run 2, 3, 1, 2, and so on.
            this.animFrame = (this.animFrame + 1) % 3;
            return this.animFrame + 1;
        }
        return 0;
    }

    /**
     * The setting is a "_"-separated list. "all" matches any saved language; any other entry
     * matches when the lowercased language contains it. For example, "en_de" with language "en_US"
     * tests "en_us" and matches "en". Entries are not lowercased, so an uppercase entry never
     * matches. A missing setting or language gives false.
     */
    public boolean matchesFilter(String filterKey) {
        String language;
        GameContext game = getGame();
        boolean result = false;
        if (game != null) {
            GameSession session = getGame().getSession();
            if (session != null) {
                String list = session.getSetting(filterKey);
                if (list != null && (language = getSavedLanguage()) != null) {
                    language = language.toLowerCase();
                    String[] entries = list.split("_");
                    if (entries != null && entries.length > 0) {
                        result = false;
                        for (String entry : entries) {
                            if (!"all".equals(entry)) {
                                if (language.contains(entry)) {
                                    result = true;
                                    break;
                                }
                                continue;
                            }
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Puts the screen back into preparation from step 0 and makes sure a dialog group exists for
     * the next push.
     */
    public void resetState() {
        setRunning(false);
        stepCount = 0;
        if (popups == null) {
            popups = new Group();
        }
    }

    /**
     * The background texture goes into slot 0, and region 0 is then set from that slot.
     */
    public void loadBackground() {
        String path = getBackgroundPath(getBackgroundIndex());
        loadTexture(0, path);
        setTextureRegion(0, 0);
    }

    /**
     * Queues sound 20 only when success is true and a sound manager exists.
     */
    public void playFeedback(int sound, boolean success) {
        if (success && getGame() != null && getGame().getSounds() != null) {
            getGame().getSounds().queueSound(20);
        }
    }

    @Override
    public String formatString(int index, String arg) {
        GameContext gameContext = this.game;
        return gameContext != null ? gameContext.getTexts().formatString(index, arg) : null;
    }

    @Override
    public void render(float deltaTime) {
        // The raw pointer 0 position is unprojected through the context camera, so touchPos is in
        // world coordinates and not screen pixels.
        this.touchPos.x = Gdx.input.getX(0);
        this.touchPos.y = Gdx.input.getY(0);
        this.game.getCamera().unproject(this.touchPos);
        GameBonusData.getInstance().checkBonusTimer();
        // A change in the landscape flag re-enters the state. That frame neither renders the world
        // nor runs a step or update.
        if (this.game.isLandscape() != isLandscape()) {
            setLandscape(this.game.isLandscape());
            onStateEnter();
            // After an orientation change, open dialogs are laid out again, but only once the
            // screen is running.
            if (isRunning() && this.popups != null) {
                this.popups.layoutChildren(this.game);
            }
        } else if (!isRunning()) {
            this.game.renderWorld(this.game.getCamera(), this.game.getBatch(), deltaTime);
            runStep(this.stepCount);
            this.stepCount++;
            this.needsRedraw = false;
        } else {
            updateScreen(deltaTime);
        }
    }

    @Override
    public void resume() {
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    }

    // Performs one preparation step per frame until the screen is running.
    protected void runStep(int step) {
        switch (step) {
            // No case handles step 0, so the first preparation frame loads nothing. Steps above 6
            // also do nothing while the screen keeps waiting for running to be set.
            case 1: {
                loadBackground();
                break;
            }
            case 2: {
                loadFont(0);
                loadFont(1);
                loadAtlas(0);
                loadAtlas(6);
                loadAtlas(10);
                loadAtlas(11);
                loadAtlas(12);
                loadAtlas(13);
                loadAtlas(14);
                break;
            }
            case 3: {
                loadAtlas(3);
                loadAtlas(1);
                break;
            }
            case 4: {
                loadAtlas(4);
                loadAtlas(5);
                loadAtlas(7);
                loadAtlas(8);
                loadAtlas(9);
                break;
            }
            case 5: {
                // These ranges join end to end from 0 to 327 across the atlases. Each range's
                // atlas is loaded in steps 2 to 4, so this step has to come after them.
                loadRegions(0, 31, 0);
                loadRegions(182, 232, 6);
                loadRegions(148, 182, 14);
                loadRegions(289, 308, 10);
                loadRegions(308, 327, 11);
                loadRegions(251, 270, 12);
                loadRegions(270, 289, 13);
                // Loads 16 nine-patches from atlas 0.
                loadPatches(0, 16);
                loadRegions(39, 112, 3);
                loadRegions(112, 120, 4);
                loadRegions(120, 148, 5);
                loadRegions(232, 237, 7);
                loadRegions(237, 240, 8);
                loadRegions(240, 251, 9);
                loadRegions(31, 39, 1);
                break;
            }
            case 6: {
                // Loads the sounds and music. The first load starts the menu music, or the gameplay
                // track on GameScreen.
                getGame().getSounds().initMusic(!(this instanceof GameScreen));
                break;
            }
        }
    }

    @Override
    public void show() {
        // Registers this screen for input each time it is shown, with the back key caught as in
        // resume.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Builds the text from an intro (78 when checking, 52 otherwise) followed by one status part:
     * 61 for an update, 60 with the date, or 79 when neither is known. Text 77 is appended when
     * checking. Only the update case gets a button and a listener.
     */
    public void showVersionDialog(boolean checkForUpdate) {
        AlignedWidget.ClickListener listener;
        String button = null;
        StringBuffer sb = new StringBuffer();
        String status = getUpdateStatus();
        sb.append(getString(checkForUpdate ? 78 : 52));
        sb.append(" ");
        boolean update = "update".equals(status);
        if (update) {
            sb.append(getString(61));
        } else if (status != null && status.length() > 2) {
            sb.append(formatString(60, status));
            sb.append(".");
        } else {
            sb.append(getString(79));
        }
        if (checkForUpdate) {
            sb.append(" ");
            sb.append(getString(77));
        }
        String text = sb.toString();
        if (update) {
            button = getString(62);
            listener = new AlignedWidget.ClickListener() {
                @Override
                public void onClick(AlignedWidget source) {
                    GameSession session = getGame().getSession();
                    // Opens the store page only when the network is connected. Otherwise a status
                    // dialog is shown instead.
                    if (session != null && session.isNetworkConnected()) {
                        session.openStorePage();
                    } else {
                        showDialogById(41);
                    }
                }
            };
        } else {
            listener = null;
        }
        Panel dialog = DialogFactory.createInfoDialog(this, text, true, button, listener, 112, true);
        pushDialog(dialog, true);
    }

    /**
     * The context's current level is set even when level is null, but a last-level id is recorded
     * only for a real level.
     */
    protected void selectLevel(LevelIndex level) {
        this.game.getLevel().setCurrentLevel(level);
        if (level != null) {
            String id = LevelManager.levelId(level);
            GameProgress.getInstance().setLastLevel(id);
        }
    }

    /**
     * While dialogs are open and the group's flag is false, region 36 is stretched 100 units past
     * the screen size as a backdrop under them. The dialogs are then drawn with the given offsets.
     */
    protected void drawDialogs(SpriteBatch spriteBatch, float deltaTime, float ofsx, float ofsy) {
        if (this.popups != null) {
            if (this.popups.hasChildren() && !this.popups.isVisibleFlag()) {
                TextureAtlas.AtlasRegion white = getRegion(36);
                spriteBatch.draw(white, 0.0f, 0.0f, getScreenWidth() + 100.0f, getScreenHeight() + 100.0f);
            }
            this.popups.drawContent(this.game.getCamera(), spriteBatch, deltaTime, null, ofsx, ofsy);
        }
    }

    @Override
    public String getSavedLanguage() {
        GameContext gameContext = this.game;
        return (gameContext == null || gameContext.getTexts() == null) ? null : this.game.getTexts().getSavedLanguage();
    }

    /**
     * Draws a square of the given size, unrotated and unscaled.
     */
    public static void drawRegion(SpriteBatch spriteBatch, TextureAtlas.AtlasRegion reg, float x, float y, float size, Color color) {
        drawRegionTinted(spriteBatch, reg, x, y, size, size, 1.0f, 1.0f, color, 0.0f);
    }

    public static void drawRegionSized(SpriteBatch spriteBatch, TextureAtlas.AtlasRegion reg, float x, float y, float w, float h, Color color) {
        drawRegionTinted(spriteBatch, reg, x, y, w, h, 1.0f, 1.0f, color, 0.0f);
    }

    /**
     * Expects an index already checked against the paths array, such as one returned by
     * getBackgroundIndex or getNextBackground.
     */
    public static String getBackgroundPath(int bgIndex) {
        String data = Backgrounds.paths[bgIndex];
        return "data/backgrounds/" + data;
    }

    public boolean redrawsOnlyOnTouch() {
        return false;
    }

    /**
     * The suffix comes first. A null suffix or text gives false.
     */
    boolean endsWithText(String suffix, String text) {
        boolean result = false;
        if (suffix != null && text != null && text.endsWith(suffix)) {
            result = true;
        }
        return result;
    }

    public void onLevelChange(int levelId) {
    }

    /**
     * The click sound is event 0, sent through onEvent.
     */
    public void playClickSound() {
        onEvent(0);
    }

    public Assets getResources() {
        return this.game.getResources();
    }

    public GameContext getGame() {
        return this.game;
    }

    public EventRouter getState() {
        return this.state;
    }

    public String getNameText(GameContext game) {
        return getLevelText(game, 24);
    }

    public int getStepCount() {
        return this.stepCount;
    }

    public String getScreenName() {
        return this.screenName;
    }

    @Override
    public void loadPatches(int atlasIndex, int count) {
        this.game.getResources().loadPatches(atlasIndex, count);
    }

    @Override
    public void loadRegions(int start, int end, int atlasIndex) {
        this.game.getResources().loadRegions(start, end, atlasIndex);
    }

    public TweenManager getTweenManager() {
        return this.game.getTweenManager();
    }

    public float getScreenHeight() {
        return this.game.getWorldHeight();
    }

    @Override
    public void setTextureRegion(int regionIndex, int textureSlot) {
        this.game.getResources().setTextureRegion(regionIndex, textureSlot);
    }

    /**
     * The shorter world side; for example, 720 wide and 1280 high gives 720.
     */
    public float getMinSide() {
        return Math.min(this.game.getWorldWidth(), this.game.getWorldHeight());
    }

    @Override
    public void dispose() {
        // Releases input focus so a disposed screen gets no further callbacks. hide and pause do
        // the same.
        Gdx.input.setInputProcessor(null);
    }

    public float getScreenWidth() {
        return this.game.getWorldWidth();
    }

    protected void onDialogClosed(AlignedWidget source) {
        // Closing from a dialog button always animates the transition.
        hideDialog(source, true);
    }

    @Override
    public void loadFont(int index) {
        this.game.getResources().loadFont(index);
    }

    @Override
    public FontAsset getFontAsset(int index) {
        return this.game.getResources().getFontAsset(index);
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public Sound getSound(int index) {
        return this.game.getResources().getSound(index);
    }

    @Override
    public Music getMusic(int index) {
        return this.game.getResources().getMusic(index);
    }

    @Override
    public void loadAtlas(int index) {
        this.game.getResources().loadAtlas(index);
    }

    public boolean isLandscape() {
        return this.landscape;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Keycode 4 calls onBackPressed. The method still returns false, so the event is never
        // reported as handled.
        if (keycode == 4) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    public void onEvent(int eventId) {
        // The event id is passed straight through as the sound request id.
        getGame().getSounds().requestSound(eventId);
    }

    @Override
    public void disposeMusic(int index) {
        this.game.getResources().disposeMusic(index);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    protected void startMusic() {
        // Starts music index 0.
        playMusic(0);
    }

    @Override
    public void loadTexture(int slot, String path) {
        this.game.getResources().loadTexture(slot, path);
    }

    public boolean canLeave() {
        return false;
    }

    @Override
    public TextureAtlas.AtlasRegion getRegion(int index) {
        return this.game.getResources().getRegion(index);
    }

    /**
     * Called by render whenever the stored orientation differs from the context's. Because
     * landscape starts false, this includes the first frame when the context is already landscape.
     */
    protected abstract void onStateEnter();

    @Override
    public void pause() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void loadSound(int index, String fileName) {
        this.game.getResources().loadSound(index, fileName);
    }

    /**
     * Called from keyDown when keycode 4 arrives.
     */
    protected abstract void onBackPressed();

    @Override
    public void resize(int w, int h) {
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public NinePatch getPatch(int index) {
        return this.game.getResources().getPatch(index);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public TextureAtlas getAtlas(int index) {
        return this.game.getResources().getAtlas(index);
    }

    /**
     * Called once per frame by render after setRunning(true), with the frame delta.
     */
    protected abstract void updateScreen(float delta);

    @Override
    public void playMusic(int index) {
        this.game.getResources().playMusic(index);
    }

    @Override
    public void loadMusic(int index, String fileName, boolean looping) {
        this.game.getResources().loadMusic(index, fileName, looping);
    }

    public void setRunning(boolean running) {
        // Setting true ends the preparation steps in render, and resetState sets it back to false.
        this.running = running;
    }

    public void setState(EventRouter state) {
        this.state = state;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Click listener that switches the context to the screen named by target. It does nothing when
     * the outer screen has no game context.
     */
    public class TargetActionListener implements AlignedWidget.ClickListener {
        private String target;

        public TargetActionListener(String target) {
            this.target = target;
        }

        @Override
        public void onClick(AlignedWidget source) {
            GameContext gameContext = BaseScreen.this.game;
            if (gameContext != null) {
                // Plays the click sound before showing the target screen.
                BaseScreen.this.playClickSound();
                BaseScreen.this.game.showScreen(target);
            }
        }
    }

}
