package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.provider.BlockSizeCalculator;
import br.com.jalvalor.pkcs.pkcs11.provider.ChainFactoryException;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslatorException;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This class is the basic provider for a strategy that produces a chained factory.
 */
public abstract class CBCSymmCipherChainFactory extends SymmetricCipherChainFactory {
    /**
     * Constructor
     *
     * @param chainParams         the chain parameters... The probable mechanisms to be used along
     *                            with a name describing this factory
     * @param blockSizeCalculator the way the block size is calculated
     * @param paramsTranslator    the way the mechanism parameters are calculated
     */
    public CBCSymmCipherChainFactory(SymmetricCipherChainParams chainParams,
                                     BlockSizeCalculator blockSizeCalculator,
                                     ParamsTranslator paramsTranslator) {
        super(chainParams, paramsTranslator, blockSizeCalculator);
    }

    /**
     * This is the commodity way to extract the IV from the algorithm parameters.
     *
     * @param paramSpec the algorithm parameters
     * @return the <code>ByteBufferRef</code> for the Initialization Vector
     * @throws ChainFactoryException if there is a problem with extraction.
     */
    public ByteBufferRef extractIV(AlgorithmParameterSpec paramSpec) throws ChainFactoryException {
        try {
            return paramsTranslator.extractIV(paramSpec);
        } catch (ParamsTranslatorException e) {
            throw new ChainFactoryException("Error retrieving IV vector", e);
        }
    }

    /**
     * Print function... appends a descriptive string of this strategy.
     *
     * @param sb the buffer the description goes to
     */
    public void toString(StringBuffer sb, String tab) {
        String cname = getClass().getName();
        int p = cname.lastIndexOf('.');
        if (p > 0) cname = cname.substring(p + 1);
        sb.append("\n" + tab + "[" + cname);
        sb.append("\n" + tab + "\tchainParams:" + chainParams);
        sb.append("\n" + tab + "\tblockSizeCalculator:" + blockSizeCalculator);
        sb.append("\n" + tab + "\tparamsTranslator:" + paramsTranslator);
        sb.append("\n" + tab + "]");
    }
}
