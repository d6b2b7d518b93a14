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

/**
 * This is the strategy to be used in the case of no padding is needed. This happens for example
 * with the encryption using streams.
 */
public class CBCNoPadSymmCipherChainFactory extends CBCSymmCipherChainFactory {
    /**
	 * Constructor
	 * @param chainParams the chain parameters... The probable mechanisms to be used along
	 * with a name describing this factory
	 * @param blockSizeCalculator the way the block size is calculated
	 * @param paramsTranslator the way the mechanism parameters are calculated
	 */
    public CBCNoPadSymmCipherChainFactory(SymmetricCipherChainParams chainParams,
                                            BlockSizeCalculator blockSizeCalculator,
                                            ParamsTranslator paramsTranslator) {
        super(chainParams, blockSizeCalculator, paramsTranslator);
    }

    /**
     * Here an exception is thrown as this algorithm needs a AlgorithmParameterSpec
     *
     * @throws ChainFactoryException is always thrown.
     */
    public CipherChainFactoryResult createChain(TokenContext context,
                                                DataConsumer endConsumer,
                                                int mode,
                                                Handle key,
                                                int keyType,
                                                SecureRandom secureRandom) throws ChainFactoryException {
        throw new ChainFactoryException("Symmetric CBC algorithms require an InitializationVector");
    }

    /**
     * Create the chain. There are these cases:
     * <ul>
     * <li>If the <code>CBCMec</code> is supported, then that is used letting the cryptoki take care of
     * the IV.
     * <li>If the <code>CBCMec</code> is not supported but the <code>ECBMec</code>, then a chain is built where
     * we use the <code>DataBlockBuffer</code> helper to split the input in blocks so we can feed individually
     * the cyphers.
     * <li>If none of the mechanisms are supported no chain is created and a
     * <code>ChainFactoryException</code> is thrown.
     * </ul>
     */
    public CipherChainFactoryResult createChain(TokenContext context,
                                                DataConsumer endConsumer,
                                                int mode,
                                                Handle key,
                                                int keyType,
                                                AlgorithmParameterSpec paramSpec,
                                                SecureRandom secureRandom) throws ChainFactoryException {
        int blockSize = calcBlockSize(paramSpec);
        ByteBufferRef iv = extractIV(paramSpec);

        if (context.hasMechanism(chainParams.getCBCMec())) {
            PKCS11CipherParams cipherParams = createCipherParams(context,
                    paramSpec,
                    key,
                    mode,
                    chainParams.getCBCMec());
            return createResult(new PKCS11MultiPartCipherConsumer(endConsumer, cipherParams),
                    blockSize,
                    iv);
        }

        // try ECB..
        if (context.hasMechanism(chainParams.getECBMec())) {
            PKCS11CipherParams cipherParams = createCipherParams(context,
                    paramSpec,
                    key,
                    mode,
                    chainParams.getECBMec());

            if (mode == Cipher.ENCRYPT_MODE) {
                SplitFilter split = new SplitFilter(endConsumer);
                DataConsumer cons = new PKCS11MultiPartCipherConsumer(split, cipherParams);
                CBCFilter cbcFilter = new CBCFilter(cons, iv);
                split.addConsumer(cbcFilter.getIvConsumer());
                return createResult(new DataBlockBuffer(blockSize, cbcFilter.getFilterConsumer()),
                        blockSize,
                        iv);
            } else {
                DataConsumer cons = new DataBlockBuffer(blockSize, endConsumer);
                CBCFilter cbcFilter = new CBCFilter(cons, iv);
                cons = new PKCS11MultiPartCipherConsumer(cbcFilter.getFilterConsumer(), cipherParams);
                cons = new BlockRetainer(cons, cbcFilter.getIvConsumer());
                return createResult(new DataBlockBuffer(blockSize, cons),
                        blockSize,
                        iv);
            }
        } else {
            throw new ChainFactoryException("This algorithm requires one of these mechanisms:" +
                    chainParams.getDescription());
        }
    }

    public CipherChainFactoryResult createChain(TokenContext context,
                                                DataConsumer endConsumer,
                                                int mode,
                                                Handle key,
                                                int keyType,
                                                AlgorithmParameters params,
                                                SecureRandom secureRandom) throws ChainFactoryException {
        return createChain(context,
                endConsumer,
                mode,
                key,
                keyType,
                translateToSpec(params),
                secureRandom);
    }

    private CipherChainFactoryResult createResult(DataConsumer consumer, int blockSize, ByteBufferRef iv) {
        SimpleOutputSizeCalculator calc = new SimpleOutputSizeCalculator(blockSize, false);
        byte[] ivArray;
        if (iv == null || iv.getLen() <= 0) {
            ivArray = null;
        } else {
            ivArray = iv.extractCompleteArray();
        }
        return new CipherChainFactoryResult(consumer, calc, blockSize, ivArray);
    }
}
