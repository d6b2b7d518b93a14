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

/**
 * Constraint checking certificate's serial number.
 *
 */
public class QuerySerialConstraint extends QueryConstraint{
    
    /** The Log4j Category used for all log messages */
    private static final Category cat = Category.getInstance(QuerySerialConstraint.class.getName());
    
    private BigInteger numberValue;
    /**
     * Constructs a serial number constraint for certificates
     * @param number number to be checked at certificate's serial number field
     */
    public QuerySerialConstraint(Number number){
      this(BigInteger.valueOf(number.longValue()));
    }
    /**
     * Constructs a serial number constraint for certificates
     * @param number number to be checked at certificate's serial number field
     */
    public QuerySerialConstraint(long number){
        this(BigInteger.valueOf(number));
    }
    /**
     * Constructs a serial number constraint for certificates
     * @param number number to be checked at certificate's serial number field
     */
    public QuerySerialConstraint(BigInteger number){
        this.numberValue = number;
        cat.debug("QuerySerialConstraint(0x"+number.toString(16)+")");
    }
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraint#check(br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap)
     */
    public QueryAnswer check(TemplateAttributeMap attributes){
    	TemplateAttribute attr=attributes.getAttribute(AttributeType.SERIAL_NUMBER);
    	if (attr==null) return QueryAnswer.ANSWER_NONE;
        byte[] b=(byte[])attr.getValue();
        if (b==null) return QueryAnswer.ANSWER_NONE;
        ASN1Integer num=new ASN1Integer();
        try{
            num.decode(b);
        }
        catch(DecodingException e){
           return QueryAnswer.ANSWER_DENY;
        }
        BigInteger v=num.getValue();
        return v.equals(numberValue)?QueryAnswer.ANSWER_ACCEPT:QueryAnswer.ANSWER_DENY;
    }
    
    public String getExpression(){
        StringBuffer sb=new StringBuffer();
        sb.append("serial:0x");
        sb.append(numberValue.toString(16));
        return sb.toString();
    }
    public Set getRequiredAttributeTypes(){
        Set set=new HashSet();
        set.add(AttributeType.SERIAL_NUMBER);
        return set;
    }
    
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraint#getFilledAttributes(java.util.Set)
     */
    public void getFilledAttributes(Set set){
	try{
	    set.add(new TemplateAttribute(AttributeType.SERIAL_NUMBER,new ASN1Integer(numberValue).getBytes()));
	}
	catch(EncodingException e){
	    throw new RuntimeException("Unexpected encoding error:"+e);
	}
    }
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraint#isCertificateConstraint()
     */
    public boolean isCertificateConstraint() {
        return true;
    }
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraint#isKeyConstraint()
     */
    public boolean isKeyConstraint() {
        return false;
    }
}
