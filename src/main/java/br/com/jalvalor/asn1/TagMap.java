package br.com.jalvalor.asn1;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the tags of a choice's alternatives to their index and class.
 */
public class TagMap {

	private Map indexes = new HashMap();
	private Map classes = new HashMap();

	void put(int tag, int index, Class type) {
		indexes.put(Integer.valueOf(tag), Integer.valueOf(index));
		classes.put(Integer.valueOf(tag), type);
	}

	/**
	 * returns the index of the alternative with that tag, or -1.
	 */
	int getIndex(int tag) {
		Integer index = (Integer) indexes.get(Integer.valueOf(tag));
		return index == null ? -1 : index.intValue();
	}

	Class getType(int tag) {
		return (Class) classes.get(Integer.valueOf(tag));
	}
}
