/*
 * Stand-in for Google Play services' PendingResult: a result of the in-process games service,
 * handed to its callback later on the main looper.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		GoogleApiClient.answerLater(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
