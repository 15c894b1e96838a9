package app.widget;

/**
 * Layout of a panel's children; a panel without one is laid out by its own layoutChildren.
 */
public interface Layout {
}
