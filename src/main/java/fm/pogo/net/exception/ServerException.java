/*
 * Carries a server failure message and an optional cause. It also holds a numeric code that only
 * the (int, String) constructor sets, so every other constructor leaves getCode at 0.
 */
package fm.pogo.net.exception;

/**
 * Checked exception for server errors, with an optional error code.
 */
public final class ServerException extends Exception {

    private int code;

    public ServerException() {
        super();
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public ServerException(final String message) {
        super(message);
    }

    public ServerException(final int code, final String message) {
        super(message);
        this.code = code;
    }

    public ServerException(final String message, final Throwable source) {
        super(message, source);
    }
}
