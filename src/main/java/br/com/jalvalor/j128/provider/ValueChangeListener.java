package br.com.jalvalor.j128.provider;

/**
 * Is told that a watched value has changed.
 */
public interface ValueChangeListener {

	void valueChanged();
}
