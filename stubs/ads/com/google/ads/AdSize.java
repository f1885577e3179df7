/*
 * Stand-in for the ad service's banner size (the ad SDK is served by no registry here): the
 * members the game calls, nothing more.
 */
package com.google.ads;

public final class AdSize {
	/** The 320 x 50 dp banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
