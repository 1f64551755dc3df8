/*
 * Stand-in for Google Play Games services' old GamesClient, which the sources name only as a type.
 */
package com.google.android.gms.games;

public class GamesClient {
}
