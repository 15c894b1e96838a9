/*
 * Vertically scrolling panel whose only child is a text label in the given font and colour;
 * setMessage wraps text to the panel's getScaleX() extent.
 */
package app.widget;

import com.badlogic.gdx.graphics.Color;

import app.core.FontAsset;
import app.core.GameContext;

public class MessagePanel extends DraggablePanel
{
	public MessagePanel(GameContext gameContext, FontAsset font, Color color)
	{
		super(gameContext);

		TextLabel label = new TextLabel(font);
		
		label.setColor(color);
	
		// Must precede addChild, which copies the pan flags onto the label as its draggable axes.
		setPanX(false);
		
		addChild(label);
	}
	
	private TextLabel getLabel()
	{
		return (TextLabel) children.get(0);
	}
	
	public void setMessage(String content, boolean centered)
	{
		getLabel().setWrappedText(content, getScaleX(), centered);
	}
}
