/*
 * Builds the chain of data consumers for an unpadded CBC cipher on a PKCS#11 token, and returns
 * its first stage with the block size, an output-size calculator and the IV. If the token offers
 * the CBC mechanism, data goes straight to one multi-part cipher consumer. Otherwise, with ECB,
 * chaining is done in software by wiring block buffers, a CBC filter and an ECB consumer. Each
 * stage takes its downstream consumer in its constructor, so chains are built from the final
 * consumer backwards.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.Handle;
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
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.SplitFilter;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

public  class CBCNoPadSymmCipherChainFactory extends CBCSymmCipherChainFactory {

    public CBCNoPadSymmCipherChainFactory(SymmetricCipherChainParams chainParams,
                                          BlockSizeCalculator blockSizeCalculator,
                                          ParamsTranslator paramsTranslator) {
        super(chainParams, blockSizeCalculator, paramsTranslator);
    }

    /**
     * Without parameters there is no IV, so this overload always throws.
     */
    public CipherChainFactoryResult createChain(TokenContext context, DataConsumer finalConsumer,
            int opmode, Handle keyHandle, int wrappedKeyClass,
            SecureRandom secureRandom) throws ChainFactoryException{
        throw new ChainFactoryException("Symmetric CBC algorithms require an InitializationVector");
    }

    
    public CipherChainFactoryResult createChain(TokenContext context, DataConsumer finalConsumer,
            int opmode, Handle keyHandle, int wrappedKeyClass,
            AlgorithmParameterSpec algParams, SecureRandom secureRandom) throws ChainFactoryException {
        int blockSize = calcBlockSize(algParams);
        // The IV reference feeds the software CBC filter and is also returned through the result.
        ByteBufferRef ivRef = extractIV(algParams);
        
        // The token's CBC mechanism is preferred, ECB is the fallback, and a token with neither is
        // rejected.
        if (context.hasMechanism(chainParams.getCBCMec())) {
            // MultiPart capability available, pass along parameters and data
            PKCS11CipherParams params = createCipherParams(context, algParams, keyHandle, opmode, chainParams.getCBCMec());
            PKCS11MultiPartCipherConsumer consumer = new PKCS11MultiPartCipherConsumer(finalConsumer, params);
            return buildResult( consumer , blockSize, ivRef);
            
        } else if (context.hasMechanism(chainParams.getECBMec())) {
            // ECB capability available, CBC chaining is done in software
            PKCS11CipherParams params = createCipherParams(context, algParams, keyHandle, opmode, chainParams.getECBMec());
            
            // Encrypt: caller data is cut into whole blocks, passed through the CBC filter, then
            // ECB-encrypted. The split filter sends each encrypted output both to the final
            // consumer and to the filter's IV input, as CBC chaining needs the previous
            // ciphertext.
            if (opmode == Cipher.ENCRYPT_MODE) {
                SplitFilter splitFilter = new SplitFilter(finalConsumer);
                PKCS11MultiPartCipherConsumer cryptoConsumer = new PKCS11MultiPartCipherConsumer(splitFilter, params);
                CBCFilter cbcFilter = new CBCFilter(cryptoConsumer, ivRef);
                // The split filter had to exist first as the ECB consumer's output, so the
                // filter's IV input can only be attached now.
                splitFilter.addConsumer(cbcFilter.getIvConsumer());
                return buildResult( new DataBlockBuffer(blockSize, cbcFilter.getFilterConsumer()), blockSize, ivRef);
            } else {
                // Decrypt: incoming data is blocked and handed to the block retainer, which gets
                // both the ECB decryptor and the CBC filter's IV input. Decrypted blocks leave the
                // filter and are repacked before the final consumer.
                DataBlockBuffer dataBlockRepacker = new DataBlockBuffer(blockSize, finalConsumer);
                CBCFilter cbcFilter = new CBCFilter(dataBlockRepacker, ivRef);
                PKCS11MultiPartCipherConsumer cryptoConsumer = new PKCS11MultiPartCipherConsumer(cbcFilter.getFilterConsumer(), params);
                BlockRetainer blockRetainer = new BlockRetainer(cryptoConsumer, cbcFilter.getIvConsumer());
                return buildResult( new DataBlockBuffer(blockSize, blockRetainer), blockSize, ivRef);
            }
        } else {
            throw new ChainFactoryException("This algorithm requires one of these mechanisms:" + chainParams.getDescription());
        }
        
    }

    public CipherChainFactoryResult createChain(TokenContext context, DataConsumer finalConsumer,
            int opmode, Handle keyHandle, int wrappedKeyClass,
            AlgorithmParameters algParams, SecureRandom secureRandom) throws ChainFactoryException {
        AlgorithmParameterSpec algParamSpec = translateToSpec(algParams);
        // Both parameter forms end in the spec overload.
        return createChain(context, finalConsumer, opmode, keyHandle, wrappedKeyClass, algParamSpec, secureRandom);
    }
    
    private CipherChainFactoryResult buildResult(DataConsumer firstProducer, int blockSize, ByteBufferRef ivRef){
        // This chain always passes false, while the padded factory passes true when encrypting.
        SimpleOutputSizeCalculator sizeCalculator = new SimpleOutputSizeCalculator(blockSize, false);
        byte[] ivBytes = null;
        // A null or zero-length IV reference leaves the result's IV null instead of an empty
        // array.
        if (ivRef != null && ivRef.getLen() > 0) {
            ivBytes = ivRef.extractCompleteArray();
        }
        return new  CipherChainFactoryResult( firstProducer, sizeCalculator, blockSize, ivBytes);        
    }


}
