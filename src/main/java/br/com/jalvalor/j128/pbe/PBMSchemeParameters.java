package br.com.jalvalor.j128.pbe;

/**
 * Parameters of a PBM scheme, which name the factory of their scheme.
 */
public interface PBMSchemeParameters {

	PBMSchemeFactory getPBMSchemeFactory();
}
