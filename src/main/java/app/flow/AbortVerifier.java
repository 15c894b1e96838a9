/*
 * Rethrows the abort unless it belongs to the given collector, compared by identity.
 */
package app.flow;

import kotlinx.coroutines.flow.FlowCollector;

public abstract class AbortVerifier {
    public static final void rethrowIfForeign(AbortFlowException toRethrow, FlowCollector expectedOwner) {
        if (toRethrow.collector != expectedOwner) {
            throw toRethrow;
        }
    }
}
