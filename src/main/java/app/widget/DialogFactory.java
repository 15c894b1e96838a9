/*
 * Builds the game's modal panels and the layout helpers they share. Most builders take an 850-wide
 * frame from createBaseFrame or createFrame, centred on the screen with a provisional height. They
 * then stack labels, images and buttons from the top, each child placed at a running y taken from
 * the scaled heights of the children above it. At the end they call setBaseHeight and
 * updatePosition so the frame fits its content. The class keeps no fields; per-dialog state, such
 * as the typed code or the toggle row's ids, lives in the anonymous click listeners that capture
 * it.
 */
package app.widget;

import app.assets.Assets;
import app.core.Colors;
import app.core.EventRouter;
import app.core.FontAsset;
import app.core.GameContext;
import app.drawable.ActorWrappedDrawable;
import app.drawable.PatchOrRegionDrawable;
import app.drawable.RegionDrawable;
import app.gameplay.BaseScreen;
import app.gameplay.GameScreen;
import app.gameplay.PanelFactory;
import app.store.GameBonusData;
import app.store.GameSettings;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Every member is static, and the class is abstract, so it is used only through its static
 * builders and helpers.
 */
public abstract class DialogFactory {

    /**
     * The caller supplies the frame's position and size, and the height is never recomputed here.
     * The title sits at the top with 40-unit margins, and the MessagePanel fills what is left with
     * 40-unit insets on the sides and bottom. A null title or a null text simply skips that part.
     */
    public static Panel buildMessageDialog(Assets assets, GameContext game, float x, float y, float width, float height,
            boolean closable, String title, String text, int background, boolean locked,
            AlignedWidget.ClickListener listener) {
        Panel panel = createBaseFrame(assets, game, x, y, width, height, closable, background, listener, locked);
        // Unlike the centred builders further down, this dialog starts its transition as soon as
        // it is built.
        panel.scheduleTransition(game, true);
        // The message's top edge: zero at first, then the title's scaled height, or 40 when there
        // is no title.
        float textTop = 0.0F;
        AlignedWidget titleLabel;
        if (title != null) {
            titleLabel = TextLabel.create(assets, title, 0, Colors.orangeRed, width / 2.0F, 0.0F, 10, 1.0F, 1.0F,
                    0.0F, null);
            titleLabel.setMargins(40.0F);
            panel.addChild(titleLabel);
            // The title's 40-unit margins count in its scaled height, so the message starts right
            // under the title's padded box.
            textTop = 0.0F + titleLabel.getScaledHeight();
        } else {
            titleLabel = null;
        }

        if (text != null) {
            if (title == null) {
                // With no title, the message starts 40 units down, which matches the 40-unit side
                // insets used below.
                textTop = 40.0F;
            }

            MessagePanel messagePanel = new MessagePanel(game, assets.getFontAsset(1), Colors.brown);
            messagePanel.setOffset(40.0F, textTop);
            // 40 units are left on each side; for example, a width of 700 gives a message width of
            // 620.
            messagePanel.setMinWidth(width - 80.0F);
            // Whatever is left below the title, minus a 40-unit bottom inset; for example, a
            // height of 500 with a 100-unit title leaves 360.
            messagePanel.setMinHeight(height - textTop - 40.0F);
            messagePanel.setMessage(text, true);
            panel.addChild(messagePanel);
            messagePanel.getScaledHeight();
            // the title is added again so that it is drawn above the message
            if (titleLabel != null) {
                panel.addChild(titleLabel);
            }
        }

        return panel;
    }

    /**
     * The content is a ShopPanel, centred in the frame at (width/2, height/2) with anchor 18, and
     * the caller's router is passed to it. The frame's listener is null, so the close button only
     * closes the panel and calls back nothing.
     */
    public static Panel buildTextDialog(Assets assets, BaseScreen screen, float x, float y, float width, float height,
            boolean closable, String text, int background, boolean locked, EventRouter router) {
        GameContext game = screen.getGame();
        Panel panel = createBaseFrame(assets, game, x, y, width, height, closable, background, null, locked);
        panel.scheduleTransition(game, true);
        // The content width is 60 less than the frame, which leaves 30 units on each side.
        AlignedWidget content = new ShopPanel(panel, game, text, width - 60.0F, router);
        content.setOffset(width / 2.0F, height / 2.0F);
        content.setAnchor(18);
        panel.addChild(content);
        return panel;
    }

    // Adds three toggle images in a row (left, middle, right); "level" tells how many are filled.
    public static float addChoiceRow(Assets assets, Group group, float top, float centerX, int level,
            SimpleGuesser guesser, int baseId) {
        // A slot is filled when level is above its index: left needs level > 0, middle needs level
        // > 1 and right needs level > 2. For example, level 2 fills the left and middle icons and
        // leaves the right one empty.
        AlignedWidget middle = ImageActor.createImage(assets.getRegion(selectIconId(level > 1)), centerX, top, 10, 0.0F);
        // updateToggles later finds these three icons with findById(baseId + 0..2), the same
        // values set here through setZOrder. baseId must therefore not match any other child's
        // value within the group.
        middle.setZOrder(baseId + 1);
        // buildCompositeDialog passes a null guesser, which makes the row display-only with no
        // click handling.
        if (guesser != null) {
            middle.setClickListener(new AlignedWidget.ClickListener() {
                @Override
                public void onClick(AlignedWidget widget) {
                    // The icons are redrawn before the guesser is told, so by the time onGuess(2)
                    // runs the row already shows the new level.
                    updateToggles(assets, group, baseId, 2);
                    guesser.onGuess(2);
                }
            });
        }

        group.addChild(middle);
        float rowY = top;
        // The left icon is placed 20 units left of the middle icon's half-width. For example,
        // centerX 425 with a 100-wide middle icon puts it at x 355, with anchor 12.
        ImageActor left = ImageActor.createImage(assets.getRegion(selectIconId(level > 0)),
                centerX - middle.getScaledWidth() / 2.0F - 20.0F, rowY, 12, 0.0F);
        left.setRotation(0.0F);
        left.setZOrder(baseId);
        if (guesser != null) {
            left.setClickListener(new AlignedWidget.ClickListener() {
                @Override
                public void onClick(AlignedWidget widget) {
                    updateToggles(assets, group, baseId, 1);
                    guesser.onGuess(1);
                }
            });
        }

        group.addChild(left);
        ImageActor right = ImageActor.createImage(assets.getRegion(selectIconId(level > 2)),
                centerX + middle.getScaledWidth() / 2.0F + 20.0F, rowY, 9, 0.0F);
        right.setRotation(-0.0F);
        right.setZOrder(baseId + 2);
        if (guesser != null) {
            right.setClickListener(new AlignedWidget.ClickListener() {
                @Override
                public void onClick(AlignedWidget widget) {
                    updateToggles(assets, group, baseId, 3);
                    guesser.onGuess(3);
                }
            });
        }

        group.addChild(right);
        // rowY equals top, so the result is just the right icon's scaled height.
        // buildCompositeDialog uses it as the row's height.
        return rowY + right.getScaledHeight() - top;
    }

    /**
     * The frame is not closable and not locked. The height of 60 passed to the frame is only
     * provisional and is replaced once the label and button have been measured.
     */
    public static Panel createAlertDialog(BaseScreen screen, String text, AlignedWidget.ClickListener listener) {
        Assets assets = screen.getResources();
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = screen.getScreenHeight() / 2.0F;
        float padding = 60;
        Panel panel = createBaseFrame(assets, game, centerX, centerY, 850.0F, padding, false, 6, null, false);
        // The label starts empty at (425, 60), the frame's horizontal centre, and gets its real
        // text from setWrappedText below.
        TextLabel label = DrawableFactory.createTextLabel("", assets.getFontAsset(1), Colors.white, 425.0F, padding, 10,
                0.0F, 1.0F, null, null, null);
        // Text wraps at 730 units, which leaves 60 on each side of the 850-wide frame.
        label.setWrappedText(text, 850.0F - 120, false);
        panel.addChild(label);
        // The button starts one padding below the label. For example, a 100-tall label gives 60 +
        // 100 + 60 = 220, and an 80-tall button then makes the frame 220 + 80 + 60 = 360 tall.
        int buttonTop = (int) (padding + (label.getScaledHeight() + padding));
        String buttonText = screen.getString(6);
        float buttonY = buttonTop;
        AlignedWidget button = TextLabel.createLabel(assets, buttonText, 425.0F, buttonY, 10, 1.0F, 112, listener);
        int height = (int) (buttonY + (button.getScaledHeight() + padding));
        panel.addChild(button);
        panel.setBaseHeight(height);
        panel.updatePosition();
        return panel;
    }

    /**
     * Two Assets are used: the frame comes from the screen's resources, while the label and its
     * region-236 background come from the assets argument. The padding value serves as the
     * provisional frame height, the label's top and the argument passed to TextLabel.create.
     */
    public static Panel createIconDialog(Assets assets, BaseScreen screen, String text, int padding, boolean closable,
            AlignedWidget.ClickListener listener, boolean locked, boolean scheduleClose) {
        Assets frameAssets = screen.getResources();
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = screen.getScreenHeight() / 2.0F;
        float margin = padding;
        // scheduleClose is passed through, so the caller decides whether a closable frame also
        // calls scheduleAction with the listener.
        Panel panel = createFrame(frameAssets, game, centerX, centerY, 850.0F, margin, closable, 6, listener, locked,
                scheduleClose);
        TextLabel label = TextLabel.create(assets, text, 0, Colors.white, 425.0F, margin, 10, margin,
                DrawableFactory.createDrawable(new RegionDrawable(assets.getRegion(236)), null));
        label.setMinWidth(600.0F);
        // With minimums of 600 wide and 140 tall, a short text still gets a box of at least that
        // size.
        label.setMinHeight(140.0F);
        label.setLineSpacing(-6.0F);
        label.applyAlignment();
        panel.addChild(label);
        // The final height is the padding above, the label's scaled height, and the padding again
        // below.
        panel.setBaseHeight((int) (margin + (label.getScaledHeight() + margin)));
        panel.updatePosition();
        return panel;
    }

    /**
     * Redraws the three toggle icons so that each one at index i is filled exactly when level > i.
     * For example, level 1 fills only the icon with id baseId. A lookup that returns null or
     * something other than an ImageActor fails the instanceof test and is skipped.
     */
    private static void updateToggles(Assets assets, Group group, int baseId, int level) {
        for (int index = 0; index < 3; index++) {
            AlignedWidget child = group.findById(baseId + index);
            if (child instanceof ImageActor) {
                ((ImageActor) child).setImage(new RegionDrawable(assets.getRegion(selectIconId(level > index))));
            }
        }
    }

    /**
     * The button's own click listener runs the caller's listener first, if there is one, and then
     * calls transitionTo on the panel. Every close therefore goes through the panel's transition
     * whether or not a listener was given.
     */
    private static void addCloseButton(Assets assets, Panel panel, GameContext game, float x, float y, int iconId,
            AlignedWidget.ClickListener listener) {
        float infoHeight = GameScreen.infoHeight();
        AlignedWidget button = ImageActor.createButton(new ActorWrappedDrawable(assets, iconId), x, y, 18, 0.0F,
                new AlignedWidget.ClickListener() {
                    @Override
                    public void onClick(AlignedWidget widget) {
                        if (listener != null) {
                            listener.onClick(widget);
                        }

                        panel.transitionTo(game, true);
                    }
                });
        button.setMargins(20.0F);
        // The button is a square 40 smaller than the info bar height; for example, an infoHeight
        // of 120 gives an 80 by 80 button.
        float size = infoHeight - 40.0F;
        button.setDimensions(size, size);
        panel.addChild(button);
    }

    /**
     * Gives a title label the region-236 background and a minimum size of 600 by 160. Margins are
     * first reset to zero, then left and right margins are set only when marginLeft is positive,
     * so a positive marginRight is ignored when marginLeft is 0. applyAlignment runs last, after
     * every size and spacing setting is in place.
     */
    public static void styleLabel(Assets assets, TextLabel label, int marginLeft, int marginRight) {
        label.setDrawable(DrawableFactory.createDrawable(new RegionDrawable(assets.getRegion(236)), null));
        label.setMargins(0.0F);
        label.setMinWidth(600.0F);
        if (marginLeft > 0) {
            label.setMarginLeft(marginLeft);
            label.setMarginRight(marginRight);
        }

        label.setMinHeight(160.0F);
        label.setLineSpacing(-6.0F);
        label.applyAlignment();
    }

    // Places the child below the group's content, moved up by "overlap", and grows the group.
    public static void appendBelowShifted(Group group, AlignedWidget child, int gap, int trailing, int overlap) {
        float height = group.getBaseHeight();
        float width = group.getBaseWidth();
        float childHeight = child.getScaledHeight();
        float childWidth = child.getScaledWidth();
        float newWidth = width < childWidth ? childWidth : width;
        float childX = child.getOffsetX();
        child.setOffset(childX, height - overlap + gap);
        group.addChild(child);
        // The new height uses the height read before addChild, so it reflects only the content
        // added before this child.
        group.setDimensions(newWidth, height + (childHeight + gap));
        group.updatePosition();
    }

    // Places the child to the right of the group's content and grows the group.
    public static void appendRight(Group group, AlignedWidget child, int gap, int trailing, int overlap) {
        float height = group.getBaseHeight();
        float width = group.getBaseWidth();
        float childHeight = child.getScaledHeight();
        float childWidth = child.getScaledWidth();
        float newHeight = height < childHeight ? childHeight : height;
        child.setOffset(width + gap - overlap, child.getOffsetY());
        group.addChild(child);
        group.setDimensions(width + (childWidth + gap + trailing), newHeight);
        group.updatePosition();
    }

    /**
     * Places the child gap units below the group's content at its own x and grows the height by
     * childHeight + gap. The width is left as it was even when the child is wider.
     */
    public static void appendBelow(Group group, AlignedWidget child, int gap) {
        float height = group.getBaseHeight();
        float width = group.getBaseWidth();
        float childHeight = child.getScaledHeight();
        float childX = child.getOffsetX();
        child.setOffset(childX, height + gap);
        group.addChild(child);
        group.setDimensions(width, height + (childHeight + gap));
        group.updatePosition();
    }

    /**
     * Works like buildTextDialog, but the centred content is an InfoPanel built from the title,
     * the text and the BoolListener, 60 units narrower than the frame.
     */
    public static Panel buildPromptDialog(Assets assets, BaseScreen screen, float x, float y, float width, float height,
            boolean closable, String title, String text, int background, boolean locked, BoolListener listener) {
        GameContext game = screen.getGame();
        Panel panel = createBaseFrame(assets, game, x, y, width, height, closable, background, null, locked);
        panel.scheduleTransition(game, true);
        AlignedWidget content = new InfoPanel(game, title, text, width - 60.0F, listener);
        content.setOffset(width / 2.0F, height / 2.0F);
        content.setAnchor(18);
        panel.addChild(content);
        return panel;
    }

    /**
     * The frame's locked flag is given the closable value, so a closable options dialog is also
     * locked. An optional icon sits to the left of the wrapped text, and up to two buttons are
     * stacked below the taller of the two. A negative text id turns that button off.
     */
    public static Panel createOptionsDialog(BaseScreen screen, int iconRegion, int iconSize, int font, int textId,
            int firstTextId, AlignedWidget.ClickListener firstListener, int firstStyle, int secondTextId,
            AlignedWidget.ClickListener secondListener, int secondStyle, boolean closable, int buttonIcon,
            boolean highlight) {
        Assets assets = screen.getResources();
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = screen.getScreenHeight() / 2.0F;
        float padding;
        // padding and top both start at 60; top marks where the text row begins.
        float top = padding = 60;
        Panel panel = createBaseFrame(assets, game, centerX, centerY, 850.0F, padding, closable, 6, null, closable);
        float iconWidth = iconSize;
        // The label's centre moves right by half the icon width. An iconSize of 100 centres it at
        // 475, while createSimpleChoiceDialog's size 0 keeps it at 425.
        TextLabel label = DrawableFactory.createTextLabel("", assets.getFontAsset(font), Colors.brown,
                (850.0F + iconWidth) / 2.0F, top, 10, 50, 1.0F, null, null, null);
        // The wrap width shrinks with the icon: 850 - 120 - iconSize - 100, which is 530 for a
        // 100-wide icon or 630 with no icon.
        label.setWrappedText(screen.getString(textId), 850.0F - 120 - iconWidth - 100, false);
        PatchOrRegionDrawable background = new PatchOrRegionDrawable(assets.getPatch(8));
        label.setDrawable(DrawableFactory.createDrawable(background, null));
        panel.addChild(label);
        // The row is as tall as the taller of the text and the icon, so the buttons clear both of
        // them.
        float rowHeight = Math.max(label.getScaledHeight(), iconWidth);
        if (iconRegion >= 0) {
            // The icon's centre x is iconSize / 2 + 60, using integer division, and it is centred
            // vertically on the row. iconWidth still moves the label even when iconRegion is
            // negative and no icon is drawn.
            AlignedWidget icon = ImageActor.createImage(assets.getRegion(iconRegion), iconSize / 2 + 60,
                    rowHeight / 2.0F + top, 18, top);
            icon.setDimensions(iconWidth, iconWidth);
            panel.addChild(icon);
        }

        // The buttons start 30 units below the row, cut to a whole number. The frame height is
        // that value plus the stacked buttons' height plus another 60 at the bottom.
        float buttonsTop = (int) (top + (rowHeight + 30));
        panel.setBaseHeight((int) (buttonsTop + (addLabeledButtons(assets, panel, firstStyle, secondStyle, 425.0F,
                buttonsTop, highlight, firstTextId >= 0 ? screen.getString(firstTextId) : null, firstListener,
                secondTextId >= 0 ? screen.getString(secondTextId) : null, secondListener, true, -1, null, null,
                buttonIcon) + top)));
        panel.updatePosition();
        return panel;
    }

    /**
     * Padding here is 50. The label has 70-unit margins, wraps at 610 and sits on patch 8. The
     * button is placed only 25 units below the label, and the frame's locked flag follows
     * closable.
     */
    public static Panel createConfirmDialog(BaseScreen screen, String text, String buttonText,
            AlignedWidget.ClickListener listener, int buttonStyle, boolean closable) {
        Assets assets = screen.getResources();
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = screen.getScreenHeight() / 2.0F;
        float padding = 50;
        Panel panel = createBaseFrame(assets, game, centerX, centerY, 850.0F, padding, closable, 6, null, closable);
        TextLabel label = DrawableFactory.createTextLabel("", assets.getFontAsset(1), Colors.brown, 425.0F, padding, 10,
                0.0F, 1.0F, null, null, null);
        label.setMargins(70);
        label.setWrappedText(text, 850.0F - 240, false);
        label.setDrawable(DrawableFactory.createDrawable(new PatchOrRegionDrawable(assets.getPatch(8)), null));
        panel.addChild(label);
        // For example, a 150-tall label puts the button at 50 + 150 + 25 = 225. An 80-tall button
        // then makes the frame 225 + 80 + 50 = 355 tall.
        float buttonTop = (int) (padding + (label.getScaledHeight() + 25));
        AlignedWidget button = TextLabel.createLabel(assets, buttonText, 425.0F, buttonTop, 10, 1.0F, buttonStyle,
                listener);
        panel.addChild(button);
        panel.setBaseHeight((int) (buttonTop + (button.getScaledHeight() + padding)));
        panel.updatePosition();
        return panel;
    }

    /**
     * Uses font 0 for the text, wraps at 730, and uses a wide label button on region 91 with
     * highlight off, where the other builders use a plain text label button.
     */
    public static Panel createMessageWithButtonDialog(BaseScreen screen, String text, String buttonText,
            AlignedWidget.ClickListener listener, int buttonStyle, boolean closable) {
        Assets assets = screen.getResources();
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = screen.getScreenHeight() / 2.0F;
        float padding = 60;
        Panel panel = createBaseFrame(assets, game, centerX, centerY, 850.0F, padding, closable, 6, null, closable);
        TextLabel label = DrawableFactory.createTextLabel("", assets.getFontAsset(0), Colors.brown, 425.0F, padding, 10,
                0.0F, 1.0F, null, null, null);
        label.setWrappedText(text, 850.0F - 120, false);
        panel.addChild(label);
        float buttonTop = (int) (padding + (label.getScaledHeight() + padding));
        AlignedWidget button = PanelFactory.createWideLabelButton(assets, 91, 425.0F, buttonTop, buttonText, listener,
                false);
        panel.addChild(button);
        panel.setBaseHeight((int) (buttonTop + (button.getScaledHeight() + padding)));
        panel.updatePosition();
        return panel;
    }

    /**
     * The title uses font 0 and wraps at 730. The detail uses font 1 with 40-unit margins, wraps
     * at 650 and sits on patch 9. The detail starts one padding under the title, and the wide
     * button starts one padding under the detail.
     */
    public static Panel createTwoLineDialog(BaseScreen screen, String title, String detail, String buttonText,
            AlignedWidget.ClickListener listener, int buttonStyle, boolean closable) {
        Assets assets = screen.getResources();
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = screen.getScreenHeight() / 2.0F;
        float padding = 60;
        Panel panel = createBaseFrame(assets, game, centerX, centerY, 850.0F, padding, closable, 6, null, closable);
        FontAsset titleFont = assets.getFontAsset(0);
        Color textColor = Colors.brown;
        TextLabel titleLabel = DrawableFactory.createTextLabel("", titleFont, textColor, 425.0F, padding, 10, 0.0F,
                1.0F, null, null, null);
        titleLabel.setWrappedText(title, 850.0F - 120, false);
        panel.addChild(titleLabel);
        // For example, a 90-tall title puts the detail at 60 + 90 + 60 = 210.
        int detailTop = (int) (padding + (titleLabel.getScaledHeight() + padding));
        FontAsset detailFont = assets.getFontAsset(1);
        float detailY = detailTop;
        TextLabel detailLabel = DrawableFactory.createTextLabel("", detailFont, textColor, 425.0F, detailY, 10, 0.0F,
                1.0F, null, null, null);
        detailLabel.setMargins(40);
        detailLabel.setWrappedText(detail, 850.0F - 200, false);
        detailLabel.setDrawable(DrawableFactory.createDrawable(new PatchOrRegionDrawable(assets.getPatch(9)), null));
        panel.addChild(detailLabel);
        float buttonTop = (int) (detailY + (detailLabel.getScaledHeight() + padding));
        AlignedWidget button = PanelFactory.createWideLabelButton(assets, 91, 425.0F, buttonTop, buttonText, listener,
                false);
        panel.addChild(button);
        panel.setBaseHeight((int) (buttonTop + (button.getScaledHeight() + padding)));
        panel.updatePosition();
        return panel;
    }

    // Adds up to three buttons and returns the height they take.
    public static float addLabeledButtons(Assets assets, Group group, int firstStyle, int secondStyle, float x, float y,
            boolean highlight, String firstText, AlignedWidget.ClickListener firstListener, String secondText,
            AlignedWidget.ClickListener secondListener, boolean stackDown, int thirdStyle, String thirdText,
            AlignedWidget.ClickListener thirdListener, int wideIcon) {
        boolean both = firstText != null && secondText != null;
        float spacing;
        if (both) {
            spacing = 10.0F;
        } else {
            spacing = 0.0F;
        }

        float total;
        float firstHeight;
        if (firstText != null) {
            AlignedWidget first;
            if (wideIcon > 0) {
                // A positive wideIcon swaps only the first button for a wide label button; the
                // second and third always use text labels.
                first = PanelFactory.createWideLabelButton(assets, wideIcon, x, y, firstText, firstListener, highlight);
            } else {
                first = TextLabel.createLabel(assets, firstText, x, y, 10, 1.0F, firstStyle, firstListener,
                        highlight);
            }

            // total now holds the first button's height plus spacing. For a lone button the
            // spacing is 0, so total is just its height.
            total = first.getScaledHeight() + spacing;
            if (both) {
                if (stackDown) {
                    // In downward mode the second button starts one button-plus-spacing below the
                    // first.
                    y += total;
                } else {
                    // Upward mode, traced with y 802.4, an 80-tall first button and spacing 10:
                    // total is 90 and shift is 170. The first button moves to 632.4 and y becomes
                    // 722.4, so the second button fills 722.4 to 802.4.
                    float shift = first.getScaledHeight() + total;
                    float offset = thirdListener != null ? shift + total : shift;
                    first.setOffset(first.getOffsetX(), first.getOffsetY() - offset);
                    y -= first.getScaledHeight();
                    // With a third listener the first button moves up one more slot to 542.4 and y
                    // drops to 632.4. The second button lands at 632.4 and the third at 722.4.
                    if (thirdListener != null) {
                        y -= total;
                    }
                }
            }

            group.addChild(first);
            // firstHeight stores the first slot's height plus spacing, which is the step from the
            // second button to the third.
            firstHeight = total;
        } else {
            total = 0.0F;
            firstHeight = 0.0F;
        }

        if (secondText != null) {
            AlignedWidget second = TextLabel.createLabel(assets, secondText, x, y, 10, 1.0F, secondStyle,
                    secondListener, highlight);
            // The second button also adds spacing after itself. The third button adds only its
            // height, so no trailing spacing comes after it.
            total += second.getScaledHeight() + spacing;
            group.addChild(second);
            if (thirdText != null) {
                // The third button sits one first-slot step below the second, so the step comes
                // from the first button's height, not the second's.
                AlignedWidget third = TextLabel.createLabel(assets, thirdText, x, y + firstHeight, 10, 1.0F,
                        thirdStyle, thirdListener, highlight);
                total += third.getScaledHeight();
                group.addChild(third);
            }
        }

        // For example, two 80-tall buttons return 180, and three return 260.
        return total;
    }

    /**
     * The frame is anchored with anchor 18 at (x, y). A negative background skips the patch
     * drawable. updatePosition runs before the close button is added, and the button goes at
     * (width - 20, 20) using region 235.
     */
    public static Panel createFrame(Assets assets, GameContext game, float x, float y, float width, float height,
            boolean closable, int background, AlignedWidget.ClickListener listener, boolean locked,
            boolean scheduleClose) {
        Panel panel = new Panel();
        panel.setLocked(locked);
        panel.setOffset(x, y);
        panel.setAnchor(18);
        if (background >= 0) {
            panel.setDrawable(DrawableFactory.createDrawable(new PatchOrRegionDrawable(assets.getPatch(background)),
                    null));
        }

        panel.setBaseWidth(width);
        panel.setBaseHeight(height);
        panel.updatePosition();
        if (closable) {
            // scheduleAction receives the listener only for closable frames, and only when the
            // caller asks for it. createBaseFrame always asks, while createResultDialog does not.
            if (scheduleClose) {
                panel.scheduleAction(listener);
            }

            addCloseButton(assets, panel, game, width - 20.0F, 20.0F, 235, listener);
        }

        return panel;
    }

    /**
     * Returns an empty 850-wide frame whose height is topPadding + bottomPadding, for the caller
     * to fill. The frame's locked flag follows closable.
     */
    public static Panel createSpacedDialog(BaseScreen screen, int topPadding, int bottomPadding, boolean closable) {
        Assets assets = screen.getResources();
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = screen.getScreenHeight() / 2.0F;
        float height = topPadding + bottomPadding;
        Panel panel = createBaseFrame(assets, game, centerX, centerY, 850.0F, height, closable, 6, null, closable);
        panel.setBaseHeight(height);
        panel.updatePosition();
        return panel;
    }

    // Numeric keypad: keys 1-9 and 0, key 11 deletes the last digit, key 12 submits the code.
    public static Panel createCodeEntryDialog(BaseScreen screen, String title, String message, int maxLength,
            TextListener backend, int style) {
        Assets assets = screen.getResources();
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = screen.getScreenHeight() / 2.0F;
        float padding = 40;
        Panel panel = createBaseFrame(assets, game, centerX, centerY, 850.0F, padding, true, 6, null, false);
        TextLabel titleLabel = DrawableFactory.createTextLabel("", assets.getFontAsset(0), Colors.orangeRed, 425.0F,
                padding, 10, 0.0F, 1.0F, null, null, null);
        // Both texts wrap at 770 units, leaving 40 on each side to match the padding.
        float textWidth = 850.0F - 80;
        titleLabel.setWrappedText(title, textWidth, false);
        panel.addChild(titleLabel);
        int messageTop = (int) (padding + (titleLabel.getScaledHeight() + 20));
        FontAsset messageFont = assets.getFontAsset(1);
        Color textColor = Colors.brown;
        float messageY = messageTop;
        TextLabel messageLabel = DrawableFactory.createTextLabel("", messageFont, textColor, 425.0F, messageY, 10, 0.0F,
                1.0F, null, null, null);
        messageLabel.setWrappedText(message, textWidth, false);
        panel.addChild(messageLabel);
        // The code line starts 40 units under the message and at first shows only the cursor
        // character.
        int codeTop = (int) (messageY + (messageLabel.getScaledHeight() + padding));
        StringBuffer code = new StringBuffer();
        FontAsset codeFont = assets.getFontAsset(0);
        float codeY = codeTop;
        TextLabel codeLabel = DrawableFactory.createTextLabel("_", codeFont, textColor, 425.0F, codeY, 10, 0.0F, 1.0F,
                null, null, null);
        panel.addChild(codeLabel);
        // The keypad begins 120 units under the code line.
        int rowY = (int) (codeY + (codeLabel.getScaledHeight() + 120));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 4; column++) {
                // The rows read 1 2 3 4, then 5 6 7 8, then 9 0 11 12, because key 10 becomes 0.
                int key = row * 4 + column + 1;
                if (key == 10) {
                    key = 0;
                }

                // Digit keys use region key + 131, and keys 11 and 12 use regions 126 and 127.
                int regionId = key + 131;
                if (key == 11) {
                    regionId = 126;
                } else if (key == 12) {
                    regionId = 127;
                }

                // Column centres land at 155, 335, 515 and 695, and each button is offset 25 down
                // within its 180-unit row.
                AlignedWidget button = ImageActor.createImage(assets.getRegion(regionId), 130.0F + 180.0F * column + 25.0F,
                        rowY + 25.0F, 18, 50.0F);
                // Each button's z order is set to its key value.
                button.setZOrder(key);
                button.setDrawable(DrawableFactory.createDrawable(new PatchOrRegionDrawable(assets.getPatch(3)), null));
                // key is reassigned above, so this final copy is what the anonymous listener
                // captures.
                int pressedKey = key;
                button.setClickListener(new AlignedWidget.ClickListener() {
                    @Override
                    public void onClick(AlignedWidget widget) {
                        // While the code is shorter than maxLength, the label shows the digits
                        // followed by the cursor. At maxLength the cursor is dropped, so with
                        // maxLength 4, "123_" becomes "1234" after one more press.
                        String cursor = "_";
                        if (pressedKey == 11) {
                            // Deleting with an empty code does nothing and leaves the label as it
                            // is.
                            if (code.length() > 0) {
                                code.deleteCharAt(code.length() - 1);
                                codeLabel.setText(code.toString() + "_");
                            }
                        } else if (pressedKey == 12) {
                            if (backend != null) {
                                // Submitting hands over the code as typed, which may be empty, and
                                // the panel's transition starts even when no backend is set.
                                backend.onText(code.toString());
                            }

                            panel.transitionTo(screen.getGame(), true);
                        } else {
                            // Digits pressed once maxLength is reached are ignored, but the label
                            // is still rewritten.
                            if (code.length() < maxLength) {
                                code.append(pressedKey);
                            }

                            codeLabel.setText(code.toString() + (code.length() >= maxLength ? "" : cursor));
                        }
                    }
                });
                button.setDimensions(50.0F, 50.0F);
                panel.addChild(button);
            }

            // The height also counts the empty step after the last row, so the frame ends 540
            // units below where the keypad starts.
            rowY = (int) (rowY + 180.0F);
        }

        panel.setBaseHeight(rowY);
        panel.updatePosition();
        return panel;
    }

    /**
     * Lays out a fixed-height dialog. A styled title goes at the top, then an optional toggle row,
     * then a message. A framed box can hold icon lines, a footer and an optional image. Up to
     * three buttons are pinned above the bottom edge. The vertical centre leaves out the banner
     * height.
     */
    public static Panel buildCompositeDialog(Assets assets, BaseScreen screen, boolean closable, String title,
            boolean showChoices, String message, String footer, boolean highlight, String firstText,
            AlignedWidget.ClickListener firstListener, int firstStyle, String secondText,
            AlignedWidget.ClickListener secondListener, int secondStyle, String thirdText,
            AlignedWidget.ClickListener thirdListener, int thirdStyle, int choiceLevel, IconLabel firstIcon,
            IconLabel secondIcon, Emitter emitter, boolean locked, int buttonIcon, int mode) {
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = (screen.getScreenHeight() - game.getBannerHeight()) / 2.0F;
        // plain means there is no footer and no icon at all, and only then is the framed box left
        // out.
        boolean bothIcons = firstIcon != null && secondIcon != null;
        boolean noIcons = firstIcon == null && secondIcon == null;
        boolean plain = footer == null && firstIcon == null && secondIcon == null;

        float height;
        // The extra 50 units of height are used only for non-closable dialogs that show the toggle
        // row, have both icons, or have a footer plus a first icon with a positive thirdStyle.
        if (!closable && (footer != null && thirdStyle > 0 && firstIcon != null || bothIcons || showChoices)) {
            height = 892.39996F;
        } else {
            height = 842.39996F;
        }

        Panel panel = createBaseFrame(assets, game, centerX, centerY, 850.0F, height, closable, 6, null, locked);
        TextLabel titleLabel = DrawableFactory.createTextLabel(title, assets.getFontAsset(0), Colors.white, 425.0F,
                60.0F, 10, 0.0F, 1.0F, null, null, null);
        applyDefaultStyle(assets, titleLabel);
        // faceX and faceY are measured from the styled title, so the optional face image sits 20
        // units inside the title's left edge, level with its middle.
        float faceX = 425.0F - titleLabel.getScaledWidth() / 2.0F + 20.0F;
        float faceY = titleLabel.getScaledHeight() / 2.0F + 60.0F;
        panel.addChild(titleLabel);
        float titleHeight = titleLabel.getScaledHeight();
        float iconGap = 10.0F;
        // Content starts 10 units under the title, which is itself 60 units from the top.
        float top = titleHeight + 10.0F + 60.0F;
        if (showChoices) {
            // The row adds its own height plus 10; level choiceLevel is shown, and ids 0 to 2 are
            // used inside the panel.
            top += addChoiceRow(assets, panel, top, 425.0F, choiceLevel, null, 0) + 10.0F;
        }

        float bottom = height - 40.0F;
        // The buttons are stacked upward so the last one ends 40 units above the frame's bottom.
        // Their total height is used to centre the message.
        float buttonsHeight = addLabeledButtons(assets, panel, firstStyle, secondStyle, 425.0F, bottom, highlight,
                firstText, firstListener, secondText, secondListener, false, thirdStyle, thirdText, thirdListener,
                buttonIcon);
        float boxMargin;
        // The box margin is only 10 when the toggle row and both icons are all present, to save
        // room.
        if (showChoices && bothIcons) {
            boxMargin = 10.0F;
        } else {
            boxMargin = 20.0F;
        }

        if (thirdStyle < 0 && secondIcon == null) {
            iconGap = 20.0F;
        }

        // When there is no second icon and no toggle row, and either no first icon or a negative
        // thirdStyle, the content moves 50 units further down.
        if ((firstIcon == null || thirdStyle < 0) && secondIcon == null && !showChoices) {
            top += 50.0F;
        }

        AlignedWidget choiceImage = null;
        AlignedWidget box;
        if (!plain) {
            // A box that holds only a footer moves another 50 units down.
            if (noIcons) {
                top += 50.0F;
            }

            box = new Group();
            box.setOffset(425.0F, top);
            box.setAnchor(10);
            box.setMargins(boxMargin);
            // The box has a minimum width of 722.5, the same width the message wraps at below.
            box.setMinWidth(722.5F);
            box.setDrawable(DrawableFactory.createDrawable(new PatchOrRegionDrawable(assets.getPatch(10)), null));
        } else {
            box = null;
        }

        if (box != null) {
            panel.addChild(box);
        }

        float bottomY;
        if (message != null) {
            float messageY;
            if (box != null) {
                // Inside the box, the message is inset by the box margin.
                messageY = top + boxMargin;
            } else {
                messageY = top;
            }

            TextLabel messageLabel = DrawableFactory.createTextLabel("", assets.getFontAsset(1), Colors.brown, 425.0F,
                    messageY, 10, plain ? 50.0F : 0.0F, 1.0F, null, null, null);
            messageLabel.setWrappedText(message, 722.5F, false);
            if (box == null) {
                // Only a dialog without a box gives the message its own patch background.
                messageLabel.setDrawable(DrawableFactory.createDrawable(
                        new PatchOrRegionDrawable(assets.getPatch(plain ? 8 : 9)), null));
            }

            // With no footer and no first icon, the message is centred vertically between messageY
            // and the top of the buttons. For example, messageY 200, bottom 802.4, buttons 170 and
            // a 100-tall label move it to 366.2.
            if (footer == null && firstIcon == null) {
                messageLabel.setOffset(425.0F,
                        messageY + (bottom - messageY - buttonsHeight - messageLabel.getScaledHeight()) / 2.0F);
            }

            panel.addChild(messageLabel);
            // bottomY comes from messageY, not from the centred offset. The centring applies only
            // when nothing is placed below the message.
            bottomY = messageY + messageLabel.getScaledHeight();
        } else {
            bottomY = top;
        }

        float iconX = 230.0F;
        float imageHeight;
        if (firstIcon != null) {
            if (showChoices) {
                TextureAtlas.AtlasRegion region = assets.getRegion(109);
                if (region != null) {
                    // Region 109 is scaled to 150 wide with its aspect ratio kept; a 300 by 200
                    // original becomes 150 by 100. A missing region gives a height of 0.
                    imageHeight = region.originalHeight * 150.0F / region.originalWidth;
                } else {
                    imageHeight = 0.0F;
                }

                choiceImage = ImageActor.createImage(assets.getRegion(109), faceX, bottomY, 17, 0.0F);
                choiceImage.setDimensions(150.0F, imageHeight);
                panel.addChild(choiceImage);
            } else {
                imageHeight = 0.0F;
            }

            float iconY = bottomY + iconGap;
            firstIcon.setAnchor(9);
            // The icon lines sit at x 230 with anchor 9, and the second one follows the first
            // directly with no gap.
            firstIcon.setOffset(230.0F, iconY);
            panel.addChild(firstIcon);
            bottomY = iconY + firstIcon.getScaledHeight();
            if (secondIcon != null) {
                secondIcon.setAnchor(9);
                secondIcon.setOffset(230.0F, bottomY);
                panel.addChild(secondIcon);
                bottomY += secondIcon.getScaledHeight();
            }
        } else {
            imageHeight = 0.0F;
        }

        if (footer != null) {
            float footerY = bottomY + iconGap;
            // The footer is centred at 425 when there is no image (align 2|8, which is 10), and
            // starts at 230 with align 1|8, which is 9, when the image is present. It is
            // orange-red when there is no first icon and brown otherwise.
            TextLabel footerLabel = DrawableFactory.createTextLabel("", screen.getFontAsset(1),
                    firstIcon == null ? Colors.orangeRed : Colors.brown, choiceImage == null ? 425.0F : iconX, footerY,
                    (choiceImage == null ? 2 : 1) | 8, 0.0F, 1.0F, null, null, null);
            footerLabel.setWrappedText(footer, 850.0F, false);
            panel.addChild(footerLabel);
            bottomY = footerY + footerLabel.getScaledHeight();
        }

        if (box != null) {
            // The box is tall enough for both its content span plus two margins and, when present,
            // the image plus 20.
            box.setMinHeight(Math.max(choiceImage != null ? imageHeight + 20.0F : 0.0F,
                    bottomY - top + boxMargin * 2.0F));
            // updatePosition runs before the image is placed, because the image's position uses
            // the box's updated scaled size.
            box.updatePosition();
            if (choiceImage != null) {
                // The image goes 16 units in from the box's left edge, worked out as offset minus
                // half the scaled width, at the box's vertical midpoint.
                choiceImage.setOffset(box.getOffsetX() - box.getScaledWidth() / 2.0F + 16.0F,
                        box.getOffsetY() + box.getScaledHeight() / 2.0F);
            }
        }

        if (GameSettings.getInstance().isFace()) {
            // The face region comes from BaseScreen.getIconIndex(mode) and is placed at the
            // title's faceX and faceY.
            panel.addChild(ImageActor.createImage(assets.getRegion(BaseScreen.getIconIndex(mode)), faceX, faceY, 18,
                    0.0F));
        }

        if (emitter != null) {
            // The emitter is added last and covers the panel minus 40 units on each side, 100
            // units at the top and 100 at the bottom.
            emitter.setOffset(40.0F, 100.0F);
            emitter.setMinWidth(panel.getScaledWidth() - 80.0F);
            emitter.setMinHeight(panel.getScaledHeight() - 200.0F);
            panel.addChild(emitter);
        }

        return panel;
    }

    public static Panel createStatusDialog(BaseScreen screen, int textId, boolean locked, String buttonText,
            AlignedWidget.ClickListener listener, int buttonStyle, boolean closable) {
        Assets assets = screen.getResources();
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = screen.getScreenHeight() / 2.0F;
        float padding = 80;
        // When there is no button text, a close button is forced on, so a dialog without a button
        // still has a control that closes it.
        Panel panel = createBaseFrame(assets, game, centerX, centerY, 850.0F, padding, closable || buttonText == null,
                6, null, locked);
        panel.scheduleTransition(screen.getGame(), true);
        TextLabel label = DrawableFactory.createTextLabel("", assets.getFontAsset(0), Colors.brown, 425.0F, padding, 10,
                0.0F, 1.0F, null, null, null);
        // Text comes from string id textId, uses font 0 and wraps at 690 units, leaving 80 on each
        // side.
        label.setWrappedText(screen.getString(textId), 850.0F - 160, false);
        panel.addChild(label);
        // For example, a 120-tall label gives 80 + 120 + 80 = 280, and a 70-tall button then makes
        // it 280 + 70 + 80 = 430.
        int height = (int) (padding + (label.getScaledHeight() + padding));
        if (buttonText != null) {
            float buttonTop = height;
            AlignedWidget button = TextLabel.createLabel(assets, buttonText, 425.0F, buttonTop, 10, 1.0F, buttonStyle,
                    listener);
            height = (int) (buttonTop + (button.getScaledHeight() + padding));
            panel.addChild(button);
        }

        panel.setBaseHeight(height);
        panel.updatePosition();
        return panel;
    }

    /**
     * Works like createStatusDialog, but takes literal text, uses font 1, passes true as
     * setWrappedText's third argument, and adds 40 more units at the bottom when there is no
     * button.
     */
    public static Panel createInfoDialog(BaseScreen screen, String text, boolean locked, String buttonText,
            AlignedWidget.ClickListener listener, int buttonStyle, boolean closable) {
        Assets assets = screen.getResources();
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = screen.getScreenHeight() / 2.0F;
        float padding = 80;
        Panel panel = createBaseFrame(assets, game, centerX, centerY, 850.0F, padding, closable || buttonText == null,
                6, null, locked);
        panel.scheduleTransition(screen.getGame(), true);
        TextLabel label = DrawableFactory.createTextLabel("", assets.getFontAsset(1), Colors.brown, 425.0F, padding, 10,
                0.0F, 1.0F, null, null, null);
        label.setWrappedText(text, 850.0F - 160, true);
        panel.addChild(label);
        int height = (int) (padding + (label.getScaledHeight() + padding));
        if (buttonText != null) {
            float buttonTop = height;
            AlignedWidget button = TextLabel.createLabel(assets, buttonText, 425.0F, buttonTop, 10, 1.0F, buttonStyle,
                    listener);
            height = (int) (buttonTop + (button.getScaledHeight() + padding));
            panel.addChild(button);
        } else {
            height += 40;
        }

        panel.setBaseHeight(height);
        panel.updatePosition();
        return panel;
    }

    /**
     * A 3 by 3 grid of keys valued 1 to 9, with column centres at 200, 425 and 650 and rows 225
     * apart. Every key shares the one listener and carries its value as its z order. The frame is
     * always closable and unlocked.
     */
    public static Panel createGridDialog(BaseScreen screen, String text, AlignedWidget.ClickListener listener,
            int style) {
        Assets assets = screen.getResources();
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = screen.getScreenHeight() / 2.0F;
        float padding = 60;
        Panel panel = createBaseFrame(assets, game, centerX, centerY, 850.0F, padding, true, 6, null, false);
        TextLabel label = DrawableFactory.createTextLabel("", assets.getFontAsset(0), Colors.brown, 425.0F, padding, 10,
                0.0F, 1.0F, null, null, null);
        float spacing = 120;
        label.setWrappedText(text, 850.0F - spacing, false);
        panel.addChild(label);
        // The grid starts 120 units under the wrapped text, the same 120 that was taken from the
        // wrap width.
        int rowY = (int) (padding + (label.getScaledHeight() + spacing));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int value = row * 3 + column + 1;
                AlignedWidget button = ImageActor.createImage(assets.getRegion(value + 131),
                        175.0F + 225.0F * column + 25.0F, rowY + 25.0F, 18, 50.0F);
                button.setZOrder(value);
                button.setDrawable(DrawableFactory.createDrawable(new PatchOrRegionDrawable(assets.getPatch(3)), null));
                button.setClickListener(listener);
                button.setDimensions(50.0F, 50.0F);
                panel.addChild(button);
            }

            rowY = (int) (rowY + 225.0F);
        }

        panel.setBaseHeight(rowY);
        panel.updatePosition();
        return panel;
    }

    /**
     * Shows a title, a coins box with a buy button and an optional extra button, and, when stars >
     * 0, a second box with bonus text and a next button. The frame is closable with closeListener
     * but does not call scheduleAction. Each button's listener receives the box that holds it, not
     * the button.
     */
    public static Panel createResultDialog(Assets assets, BaseScreen screen, boolean flag,
            AlignedWidget.ClickListener closeListener, String title, int stars, int bonus,
            AlignedWidget.ClickListener nextListener, AlignedWidget.ClickListener buyListener,
            AlignedWidget.ClickListener extraListener) {
        GameContext game = screen.getGame();
        float centerX = screen.getScreenWidth() / 2.0F;
        float centerY = (screen.getScreenHeight() - game.getBannerHeight()) / 2.0F;
        boolean hasExtra = extraListener != null;
        boolean hasStars = stars > 0;
        boolean face = GameSettings.getInstance().isFace();
        // With stars the layout tightens: insets drop from 20 to 10 and the gap under the title
        // drops from 60 to 15.
        float inset;
        if (hasStars) {
            inset = 10.0F;
        } else {
            inset = 20.0F;
        }

        float titleGap = hasStars ? 15.0F : 60.0F;
        Panel panel = createFrame(assets, game, centerX, centerY, 850.0F, 842.39996F, true, 6, closeListener, false,
                false);
        TextLabel titleLabel = DrawableFactory.createTextLabel(title, assets.getFontAsset(0), Colors.white, 425.0F,
                60.0F, 10, 0.0F, 1.0F, null, null, null);
        // The title gets a 110-unit left margin when faces are on, and 50 otherwise, with a
        // 50-unit right margin in both cases.
        styleLabel(assets, titleLabel, face ? 110 : 50, 50);
        float faceX = 425.0F - titleLabel.getScaledWidth() / 2.0F + 20.0F;
        float faceY = titleLabel.getScaledHeight() / 2.0F + 60.0F;
        panel.addChild(titleLabel);
        float boxTop = titleLabel.getScaledHeight() + titleGap + 60.0F;
        Group coinsBox = new Group();
        coinsBox.setOffset(40.0F, boxTop);
        coinsBox.setAnchor(9);
        coinsBox.setMargins(40.0F);
        coinsBox.setMinWidth(770.0F);
        coinsBox.setDrawable(DrawableFactory.createDrawable(new PatchOrRegionDrawable(assets.getPatch(9)), null));
        String coinsTitle = screen.getString(94);
        FontAsset titleFont = assets.getFontAsset(0);
        Color textColor = Colors.brown;
        AlignedWidget coinsTitleLabel = DrawableFactory.createTextLabel(coinsTitle, titleFont, textColor, 385.0F, inset,
                10, 0.0F, 1.0F, null, null, null);
        // The coins line starts 4 units (15 - 11) under the coins title.
        float coinsY = inset + (coinsTitleLabel.getScaledHeight() + 15.0F - 11.0F);
        coinsBox.addChild(coinsTitleLabel);
        // Coin count comes from GameBonusData and is formatted into string 95.
        String coinsText = screen.formatString(95, Integer.toString(GameBonusData.getInstance().getCoins()));
        Color accentColor = Colors.orangeRed;
        AlignedWidget coinsLabel = new IconLabel(assets, coinsText, 1, accentColor, 91, 64.0F, 10.0F, 0.0F);
        coinsLabel.setOffset(10.0F, coinsY);
        coinsBox.addChild(coinsLabel);
        float buttonY = coinsY + (coinsLabel.getScaledHeight() + 15.0F - 11.0F);
        String buyText = Integer.toString(100);
        // The buy button shows the fixed label "100" at x 183.25 in the 770-wide box.
        AlignedWidget buyButton = PanelFactory.createLabelButtonShort(assets, 91, 183.25F, buttonY, buyText, null,
                346.5F, 1.0F, 64.0F, 90.0F);
        buyButton.setClickListener(new AlignedWidget.ClickListener() {
            @Override
            public void onClick(AlignedWidget widget) {
                if (buyListener != null) {
                    buyListener.onClick(coinsBox);
                }
            }
        });
        coinsBox.addChild(buyButton);
        if (hasExtra) {
            // The extra button's x is 770 - inset - 173.25, which is 586.75 when stars are
            // present.
            AlignedWidget extraButton = PanelFactory.createLabelButtonShort(assets, 125, 770.0F - inset - 173.25F,
                    buttonY, " ", null, 346.5F, 1.0F, 64.0F, 90.0F);
            extraButton.setClickListener(new AlignedWidget.ClickListener() {
                @Override
                public void onClick(AlignedWidget widget) {
                    if (extraListener != null) {
                        extraListener.onClick(coinsBox);
                    }
                }
            });
            coinsBox.addChild(extraButton);
        }

        // The box ends 3 units under the buy button plus the inset. For example, buttonY 150, a
        // 90-tall button and inset 10 give 253.
        float boxHeight = buttonY + (buyButton.getScaledHeight() + 3.0F) + inset;
        coinsBox.setMinHeight(boxHeight);
        panel.addChild(coinsBox);
        float nextTop = boxTop + (boxHeight + 6.0F);
        float faceWidth = 0.0F;
        if (face) {
            panel.addChild(ImageActor.createImage(assets.getRegion(BaseScreen.getIconIndex(stars)), faceX, faceY, 18,
                    0.0F));
        }

        if (!hasStars) {
            // Without stars the panel shrinks to end 40 units under the coins box, replacing the
            // 842.4 height given to the frame.
            panel.setBaseHeight(nextTop + 40.0F);
            panel.updatePosition();
        } else {
            Group starsBox = new Group();
            starsBox.setOffset(40.0F, nextTop);
            int align = 9;
            starsBox.setAnchor(9);
            starsBox.setMargins(40.0F);
            starsBox.setMinWidth(770.0F);
            PatchOrRegionDrawable background = new PatchOrRegionDrawable(assets.getPatch(9));
            AlignedWidget faceImage = null;
            starsBox.setDrawable(DrawableFactory.createDrawable(background, null));
            // Without faces the stars box centres its contents on x 385 using align 10. With faces
            // they are left-aligned at x 10 using align 9.
            if (!face) {
                align = 10;
            }

            float textX = face ? 10.0F : 385.0F;
            // String 96 is used when stars equals 2, and string 97 for any other positive count.
            AlignedWidget starsTitle = DrawableFactory.createTextLabel(screen.getString(stars == 2 ? 96 : 97),
                    assets.getFontAsset(0), textColor, 385.0F, inset, 10, 0.0F, 1.0F, null, null, null);
            float textY = inset + (starsTitle.getScaledHeight() + 15.0F);
            starsBox.addChild(starsTitle);
            if (face) {
                // The face for stars - 1 sits at the box's right edge with anchor 12, and its
                // width is taken off the bonus text's wrap width.
                faceImage = ImageActor.createImage(assets.getRegion(BaseScreen.getIconIndex(stars - 1)), 770.0F,
                        textY - 15.0F - 25.0F, 12, 0.0F);
                faceWidth = faceImage.getBaseWidth();
            }

            TextLabel bonusLabel = DrawableFactory.createTextLabel("", assets.getFontAsset(1), accentColor,
                    face ? 10.0F : 385.0F, textY, align, 0.0F, 1.0F, null, null, null);
            bonusLabel.setWrappedText(screen.formatString(98, Integer.toString(bonus)), 770.0F - faceWidth, !face);
            starsBox.addChild(bonusLabel);
            // The next button goes at least 80 units under the bonus text's top, plus 18, so a
            // short bonus line still leaves the same space.
            float nextButtonY = textY + (Math.max(bonusLabel.getScaledHeight(), 80.0F) + 18.0F);
            if (face && faceImage != null) {
                // The face image is added after the bonus label.
                starsBox.addChild(faceImage);
            }

            AlignedWidget nextButton = TextLabel.createLabel(assets, screen.getString(99), textX, nextButtonY,
                    align, 1.0F, 112, new AlignedWidget.ClickListener() {
                        @Override
                        public void onClick(AlignedWidget widget) {
                            if (nextListener != null) {
                                nextListener.onClick(starsBox);
                            }
                        }
                    }, false);
            starsBox.addChild(nextButton);
            float starsHeight = nextButtonY + (nextButton.getScaledHeight() + 3.0F) + inset;
            starsBox.setMinHeight(starsHeight);
            // spread leftover space evenly around the two boxes
            float freeSpace = 842.39996F - nextTop - starsHeight;
            if (freeSpace > 36.0F) {
                float shift = (freeSpace - 12.0F) / 4.0F;
                coinsBox.setOffset(coinsBox.getOffsetX(), coinsBox.getOffsetY() + shift);
                starsBox.setOffset(starsBox.getOffsetX(), starsBox.getOffsetY() + shift * 2.0F);
            }

            panel.addChild(starsBox);
        }

        return panel;
    }

    /**
     * Region 115 marks a filled toggle and region 116 an empty one; updateToggles and addChoiceRow
     * both use this choice.
     */
    private static int selectIconId(boolean filled) {
        int iconId;
        if (filled) {
            iconId = 115;
        } else {
            iconId = 116;
        }

        return iconId;
    }

    /**
     * Passes 0 for marginLeft, so styleLabel leaves every margin at zero.
     */
    public static void applyDefaultStyle(Assets assets, TextLabel label) {
        styleLabel(assets, label, 0, 0);
    }

    /**
     * The same as createOptionsDialog, with highlight switched off.
     */
    public static Panel createOptionsDialogShort(BaseScreen screen, int iconRegion, int iconSize, int font, int textId,
            int firstTextId, AlignedWidget.ClickListener firstListener, int firstStyle, int secondTextId,
            AlignedWidget.ClickListener secondListener, int secondStyle, boolean closable, int buttonIcon) {
        return createOptionsDialog(screen, iconRegion, iconSize, font, textId, firstTextId, firstListener, firstStyle,
                secondTextId, secondListener, secondStyle, closable, buttonIcon, false);
    }

    /**
     * A text-only choice with no icon, where region -1 and size 0 keep the label centred at 425.
     * It uses font 1 and plain label buttons, since buttonIcon is -1.
     */
    public static Panel createSimpleChoiceDialog(BaseScreen screen, int textId, int firstTextId,
            AlignedWidget.ClickListener firstListener, int firstStyle, int secondTextId,
            AlignedWidget.ClickListener secondListener, int secondStyle, boolean closable) {
        return createOptionsDialogShort(screen, -1, 0, 1, textId, firstTextId, firstListener, firstStyle, secondTextId,
                secondListener, secondStyle, closable, -1);
    }

    /**
     * Every frame made here calls scheduleAction with the listener when closable; createFrame is
     * the way to avoid that.
     */
    public static Panel createBaseFrame(Assets assets, GameContext game, float x, float y, float width, float height,
            boolean closable, int background, AlignedWidget.ClickListener listener, boolean locked) {
        return createFrame(assets, game, x, y, width, height, closable, background, listener, locked, true);
    }

    /**
     * Only the parameter order differs, with emitter and locked coming before the icons;
     * everything is forwarded unchanged to buildCompositeDialog.
     */
    public static Panel createFullDialog(Assets assets, BaseScreen screen, boolean closable, String title,
            boolean showChoices, String message, String footer, boolean highlight, String firstText,
            AlignedWidget.ClickListener firstListener, int firstStyle, String secondText,
            AlignedWidget.ClickListener secondListener, int secondStyle, String thirdText,
            AlignedWidget.ClickListener thirdListener, int thirdStyle, int choiceLevel, Emitter emitter,
            boolean locked, IconLabel firstIcon, IconLabel secondIcon, int buttonIcon, int mode) {
        return buildCompositeDialog(assets, screen, closable, title, showChoices, message, footer, highlight, firstText,
                firstListener, firstStyle, secondText, secondListener, secondStyle, thirdText, thirdListener,
                thirdStyle, choiceLevel, firstIcon, secondIcon, emitter, locked, buttonIcon, mode);
    }

    /**
     * With no button text, createStatusDialog always forces a close button, whatever closable is.
     */
    public static Panel createSimpleStatusDialog(BaseScreen screen, int textId, boolean locked, boolean closable) {
        return createStatusDialog(screen, textId, locked, null, null, -1, closable);
    }
}
