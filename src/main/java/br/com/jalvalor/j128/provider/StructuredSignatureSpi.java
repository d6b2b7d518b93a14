/*
 * Base for signature implementations that, on construction, pull from StructuredProvider the
 * alias, engine entry and provider that DefaultCryptoFactory last recorded for the signature
 * engine type. Subclasses use them through the getters. Without a prior recording for this type,
 * all three come back null.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

import java.security.SignatureSpi;

import org.apache.log4j.Category;

public abstract class StructuredSignatureSpi extends SignatureSpi {

   private static final Category logger = Category.getInstance(StructuredSignatureSpi.class.getName());

   private String alias;

   /**
    * Drives the three constructor lookups; it identifies signature engines by the SignatureSpi
    * class.
    */
   public static final EngineType TYPE =
      new EngineType(java.security.SignatureSpi.class);

   private EngineInformation engineInfo;

   private StructuredProvider provider;

   /**
    * If the recorded provider is not a StructuredProvider, the alias may still be found while the
    * engine and provider stay null.
    */
   public StructuredSignatureSpi() {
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
