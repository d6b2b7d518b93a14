/*
 * Matches PKCS#11 templates against one fixed serial number, held as a BigInteger. check reads the
 * template's SERIAL_NUMBER attribute, decodes its bytes as an ASN.1 INTEGER and compares the
 * result with the stored number. getFilledAttributes goes the other way, encoding the number into
 * a SERIAL_NUMBER attribute, and getExpression renders it in hex. The constraint is flagged as
 * applying to certificates, not keys.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Category;

public class QuerySerialConstraint extends QueryConstraint {

    private static final Category logger;
    private BigInteger serialNumber;

    /**
     * Narrowed through longValue, so fractions are dropped and values outside the long range keep
     * only their low 64 bits.
     */
    public QuerySerialConstraint(Number number) {
        this(BigInteger.valueOf(number.longValue()));
    }

    public QuerySerialConstraint(long number) {
        this(BigInteger.valueOf(number));
    }

    public QuerySerialConstraint(BigInteger number) {
        serialNumber = number;
        logger.debug("QuerySerialConstraint(0x" + number.toString(16) + ")");
    }

    public QueryAnswer check(TemplateAttributeMap tmpl) {
        TemplateAttribute attr = tmpl.getAttribute(AttributeType.SERIAL_NUMBER);

        // A missing attribute or null value gives ANSWER_NONE, while bytes that fail to decode
        // give ANSWER_DENY.
        if (attr == null) {
            return QueryAnswer.ANSWER_NONE;
        }

        byte[] serial = (byte[])attr.getValue();
        if (serial == null) {
            return QueryAnswer.ANSWER_NONE;
        }
        ASN1Integer asn1Serial = new ASN1Integer();

        try {
            asn1Serial.decode(serial);
        } catch (DecodingException e) {
            return QueryAnswer.ANSWER_DENY;
        }

        // BigInteger.equals compares numeric value, so a decoded 0x0A matches a constraint built
        // from 10.
        return ((asn1Serial.getValue().equals(serialNumber)) ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY);
    }

    public String getExpression() {
        StringBuffer sb = new StringBuffer();
        sb.append("serial:0x");
        sb.append(serialNumber.toString(16));
        return sb.toString();
    }

    public Set getRequiredAttributeTypes() {
        Set s = new HashSet();
        s.add(AttributeType.SERIAL_NUMBER);
        return s;
    }

    public void getFilledAttributes(Set s) {
        try {
            ASN1Integer asn1Serial = new ASN1Integer(serialNumber);
            s.add(new TemplateAttribute(AttributeType.SERIAL_NUMBER, asn1Serial.getBytes()));
        } catch (EncodingException e) {
            // The checked EncodingException is rethrown unchecked, so callers need not handle it.
            throw new RuntimeException("Unexpected encoding error:" + e);
        }
    }

    public boolean isCertificateConstraint() {
        return true;
    }

    public boolean isKeyConstraint() {
        return false;
    }

    static Class classCache;

    /**
     * Loads this class by name to get the name for the log4j category; a ClassNotFoundException
     * becomes NoClassDefFoundError.
     */
    static
    {
      Class cls = classCache;
      if(cls == null)
        try
        {
          cls = classCache = Class.forName("br.com.jalvalor.pkcs.pkcs11.provider.query.QuerySerialConstraint");
        }
        catch(ClassNotFoundException e)
        {
          throw new NoClassDefFoundError(e.getMessage());
        }
      logger = Category.getInstance(cls.getName());
    }
}
