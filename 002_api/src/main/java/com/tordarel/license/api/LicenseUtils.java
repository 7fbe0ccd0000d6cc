/*
 * Static helpers answer license queries for a product given by id and major/minor version, always
 * through the shared LicenseManager instance; the licensed and community checks first wrap the
 * arguments in a CloverProduct.
 */
package com.tordarel.license.api;

import com.tordarel.license.CloverProduct;
import com.tordarel.license.CloverProductVersion;
import com.tordarel.license.LicenseManager;

/**
 * License utilities.
 *
 */
public class LicenseUtils {

	public static boolean isLicensed(String productId, int majorVersion, int minorVersion, String expectedFeature) {
		// A fresh product object is built on every call, so nothing carries over between checks.
		CloverProduct product = new CloverProduct();

		product.setProductId(productId);
		product.setProductVersion(new CloverProductVersion(majorVersion, minorVersion));

		// The feature name goes to the manager unchanged.
		return LicenseManager.getInstance().isLicensed(product, expectedFeature);
	}

	public static boolean isCommunity(String productId, int majorVersion, int minorVersion) {
		CloverProduct product = new CloverProduct();

		product.setProductId(productId);
		product.setProductVersion(new CloverProductVersion(majorVersion, minorVersion));

		return LicenseManager.getInstance().isCommunity(product);
	}

	public static boolean isEvaluation(String productId, int majorVersion, int minorVersion) {
		// Id and version parts are passed straight through, with no product object built.
		return LicenseManager.getInstance().isEvaluation(productId, majorVersion, minorVersion);
	}
}
