package backend;

/**
 * Ends a request of the backend stand-in with an HTTP status other than 200. The JDK server
 * writes the standard reason phrase of the code (401 gives "Unauthorized"); the text given here
 * is the body.
 */
class Status extends Exception {
    final int code;

    Status(int code, String reason) {
        super(reason);
        this.code = code;
    }
}
