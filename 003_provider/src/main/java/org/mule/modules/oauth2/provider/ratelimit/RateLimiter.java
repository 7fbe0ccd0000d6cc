package org.mule.modules.oauth2.provider.ratelimit;

/**
 * Limits how often an operation may fail for one principal.
 */
public interface RateLimiter {

	enum Operation {
		RESOURCE_OWNER_LOGIN
	}

	enum Outcome {
		SUCCESS, FAILURE
	}

	/**
	 * Throws while the principal is blocked; the outcomes given to recordOperationOutcome set the
	 * counts it checks.
	 */
	void checkOperationAuthorized(Operation operation, String principal) throws RateLimitExceededException;

	void recordOperationOutcome(Operation operation, String principal, Outcome outcome);
}
