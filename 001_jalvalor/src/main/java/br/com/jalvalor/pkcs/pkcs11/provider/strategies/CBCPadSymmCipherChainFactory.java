/*
 * Builds the chain of data consumers for a CBC cipher with PKCS padding over a PKCS#11 token, and
 * returns its first stage, block size, output-size calculator and IV. Three mechanisms are tried
 * in order, picked by which ones the chain params define. With CBC-PAD the token pads and chains.
 * With plain CBC a padding block buffer goes before the token on encryption and after it on
 * decryption. With ECB, padding and CBC chaining are both done in software. Stages are built from
 * the final consumer backwards, since each takes its downstream consumer.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.provider.BlockSizeCalculator;
import br.com.jalvalor.pkcs.pkcs11.provider.ChainFactoryException;
import br.com.jalvalor.pkcs.pkcs11.provider.CipherChainFactoryResult;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.SimpleOutputSizeCalculator;
import br.com.jalvalor.pkcs.pkcs11.provider.TokenContext;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.BlockRetainer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.CBCFilter;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataBlockBuffer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11CipherParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11MultiPartCipherConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCSPadStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.SplitFilter;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

import org.apache.log4j.Category;

public  class CBCPadSymmCipherChainFactory extends CBCSymmCipherChainFactory {
	
	/**
	 * Records at info level which mechanism branch each chain uses.
	 */
	private static final Category log= Category.getInstance(CBCPadSymmCipherChainFactory.class.getName());

    public CBCPadSymmCipherChainFactory(SymmetricCipherChainParams chainParams,
                                          BlockSizeCalculator blockSizeCalculator,
                                          ParamsTranslator paramsTranslator) {
        super(chainParams, blockSizeCalculator, paramsTranslator);
    }

    public CipherChainFactoryResult createChain(TokenContext context, DataConsumer finalConsumer,
            int opmode, Handle keyHandle, int wrappedKeyClass,
            SecureRandom secureRandom) throws ChainFactoryException{
        // Without parameters there is no IV, so this overload always throws.
        throw new ChainFactoryException("Symmetric CBC-PAD algorithms require an InitializationVector");
    }
    
    public CipherChainFactoryResult createChain(TokenContext context, DataConsumer finalConsumer,
            int opmode, Handle keyHandle, int wrappedKeyClass,
            AlgorithmParameterSpec algParams, SecureRandom secureRandom) throws ChainFactoryException {
        int blockSize = calcBlockSize(algParams);
        ByteBufferRef ivRef = extractIV(algParams);
        // In this method the mechanisms are only tested for null, and the token context is used
        // only to build the cipher params.
        MechanismType cbcPadMec= chainParams.getCBCPadMec();
        MechanismType cbcMec= chainParams.getCBCMec();
        MechanismType ecbMec= chainParams.getECBMec();


        // The token handles padding and chaining, so one multi-part consumer is enough.
        if (cbcPadMec != null) {
            // MultiPart capability available, pass along parameters and data
            log.info("has CBCPadMec: " + cbcPadMec);
            PKCS11CipherParams params =
            	createCipherParams(context, algParams, keyHandle, opmode, cbcPadMec);
            PKCS11MultiPartCipherConsumer consumer =
            	new PKCS11MultiPartCipherConsumer(finalConsumer, params);
            return buildResult(consumer , blockSize, ivRef, opmode);

        } else if (cbcMec != null) {
            log.info("does not have CBCPadMec (" + cbcPadMec + "), but has CBCMec (" + cbcMec + ")");
            // MultiPart capability available, pass along parameters and data
            PKCS11CipherParams params = 
            	createCipherParams(context, algParams, keyHandle, opmode, cbcMec);
            
            // Plain CBC chains on the token, and padding is left to a DataBlockBuffer with this
            // strategy.
            PKCSPadStrategy padStrategy = new PKCSPadStrategy();
            
        	if (opmode == Cipher.ENCRYPT_MODE) {
        		PKCS11MultiPartCipherConsumer consumer =
        			new PKCS11MultiPartCipherConsumer(finalConsumer, params);

        		// On encryption the padding buffer, flag true, sits in front of the token, so data
        		// is blocked and padded before it is encrypted.
        		DataBlockBuffer repacker =
        			new DataBlockBuffer(blockSize, padStrategy, true, consumer);
        		
        		return buildResult(repacker, blockSize, ivRef, opmode);
        	} else {
        		// On decryption the order is reversed: token output enters a buffer with flag
        		// false, so padding is handled after decryption.
        		DataBlockBuffer repacker =
        			new DataBlockBuffer(blockSize, padStrategy, false, finalConsumer);
        		
                PKCS11MultiPartCipherConsumer consumer =
                	new PKCS11MultiPartCipherConsumer(repacker, params);
                
        		return buildResult(consumer, blockSize, ivRef, opmode);
        	}

        } else if (ecbMec != null) {
            log.info("does not have CBCPadMec (" + cbcPadMec + "), or CBCMec (" + cbcMec + ")" +
        		", but has ECBMec (" + ecbMec + ")");
            // ECB capability available, pass along parameters and data
            PKCS11CipherParams params =
            	createCipherParams(context, algParams, keyHandle, opmode, ecbMec);
            
            PKCSPadStrategy padStrategy = new PKCSPadStrategy();
            
            // Encryption matches the unpadded ECB chain, except that the front buffer also applies
            // the padding strategy before the CBC filter. The split filter returns ciphertext to
            // the filter's IV input.
            if (opmode == Cipher.ENCRYPT_MODE) {
                SplitFilter splitFilter = new SplitFilter(finalConsumer);
                PKCS11MultiPartCipherConsumer cryptoConsumer =
                	new PKCS11MultiPartCipherConsumer(splitFilter, params);
                CBCFilter cbcFilter = new CBCFilter(cryptoConsumer, ivRef);
                // Attached only after the CBC filter exists, since the split filter had to be
                // built first as the ECB consumer's output.
                splitFilter.addConsumer(cbcFilter.getIvConsumer());
                
        		DataBlockBuffer repacker =
        			new DataBlockBuffer(blockSize, padStrategy, true, cbcFilter.getFilterConsumer());
        		
                return buildResult( repacker, blockSize, ivRef, opmode);
            } else {
                // Decryption puts the padding buffer last, so it acts on the plaintext leaving the
                // CBC filter. The front buffer has no padding and only cuts ciphertext into blocks
                // for the retainer, which is given both the ECB decryptor and the filter's IV
                // input.
                DataBlockBuffer repacker =
                	new DataBlockBuffer(blockSize, padStrategy, false, finalConsumer);
                
                CBCFilter cbcFilter = new CBCFilter(repacker, ivRef);
                PKCS11MultiPartCipherConsumer cryptoConsumer =
                	new PKCS11MultiPartCipherConsumer(cbcFilter.getFilterConsumer(), params);
                
                BlockRetainer blockRetainer = 
                	new BlockRetainer(cryptoConsumer, cbcFilter.getIvConsumer());
                
                return buildResult( new DataBlockBuffer(blockSize, blockRetainer), blockSize, ivRef, opmode);
            }

        } else {
            // Reached only when the chain params define none of the three mechanisms.
            throw new ChainFactoryException("This algorithm requires one of these mechanisms:" + cbcMec + ", " + ecbMec);
        }

    }

    public CipherChainFactoryResult createChain(TokenContext context, DataConsumer finalConsumer,
            int opmode, Handle keyHandle, int wrappedKeyClass,
            AlgorithmParameters algParams, SecureRandom secureRandom) throws ChainFactoryException {
        
        // Both parameter forms end in the spec overload.
        AlgorithmParameterSpec algParamSpec = translateToSpec(algParams);
        return createChain(context, finalConsumer, opmode, keyHandle, wrappedKeyClass, algParamSpec, secureRandom);
    }
    
    private CipherChainFactoryResult buildResult(DataConsumer firstProducer, int blockSize, ByteBufferRef ivRef, int opmode){
        // The calculator flag is true only when encrypting, and decryption passes false.
        SimpleOutputSizeCalculator sizeCalculator = new SimpleOutputSizeCalculator(blockSize, opmode == Cipher.ENCRYPT_MODE);
        byte[] ivBytes = null;
        // A null or zero-length IV reference leaves the result's IV null.
        if (ivRef != null && ivRef.getLen() > 0) {
            ivBytes = ivRef.extractCompleteArray();
        }
        return new  CipherChainFactoryResult( firstProducer, sizeCalculator, blockSize, ivBytes);        
    }
}
