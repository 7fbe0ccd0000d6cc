package com.tordarel.license;

/**
 * Stand-in for the licence authority's product description: holds the product id and version it is given.
 */
public class CloverProduct {

	private String productId;
	private CloverProductVersion productVersion;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductVersion(CloverProductVersion productVersion) {
		this.productVersion = productVersion;
	}
}
