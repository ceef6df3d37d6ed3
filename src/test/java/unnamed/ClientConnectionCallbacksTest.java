/*
 * Tests check that ClientConnectionCallbacks forwards the Google API client's connected, suspended
 * and failed callbacks to the helper attached to it. A failure is passed on together with the Api
 * and request code given to the constructor. Callbacks that arrive before a helper is set throw
 * NullPointerException. A recording helper writes each argument into one list, so the order of
 * that list is the order of the calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientConnectionCallbacksTest {

    /**
     * An Api named test whose builder returns null; no client is ever built, and the Api is only
     * compared by identity.
     */
    final Api<Api.ApiOptions.NoOptions> client = new Api<>("test",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                                              Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener listener) {
                    return null;
                }
            }, new Api.ClientKey<>());

    /** Records what reaches it. */
    final List<Object> received = new ArrayList<>();
    final ClientConnectionHelper helper = new ClientConnectionHelper() {
        @Override
        public void requestConnection(ConnectionResult result, Api<?> from, int requestCode) {
            received.add(result);
            received.add(from);
            received.add(requestCode);
        }

        @Override
        public void onConnected(Bundle bundle) {
            received.add(bundle);
        }

        @Override
        public void onConnectionSuspended(int cause) {
            received.add(cause);
        }
    };

    @Test
    public void forwardsEachCallbackToItsHelperWithTheClientAndRequestCode() {
        // Request code 7 is expected back only with the failure.
        ClientConnectionCallbacks callbacks = new ClientConnectionCallbacks(client, 7);
        callbacks.setHelper(helper);
        Bundle hint = new Bundle();
        ConnectionResult failure = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
        callbacks.onConnected(hint);
        callbacks.onConnectionSuspended(GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST);
        callbacks.onConnectionFailed(failure);
        // Expected entries in call order: the bundle, the suspension cause, then the failure with
        // its Api and code.
        assertSame(hint, received.get(0));
        assertEquals(GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST, received.get(1));
        assertSame(failure, received.get(2));
        assertSame(client, received.get(3));
        assertEquals(7, received.get(4));
    }

    @Test
    public void refusesCallbacksBeforeAHelperIsAttached() {
        ClientConnectionCallbacks callbacks = new ClientConnectionCallbacks(client, 7);
        try {
            // No helper has been attached. The call throws, and nothing reaches the list.
            callbacks.onConnected(null);
            fail();
        } catch (NullPointerException expected) {
            assertEquals(0, received.size());
        }
    }
}
