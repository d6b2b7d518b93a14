/*
 * Gives the MAC length in bytes for an RC2 MAC. The default is 4, replaced by an
 * RC2MacParameterSpec's length when that length is zero or more; the mechanism argument does not
 * affect the result.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.MechanismType;

import java.security.spec.AlgorithmParameterSpec;

public class RC2MacLengthCalculator implements MacLengthCalculator
{
	public int getMacLength(MechanismType mec, AlgorithmParameterSpec spec)
	{
		int len = 4;
		
		if(spec!=null && spec instanceof RC2MacParameterSpec) {
			int slen = ((RC2MacParameterSpec)spec).getMacLengthBytes();
			// For example, a spec length of -1 keeps 4, while 0 or 8 is returned as given.
			if(slen>=0) {
				len = slen;
			}
		}
		
		return len;
	}
}
