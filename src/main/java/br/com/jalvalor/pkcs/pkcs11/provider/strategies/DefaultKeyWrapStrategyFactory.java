/*
 * Creates DefaultKeyWrapStrategy instances for one fixed mechanism, turning caller-supplied
 * parameters into the template and byte array that strategy needs. AlgorithmParameters are first
 * converted to an AlgorithmParameterSpec by the translator and then take the spec path. A
 * KeyUnwrapSpec is split into its key template and its inner cipher spec, and only the inner spec
 * is translated to bytes. Translator failures surface as KeyWrapStrategyFactoryException.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyUnwrapSpec;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyWrapStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyWrapStrategyFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyWrapStrategyFactoryException;
import br.com.jalvalor.pkcs.pkcs11.provider.NullParamsTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.ParamsTranslatorException;
import br.com.jalvalor.pkcs.pkcs11.provider.TokenContext;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

import org.apache.log4j.Category;

public class DefaultKeyWrapStrategyFactory implements
    KeyWrapStrategyFactory {

  private static final Category cat = Category
      .getInstance ( DefaultKeyWrapStrategyFactory.class.getName () );

  private final ParamsTranslator paramsTranslator;

  private final MechanismType mechanism;

  public DefaultKeyWrapStrategyFactory ( MechanismType mechanism,
      ParamsTranslator translator ) {
    this.mechanism = mechanism;
    this.paramsTranslator = translator;
  }

  /**
   * Without a translator a NullParamsTranslator is used, so paramsTranslator is never null.
   */
  public DefaultKeyWrapStrategyFactory ( MechanismType mechanism ) {
    this.mechanism = mechanism;
    this.paramsTranslator = new NullParamsTranslator ();
  }

  public KeyWrapStrategy createKeyWrapStrategy ( TokenContext context,
      Handle key ) throws KeyWrapStrategyFactoryException {
    cat.info ( "createKeyWrap(TokenContext,Handle)" );
    // No parameters: the strategy gets the default template and null parameter bytes.
    return new DefaultKeyWrapStrategy ( context, mechanism, key );
  }

  public KeyWrapStrategy createKeyWrapStrategy ( TokenContext context,
      Handle key, AlgorithmParameterSpec params )
      throws KeyWrapStrategyFactoryException {
    cat.info ( "createKeyWrap(TokenContext,Handle,spec:" + params + ")" );
    // The template and the cipher spec are both pulled from the same argument, so a KeyUnwrapSpec
    // supplies both, while a plain spec gives a null template.
    return new DefaultKeyWrapStrategy ( context, mechanism, key,
        extractTemplate ( params ),
        translateSpec ( context, extractSpec ( params ) ) );
  }

  public KeyWrapStrategy createKeyWrapStrategy ( TokenContext context,
      Handle key, AlgorithmParameters params )
      throws KeyWrapStrategyFactoryException {
    cat.info ( "createKeyWrap(TokenContext,Handle,parmas:" + params
        + ")" );
    // Converted to a spec first and then handled exactly like the AlgorithmParameterSpec overload.
    return createKeyWrapStrategy ( context, key, paramsToSpec ( params ) );
  }

  private TemplateAttributeMap extractTemplate ( AlgorithmParameterSpec spec ) {
    // A null or plain spec fails the instanceof test and yields null, which the strategy replaces
    // with its default template.
    if ( spec instanceof KeyUnwrapSpec )
      return ( ( KeyUnwrapSpec ) spec ).getKeyTemplate ();
    return null;
  }

  private AlgorithmParameterSpec extractSpec ( AlgorithmParameterSpec spec ) {
    if ( spec instanceof KeyUnwrapSpec )
      return ( ( KeyUnwrapSpec ) spec ).getCipherSpec ();
    // Plain specs, and null, pass through unchanged to the translator.
    return spec;
  }

  private byte[] translateSpec ( TokenContext context,
      AlgorithmParameterSpec spec ) throws KeyWrapStrategyFactoryException {
    try {
      // The translator decides how a null or unexpected spec is handled; its failure is rethrown
      // with the cause kept.
      return paramsTranslator.translate ( spec );
    } catch ( ParamsTranslatorException pte ) {
      throw new KeyWrapStrategyFactoryException (
          "Error converting algorithm parameter spec to byte array", pte );
    }
  }

  private AlgorithmParameterSpec paramsToSpec ( AlgorithmParameters params )
      throws KeyWrapStrategyFactoryException {
    try {
      return paramsTranslator.translateToSpec ( params );
    } catch ( ParamsTranslatorException pte ) {
      throw new KeyWrapStrategyFactoryException (
          "Error converting AlgorithmParameters to AlgorithmParameterSpec",
          pte );
    }
  }

}
