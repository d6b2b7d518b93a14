/*
 * Reports a key size fixed at construction and ignores the parameters passed to getKeySize;
 * toString appends that size in brackets.
 */
package br.com.jalvalor.j128.pbe;

import java.security.spec.AlgorithmParameterSpec;

public class PBKDF2FixedKeySizeCalculator implements PBKDF2KeySizeCalculator{

	public PBKDF2FixedKeySizeCalculator(int keySize){
		this.keySize=keySize;
	}

    public int getKeySize(AlgorithmParameterSpec params){
		return keySize;
    }

    private int keySize;

    public void toString(StringBuffer b, String indent){
		b.append("[Fixed size key:"+keySize+"]");
	}

}
