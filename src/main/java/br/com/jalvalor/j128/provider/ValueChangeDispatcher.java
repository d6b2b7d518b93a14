/*
 * Passes one valueChanged call on to each added listener, in the order they were added; adding the
 * same listener twice keeps one entry.
 */
package br.com.jalvalor.j128.provider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Passes a value change on to every listener added to it.
 */
public class ValueChangeDispatcher implements ValueChangeListener {

	private List listeners = new ArrayList();

	public void addListener(ValueChangeListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(ValueChangeListener listener) {
		listeners.remove(listener);
	}

	public void valueChanged() {
		// Walks a copy of the list, so a listener may add or remove listeners while it is being
		// told.
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();)
			((ValueChangeListener) i.next()).valueChanged();
	}
}
