package fm.pogo.net.exception;

/**
 * A failed request as the views see it: the HTTP status (or -1 when no reply came) and a message.
 */
public class ResponseThrowable extends Exception {

    private final int code;

    /**
     * The cause stays reachable through getCause, while views read only the code and message.
     */
    public ResponseThrowable(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
