/*
 * Unchecked exception whose message names what failed to resolve: either a class, whose name is
 * used and which must be non-null, or a property value, which is shown in quotes.
 */
package br.com.jalvalor.j128.provider;

/**
 *         Is thrown when an EngineType could not be resolved.
 */
public class UnknownEngineTypeException extends RuntimeException {

   public UnknownEngineTypeException(Class engineClass) {
      super(
         "Could not resolve engine type by the engine class. Engine class:"
            + engineClass.getName());
   }

   public UnknownEngineTypeException(String enginePropertyVal) {
      super(
         "Could not resolve engine type by the property name :"
            + "\""
            + enginePropertyVal
            + "\"");
   }
   
}
