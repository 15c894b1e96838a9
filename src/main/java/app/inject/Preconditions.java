/*
 * Guards references where they are used: checkNotNull hands a non-null value straight back, so a
 * check and an assignment fit in one expression.
 */
package app.inject;

public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Returns the reference unchanged; a null reference throws a NullPointerException with the message.
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
