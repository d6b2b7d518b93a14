/*
 * Unrecoverable-key exception that also records how many items matched the lookup.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.UnrecoverableKeyException;

public class MultipleItemsException extends UnrecoverableKeyException {

	private int totalItems;
	
	public MultipleItemsException(String msg, int totalItems)
	{
		// The count is appended to the message: "key not found" with 3 items gives "key not found
		// (total items:3)".
		super(msg + " (total items:" +  totalItems + ")");
		this.totalItems = totalItems;
	}
	
	public int getTotalItems()
	{
		return totalItems;
	}
}
