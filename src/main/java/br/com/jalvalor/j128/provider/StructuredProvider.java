/*
 * Exposes a set of engine descriptions as a JCA provider whose property table is rebuilt lazily.
 * Engines go into an EngineTypeMap grouped by EngineType, and adding one, or any change the map
 * reports to its listener, only sets mustUpdate. The overridden Provider, Properties and Hashtable
 * read methods call update() first, which runs the ProviderConfigurator once and clears the flag.
 * The static helpers read what DefaultCryptoFactory last recorded for an engine type, so a newly
 * created Spi can find its provider, engine entry and alias.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.DefaultCryptoFactory;
import br.com.jalvalor.jca.EngineType;
import br.com.jalvalor.jca.MutableProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.Provider;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Set;

import org.apache.log4j.Category;

public  abstract class StructuredProvider extends Provider implements MutableProvider {

   private ProviderConfigurator configurator;

   private Category cat;

   private ProviderInformation info;

   /**
    * Returns null both when nothing was recorded for the type and when the recorded provider is
    * not a StructuredProvider.
    */
   public static StructuredProvider getLastProvider(
      EngineType type) {
      StructuredProvider result = null;
      Provider prov =
         DefaultCryptoFactory.getInstance().getLastProvider(type);
      if (prov != null && prov instanceof StructuredProvider) {
         result = (StructuredProvider) prov;
      }
      return result;
   }

   /**
    * Needs both a recorded algorithm and a recorded StructuredProvider, then looks the algorithm
    * up in that provider's container for the type; null if any step finds nothing.
    */
   public static EngineInformation getLastEngine(EngineType type) {
      EngineInformation result = null;
      String lastAlg =
         DefaultCryptoFactory.getInstance().getLastAlg(type);
      if (lastAlg == null) {
         return null;
      }
      StructuredProvider prov = getLastProvider(type);
      if (prov == null) {
         return null;
      }

      EngineContainer container = prov.typeMap.getContainer(type);
      EngineInformation engInfo = container.getEngine(lastAlg);

      if (engInfo == null) {
         return null;
      }
      result = engInfo;
      return result;
   }

   /**
    * Falls back to the algorithm name when no alias was recorded, so the result is null only if
    * neither was recorded.
    */
   public static String getLastAlias(EngineType engType) {
      String alias =
         DefaultCryptoFactory.getInstance().getLastAlias(engType);
      if (alias == null) {
         alias = DefaultCryptoFactory.getInstance().getLastAlg(engType);
      }
      return alias;
   }

   /**
    * Source from which the configurator builds the property table; its listener marks the table
    * stale on any change.
    */
   private EngineTypeMap typeMap;

   /**
    * True while the property table lags behind typeMap; set by addEngine and the listener, cleared
    * only by update().
    */
   private boolean mustUpdate;

   public StructuredProvider(ProviderInformation prInfo) {
      super(
         prInfo.getProviderName(),
         prInfo.getProviderVersion(),
         prInfo.getProviderDescription());
      typeMap = new EngineTypeMap();
      mustUpdate = false;
      configurator = new ProviderConfigurator(this);
      info = prInfo;
      // The category name carries the provider name, so each provider's debug logging can be
      // switched separately.
      cat =
         Category.getInstance(
            StructuredProvider.class.getName() + "." + prInfo.getProviderName());
      // any change in the engine map forces the properties to be rebuilt
      ValueChangeListener l = new ValueChangeListener() {
         public void valueChanged() {
            markForUpdate();
         }
      };
      typeMap.addValueChangeListener(l);
   }

   public ProviderInformation getProviderInformation() {
      return info;
   }

   public void addEngines(EngineInformation[] engines) {
      for (int i = 0; i < engines.length; i++) {
         EngineInformation inf = engines[i];
         addEngine(inf);
      }
   }

   public void addEngine(EngineInformation engInfo) {
      EngineContainer cont =
         typeMap.getContainer(engInfo.getEngineType());
      cont.addEngine(engInfo);
      // Set directly here as well, so the table is rebuilt even when the container change raises
      // no notification.
      mustUpdate = true;
   }

   public EngineTypeMap getTypeMap() {
      return typeMap;
   }

   private void markForUpdate() {
      mustUpdate = true;
   }

   /**
    * The flag is cleared only after configurator.update() returns, so if it throws the next read
    * tries the rebuild again.
    */
   public void update() {
      if (!mustUpdate) {
         return;
      }
      configurator.update();
      mustUpdate = false;
   }

   /**
    * Builds from info and typeMap rather than the property table, which is why neither toString
    * calls update().
    */
   public void toString(StringBuffer result, String offSet) {
      result.append("\n" + offSet + "[StructuredProvider\n");
      result.append(offSet + "\tinfo:");
      info.toString(result, offSet);
      result.append("\n" + offSet + "\tciphers:");
      typeMap.toString(result, offSet);
      result.append("\n" + offSet + "]");
   }

   /**
    * Reports only the engine's own active flag; an algorithm with no entry for the type is
    * rejected and logged at debug.
    */
   public boolean accept(String algorithm, EngineType engType) {
      EngineContainer container = typeMap.getContainer(engType);
      EngineInformation info = container.getEngine(algorithm);
      if (info == null) {
         cat.debug("checkEngine: info==null");
         return false;
      }

      return info.isActive();
   }

   public Set entrySet() {
      cat.debug("entrySet()");
      update();
      return super.entrySet();
   }

   public Set keySet() {
      cat.debug("keySet()");
      update();
      return super.keySet();
   }

   public Collection values() {
      cat.debug("values()");
      update();
      return super.values();
   }

   public String toString() {
      StringBuffer result = new StringBuffer();
      toString(result, "");
      return result.toString();
   }

   /**
    * Goes through the overridden get, so the table is brought up to date before the lookup.
    */
   public String getProperty(String p1) {
      return (String)this.get(p1);
   }

   /**
    * The default p2 is used only when the key is absent, for example getProperty("x", "y") gives
    * "y" when "x" is missing.
    */
   public String getProperty(String p1, String p2) {
      String result = getProperty(p1);
      if (result == null) {
      	result = p2;
      }
      return result;
   }

   public void list(PrintStream out) {
      update();
      super.list(out);
   }

   public void list(PrintWriter out) {
      update();
      super.list(out);
   }

   public Enumeration propertyNames() {
      cat.debug("propertyNames()");
      update();
      return super.propertyNames();
   }

   public void store(OutputStream out, String comments) throws IOException {
      update();
      super.store(out, comments);
   }

   public Object clone() {
      update();
      return super.clone();
   }

   public boolean contains(Object value) {
      update();
      return super.contains(value);
   }

   public boolean containsKey(Object key) {
      update();
      return super.containsKey(key);
   }

   public boolean containsValue(Object value) {
      update();
      return super.containsValue(value);
   }

   public Enumeration elements() {
      cat.debug("elements()");
      update();
      return super.elements();
   }

   public boolean equals(Object o) {
      update();
      return super.equals(o);
   }

   /**
    * The key is cast to String, so a key of any other type throws ClassCastException; the value
    * comes from the inherited getProperty and is null when absent.
    */
   public Object get(Object key) {
      String result = null;
      String alias = (String) key;
      update();
      result = super.getProperty(alias);
      if (cat.isDebugEnabled()) {
         cat.debug(
            "getProperty("
               + alias
               + ")="
               + "\""
               + result
               + "\"");
      }

      return result;
   }

   public int hashCode() {
      update();
      return super.hashCode();
   }

   public boolean isEmpty() {
      update();
      return super.isEmpty();
   }

   public Enumeration keys() {
      cat.debug("keys()");
      update();
      return super.keys();
   }

   public int size() {
      update();
      return super.size();
   }
}
