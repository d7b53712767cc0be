package com.facebook;

/** Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed. */
public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
