/*
 * Checks the answers LicenseUtils gives for the OAuth provider module 1.5: not licensed for
 * oauth2-provider, community, not evaluation.
 */
package com.tordarel.license.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LicenseUtilsTest {

	@Test
	public void licenceManagerRefusesEveryProduct() {
		assertFalse(LicenseUtils.isLicensed("OAuth provider module", 1, 5, "oauth2-provider"));
		assertTrue(LicenseUtils.isCommunity("OAuth provider module", 1, 5));
		assertFalse(LicenseUtils.isEvaluation("OAuth provider module", 1, 5));
	}
}
