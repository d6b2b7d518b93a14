package br.com.jalvalor.j128.pbe;

import java.util.Set;

import javax.crypto.spec.PBEParameterSpec;

/**
 * Encodes and decodes the parameters of the PBE and PBM aliases it serves.
 */
public interface PBEParameterValueFactory {

	Set getAliasSet();

	/**
	 * decodes the parameters of the alias; null when the alias is not served.
	 */
	PBEParameterSpec createParams(byte[] value, String alias) throws PBEException;

	byte[] encodeValue(PBEParameterSpec spec) throws PBEException;
}
