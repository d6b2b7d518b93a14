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
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PaddingStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.SplitFilter;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

import org.apache.log4j.Category;

/**
 * This strategy deals with the creation of the chain for cipher modes with  padding.
 */
public class CBCPadSymmCipherChainFactory extends CBCSymmCipherChainFactory {
    private static final Category cat = Category.getInstance(CBCPadSymmCipherChainFactory.class.getName());

    /**
	 * Constructor
	 * @param chainParams the chain parameters... The probable mechanisms to be used along
	 * with a name describing this factory
	 * @param blockSizeCalculator the way the block size is calculated
	 * @param paramsTranslator the way the mechanism parameters are calculated
	 */
    public CBCPadSymmCipherChainFactory(SymmetricCipherChainParams chainParams,
                                        BlockSizeCalculator blockSizeCalculator,
                                        ParamsTranslator paramsTranslator) {
        super(chainParams, blockSizeCalculator, paramsTranslator);
    }

    /**
     * There is something wrong if we come here, as this factory needs a <code>AlgorithmParameterSpec</code>
     * to work.
     *
     * @throws ChainFactoryException Always thrown.
     */
    public CipherChainFactoryResult createChain(TokenContext context,
                                                DataConsumer endConsumer,
                                                int mode,
                                                Handle key,
                                                int keyType,
                                                SecureRandom secureRandom) throws ChainFactoryException {
        throw new ChainFactoryException("Symmetric CBC-PAD algorithms require an InitializationVector");
    }

    /**
     * Create the chain. There are these cases:
     * <ul>
     * <li>If the <code>CBCPadMec</code> is used, then it is used letting the cryptoki take care of the pad bytes and IV
     * <li>If the <code>CBCPadMec</code> is not used, the we try to use <code>CBCMec</code> to emulate a PAD mechanism;
     * we build a buffer for padding and filtering buffer. In this case we do our padding (following PKCS)
     * and send all the padded blocks to be encrypted using the <code>CBCMec</code> mechanism.
     * <li>If neither cases can be satisfied, then we try to make a chain out of the
     * <code>ECBMec</code> mechanism. We use a filtering buffer and a padding buffer. For encryption we split
     * the input buffer and send the data first to the cyphers and then to the filters who are doing the
     * chaining.
     * <li>If even this fails, we throw an exception (<code>ChainFactoryException</code>) as there
     * is misconfiguration of the caller.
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

        MechanismType cbcPadMec = chainParams.getCBCPadMec();
        MechanismType cbcMec = chainParams.getCBCMec();
        MechanismType ecbMec = chainParams.getECBMec();
        if (cbcPadMec != null) {
            cat.info("has CBCPadMec: " + cbcPadMec);
            PKCS11CipherParams cipherParams = createCipherParams(context,
                    paramSpec,
                    key,
                    mode,
                    cbcPadMec);
            return createResult(new PKCS11MultiPartCipherConsumer(endConsumer, cipherParams),
                    blockSize,
                    iv,
                    mode);
        } else if (cbcMec != null) {
            cat.info("does not have CBCPadMec (" + cbcPadMec + "), but has CBCMec (" + cbcMec + ")");
            PKCS11CipherParams cipherParams = createCipherParams(context,
                    paramSpec,
                    key,
                    mode,
                    cbcMec);
            PaddingStrategy padStrat = new PKCSPadStrategy();
            if (mode == Cipher.ENCRYPT_MODE) {
                DataConsumer cons = new PKCS11MultiPartCipherConsumer(endConsumer, cipherParams);
                return createResult(new DataBlockBuffer(blockSize, padStrat, true, cons),
                        blockSize,
                        iv,
                        mode);
            } else {
                DataConsumer cons = new DataBlockBuffer(blockSize, padStrat, false, endConsumer);
                return createResult(new PKCS11MultiPartCipherConsumer(cons, cipherParams),
                        blockSize,
                        iv,
                        mode);
            }
        } else if (ecbMec != null) {
            cat.info("does not have CBCPadMec (" + cbcPadMec + "), or CBCMec (" + cbcMec + "), but has ECBMec (" + ecbMec + ")");
            PKCS11CipherParams cipherParams = createCipherParams(context,
                    paramSpec,
                    key,
                    mode,
                    ecbMec);
            PaddingStrategy padStrat = new PKCSPadStrategy();
            if (mode == Cipher.ENCRYPT_MODE) {
                SplitFilter split = new SplitFilter(endConsumer);
                DataConsumer cons = new PKCS11MultiPartCipherConsumer(split, cipherParams);
                CBCFilter cbcFilter = new CBCFilter(cons, iv);
                split.addConsumer(cbcFilter.getIvConsumer());
                return createResult(new DataBlockBuffer(blockSize, padStrat, true, cbcFilter.getFilterConsumer()),
                        blockSize,
                        iv,
                        mode);
            } else {
                DataConsumer cons = new DataBlockBuffer(blockSize, padStrat, false, endConsumer);
                CBCFilter cbcFilter = new CBCFilter(cons, iv);
                cons = new PKCS11MultiPartCipherConsumer(cbcFilter.getFilterConsumer(), cipherParams);
                cons = new BlockRetainer(cons, cbcFilter.getIvConsumer());
                return createResult(new DataBlockBuffer(blockSize, cons),
                        blockSize,
                        iv,
                        mode);
            }
        } else {
            throw new ChainFactoryException("This algorithm requires one of these mechanisms:" +
                    cbcMec +
                    ", " +
                    ecbMec);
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

    private CipherChainFactoryResult createResult(DataConsumer consumer,
                                                  int blockSize,
                                                  ByteBufferRef iv,
                                                  int mode) {
        SimpleOutputSizeCalculator calc = new SimpleOutputSizeCalculator(blockSize, mode == Cipher.ENCRYPT_MODE);
        byte[] ivArray;
        if (iv == null || iv.getLen() <= 0) {
            ivArray = null;
        } else {
            ivArray = iv.extractCompleteArray();
        }
        return new CipherChainFactoryResult(consumer, calc, blockSize, ivArray);
    }
}
