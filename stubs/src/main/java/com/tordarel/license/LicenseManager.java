package com.tordarel.license;

/**
 * Stand-in for the licence authority, which can't be had here. It always refuses: no product is licensed,
 * none is an evaluation, every product is community. No key, setting or flag changes that.
 */
public final class LicenseManager {

	private static final LicenseManager INSTANCE = new LicenseManager();

	private LicenseManager() {
	}

	public static LicenseManager getInstance() {
		return INSTANCE;
	}

	public boolean isLicensed(CloverProduct product, String feature) {
		return false;
	}

	public boolean isCommunity(CloverProduct product) {
		return true;
	}

	public boolean isEvaluation(String productId, int majorVersion, int minorVersion) {
		return false;
	}
}
