// Stand-in for the host platform: the base of the platform's errors.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
