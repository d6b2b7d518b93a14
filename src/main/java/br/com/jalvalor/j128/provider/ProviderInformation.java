package br.com.jalvalor.j128.provider;

/**
 * Name, version and description of a StructuredProvider.
 */
public interface ProviderInformation {

	String getProviderName();

	double getProviderVersion();

	String getProviderDescription();

	void toString(StringBuffer sb, String tab);
}
