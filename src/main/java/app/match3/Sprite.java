/*
 * Keeps a drawable's position, size, scale, origin, rotation, depth and color as plain fields,
 * with the color also packed into an int, and acts as a tween callback that sets a finished flag
 * or calls the onReset hook. copyFrom takes over another sprite's whole state.
 */
package app.match3;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import com.badlogic.gdx.graphics.Color;

/**
 * Holds transform, size, colour and finished state and reacts to tween events.
 */
public class Sprite implements TweenCallback {

    private float scaleY;
    private float scaleX;
    private float rotation;
    private float originX;
    private float originY;

    private boolean finished;
    private float x;
    private float y;
    private int zIndex;
    private float width;
    private float height;
    /**
     * Packed form of color, set in the constructor and by setColor only; 0 after setColor(null).
     */
    public int packedColor;
    /**
     * A private copy of white, so writing its components never alters the shared Color.WHITE.
     */
    private Color color = new Color(Color.WHITE);

    /**
     * Starts as a 1 by 1, unrotated, unfinished sprite; the scale fields keep their default of 0.
     */
    public Sprite()  {
        // Packs the starting white before any setColor call, so packedColor matches color from the
        // start.
        packedColor = color.toIntBits();
        setSize(1.0f,1.0f);
        setRotation(0.0f);
        setFinished(false);
    }

    /**
     * Copies every field, the Y scale and Y origin included.
     */
    public void copyFrom(Sprite snapshot)  {
        setX(snapshot.getX());
        setY(snapshot.getY());
        setZIndex(snapshot.getZIndex());
        setScaleX(snapshot.getScaleX());
        setOriginX(snapshot.getOriginX());
        setScaleY(snapshot.getScaleY());
        setOriginY(snapshot.getOriginY());
        setSize(snapshot.getWidth(), snapshot.getHeight());
        setRotation(snapshot.getRotation());
        // Copies the components into this sprite's own Color rather than sharing the snapshot's
        // instance.
        setColor(snapshot.getColor());
        setFinished(snapshot.isFinished());
    }
    @Override
    public void onEvent(int eventType, BaseTween<?> event) {
        // Event 8 marks the sprite finished, event 2 calls onReset and other events are ignored.
        if(eventType==8) {
            setFinished(true);
        }
        else if(eventType==2) {
            onReset();
        }
    }
    /**
     * Does nothing here; a subclass overrides it to react to that tween event.
     */
    protected void onReset() {}
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
    public void setPosition(float x,float y)  {
        setX(x);
        setY(y);
    }
    public void setSize(float width,float height)  {
        setWidth(width);
        setHeight(height);
    }
    public void setWidth(float width)  {
        this.width = width;
    }
    public void setHeight(float newHeight)  {
        height = newHeight;
    }
    public void setOriginX(float originX)  {
        this.originX = originX;
    }
    public void setOriginY(float originY)  {
        this.originY = originY;
    }
    public void setRotation(float rotation)  {
        this.rotation = rotation;
    }
    public void setScaleX(float scaleX)  {
        this.scaleX = scaleX;
    }
    public void setScaleY(float scaleY)  {
        this.scaleY = scaleY;
    }
    public void setX(float x)  {
        this.x = x;
    }
    public void setY(float y)  {
        this.y = y;
    }
    public void setFinished(boolean flag)  {
        finished = flag;
    }
    /**
     * With null, packedColor becomes 0 while the color components keep their old values; otherwise
     * the components are copied in and packed.
     */
    public void setColor(Color color)  {
        packedColor = 0;
        if(color!=null) {
            Color main=this.color;
            main.a= color.a;
            main.r= color.r;
            main.g= color.g;
            main.b= color.b;
            packedColor = color.toIntBits();
        }
    }
    public boolean isFinished() {
        return finished;
    }
    public int getZIndex() {
        return zIndex;
    }
    public float getX() {
        return x;
    }
    public float getY() {
        return y;
    }
    public float getWidth() {
        return width;
    }
    public float getHeight() {
        return height;
    }
    public float getScaleX() {
        return scaleX;
    }
    public float getScaleY() {
        return scaleY;
    }
    public float getRotation() {
        return rotation;
    }
    public float getOriginX() {
        return originX;
    }
    public float getOriginY() {
        return originY;
    }
    /**
     * Returns the sprite's own instance; changes made to it directly do not update packedColor,
     * which only setColor refreshes.
     */
    public Color getColor() {
        return color;
    }
}
