package unnamed;

/**
 * Receives forwarded callbacks, and through requestConnection a result with its client and request
 * code.
 */
public interface ClientConnectionHelper extends ou.b {
    void requestConnection(ok result, os<?> client, int requestCode);
}
