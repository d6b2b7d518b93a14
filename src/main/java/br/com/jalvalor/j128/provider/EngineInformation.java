package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

/**
 * Describes an engine (SPI implementation) of a StructuredProvider: its type,
 * its names and its class.
 */
public interface EngineInformation {

	EngineType getEngineType();

	EngineNameSpec getNameSpec();

	Class getEngineClass();

	/**
	 * tells whether the engine may be used at the moment.
	 */
	boolean isActive();

	void addValueChangeListener(ValueChangeListener listener);

	void removeValueChangeListener(ValueChangeListener listener);

	void toString(StringBuffer sb, String tab);
}
