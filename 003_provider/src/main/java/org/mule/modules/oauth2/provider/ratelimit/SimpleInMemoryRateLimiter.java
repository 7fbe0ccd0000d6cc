/*
 * Counts failures per operation and principal in a concurrent map. checkOperationAuthorized throws
 * while an entry has five or more failures and its last failure is under one minute old; a later
 * check drops that entry. recordOperationOutcome adds a failure, or on success drops the entry.
 */
package org.mule.modules.oauth2.provider.ratelimit;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * Blocks a principal for a while after repeated failures of an operation; a success clears its failures.
 */
public class SimpleInMemoryRateLimiter implements RateLimiter {

	private static final int MAX_FAILURES = 5;
	private static final long BLOCK_MILLIS = TimeUnit.MINUTES.toMillis(1);

	private final ConcurrentMap<String, Failures> failures = new ConcurrentHashMap<String, Failures>();

	@Override
	public void checkOperationAuthorized(Operation operation, String principal) throws RateLimitExceededException {
		// Keys join operation and principal, so RESOURCE_OWNER_LOGIN for principal u1 is kept
		// under RESOURCE_OWNER_LOGIN:u1.
		final String key = operation + ":" + principal;
		final Failures principalFailures = failures.get(key);
		if (principalFailures == null || principalFailures.count < MAX_FAILURES) {
			return;
		}
		if (System.currentTimeMillis() - principalFailures.last < BLOCK_MILLIS) {
			throw new RateLimitExceededException("Too many failures of " + operation + " for " + principal);
		}
		// The two-argument remove drops the entry only if it is still this object, leaving one
		// another thread put in its place.
		failures.remove(key, principalFailures);
	}

	@Override
	public void recordOperationOutcome(Operation operation, String principal, Outcome outcome) {
		final String key = operation + ":" + principal;
		if (outcome == Outcome.SUCCESS) {
			failures.remove(key);
			return;
		}
		failures.computeIfAbsent(key, k -> new Failures()).record();
	}

	private static class Failures {
		private int count;
		private long last;

		synchronized void record() {
			count++;
			last = System.currentTimeMillis();
		}
	}
}
