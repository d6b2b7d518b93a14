/*
 * Recovers a shared secret from a set of points by Lagrange interpolation over the integers,
 * evaluated at x = 0; each SharedSecretKey supplies one point's x and y. engineInit resets the
 * state with a first key, and engineDoPhase adds more keys until a call passes lastPhase true;
 * only then can an engineGenerateSecret variant run. Generating consumes the collected keys,
 * leaving only the init key and lastPhase false, so the next round needs fresh doPhase calls. The
 * interpolation works on coefficient arrays indexed by power, where a null entry counts as zero.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements a KeyAgreement with the algorithm SharedSecret.
 * The secret is recovered from the SharedSecretKeys added via
 * init and the doPhase method.
 */
public class SharedSecretKeyAgreementSpi extends KeyAgreementSpi {
	
	/**
	 * Keys collected for the current round; being a HashSet, it rejects a key equal to one already
	 * present, by the key's own equals.
	 */
	private Set insertedKeys;
	/**
	 * Set once a doPhase call is marked last; it gates secret generation and blocks further
	 * doPhase calls.
	 */
	private boolean lastPhase;
	/**
	 * Key from the latest engineInit, kept so each generation can restart the next round with it.
	 */
	private Key initKey;
	
	public SharedSecretKeyAgreementSpi() {
		this.insertedKeys = new HashSet();
		this.lastPhase = false;
		License.checkSDKJava();
	}
	
	public void engineInit(Key key, SecureRandom random)
			throws InvalidKeyException {
		License.checkSDKJava();
		if(!(key instanceof SharedSecretKey)){
			throw new InvalidKeyException("Invalid Key. The key must be a SharedSecretKey.");
		}
		// Clearing drops any keys left from an unfinished earlier round.
		this.insertedKeys.clear();
		this.lastPhase = false;
		this.insertedKeys.add(key);
		this.initKey = key;
	}

	public void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException("Algorithm parameter is not necessary.");
	}

	public Key engineDoPhase(Key key, boolean lastPhase)
			throws InvalidKeyException, IllegalStateException {
		if(!(key instanceof SharedSecretKey)){
			throw new InvalidKeyException("Invalid Key. The key must be a SharedSecretKey.");
		}
		if(this.lastPhase) {
			throw new IllegalStateException("No more keys allowed.");
		}
		this.lastPhase = lastPhase;
		if(!this.insertedKeys.add(key)){
			throw new InvalidKeyException("Duplicate key inserted");
		}
		// No intermediate key is produced; the result only comes from engineGenerateSecret.
		return null;
	}

	public byte[] engineGenerateSecret() throws IllegalStateException {
		if(!this.lastPhase){
			throw new IllegalStateException("Missing keys.");
		}
		BigPoint[] points = new BigPoint[this.insertedKeys.size()];
		Iterator it = this.insertedKeys.iterator();
		int i=0;
		while(it.hasNext()){
			SharedSecretKey key = (SharedSecretKey)it.next();
			BigPoint point = new BigPoint(key.getX(), key.getY());
			points[i] = point;
			i++;
		}
		BigInteger secret = this.getSecret(points);
		// Resets to the init key alone, the same state engineInit leaves.
		this.insertedKeys.clear();
		if(this.initKey != null){
			this.insertedKeys.add(this.initKey);
		}
		this.lastPhase = false;
		// toByteArray gives the minimal big-endian two's-complement form, so a value whose top bit
		// is set gets an extra sign byte.
		return secret.toByteArray();
	}

	public int engineGenerateSecret(byte[] sharedSecret, int offset)
			throws IllegalStateException, ShortBufferException {
		// Copy taken first because engineGenerateSecret() empties the key set.
		Set keys = new HashSet(this.insertedKeys);
		byte[] secret = engineGenerateSecret();
		if(secret.length > sharedSecret.length-offset){
			// Restoring the keys and the last-phase flag lets the caller retry with a larger
			// buffer without repeating doPhase.
			this.insertedKeys = keys;
			this.lastPhase = true;
			throw new ShortBufferException("The byte array is not big enough.");
		}
		System.arraycopy(secret, 0, sharedSecret, offset, secret.length);
		return secret.length;
	}

	public SecretKey engineGenerateSecret(String algorithm)
			throws IllegalStateException, NoSuchAlgorithmException,
			InvalidKeyException {
		if(!algorithm.equalsIgnoreCase("SharedSecret")){
			throw new NoSuchAlgorithmException("The algorithm \"" + algorithm + "\" is not valid.");
		}
		byte[] secret = engineGenerateSecret();
		SecretKey secretKey = null;
		try {
			// The secret becomes the y of a SharedSecretKey with x = 0, which is encoded and
			// decoded back through the factory; on a decoding failure the trace is printed and
			// null is returned.
			secretKey = SharedSecretKeyFactorySpi.getInstance().engineGenerateSecret(new SecretKeySpec(new SharedSecretKey(BigInteger.ZERO, new BigInteger(secret)).getEncoded(), algorithm));
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return secretKey;
	}
	
	// Lagrange interpolation of the points, evaluated at x = 0
	private BigInteger getSecret(BigPoint[] pontos){
		// A single point's y is taken as the secret with no interpolation.
		if(pontos.length == 1){
			return pontos[0].y;
		}
		// pjx[i][j] holds a linear factor as [constant, x coefficient]: (x − x_j) for j ≠ i, and
		// the constant 1 on the diagonal so it leaves the product unchanged.
		BigInteger[][][] pjx = new BigInteger[pontos.length][pontos.length][2];
		for(int i=0; i<pontos.length; i++){
			for(int j=0; j<pontos.length; j++){
				if(i==j){
					BigInteger[] temp = {new BigInteger("1"), new BigInteger("0")};
					pjx[i][j] = temp; 
				} else {
					BigInteger[] temp = {pontos[j].x.negate(), new BigInteger("1")};
					pjx[i][j] = temp;
				}
			}
		}
		BigInteger[][] polinomios = new BigInteger[pjx.length][pjx.length];
		// Each polinomios[i] becomes the product over j ≠ i of (x − x_j). Every product array is
		// one longer than n, and only the first n coefficients are copied back, which is enough
		// for the degree n−1 result.
		for(int i=0; i<pjx.length; i++){
			polinomios[i][0] = new BigInteger("1");
			for(int j=0; j<pjx.length; j++){
				BigInteger[] temp = this.polinominalProduct(polinomios[i], pjx[i][j]);
				for(int k=0; k<polinomios[i].length; k++){
					polinomios[i][k] = temp[k];
				}
			}
		}
		BigInteger[] numerador = new BigInteger[pjx.length];
		BigInteger[] denominador = new BigInteger[pjx.length];
		for(int i=0; i<pjx.length; i++){
			numerador[i] = pontos[i].y;
			// The product evaluated at x_i, i.e. the product of (x_i − x_j). Two points sharing an
			// x make it zero, and the later divide throws ArithmeticException.
			denominador[i] = this.solve(polinomios[i], pontos[i].x);
		}
		BigInteger[] zerosPjx = new BigInteger[polinomios.length];
		for(int i=0; i<polinomios.length; i++){
			if(polinomios[i][0]==null){
				polinomios[i][0] = BigInteger.ZERO;
			}
			// The constant coefficient is the product's value at x = 0, the product of (−x_j).
			zerosPjx[i] = polinomios[i][0];
		}
		BigInteger denominadorTotal = new BigInteger("1");
		for(int i=0; i<denominador.length; i++){
			denominadorTotal = denominadorTotal.multiply(denominador[i]);
		}
		BigInteger[] numeradorTotal = new BigInteger[numerador.length];
		BigInteger result = new BigInteger("0");
		// Each term y_i·P_i(0)/P_i(x_i) is scaled to the common denominator, so this divide is
		// exact. Example, points (1,3),(2,5): denominators −1 and 1, constants −2 and −1, total
		// −1; terms 3·(−2)·(−1)/(−1) = −6 and 5·(−1)·(−1)/1 = 5, sum −1.
		for(int i=0; i<numerador.length; i++){
			numeradorTotal[i] = numerador[i].multiply(zerosPjx[i]).multiply(denominadorTotal).divide(denominador[i]);
			result = result.add(numeradorTotal[i]);
		}
		// Truncates toward zero, so the result is exact only when the value at 0 is an integer; in
		// the example, −1 / −1 gives 1.
		result = result.divide(denominadorTotal);
		return result;
	}
	
	private BigInteger solve(BigInteger[] polinomial, BigInteger forX){
		// Adds each coefficient times forX raised to its index; every coefficient must be
		// non-null.
		BigInteger result = new BigInteger("0");
		BigInteger acum = new BigInteger("1");
		for(int i=0; i<polinomial.length; i++){
			result = result.add(polinomial[i].multiply(acum));
			acum = acum.multiply(forX);
		}
		return result;
	}
	
	private BigInteger[] polinominalProduct(BigInteger[] p1, BigInteger[] p2){
		// Splits p1 into one-term arrays that hold only p1[j] at index j. Each is multiplied as a
		// shifted, scaled copy of p2 and the results are summed, giving length p1.length +
		// p2.length − 1.
		BigInteger[][] minimalPolinoms = new  BigInteger[p1.length][p1.length];
		for(int j=0; j<p1.length; j++){
			minimalPolinoms[j][j] = p1[j];
		}
		BigInteger[][] productPolinoms = new  BigInteger[p1.length][p1.length+p2.length-1];
		for(int i=0; i<p1.length; i++){
			productPolinoms[i] = this.minimalPolinominalProduct(minimalPolinoms[i], p2);
		}
		BigInteger[] finalPolinom = new  BigInteger[p1.length+p2.length-1];
		for(int i=0; i<p1.length; i++){
			finalPolinom = this.polinominalSum(finalPolinom, productPolinoms[i]);
		}
		return finalPolinom;
	}
	
	private BigInteger[] minimalPolinominalProduct(BigInteger[] pMinimal,  BigInteger[] p2){
		BigInteger[] pProduct = new BigInteger[pMinimal.length+p2.length-1];
		int initialPosition = 0;
		BigInteger multiplyingFactor = BigInteger.ZERO;
		// The first entry that is non-null and not the BigInteger.ZERO instance gives the shift
		// and the factor; with none, the factor stays zero and the result is an all-zero copy at
		// shift 0.
		for(int i=0; i<pMinimal.length; i++){
			if(pMinimal[i]!=BigInteger.ZERO && pMinimal[i]!=null){
				initialPosition = i;
				multiplyingFactor = pMinimal[i];
				break;
			}
		}
		// Example: pMinimal [null, 3, null] with p2 [−2, 1] gives [null, −6, 3, null]; slots
		// outside the shifted range stay null, and null p2 entries are overwritten with ZERO in
		// the caller's array.
		for(int i=initialPosition; i<p2.length+initialPosition; i++){
			if(p2[i-initialPosition]==null){
				p2[i-initialPosition] = BigInteger.ZERO;
			}
			pProduct[i] = p2[i-initialPosition].multiply(multiplyingFactor);
		}
		return pProduct;
	}
	
	private BigInteger[] polinominalSum(BigInteger[] p1, BigInteger[] p2){
		boolean firstIsBigger = true;
		int length;
		BigInteger[] pSum;
		if(p1.length<p2.length){
			firstIsBigger = false;
			length = p1.length;
			pSum = new BigInteger[p2.length];
		} else {
			firstIsBigger = true;
			length = p2.length;
			pSum = new BigInteger[p1.length];
		}
		// Within the shared length, a null counts as zero and is written back as ZERO into that
		// input; the longer array's tail is copied unchanged, nulls included.
		for(int i=0; i<length; i++){
			if(p1[i]==null){
				p1[i] = BigInteger.ZERO;
			}
			if(p2[i]==null){
				p2[i] = BigInteger.ZERO;
			}
			pSum[i] = p1[i].add(p2[i]);
		}
		if(firstIsBigger){
			for(int i=length; i<p1.length; i++){
				pSum[i] = p1[i];
			}
		} else {
			for(int i=length; i<p2.length; i++){
				pSum[i] = p2[i];
			}
		}
		return pSum;
	}
	
}
