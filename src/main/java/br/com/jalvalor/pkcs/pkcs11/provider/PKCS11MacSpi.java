/*
 * Computes MACs on a PKCS#11 token through a multi-part sign operation. engineInit records the
 * parameter spec and the token handle of the key, then calls engineReset. engineReset opens a
 * session if needed, encodes the mechanism parameters with the MAC length, and builds a fresh
 * PKCS11MultiPartSignConsumer that writes into macResult. engineUpdate streams bytes into that
 * consumer, and engineDoFinal flushes it, returns what macResult holds and clears it.
 * frontConsumer is created only by engineReset, so update and doFinal need an earlier engineInit.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredMacSpi;
import br.com.jalvalor.license.License;
import br.com.jalvalor.misc.Tools;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Session;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumerException;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11MultiPartSignConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SignParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ResultBuffer;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import org.apache.log4j.Category;

public class PKCS11MacSpi extends StructuredMacSpi {

	private static final Category cat=Category.getInstance(PKCS11MacSpi.class.getName());
	
	private MechanismType mec;
	private TokenContext context;
	private PKCS11MacEngineInfo engineInfo;
	private MacLengthCalculator lenCalc;
	private AlgorithmParameterSpec spec;
	private DataConsumer frontConsumer;
	private MacParamEncoder macParamEncoder;
	private final ResultBuffer macResult=new ResultBuffer();
	private Session session;
	private Handle key;

	public PKCS11MacSpi(MechanismType mec, MacLengthCalculator lenCalc, TokenContext context, MacParamEncoder macParamEncoder) {
		License.checkSDKJava();
		
		this.mec = mec;
		this.context = context;
		this.lenCalc = lenCalc;
		this.macParamEncoder = macParamEncoder;
	}

	/**
	 * Framework entry point. The mechanism, length calculator and encoder come from the registered
	 * PKCS11MacEngineInfo, and the token context comes from the owning PKCS11Provider.
	 */
	public PKCS11MacSpi() {
		License.checkSDKJava();
		
		PKCS11MacEngineInfo engineInfo = (PKCS11MacEngineInfo) getEngineInformation();
		mec=engineInfo.getMacMechanism();		
		PKCS11Provider prov=(PKCS11Provider) getProvider();
		context=prov.getTokenContext();
		lenCalc=engineInfo.getMacLengthCalculator();
		this.macParamEncoder = engineInfo.getMacParamEncoder();
	}

	public byte[] engineDoFinal() {
		try {
			frontConsumer.flush();
		}catch(DataConsumerException e) {
			cat.error("Error during doFinal",e);
			RuntimeException runtimeException = new RuntimeException("Error during doFinal :"+e);
			runtimeException.initCause(e);
			throw runtimeException;
		}
		// getRest returns what the flushed consumer left in macResult. The reset empties the
		// buffer for the next computation on the same consumer.
		byte[] res = macResult.getRest();
		macResult.reset();
		return res;
	}

	public int engineGetMacLength() {		
		// The current spec is passed as is; it stays null until engineInit supplies one.
		return lenCalc.getMacLength(mec,spec);
	}

	public void engineInit(Key key, AlgorithmParameterSpec spec)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		this.spec = spec;
		// The key must be a KeyHandle; any other Key type raises ClassCastException rather than
		// InvalidKeyException.
		this.key = ((KeyHandle) key).getKeyObject().getHandle();

		engineReset();
	}

	public void engineReset() {
		try {
			// The session is kept across resets and reopened only when absent or closed.
			if(session==null || session.isClosed())			
				session = context.getSession(false);
		}catch(CryptokiException e) {
			throw new RuntimeException("Error opening session in token",e);
		}
		
		// The MAC length given to the encoder comes from engineGetMacLength, so the spec and key
		// must already be set when this runs.
		PKCS11SignParams params = new PKCS11SignParams(
			context.getFunctions(), 
			session.getHandle(),
			mec,
			macParamEncoder.encodeMacParams(context.getFunctions().getLocalEncoder(), mec, spec, engineGetMacLength()),
			key
		);
		
		frontConsumer = new PKCS11MultiPartSignConsumer(macResult, params);
		// The buffer is cleared so output from an abandoned computation does not leak into the
		// next result.
		macResult.reset();
	}

	public void engineUpdate(byte b) {
		// A single byte is wrapped in a one-element array and routed through the array overload.
		engineUpdate(new byte[] { b }, 0, 1);
	}

	public void engineUpdate(byte[] b, int off, int len) {
		cat.debug("engineUpdate():"+Tools.toHex(b,off,len));
		try {
			frontConsumer.consume(new ByteBufferRef(b, off, len));
		}catch(DataConsumerException e) {
			cat.error("Error during update",e);
			RuntimeException runtimeException = new RuntimeException("Error during update :"+e);
			runtimeException.initCause(e);
			throw runtimeException;
		}
	}
}
