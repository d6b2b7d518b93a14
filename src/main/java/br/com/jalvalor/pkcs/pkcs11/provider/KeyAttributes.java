package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.KeyType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.KeyObject;

import java.util.Date;

/**
 * Base class for handling public and private key attributes.
 */
public abstract class KeyAttributes {
	private KeyAlgType keyAlgorithm;
	private byte[] id;
	private Date startDate;
	private Date endDate;
	private Boolean deriveSupported;
	private Boolean token;
	private Boolean privateObj;
	private Boolean modifiable;
	private String label;

	public KeyAttributes() {
	}
	
	/**
	 * Sets the class attributes according to the supplied {@link KeyObject}.
	 */
	public KeyAttributes(KeyObject key)
		throws CryptokiException {
		keyAlgorithm = key.getKeyAlgorithm();
		id = key.getIdentifier();
		startDate = key.getStartDate();
		endDate = key.getEndDate();
		deriveSupported = key.isDeriveSupported();
		token = key.isToken();
		privateObj = key.isPrivate();
		modifiable = key.isModifiable();
		label = key.getLabel();
	}

	/**
	 * Returns the creation {@link TemplateAttributeMap} to be used.
	 */
	public TemplateAttributeMap getCreationTemplateMap() {
		TemplateAttributeMap map = new TemplateAttributeMap();

		fillCreation(map);

		// Object class follows the key type: public, private or secret key
		long oc;
		switch(getKeyType().getType()) {
			case 2:			
				oc = 2L;
				break;
			case 3:
				oc = 3L;
				break;
			default:
				oc = 4L;
				break;
		}
		map.addAttribute(AttributeType.CLASS, new Long(oc));

		if (id != null) {
			map.addAttribute(AttributeType.ID, id);
		}
		if (startDate != null) {
			map.addAttribute(AttributeType.START_DATE, startDate);
		}
		if (endDate != null) {
			map.addAttribute(AttributeType.END_DATE, endDate);
		}
		if (deriveSupported != null) {
			map.addAttribute(AttributeType.DERIVE, deriveSupported);
		}
		if (token != null) {
			map.addAttribute(AttributeType.TOKEN, token);
		}
		if (privateObj != null) {
			map.addAttribute(AttributeType.PRIVATE, privateObj);
		}
		if (modifiable != null) {
			map.addAttribute(AttributeType.MODIFIABLE, modifiable);
		}
		if (label != null) {
			map.addAttribute(AttributeType.LABEL, label);
		}

		return map;
	}

	/**
	 * Returns the modification {@link TemplateAttributeMap} to be used.
	 */
	public TemplateAttributeMap getModificationTemplateMap() {
		TemplateAttributeMap map = new TemplateAttributeMap();

		fillModification(map);

		if (startDate != null) {
			map.addAttribute(AttributeType.START_DATE, startDate);
		}
		if (endDate != null) {
			map.addAttribute(AttributeType.END_DATE, endDate);
		}
		if (deriveSupported != null) {
			map.addAttribute(AttributeType.DERIVE, deriveSupported);
		}
		if (privateObj != null) {
			map.addAttribute(AttributeType.PRIVATE, privateObj);
		}
		if (modifiable != null) {
			map.addAttribute(AttributeType.MODIFIABLE, modifiable);
		}
		if (label != null) {
			map.addAttribute(AttributeType.LABEL, label);
		}

		return map;
	}

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return Returns the private Boolean.
	 */
	public Boolean isPrivate() {
		return privateObj;
	}

	/**
	 * @param privateObj Set the {@link #privateObj}.
	 */
	public void setPrivate(boolean privateObj) {
		this.privateObj = privateObj;
	}

	/**
	 * @return Returns the modifiable Boolean.
	 */
	public Boolean isModifiable() {
		return modifiable;
	}

	/**
	 * @param modifiable Set the {@link #modifiable}.
	 */
	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	/**
	 * @return Returns the token Boolean.
	 */
	public Boolean isToken() {
		return token;
	}

	/**
	 * @param token Set the {@link #token}.
	 */
	public void setToken(boolean token) {
		this.token = token;
	}

	/**
	 * Returns this key's type.
	 */
	public abstract KeyType getKeyType();

	/**
	 * @return Returns the keyAlgorithm.
	 */
	public KeyAlgType getKeyAlgorithm() {
		return keyAlgorithm;
	}

	/**
	 * @return Returns the id.
	 */
	public byte[] getIdentifier() {
		return id;
	}

	/**
	 * @param id The id to set.
	 */
	public void setIdentifier(byte[] id) {
		this.id = id;
	}

	/**
	 * @return Returns the startDate.
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate The startDate to set.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return Returns the endDate.
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate The endDate to set.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return Returns the deriveSupported Boolean.
	 */
	public Boolean isDeriveSupported() {
		return deriveSupported;
	}

	/**
	 * @param deriveSupported Set the {@link #deriveSupported}.
	 */
	public void setDeriveSupported(boolean deriveSupported) {
		this.deriveSupported = new Boolean(deriveSupported);	
	}

	/**
	 * Fills all the relevant creation fields into the supplied {@link TemplateAttributeMap}.
	 */
	public abstract void fillCreation(TemplateAttributeMap map);
	
	/**
	 * Fills all the relevant modification fields into the supplied {@link TemplateAttributeMap}.
	 */
	public abstract void fillModification(TemplateAttributeMap map);
}
