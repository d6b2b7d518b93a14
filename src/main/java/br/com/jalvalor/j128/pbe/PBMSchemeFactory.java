package br.com.jalvalor.j128.pbe;

import java.util.Set;

/**
 * Creates the PBM schemes of the aliases it serves.
 */
public interface PBMSchemeFactory {

	PBMScheme createPBMScheme(String alias) throws PBEException;

	Set getAliasSet();
}
