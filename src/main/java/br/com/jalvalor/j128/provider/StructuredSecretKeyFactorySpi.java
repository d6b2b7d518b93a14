/*
 * Base for secret-key-factory implementations that, when constructed, capture from
 * StructuredProvider the alias, engine entry and provider DefaultCryptoFactory last recorded for
 * this engine type. Subclasses read them through the getters. The capture works only if that
 * recording happens before the instance is created; otherwise all three are null.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

import javax.crypto.SecretKeyFactorySpi;

import org.apache.log4j.Category;

public abstract class StructuredSecretKeyFactorySpi extends SecretKeyFactorySpi {

   private static final Category logger = Category.getInstance(StructuredSecretKeyFactorySpi.class.getName());

   private String alias;

   /**
    * Key used by all three constructor lookups; it identifies secret-key-factory engines by the
    * SecretKeyFactorySpi class.
    */
   public static final EngineType TYPE =
      new EngineType(javax.crypto.SecretKeyFactorySpi.class);

   private EngineInformation engineInfo;

   private StructuredProvider provider;

   /**
    * The lookups are independent: the alias falls back to the algorithm name, while the engine and
    * provider stay null if no StructuredProvider was recorded.
    */
   public StructuredSecretKeyFactorySpi() {
      this.alias =
         StructuredProvider.getLastAlias(TYPE);
      engineInfo =
         StructuredProvider.getLastEngine(TYPE);
      provider =
         StructuredProvider.getLastProvider(TYPE);
      logger.debug(
         this.getClass().getName()
            + ": "
            + "instatiated alias="
            + alias
            + "\nengineInfo="
            + engineInfo
            + "\nprovider:"
            + (provider == null ? "null" : provider.getName()));
   }

   public String getAlias() {
      return this.alias;
   }

   public EngineInformation getEngineInformation() {
      return this.engineInfo;
   }

   public StructuredProvider getProvider() {
      return provider;
   }

}
