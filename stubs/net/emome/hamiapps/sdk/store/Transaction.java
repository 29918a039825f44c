// Stand-in for a Hami Apps store SDK transaction (a billing service not available here).
package net.emome.hamiapps.sdk.store;

import java.util.Date;

public class Transaction {

	private final String identifier;
	private final String productIdentifier;
	private final int quantity;
	private final String receipt;
	private final Date date;
	private final Date refundDueDate;

	public Transaction(String identifier, String productIdentifier, int quantity, String receipt, Date date,
			Date refundDueDate) {
		this.identifier = identifier;
		this.productIdentifier = productIdentifier;
		this.quantity = quantity;
		this.receipt = receipt;
		this.date = date;
		this.refundDueDate = refundDueDate;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getReceipt() {
		return receipt;
	}

	public Date getDate() {
		return date;
	}

	public Date getRefundDueDate() {
		return refundDueDate;
	}
}
