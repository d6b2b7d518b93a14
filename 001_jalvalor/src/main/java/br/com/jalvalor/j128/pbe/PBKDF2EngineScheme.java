package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.pkcs.pkcs5.asn1.PKCS5v20Constants;

import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * Engine encryption or MAC scheme.<br/>
 * This table converts from jce names to OIDs and from oid to jce names
 * and determines key length (key lengths) to be used during processing.
 * 
 * 
 */
public class PBKDF2EngineScheme{

	/**
	 * Identifies PBM_PKCS5 type scheme.
	 * */
	public static final int PBMAC=0;//Index of "PBM_PKCS5" in TYPE_NAMES

	/**
	 * Identifies PBE type scheme
	 * */
	public static final int PBE=1;//Index of "PBES2" in TYPE_NAMES

    /**
     * Names for scheme Types ordered by type code (PBMAC or PBE)
     */
    static final String[] TYPE_NAMES={"PBM_PKCS5","PBES2"};

    public static final String RC2_ALG_NAME="RC2";
    public static final String RC2_OID=PKCS5v20Constants.RC2CBC.toString();
    public static final String RC2_40_ALG_NAME="RC2-40";
    public static final String RC2_64_ALG_NAME="RC2-64";
    public static final String RC2_128_ALG_NAME="RC2-128";
    public static final int RC2_DEFAULT_KEY_SIZE = 32;

	public static final String DES_ALG_NAME="DES";
	public static final String DES_OID=PKCS5v20Constants.DESCBC.toString();
	public static final int DES_KEY_SIZE=8;

	public static final String TRIPLE_DES_ALG_NAME="TripleDES";
	public static final int TRIPLE_DES_KEY_SIZE=24;
	public static final String TRIPLE_DES_OID=PKCS5v20Constants.DES_EDE3_CBC.toString();

	public static final String HMAC_SHA1_ALG_NAME="HMACwithSHA1";
    public static final String HMAC_SHA1_OID=PKCS5v20Constants.ID_HMACWITHSHA1.toString();
    public static final int HMAC_SHA1_KEY_SIZE=20;


    /**
     * Schemes by name.
     * All registered PBKDF2EngineSchemes, may contain schemes for PBE
     * (encryption type) or PBM (mac type)
     */
    private static Map schemesByName=new HashMap();

    /**
     * Schemes by OID
     * All registered PBKDF2EngineSchemes, may contain schemes for PBE
     * (encryption type) or PBM (mac type)
     */
    private static Map schemesByOid=new HashMap();


    /**
     * type is PBMAC for macs and PBE for encryption schemes
     * */
	private int type;
	/**
	 * jce name of algorithm.
	 * */
	private String algName;
	/**
	 * underlying scheme's oid.
	 * */
	private String oid;
	/**
     * Calculates engine scheme's key sizes.
     * */
	private PBKDF2KeySizeCalculator keySizeCalculator;

	/**
     * Algorithm parameter specification class for this engine scheme.
	 * */
	private Class specClass;

	/**
     * registers an engine scheme.
     * For a registered scheme it is possible to find its name or oid by the other
     */
	public static void register(PBKDF2EngineScheme s){
		schemesByName.put(s.getAlgName(),s);
		if(s.getOid()!=null){
			schemesByOid.put(s.getOid(),s);
		}
	}

	/**
     * returns an engine scheme by its name.
     * Example: TripleDES
	 * */
	public static PBKDF2EngineScheme getSchemeByName(String name){
		return (PBKDF2EngineScheme) schemesByName.get(name);
	}

	/**
     * returns an engine scheme registered with this oid (undelying engine scheme)
     * Example: TRIPLE_DES_OID
	 * */
	public static PBKDF2EngineScheme getSchemeByOid(String oid){
		return (PBKDF2EngineScheme) schemesByOid.get(oid);
	}

	/**
	 * returns all PBKDF2 registered schemes, PBES and PBM.
	 */
	public static PBKDF2EngineScheme[] getSchemes(){
		PBKDF2EngineScheme[] result=new PBKDF2EngineScheme[schemesByName.size()];
		schemesByName.values().toArray(result);
		return result;
	}

	public static String[] getSchemeNames(){
		String[] result=new String[schemesByName.size()];
		schemesByName.keySet().toArray(result);
		return result;
	}

    public static String[] getTypeNames(){
		String[] result=new String[schemesByName.size()];
		int i=0;
		Iterator iter=schemesByName.values().iterator();
		while(iter.hasNext()){
				PBKDF2EngineScheme next=(PBKDF2EngineScheme)iter.next();
				result[i++]=TYPE_NAMES[next.getType()];
		}
		return result;
	}

	public static String[] getSchemeOids(){
		String[] result=new String[schemesByOid.size()];
		schemesByOid.keySet().toArray(result);
		return result;
	}

	public PBKDF2EngineScheme(int type, String oid, String algName, Class specClass, PBKDF2KeySizeCalculator keySizeCalculator){
		this.type=type;
		this.oid=oid;
		this.algName=algName;
		this.keySizeCalculator=keySizeCalculator;
		this.specClass=specClass;
	}


	public PBKDF2EngineScheme(int type, String oid, String algName, Class specClass, int keySize){
		this(type, oid, algName, specClass, new PBKDF2FixedKeySizeCalculator(keySize));
	}

	public String getAlgName(){
		return algName;
	}

	public PBKDF2KeySizeCalculator getKeySizeCalculator(){
		return keySizeCalculator;
	}


	public String getOid(){
		return oid;
	}

	public Class getSpecClass(){
		return specClass;
	}

    public int getType(){
		return type;
	}

    public String getTypeName(){
		return TYPE_NAMES[type];
	}

    public void toString(StringBuffer b, String indent){
		b.append("\n"+indent+"[PBKDF2EngineScheme\n");
		b.append(indent+"\ttype: ("+type+") "+TYPE_NAMES[type]+"\n");
		b.append(indent+"\talg name:"+algName+" oid:"+oid+"\n");
		if(specClass!=null){
			b.append(indent+"\tspec class:"+specClass.getName()+"\n");
		}else{
			b.append(indent+"\tspec class:null\n");
		}
		b.append(indent+"\tkeySizeCalculator:");
		keySizeCalculator.toString(b,indent+"\t\t");
		b.append("\n"+indent+"]");
	}

    public String toString(){
		StringBuffer b=new StringBuffer();
		toString(b,"");
		return b.toString();
    }

	//Fixed parameter schemes
	/**
     * Cached class for javax.crypto.spec.IvParameterSpec
	 *
	 */
	static Class ivSpecClass=null;

	/**
     * Cached class for javax.crypto.spec.RC2ParameterSpec
	 *
	 */
	static Class rc2SpecClass=null;



	static {
		String oidName=null;
		String tdesOidName=null;
		oidName=DES_OID;
		try {
			if(ivSpecClass==null){
				ivSpecClass=Class.forName("javax.crypto.spec.IvParameterSpec");
			}
			//DES
			register(new PBKDF2EngineScheme(PBE,oidName,DES_ALG_NAME,ivSpecClass, DES_KEY_SIZE));

            //DESEDE3
			tdesOidName=TRIPLE_DES_OID;
			if(ivSpecClass==null){
				ivSpecClass=Class.forName("javax.crypto.spec.IvParameterSpec");
			}
            register(new PBKDF2EngineScheme(PBE, tdesOidName, TRIPLE_DES_ALG_NAME, ivSpecClass, TRIPLE_DES_KEY_SIZE));

			//RC2-40
			if(rc2SpecClass==null){
				rc2SpecClass=Class.forName("javax.crypto.spec.RC2ParameterSpec");
			}
			register(new PBKDF2EngineScheme(PBE,null,RC2_40_ALG_NAME, rc2SpecClass, 5));

			//RC2-64
			if(rc2SpecClass==null){
				rc2SpecClass=Class.forName("javax.crypto.spec.RC2ParameterSpec");
			}
            register(new PBKDF2EngineScheme(PBE, null, RC2_64_ALG_NAME, rc2SpecClass, 8));

			//RC2-128
			if(rc2SpecClass==null){
				rc2SpecClass=Class.forName("javax.crypto.spec.RC2ParameterSpec");
			}
            register(new PBKDF2EngineScheme(PBE, null, RC2_128_ALG_NAME, rc2SpecClass, 16));

            //RC2
            PBKDF2KeySizeCalculator rc2KeySizeCalc = new PBKDF2KeySizeCalculator(){
            	public int getKeySize(AlgorithmParameterSpec params){
            		if(params == null){
            			return RC2_DEFAULT_KEY_SIZE;
            		}else{
            			return(((RC2ParameterSpec)params).getEffectiveKeyBits())/8;
            		}
            	}
            	public void toString(StringBuffer b, String indent){
            		b.append("[RC2 Key size calculator]");
            	}
            };
            oidName=RC2_OID;
        	if(rc2SpecClass==null){
				rc2SpecClass=Class.forName("javax.crypto.spec.RC2ParameterSpec");
			}
            register(new PBKDF2EngineScheme(PBE, oidName, RC2_ALG_NAME, rc2SpecClass, rc2KeySizeCalc));

            //HMACwithSHA1
            oidName=HMAC_SHA1_OID;
            register(new PBKDF2EngineScheme(PBMAC,oidName,HMAC_SHA1_ALG_NAME,null,HMAC_SHA1_KEY_SIZE));
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}
