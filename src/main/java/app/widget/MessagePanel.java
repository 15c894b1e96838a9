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
	
		// Has to come before addChild, because addChild copies the pan flags to the label.
		setPanX(false);
		
		addChild(label);
	}
	
	private TextLabel getLabel()
	{
		// Assumes the label added in the constructor is still child 0.
		TextLabel label = (TextLabel) children.get(0);
		
		return label;
	}
	
	public void setMessage(String content, boolean animate)
	{
		TextLabel label = getLabel();
		
		// Text is laid out to the panel's current getScaleX().
		label.setWrappedText(content, getScaleX(), animate);
	}
}
