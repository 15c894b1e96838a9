/*
 * Flow that can be merged with a new context, buffer capacity and overflow policy.
 * fuseWithDefaults fills in defaults for bits set in mask: 1 uses the empty context, 2 uses
 * capacity -3, and 4 uses SUSPEND. For example, mask 3 keeps only the given overflow policy.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface FlowFusion extends Flow {

    abstract class FuseDefaults {
        public static Flow fuseWithDefaults(FlowFusion instance, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            return instance.fuse((mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, (mask & 2) != 0 ? -3 : capacity, (mask & 4) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow);
        }
    }

    Flow fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

}
