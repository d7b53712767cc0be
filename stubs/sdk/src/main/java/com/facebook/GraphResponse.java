package com.facebook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the error, if any, and a connection that tells
 * the HTTP status of a Graph request that GraphRequest's stand-in answered.
 */
public class GraphResponse {
    private final FacebookRequestError error;
    private final HttpURLConnection connection;

    GraphResponse(FacebookRequestError error, final int status) throws IOException {
        this.error = error;
        // This connection never opens; only its response code means anything.
        this.connection = new HttpURLConnection(new URL("https://graph.facebook.com/")) {
            {
                responseCode = status;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }

    public FacebookRequestError getError() {
        return error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }
}
