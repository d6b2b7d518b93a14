/*
 * Unchecked exception thrown when an SPI class or property name matches no engine type; its
 * message includes the class name or the quoted name.
 */
package br.com.jalvalor.jca;

public class UnknownEngineTypeException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public UnknownEngineTypeException(Class engineClass) {
		super("Could not resolve engine type by the engine class. Engine class:" + engineClass.getName());
	}
	
	public UnknownEngineTypeException(String propertyName) {
		super("Could not resolve engine type by the property name :\"" + propertyName + "\"");
	}
}
