package app.board;

/**
 * Plain mutable holder whose fields start at zero or false.
 */
public class SpriteState {
    public int index = 0;
    public boolean visible = false;
    public boolean selected = false;
    public boolean dirty = false;
}
