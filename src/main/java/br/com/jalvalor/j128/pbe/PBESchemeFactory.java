package br.com.jalvalor.j128.pbe;

import java.util.Set;

/**
 * Creates the PBE schemes of the aliases it serves.
 */
public interface PBESchemeFactory {

	PBEScheme createPBEScheme(String alias) throws PBEException;

	Set getAliasSet();
}
