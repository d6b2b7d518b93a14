/*
 * Shared base for the CBC chain factories, adding IV extraction that turns translator failures
 * into ChainFactoryException and a debug dump of the factory's settings.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.provider.BlockSizeCalculator;
import br.com.jalvalor.pkcs.pkcs11.provider.ChainFactoryException;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslatorException;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;

import java.security.spec.AlgorithmParameterSpec;

public abstract class CBCSymmCipherChainFactory extends SymmetricCipherChainFactory {

    /**
     * The superclass takes the translator before the block size calculator, so the arguments are
     * reordered here.
     */
    public CBCSymmCipherChainFactory(SymmetricCipherChainParams chainParams,
                                     BlockSizeCalculator blockSizeCalculator,
                                     ParamsTranslator paramsTranslator) {
        super(chainParams, paramsTranslator, blockSizeCalculator);
    }
    
    /**
     * Whatever the translator returns, including null, is passed straight through; only a
     * ParamsTranslatorException is wrapped, with the original kept as cause.
     */
    public ByteBufferRef extractIV(AlgorithmParameterSpec algParams) throws ChainFactoryException{
        try {
            return paramsTranslator.extractIV(algParams);
        } catch (ParamsTranslatorException e) {
            throw new ChainFactoryException("Error retrieving IV vector", e);
        }        
    }
    
    public void toString(StringBuffer sb, String indent) {
        String className = getClass().getName();
        // Keeps only the simple class name, e.g. "x.y.CBCPadSymmCipherChainFactory" becomes
        // "CBCPadSymmCipherChainFactory"; with no dot lastIndexOf gives -1 and the name is kept
        // whole.
        int point = className.lastIndexOf('.');
        if (point > 0) {
            className = className.substring(point +1);
        }
        // Each entry starts on a new line with the caller's indent, and fields get one extra tab
        // so nested dumps line up.
        sb.append("\n" + indent + "[" + className);
        sb.append("\n" + indent + "\tchainParams:" + chainParams);
        sb.append("\n" + indent + "\tblockSizeCalculator:" + blockSizeCalculator);
        sb.append("\n" + indent + "\tparamsTranslator:" + paramsTranslator);
        sb.append("\n" + indent + "]");
    }    
}
