package org.mule.modules.oauth2.provider.client;

/** Client types of RFC 6749, section 2.1. */
public enum ClientType {
	CONFIDENTIAL, PUBLIC
}
