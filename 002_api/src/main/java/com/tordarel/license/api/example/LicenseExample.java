/*
 * Prints what LicenseUtils answers for one product and version: licensed for a feature, community
 * edition, evaluation. Arguments override, in order, the product id, major version, minor version
 * and feature.
 */
package com.tordarel.license.api.example;

import com.tordarel.license.api.LicenseUtils;

/**
 * Prints the licence answers for a product: arguments product id, major and minor version, feature.
 */
public class LicenseExample {

	public static void main(String[] args) {
		// Defaults are version 1.5 and feature oauth2-provider, the version and feature the
		// module's licence checker asks about; a non-numeric version argument makes
		// Integer.parseInt throw NumberFormatException.
		String productId = args.length > 0 ? args[0] : "OAuth provider module";
		int major = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		int minor = args.length > 2 ? Integer.parseInt(args[2]) : 5;
		String feature = args.length > 3 ? args[3] : "oauth2-provider";
		System.out.println(productId + " " + major + "." + minor + " (" + feature + ")"
				+ ": licensed=" + LicenseUtils.isLicensed(productId, major, minor, feature)
				+ ", community=" + LicenseUtils.isCommunity(productId, major, minor)
				+ ", evaluation=" + LicenseUtils.isEvaluation(productId, major, minor));
	}
}
