// Stand-in for Google Play services' Api: a token naming an API to add to a client.
package com.google.android.gms.common.api;

public final class Api {
}
