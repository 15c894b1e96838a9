// Stand-in for com.google.android.gms.tasks.Task (Google Play services Tasks API), called members only.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * A finished result: it is complete from the start, and a listener added to it is called at once.
 */
public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Runs before this returns; Play services posts the callback to the main thread.
        listener.onComplete(this);
        return this;
    }
}
