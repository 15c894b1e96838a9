/*
 * Coroutine scope that ignores a child's ChildCancelledException and handles any other child
 * failure by cancelling itself.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.internal.ChildCancelledException;
import kotlinx.coroutines.internal.ScopeCoroutine;

final class AbortTolerantCollector extends ScopeCoroutine {
    @Override
    public boolean childCancelled(Throwable cause) {
        return cause instanceof ChildCancelledException ? true : cancelImpl$kotlinx_coroutines_core(cause);
    }

    public AbortTolerantCollector(CoroutineContext context, Continuation continuation) {
        super(context, continuation);
    }
}
