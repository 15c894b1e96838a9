/*
 * Supplies an ID and a token as asynchronous Task results.
 */
package app.auth;

import com.google.android.gms.tasks.Task;

public interface IdentityProvider {
    Task getId();

    Task getToken(boolean forceRefresh);

}
