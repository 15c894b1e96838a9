/*
 * Receives a parsed entry, its items and the resolver used.
 */
package app.parse;

import app.model.ModelNode;
import app.resolve.Resolver;

import java.util.List;

public interface ParseCallback {
    void onResult(ModelNode.Entry entry, List items, Resolver resolver);
}
