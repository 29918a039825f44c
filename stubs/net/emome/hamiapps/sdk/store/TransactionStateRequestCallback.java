// Stand-in for a Hami Apps store SDK callback (a billing service not available here).
package net.emome.hamiapps.sdk.store;

public interface TransactionStateRequestCallback {
	void onResult(String nonce, int state);

	void onError(String nonce, int code);
}
