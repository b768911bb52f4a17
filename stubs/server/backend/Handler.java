package backend;

/** One method of the backend stand-in: computes the answer to a request. */
interface Handler {
    /** A String is sent as it is, any other value as its toString(). */
    Object handle(Request r) throws Exception;
}
