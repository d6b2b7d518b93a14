/*
 * Builds ECB-mode symmetric cipher chains: nested DataConsumers through which data passes
 * block-wise into a token multi-part cipher and then on to the caller's end consumer. The
 * mechanism comes from the chain parameters' ECB entry. The block size comes from the calculator
 * without any parameter spec. The result also carries an output-size calculator.
 * AlgorithmParameters are first turned into a spec by the superclass, and the no-parameter
 * overload passes a null spec.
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
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataBlockBuffer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11CipherParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11MultiPartCipherConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCSPadStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PaddingStrategy;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

public class ECBSymmCipherChainFactory extends SymmetricCipherChainFactory {

    public ECBSymmCipherChainFactory(
            SymmetricCipherChainParams chainParams,
            ParamsTranslator paramsTranslator,
            BlockSizeCalculator blockCalc) {
        super ( chainParams, paramsTranslator, blockCalc );
    }

    public CipherChainFactoryResult createChain(
            TokenContext context, DataConsumer endConsumer,
            int mode, Handle key, int keyType, SecureRandom secureRandom)
            throws ChainFactoryException {
        // The cast picks the AlgorithmParameterSpec overload, since a bare null would match both
        // parameter-taking overloads.
        return this.createChain ( context, endConsumer, mode, key, keyType,
                ( AlgorithmParameterSpec ) null, secureRandom );
    }

    public CipherChainFactoryResult createChain(TokenContext context,
            DataConsumer endConsumer, int mode, Handle key, int keyType,
            AlgorithmParameterSpec paramSpec, SecureRandom secureRandom) throws ChainFactoryException {
        MechanismType mec = chainParams.getECBMec ();
        // Without an ECB mechanism no chain can be built, so creation stops here.
        if (mec == null) throw new ChainFactoryException ( "Missing " + mec );

        // ECB takes no IV, so the block size is computed with a null spec.
        int blockSize = calcBlockSize ( null );

        PKCS11CipherParams cipherParams = super.createCipherParams (
        		context, paramSpec, key, mode, mec );
        PaddingStrategy padStrat = new PKCSPadStrategy ();

        // Each consumer wraps the one built before it, so the last one built receives data first.
        // When encrypting, input goes through a padding buffer built with flag true, then the
        // token cipher, then the end consumer.
        if (mode == Cipher.ENCRYPT_MODE) {
            DataConsumer consumer = new PKCS11MultiPartCipherConsumer (
                    endConsumer, cipherParams );
            consumer = new DataBlockBuffer ( blockSize, padStrat, true, consumer );
            return createResult ( consumer, blockSize, mode );
        }
        else {
            // When decrypting, the padding buffer built with flag false sits after the cipher, so
            // it receives decrypted output. A plain block buffer in front feeds the cipher whole
            // blocks.
            DataConsumer consumer = new DataBlockBuffer ( blockSize,
                    padStrat, false, endConsumer );
            consumer = new PKCS11MultiPartCipherConsumer (
                    consumer, cipherParams );
            consumer = new DataBlockBuffer ( blockSize, consumer );
            return createResult ( consumer, blockSize, mode );
        }
    }

    public CipherChainFactoryResult createChain(TokenContext context, DataConsumer endConsumer,
            int mode, Handle key, int keyType,
            AlgorithmParameters params, SecureRandom secureRandom) throws ChainFactoryException {
        // The parameters are converted by the superclass's translator and then handled like a
        // spec.
        return this.createChain (
                context, endConsumer, mode, key, keyType, super.translateToSpec ( params ), secureRandom );
    }

    public void toString ( StringBuffer sb, String tab ) {
        sb.append ( "\n" + tab +
                "[ECBSymmCipherChainFactory" );
        sb.append ( "\n" + tab +
                "\tchainParams:" + this.chainParams );
        sb.append ( "\n" + tab +
                "\tparamsTranslator:" + this.paramsTranslator );
        sb.append ( "\n" + tab + "]" );
    }

    public String toString () {
        StringBuffer sb = new StringBuffer ();
        this.toString ( sb, "" );
        return sb.toString ();
    }

    private CipherChainFactoryResult createResult (
            DataConsumer consumer, int blockSize, int mode) {
        // The flag is true only in ENCRYPT_MODE, so output sizes are computed differently for
        // encryption and decryption.
        SimpleOutputSizeCalculator calc = new SimpleOutputSizeCalculator (
                blockSize, mode == Cipher.ENCRYPT_MODE );
        return new CipherChainFactoryResult ( consumer, calc, blockSize );
    }

}
