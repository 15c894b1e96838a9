/*
 * Flow collector that passes each value to a send channel. If the send suspends, the suspension
 * marker is returned so the caller suspends too; otherwise Unit signals completion.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

// Forwards each emitted value to a send channel.
public final class CollectorAdapter implements FlowCollector {
    private final SendChannel target;

    public CollectorAdapter(SendChannel target) {
        this.target = target;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object result = target.send(value, continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
