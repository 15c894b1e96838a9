package app.model;

/**
 * A node of a parsed model.
 */
public interface ModelNode {
    /**
     * One parsed entry of a node.
     */
    interface Entry {
    }
}
