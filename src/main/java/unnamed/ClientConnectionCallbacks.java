/*
 * Forwards Google API client connection events to a ClientConnectionHelper supplied through
 * setHelper. Connected and suspended events pass straight through. A failed connection goes to the
 * helper's requestConnection along with the Api and request code fixed at construction. setHelper
 * must be called before the client connects, because every callback first checks the helper and
 * throws NullPointerException if it is missing.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;

public class ClientConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public final Api<?> client;
    private final int requestCode;
    private ClientConnectionHelper helper;

    /**
     * requestCode is never changed and is passed unaltered on every failure.
     */
    public ClientConnectionCallbacks(Api<?> client, int requestCode) {
        this.client = client;
        this.requestCode = requestCode;
    }

    private void checkHelperAttached() {
        Preconditions.checkNotNull(helper, "Callbacks must be attached to a ClientConnectionHelper instance " +
                "before connecting the client.");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        checkHelperAttached();
        helper.onConnectionSuspended(cause);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        checkHelperAttached();
        helper.onConnected(bundle);
    }

    public void setHelper(ClientConnectionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        checkHelperAttached();
        helper.requestConnection(result, client, requestCode);
    }
}
