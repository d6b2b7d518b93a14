package br.com.jalvalor.j128.pbe;

/**
 * Parameters of a PBE scheme, which name the factory of their scheme.
 */
public interface PBESchemeParameters {

	PBESchemeFactory getPBESchemeFactory();

	void toString(StringBuffer sb, String tab);
}
