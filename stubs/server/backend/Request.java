package backend;

import com.sun.net.httpserver.Headers;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.json.JSONObject;

/** A request to the backend stand-in: path parameters, body and the authenticated caller. */
class Request {
    final List<String> params = new ArrayList<>();
    final byte[] bytes;
    final String contentType;
    /** The JSON object a POST sent, or null. */
    final JSONObject body;
    /** The registered user whose Basic credentials came with the request, or null. */
    final Store.User caller;

    Request(String[] segments, byte[] bytes, Headers headers) throws Exception {
        for (int i = 1; i < segments.length; i++)
            params.add(URLDecoder.decode(segments[i].replace("+", "%2B"), StandardCharsets.UTF_8));
        this.bytes = bytes;
        contentType = String.valueOf(headers.getFirst("Content-Type"));
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        body = text.startsWith("{") ? new JSONObject(text) : null;
        String auth = headers.getFirst("Authorization");
        Store.User found = null;
        if (auth != null && auth.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            found = pair.length == 2 ? Store.login(pair[0], pair[1]) : null;
        }
        caller = found;
    }

    String param(int i) {
        return params.get(i);
    }

    int intParam(int i) {
        return Integer.parseInt(params.get(i).trim());
    }

    /** The caller; a request without valid credentials ends with 401. */
    Store.User me() throws Status {
        if (caller == null) throw new Status(401, "Unauthorized");
        return caller;
    }
}
