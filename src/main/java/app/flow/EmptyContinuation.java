/*
 * Shared continuation with an empty coroutine context that ignores any result it is resumed with.
 * The private constructor keeps INSTANCE as its only object.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation {
    private static final CoroutineContext EMPTY_CONTEXT;
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    
    static {
        EMPTY_CONTEXT = EmptyCoroutineContext.INSTANCE;
    }
    
    private EmptyContinuation() {
    }
    
    @Override
    public CoroutineContext getContext() {
        return EMPTY_CONTEXT;
    }
    
    @Override
    public void resumeWith(Object result) {
    }
}
