package app.resolve;

/**
 * Resolves the values that a parsed entry refers to.
 */
public interface Resolver {
}
