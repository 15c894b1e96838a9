/*
 * Backs the event queue with AlarmManager broadcasts rather than a running thread, so a due
 * attempt reaches the app as a broadcast.
 */
package app.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.clock.Clock;

import app.queue.EventConfig;
import app.queue.EventQueue;

import app.storage.EventWriter;

/**
 * Makes the Android event queue: each enqueue sets an alarm that, when the attempt falls due,
 * broadcasts the backend name and the attempt number to this app. A later enqueue for the same
 * backend replaces the alarm set before.
 */
final class EncodedPayload {
    static final String ACTION_DELIVER = "app.events.DELIVER";

    private EncodedPayload() {
    }

    static EventQueue create(Context context, EventWriter writer, EventConfig config, Clock clock) {
        // Looked up once per create and captured by the returned lambda.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return (request, attemptNumber) -> {
            // setPackage limits the broadcast to this app; the two extras are the only request
            // data the broadcast carries.
            Intent intent = new Intent(ACTION_DELIVER).setPackage(context.getPackageName())
                    .putExtra("backendName", request.getBackendName())
                    .putExtra("attemptNumber", attemptNumber);
            // The backend name's hash is the request code, and FLAG_UPDATE_CURRENT replaces the
            // extras, so the same name reuses one PendingIntent and set moves its alarm. The due
            // time is read from config at each enqueue, and RTC fires without waking the device.
            alarms.set(AlarmManager.RTC, config.getDueTime(), PendingIntent.getBroadcast(context,
                    request.getBackendName().hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        };
    }
}
