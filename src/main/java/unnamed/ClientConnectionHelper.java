/*
 * Receives connection events and also handles a failed connection result, given its Api and
 * request code.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public interface ClientConnectionHelper extends GoogleApiClient.ConnectionCallbacks {
    void requestConnection(ConnectionResult result, Api<?> client, int requestCode);
}
