package com.tordarel.license;

/**
 * Stand-in for the licence authority's product version.
 */
public class CloverProductVersion {

	private final int major;
	private final int minor;

	public CloverProductVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}
}
