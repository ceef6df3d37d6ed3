package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Forwards each connection callback to the attached helper. setHelper has to run before any
 * callback arrives, because every callback passes the helper to checkHelperAttached first.
 */
public class ClientConnectionCallbacks implements ou.b, ou.c {

    public final os<?> client;
    private final int requestCode;
    private ClientConnectionHelper helper;

    public ClientConnectionCallbacks(os<?> client, int requestCode) {
        this.client = client;
        this.requestCode = requestCode;
    }

    private void checkHelperAttached() {
        po.a(helper, "Callbacks must be attached to a ClientConnectionHelper instance " +
                "before connecting the client.");
    }

    @Override
    public void a(int cause) {
        checkHelperAttached();
        helper.a(cause);
    }

    @Override
    public void a(@Nullable Bundle bundle) {
        checkHelperAttached();
        helper.a(bundle);
    }

    public void setHelper(ClientConnectionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void a(@NonNull ok result) {
        checkHelperAttached();
        // The result goes on with the client and request code fixed at construction.
        helper.requestConnection(result, client, requestCode);
    }
}
