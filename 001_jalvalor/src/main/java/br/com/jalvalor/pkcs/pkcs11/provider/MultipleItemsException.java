package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.UnrecoverableKeyException;

/**
 * Thrown when multiple keys / certificates have been found during a key / certificates load
 * operation. This prevents obtaining the correct entity. To get unspecific entity
 * or all entities, the retrieval request must be more carefully worded.
 *  
 */
public class MultipleItemsException extends UnrecoverableKeyException {

    private int totalItems;
    
    /**
     * Constructor for a MultipleItemsException.
     * 
     */
    public MultipleItemsException(String msg, int total) {
        super(msg + " (total items:" + total + ")");
        this.totalItems = total;
    }
    
    public int getTotalItems() {
        return this.totalItems;
    }
    
}
