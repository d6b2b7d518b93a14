/*
 * Runs a multi-part encryption or decryption on the token. The first consume lazily calls init,
 * and every consume sends its window through encryptUpdate or decryptUpdate and forwards the
 * output as a new block. Flush finishes with encryptFinal or decryptFinal, forwards any trailing
 * output, flushes downstream and re-arms init for the next operation. The direction comes from
 * params mode in each step, just as in init.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import javax.crypto.Cipher;

import br.com.jalvalor.pkcs.pkcs11.CipherResult;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;

public class PKCS11MultiPartCipherConsumer extends PKCS11CipherConsumer{


 private boolean mustInit = true;

    public PKCS11MultiPartCipherConsumer(DataConsumer nextConsumer, PKCS11CipherParams paramsParm) {
    	super(nextConsumer, paramsParm);
    }

   
    public void consume( ByteBufferRef ref) throws DataConsumerException{
    	// The check and the flag update share one lock, so concurrent consume calls start the
    	// operation at most once. The update call itself runs outside the lock.
    	synchronized(this)
    	{
	        if (mustInit){
	            super.init();
	            mustInit = false;
	        }
    	}
    	
        CryptokiFunctions functions = params.getFunctions();
        CipherResult cr;
        if (params.getMode() == Cipher.ENCRYPT_MODE){
            cr = functions.encryptUpdate(params.getSession(), ref.getBuffer(), ref.getOffset(), ref.getLen());
        }else{
            cr = functions.decryptUpdate(params.getSession(), ref.getBuffer(), ref.getOffset(), ref.getLen());
        }
        if (cr.getResult().getValue() != 0L) {
        	DataConsumerException dataConsumerException =  new DataConsumerException("Error during cipher operation :" 
                    + cr.getResult());
        	dataConsumerException.setRv(cr.getResult());
        	throw dataConsumerException;
        }

        
        // The token's update output is forwarded as its own block, so the size of downstream
        // blocks follows what the token returns.
        this.nextConsumer.consume(new ByteBufferRef(cr.getData()));
    }

    public synchronized void flush() throws DataConsumerException{
    	// With no operation open there is nothing to finish, so only the downstream consumer is
    	// flushed.
    	if (mustInit) {
    		nextConsumer.flush();
        	return;
        }
    	
        CryptokiFunctions functions = params.getFunctions();
        CipherResult cr;
        if (params.getMode() == Cipher.ENCRYPT_MODE){
            cr = functions.encryptFinal(params.getSession());
        }else{
            cr = functions.decryptFinal(params.getSession());
        }
        if (cr.getResult().getValue() != 0L) {
        	DataConsumerException dataConsumerException =  new DataConsumerException("Error during cipher operation :" 
                    + cr.getResult());
        	dataConsumerException.setRv(cr.getResult());
        	throw dataConsumerException;
        }
        
        byte[] data = cr.getData();
        // The final call may produce no output. In that case only the downstream flush follows.
        if (data != null && data.length > 0) {
        	this.nextConsumer.consume(new ByteBufferRef(cr.getData()));        	
        }
        
        this.nextConsumer.flush();

        mustInit = true;   
        
    }
}
