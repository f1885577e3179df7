/*
 * Stand-in for the ad service's request: it carries nothing, as the game sets nothing on it.
 */
package com.google.ads;

public class AdRequest {
}
