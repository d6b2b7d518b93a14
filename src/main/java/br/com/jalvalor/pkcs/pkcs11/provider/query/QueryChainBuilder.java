/*
 * Turns an existing token object into a chain of constraints that describe it. build picks an
 * attribute set from the object's class code, reads those attributes from the object, and maps
 * each one to a constraint through buildConstraint. Some attributes yield null and are left out of
 * the chain: those with no value, those with an unhandled type code, and those whose encoded
 * subject, issuer or serial cannot be decoded.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiObject;
import br.com.jalvalor.pkix.x509.X509Exception;
import br.com.jalvalor.pkix.x509.X509Principal;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class QueryChainBuilder {
	/**
	 * Attribute types read from public and private keys. Secret keys use the same set without
	 * SUBJECT; certificates drop KEY_TYPE and add ISSUER and SERIAL_NUMBER.
	 */
	private static final Set assymKeyAttributeTypes = new HashSet();
	private static final Set symKeyAttributeTypes = new HashSet();
	private static final Set certAttributeTypes = new HashSet();
	
	static {
		assymKeyAttributeTypes.add(AttributeType.CLASS);
		assymKeyAttributeTypes.add(AttributeType.KEY_TYPE);
		assymKeyAttributeTypes.add(AttributeType.ID);
		assymKeyAttributeTypes.add(AttributeType.LABEL);
		assymKeyAttributeTypes.add(AttributeType.SUBJECT);

		symKeyAttributeTypes.add(AttributeType.CLASS);
		symKeyAttributeTypes.add(AttributeType.KEY_TYPE);
		symKeyAttributeTypes.add(AttributeType.ID);
		symKeyAttributeTypes.add(AttributeType.LABEL);

		certAttributeTypes.add(AttributeType.CLASS);
		certAttributeTypes.add(AttributeType.ID);
		certAttributeTypes.add(AttributeType.LABEL);
		certAttributeTypes.add(AttributeType.SUBJECT);
		certAttributeTypes.add(AttributeType.ISSUER);
		certAttributeTypes.add(AttributeType.SERIAL_NUMBER);
	}
	
	private static QueryConstraint buildEntryTypeConstraint(long value) {
		QueryConstraint cons = new QueryEntryTypeConstraint(
			new ObjectClass(value)
		);
		return cons;
	}

	private static QueryConstraint buildAlgorithmConstraint(long value) {
		KeyAlgType type = new KeyAlgType(value);
		QueryConstraint cons = new QueryAlgorithmConstraint(type); 
		return cons;
	}

	private static QueryConstraint buildIdConstraint(byte[] value) {
		QueryConstraint cons=new QueryIdConstraint(value);
		return cons;
	}

	private static QueryConstraint buildLabelConstraint(String value) {
		QueryConstraint cons=new QueryLabelConstraint(value);
		return cons;
	}

	private static QueryConstraint buildStartConstraint(Date value) {
		QueryConstraint cons=new QueryStartConstraint(value, 1);
		return cons;
	}

	private static QueryConstraint buildEndConstraint(Date value) {
		QueryConstraint cons=new QueryEndConstraint(value, 1);
		return cons;
	}

	/**
	 * A subject that fails to parse as an X.509 name gives null, so it is dropped from the chain
	 * instead of failing the whole build.
	 */
	private static QueryConstraint buildSubjectConstraint(byte[] value) {
		try {
			QueryConstraint cons = new QuerySubjectConstraint(new X509Principal(value));
			return cons;
		} catch(X509Exception e) {
			return null;
		}
	}

	/**
	 * Issuer parsing failures are handled the same way as subject failures: the constraint is
	 * simply omitted.
	 */
	private static QueryConstraint buildIssuerConstraint(byte[] value) {
		try {
			QueryConstraint cons = new QueryIssuerConstraint(new X509Principal(value));
			return cons;
		} catch(X509Exception e) {
			return null;
		}
	}

	/**
	 * The serial is held as an encoded ASN.1 INTEGER, so it is decoded first. Any exception during
	 * decoding or construction results in null.
	 */
	private static QueryConstraint buildSerialConstraint(byte[] value) {
		ASN1Integer v = new ASN1Integer();
		QueryConstraint cons;
		try {
			v.decode(value);
			cons = new QuerySerialConstraint(v.getValue());
			return cons;
		} catch(Exception e) {
			return null;
		}
	}

	private static QueryConstraint buildConstraint(TemplateAttribute attr) {
		// An attribute that came back without a value produces no constraint.
		if (attr.getValue()==null)
			return null;
		QueryConstraint cons=null;
		Object value = attr.getValue();
		// PKCS #11 attribute type codes
		switch((int)attr.getType().getCode()) {
		case 0: // class
			cons = buildEntryTypeConstraint(((Long)value).longValue());
			break;
		case 256: // key type
			cons = buildAlgorithmConstraint(((Long)value).longValue());
			break;
		case 257: // subject
			cons = buildSubjectConstraint((byte[])value);
			break;
		case 258: // id
			cons = buildIdConstraint((byte[])value);
			break;
		case 129: // issuer
			cons = buildIssuerConstraint((byte[])value);
			break;
		case 3: // label
			cons = buildLabelConstraint((String)value);
			break;
		case 272: // start date
			cons = buildStartConstraint((Date)value);
			break;
		case 273: // end date
			cons = buildEndConstraint((Date)value);
			break;
		case 130: // serial number
			cons = buildSerialConstraint((byte[])value);
			break;
		case 134: // trusted
		case 260: // encrypt
		case 264: // sign
		case 263: // unwrap
		case 261: // decrypt
		case 267: // verify recover
		case 266: // verify
		case 262: // wrap
		case 259: // sensitive
		case 268: // derive
		case 354: // extractable
		case 265: // sign recover
			// Each code listed here must also be registered in QueryBooleanOptionConstraint, whose
			// constructor throws IllegalArgumentException for an unregistered type.
			cons = new QueryBooleanOptionConstraint(attr.getType(),((Boolean)attr.getValue()).booleanValue());
			break;
		// Codes not listed yield null, so the chain simply lacks a constraint for them.
		default:
			break;
		}
		return cons;
	}

	public QueryConstraintChain build(CryptokiObject obj) throws CryptokiException {
		Set attrTypes=null;
		
		switch((int)obj.getObjectClass().getClassCode()) {
		case 1: // certificate
			attrTypes=certAttributeTypes;
			break;
		case 2: // public key
		case 3: // private key
			attrTypes=assymKeyAttributeTypes;
			break;
		case 4: // secret key
			attrTypes=symKeyAttributeTypes;
			break;
		default:
			// Any other class code is rejected before any attributes are read.
			throw new CryptokiException("Error! object is not a key or certificate");
		}
		
		// Only the attribute types in the chosen set are requested from the object.
		TemplateAttributeMap attrs = obj.getAttributes(attrTypes);
		QueryConstraintChain chain = new QueryConstraintChain();
		
		Iterator i = attrs.iterator();
		while(i.hasNext()) {
			TemplateAttribute attr = (TemplateAttribute)i.next();
			QueryConstraint cons = buildConstraint(attr);
			if (cons==null)
				continue;
			chain.addConstraint(cons);
		}
		return chain;
	}
}
