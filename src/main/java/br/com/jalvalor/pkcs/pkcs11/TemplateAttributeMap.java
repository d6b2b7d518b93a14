package br.com.jalvalor.pkcs.pkcs11;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of a PKCS #11 object template, one for each type.
 */
public class TemplateAttributeMap {

	private final Map attributes = new LinkedHashMap();

	public TemplateAttributeMap() {
	}

	public TemplateAttributeMap(TemplateAttributeMap other) {
		attributes.putAll(other.attributes);
	}

	public void addAttribute(TemplateAttribute attribute) {
		attributes.put(attribute.getType(), attribute);
	}

	public void addAttribute(AttributeType type, Object value) {
		addAttribute(new TemplateAttribute(type, value));
	}

	/**
	 * returns the attribute of that type, or null when it is absent.
	 */
	public TemplateAttribute getAttribute(AttributeType type) {
		return (TemplateAttribute) attributes.get(type);
	}

	public TemplateAttribute[] getTemplateAttributes() {
		return (TemplateAttribute[]) attributes.values().toArray(new TemplateAttribute[attributes.size()]);
	}

	/**
	 * iterates over the TemplateAttributes.
	 */
	public Iterator iterator() {
		return attributes.values().iterator();
	}

	public void toString(StringBuffer sb, String tab) {
		sb.append("\n" + tab + "[TemplateAttributeMap");
		for (Iterator i = iterator(); i.hasNext();)
			sb.append("\n" + tab + "\t" + i.next());
		sb.append("\n" + tab + "]");
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		toString(sb, "");
		return sb.toString();
	}
}
