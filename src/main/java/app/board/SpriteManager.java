/*
 * Holds 17 animation slots, a selected board cell, an idle timer and a random source seeded from
 * the clock. Frame queries on an empty slot return 0 and report the slot as finished, so callers
 * need not check for null. Storing into a slot disposes the picker already there, and dispose
 * releases and clears every slot. The idle timer reports once each time it crosses two seconds and
 * restarts once it has passed ten.
 */
package app.board;

import com.badlogic.gdx.utils.Disposable;

import java.util.Random;

import app.core.GameUtil;
import app.match3.WeightedPicker;

/**
 * Holds sprite slots, a cursor cell, an idle timer and a random source.
 */
public class SpriteManager implements Disposable {
    private float idleTime;
    private int cursorX;
    private int cursorY;
    private Random random;
    /**
     * Slot indexes must be 0 to 16; larger indexes throw ArrayIndexOutOfBoundsException.
     */
    private WeightedPicker[] slots = new WeightedPicker[17];

    public SpriteManager() {
        this.random = new Random(System.currentTimeMillis());
        // -1, -1 means no cell is selected; hasCursor tests this.
        setCursor(-1, -1);
        setIdleTime(0.0f);
    }

    public int nextFrame(int i, float increment, boolean reset) {
        WeightedPicker picker = this.slots[i];
        if (picker != null) {
            return picker.getPicker().pick(increment, reset);
        }
        return 0;
    }

    @Override
    public void dispose() {
        int x = 0;
        while (true) {
            WeightedPicker[] slots = this.slots;
            if (x >= slots.length) {
                return;
            }
            if (slots[x] != null) {
                slots[x].dispose();
            }
            this.slots[x] = null;
            x++;
        }
    }

    public boolean isFinished(int i) {
        WeightedPicker picker = this.slots[i];
        if (picker != null) {
            return picker.getPicker().isExhausted();
        }
        return true;
    }

    public void setSlot(int i, WeightedPicker picker) {
        WeightedPicker previous = this.slots[i];
        // The old picker is disposed before it is replaced, so this manager owns every picker
        // stored in it.
        if (previous != null) {
            previous.dispose();
            this.slots[i] = null;
        }
        this.slots[i] = picker;
    }

    public void setSlotTime(int i, float time) {
        WeightedPicker picker = this.slots[i];
        if (picker != null) {
            picker.getPicker().setAccumulator(time);
        }
    }

    public void setCursor(int tx, int ty) {
        this.cursorX = tx;
        this.cursorY = ty;
    }

    public void setIdleTime(float idleTime) {
        this.idleTime = idleTime;
        GameUtil.log("setIdleTime " + this.idleTime);
    }

    /**
     * Returns true only on the tick that crosses two seconds: 1.9 plus 0.2 returns true and leaves
     * 2.1.
     */
    public boolean tickIdle(float dt) {
        boolean returnVal = false;
        if (this.idleTime < 2.0f && this.idleTime + dt >= 2.0f) {
            returnVal = true;
        } else if (this.idleTime > 10.0f) {
            this.idleTime = 0.0f;
        }
        this.idleTime += dt;
        return returnVal;
    }

    public WeightedPicker getSlot(int i) {
        return this.slots[i];
    }

    public int getCursorX() {
        return this.cursorX;
    }

    public int getCursorY() {
        return this.cursorY;
    }

    public boolean hasCursor() {
        return this.cursorX >= 0 && this.cursorY >= 0;
    }

    /**
     * Both ends are included: 3 to 5 calls nextInt(3), which gives 3, 4 or 5; high below low
     * throws IllegalArgumentException.
     */
    public int randomInRange(int low, int high) {
        return low + this.random.nextInt((high - low) + 1);
    }

    /**
     * Both ends are included, so first 2 and last 4 set slots 2, 3 and 4.
     */
    public void setSlotTimeRange(int first, int last, float time) {
        while (first <= last) {
            setSlotTime(first, time);
            first++;
        }
    }
}
