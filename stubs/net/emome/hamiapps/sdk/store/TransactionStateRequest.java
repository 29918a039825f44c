// Stand-in for a Hami Apps store SDK transaction-state request (a billing service not available here).
package net.emome.hamiapps.sdk.store;

public class TransactionStateRequest {

	private final String nonce;
	private final String identifier;
	private final String receipt;

	public TransactionStateRequest(String nonce, String identifier, String receipt) {
		this.nonce = nonce;
		this.identifier = identifier;
		this.receipt = receipt;
	}

	public String getNonce() {
		return nonce;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getReceipt() {
		return receipt;
	}
}
