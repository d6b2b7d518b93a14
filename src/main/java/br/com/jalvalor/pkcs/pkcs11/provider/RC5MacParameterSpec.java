/*
 * Holds the RC5 word size, round count and MAC length for the general-MAC layout; none of them
 * changes after construction.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.AlgorithmParameterSpec;

public class RC5MacParameterSpec implements AlgorithmParameterSpec {
    /**
     * Stored in bytes, whereas RC5ParameterSpec keeps the word size in bits.
     */
    private final int wordSizeBytes;
    private final int numRounds;
    private final int macLengthBytes;

    /**
     * A MAC length of -1 means it is unset, and RC5MacLengthCalculator then uses the word size in
     * bytes.
     */
    public RC5MacParameterSpec(int wordSizeBytes, int numRounds) {
        this(wordSizeBytes,numRounds,-1);
    }

    public RC5MacParameterSpec(int wordSizeBytes, int numRounds, int macLengthBytes) {
        this.wordSizeBytes = wordSizeBytes;
        this.numRounds = numRounds;
        this.macLengthBytes = macLengthBytes;
    }

    public int getWordSizeBytes() {
        return wordSizeBytes;
    }

    public int getNumRounds() {
        return numRounds;
    }

    public int getMacLengthBytes() {
        return macLengthBytes;
    }
}
