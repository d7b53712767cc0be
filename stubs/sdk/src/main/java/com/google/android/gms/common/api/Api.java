package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Api: names an API that a GoogleApiClient is built with. */
public final class Api<O> {
}
