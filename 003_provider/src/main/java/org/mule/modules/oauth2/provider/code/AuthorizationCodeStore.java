package org.mule.modules.oauth2.provider.code;

public interface AuthorizationCodeStore {

	void store(String code, AuthorizationCodeStoreHolder holder);

	//Removes the code, returning what it was issued for, or null when unknown
	AuthorizationCodeStoreHolder remove(String code);
}
