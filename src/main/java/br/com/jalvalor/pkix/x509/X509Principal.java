/*
 * Holds an X.500 distinguished name as a javax X500Principal, built from RFC 2253 text, from a DER
 * encoding or from another Principal. A malformed name becomes an X509Exception. getName,
 * getEncoded, equals and hashCode all pass through to the wrapped principal, so two instances are
 * equal exactly when their X500Principals are. getFirst parses the RFC 2253 name again with
 * LdapName to look up one attribute's value.
 */
package br.com.jalvalor.pkix.x509;

import java.security.Principal;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * An X.500 distinguished name, named in the RFC 2253 form.
 */
public class X509Principal implements Principal {

	public static final String COMMON_NAME = "CN";

	/**
	 * Each constructor either sets this field or throws, so the methods below can use it as they
	 * find it.
	 */
	private X500Principal principal;

	public X509Principal(String name) throws X509Exception {
		try {
			principal = new X500Principal(name);
		} catch (IllegalArgumentException e) {
			// X500Principal reports a malformed name as IllegalArgumentException; it is rewrapped
			// as the checked X509Exception, with the original as its cause.
			throw new X509Exception("Invalid distinguished name: " + name, e);
		}
	}

	/**
	 * reads the DER encoding of the name.
	 */
	public X509Principal(byte[] encoded) throws X509Exception {
		try {
			principal = new X500Principal(encoded);
		} catch (IllegalArgumentException e) {
			throw new X509Exception("Invalid encoded distinguished name", e);
		}
	}

	public X509Principal(Principal p) throws X509Exception {
		// An X500Principal or X509Principal is shared as it is. Any other Principal is parsed
		// again from its getName(), so text that is not a valid name throws X509Exception.
		if (p instanceof X500Principal)
			principal = (X500Principal) p;
		else if (p instanceof X509Principal)
			principal = ((X509Principal) p).principal;
		else
			principal = new X509Principal(p.getName()).principal;
	}

	public String getName() {
		return principal.getName();
	}

	public byte[] getEncoded() throws X509Exception {
		return principal.getEncoded();
	}

	/**
	 * returns the value of the first attribute of that type, as the name is
	 * written, or null.
	 */
	public String getFirst(String attrType) {
		try {
			List rdns = new LdapName(getName()).getRdns();
			// LdapName lists RDNs in reverse of the written order, with index 0 the rightmost.
			// Walking down from the end therefore finds the leftmost match first: for CN=Test
			// Leaf,O=J128 Test the list is [O, CN], and CN matches at index 1.
			for (int i = rdns.size() - 1; i >= 0; i--) {
				Rdn rdn = (Rdn) rdns.get(i);
				if (rdn.getType().equalsIgnoreCase(attrType))
					return rdn.getValue().toString();
			}
		} catch (InvalidNameException e) {
		}
		// Reached when no RDN has that type, or when LdapName rejected the name.
		return null;
	}

	public boolean equals(Object other) {
		return other instanceof X509Principal && principal.equals(((X509Principal) other).principal);
	}

	public int hashCode() {
		return principal.hashCode();
	}

	public String toString() {
		return getName();
	}
}
