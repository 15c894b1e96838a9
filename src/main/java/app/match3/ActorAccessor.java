/*
 * Connects the tween engine to Sprite properties. Each type code selects one to three floats that
 * getValues reads and setValues writes back, so a tween can move between values. Both interface
 * methods cast the target to Sprite and hand off to readProperty and writeProperty. Those two must
 * agree, for every code, on which values go in which order.
 */
package app.match3;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.graphics.Color;

/** Animate actor with tween between attributes values
 * 
 *
 */
public class ActorAccessor implements TweenAccessor<Object>
{
    /**
     * These are the codes passed as typeIndex. Any other value makes readProperty return -1 and
     * makes writeProperty do nothing.
     */
    public static final int LOC_XY = 1;
    public static final int POS_XY = 2;
    public static final int SIZE_XY = 3;
    public static final int ROTATION = 4;
    public static final int ALPHA = 5;
    public static final int ZINDEX = 6;
    public static final int SHADER_COLOR = 7;
    /**
     * Despite its name, this code tweens origin Y and scale Y as a pair.
     */
    public static final int FLAG_WIDTH = 8;
    
    @Override
    public int getValues(Object target, int typeIndex, float[] returnValues)
    {
        // The cast throws ClassCastException for a target that is not a Sprite. The returned count
        // tells the engine how many slots were filled.
        return readProperty((Sprite) target, typeIndex, returnValues);
    }
    
    @Override
    public void setValues(Object target, int typeIndex, float[] newValues)
    {
        writeProperty((Sprite) target, typeIndex, newValues);
    }
    
    public int readProperty(Sprite target, int typeIndex, float[] returnValues)
    {
        int returnValue = 1; // Number of return values

        switch (typeIndex)
        {
        case LOC_XY:
        {
            returnValues[0] = target.getX();
            returnValues[1] = target.getY();
            returnValue = 2;
        }
            break;
        case POS_XY:
        {
            // The reported x is offset by half of scaleX and y by half of originX, and
            // writeProperty subtracts the same amounts. For example, x 10 with scaleX 4 reads as
            // 12, and writing 12 sets x back to 10.
            returnValues[0] = target.getX() + target.getScaleX() / 2.0F;
            returnValues[1] = target.getY() + target.getOriginX() / 2.0F;
            returnValue = 2;
        }
            break;
        case SIZE_XY:
        {
            returnValues[0] = target.getWidth();
            returnValues[1] = target.getHeight();
            returnValue = 2;
        }
            break;
        case ROTATION:
        {
            returnValues[0] = target.getRotation();
        }
            break;
        case ALPHA:
        {
        	Color tmp = target.getColor();
            returnValues[0] = tmp.a;
        }
            break;
        case ZINDEX:
        {
            returnValues[0] = target.getZIndex();
        }
            break;
        case SHADER_COLOR:
        {
        	// returnValues must have room for four entries, even though only three are reported.
        	Color tmp = target.getColor();
        	returnValues[0] = tmp.r;
        	returnValues[1] = tmp.g;
        	returnValues[2] = tmp.b;
        	returnValues[3] = tmp.a;
        	// Only red, green and blue are tweened
        	returnValue = 3;
        }
            break;
        case FLAG_WIDTH:
        {
            returnValues[0] = target.getOriginY();
            returnValues[1] = target.getScaleY();
            returnValue = 2;
        }
            break;
        default:
            // -1 marks an unknown type code.
            returnValue = -1;
            break;
        }
        return returnValue;
    }
    
    public void writeProperty(Sprite target, int typeIndex, float[] newValues)
    {

        switch (typeIndex)
        {
        case LOC_XY:
        {
            target.setPosition(newValues[0], newValues[1]);
        }
            break;
        case POS_XY:
        {
            target.setPosition(newValues[0] - target.getScaleX() / 2.0F, newValues[1] - target.getOriginX() / 2.0F);
        }
            break;
        case SIZE_XY:
        {
            target.setSize(newValues[0], newValues[1]);
        }
            break;
        case ROTATION:
        {
            target.setRotation(newValues[0]);
        }
            break;
        case ALPHA:
        {
        	Color tmp = target.getColor();
        	// Keeps red, green and blue and replaces only alpha on the Color returned by getColor.
        	// Unlike SHADER_COLOR, no setColor call follows.
        	tmp.set(tmp.r, tmp.g, tmp.b, newValues[0]);
         }
            break;
        case ZINDEX:
        {
            // The tweened float is truncated toward zero, so 2.9 becomes z-index 2.
            target.setZIndex((int) newValues[0]);
        }
            break;
        case SHADER_COLOR:
        {
        	Color tmp = target.getColor();
        	// Keeps the current alpha, so this code changes only the three channels it reports.
        	tmp.set(newValues[0], newValues[1], newValues[2], tmp.a);
            target.setColor(tmp);
        }
            break;
        case FLAG_WIDTH:
        {
            target.setOriginY(newValues[0]);
            target.setScaleY(newValues[1]);
        }
            break;
        default:
            break;
        }
        
    }
}
