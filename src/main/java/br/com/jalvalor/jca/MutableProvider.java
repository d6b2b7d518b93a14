package br.com.jalvalor.jca;

/**
 * A provider whose engines may be switched on and off: it tells whether it
 * accepts an algorithm of a given engine type at the moment.
 */
public interface MutableProvider {

	boolean accept(String algorithm, EngineType type);
}
