package br.com.jalvalor.j128;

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

public class SharedSecretKeyAgreementSpi extends KeyAgreementSpi{

    private Set keys = new HashSet();
    private boolean complete = false;
    private Key initKey;

    public SharedSecretKeyAgreementSpi() {
    	br.com.jalvalor.license.License.checkSDKJava();
    }

    public void engineInit(Key key, SecureRandom secureRandom) throws InvalidKeyException {    	

    	//Verifies if the key is valid
        br.com.jalvalor.license.License.checkSDKJava();
        if(!(key instanceof SharedSecretKey)) {
            throw new InvalidKeyException("Invalid Key. The key must be a SharedSecretKey.");
        }

        keys.clear();
        complete = false;
        keys.add(key);
        initKey = key;
    }

    public void engineInit(Key key, AlgorithmParameterSpec algorithmParameterSpec, SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("Algorithm parameter is not necessary.");
    }

    /**
     * @return always null, no intermediate key is needed between the phases.
     * @param key SharedSecretKey
     * @param lastPhase boolean
     * @throws InvalidKeyException
     * @throws IllegalStateException
     */
    public Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException {
        // Verifies if the key is valid
        if(!(key instanceof SharedSecretKey)) {
            throw new InvalidKeyException("Invalid Key. The key must be a SharedSecretKey.");
        }

        if(complete){
            throw new IllegalStateException("No more keys allowed.");
        }

        complete = lastPhase;

        //if the addition of the key to the set fails then the key is duplicated
        if(!keys.add(key)){
            throw new InvalidKeyException("Duplicate key inserted");
        }

        return null;
    }

    /**
     * @return a byte array with the interpolating polynomial evaluated at 0.
     * @throws IllegalStateException if the last phase was not done yet
     */
    public byte[] engineGenerateSecret() throws IllegalStateException {
        if(!complete){
            throw new IllegalStateException("Missing keys.");
        }

        //Collects the points (abscissa, ordinate) of all keys.
        BigPoint p[] = new BigPoint[keys.size()];
        Iterator it = keys.iterator();
        int i = 0;
        while(it.hasNext()){
            SharedSecretKey k = (SharedSecretKey)it.next();
            p[i] = new BigPoint(k.getX(),k.getY());
            i++;
        }

        BigInteger secret = interpolateAtZero(p);
        keys.clear();
        keys.add(initKey);
        complete = false;
        return secret.toByteArray();
    }

    public int engineGenerateSecret(byte[] sharedSecret, int offset) throws IllegalStateException, ShortBufferException {
        Set saved = new HashSet(keys);
        byte[] secret = engineGenerateSecret();
        if(secret.length > sharedSecret.length - offset){
            keys = saved;
            complete = true;
            throw new ShortBufferException("The byte array is not big enough.");
        }
        System.arraycopy(secret,0,sharedSecret,offset,secret.length);
        return secret.length;
    }

    public SecretKey engineGenerateSecret(String algorithm) throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
        if(!algorithm.equalsIgnoreCase("SharedSecret")){
           throw new NoSuchAlgorithmException("The algorithm \"" + algorithm + "\" is not valid.");
        }

        byte[] rawkey = engineGenerateSecret();
        SecretKey key = null;
		try {
			key = SharedSecretKeyFactorySpi.getInstance().engineGenerateSecret(new SecretKeySpec(rawkey, algorithm));
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} 
        return key;
    }

    /**
     * Interpolates the polynomial at point P=(Xe,Ye) where Xe=0. Based on the Lagrange Polynomial
     * Interpolation. <b>Important:</b> this method does not calculate the entire interpolated
     * polynomial, but only the Y coordinate of the point with X=0.
     * @param coordinates Set of points that represent the coordinates to interpolate.
     * @return The result Y for the point Xe=0, so it does not returns a polynomial. 
     **/
    private BigInteger interpolateAtZero(BigPoint coordinates[]){
    	
        if(coordinates.length == 1){
            return coordinates[0].y;
        }       	
        

        /*The interpolating polynomial will be the sum of l[0]*y[0] trough l[n]*y[n] where n
         * is the number of parameters - 1, in this case, since we are evaluating at Xe=0, it
         * will be only the Y coordinate of each point (see formula below).
         * f(x) = <p = 0 to n>sum(y[p]*l[p]) where l[p] = <j != 0 to n (j != p)>product( (x-x[j])/(x[p]-x[j]) )
         * Therefore, we need first to calculate l[p] which is a rational function.
         * Each l[p] must be in the form l[p] = product( (x - x[j])/(x[p]-x[j]) ) for j != p.
         * To be able to calculate it with Java, each term will be represented by an array of
         * two elements where index 0 is the constant coefficient and index 1 the coefficient of x */
    	
    	//Linear factors (x - x[j]) of each l[i]
    	BigInteger[][][] lowerTerms = new BigInteger[coordinates.length][coordinates.length][2];
    	
    	for(int i=0;i<coordinates.length;i++){
    		for(int j=0;j<coordinates.length;j++){
    			//if they are equal then the term is (1+0x) = 1
    			if(i==j){
    				BigInteger term[] = {new BigInteger("1"), new BigInteger("0")};
    				lowerTerms[i][j] = term;
    			}
    			else{
    				BigInteger term[] = {coordinates[j].x.negate(), new BigInteger("1")};
    				lowerTerms[i][j] = term;
    			}
    		}
    	}

        	
    	//Numerator polynomial of each l[i], the product of its linear factors
        BigInteger[][] polyNumerator = new BigInteger[lowerTerms.length][lowerTerms.length];

        //iterates through the lines
        for(int i=0;i<lowerTerms.length;i++){
            //iterates through all lower terms of the line i
            polyNumerator[i][0] = new BigInteger("1");

            for(int j=0;j<lowerTerms.length;j++){
                //multiply the polynomials
                BigInteger[] poly = multiplyPolynomials(polyNumerator[i],lowerTerms[i][j]);

                //copy the polynomial generated to the line i
                for(int k=0;k<polyNumerator[i].length;k++){
                    polyNumerator[i][k] = poly[k];
                }
            }
        }

        //Get the yi vector
        BigInteger y[] = new BigInteger[lowerTerms.length];
        //Get the denominator vector
        BigInteger denominator[] = new BigInteger[lowerTerms.length];

        for(int i=0;i<lowerTerms.length;i++){
            y[i] = coordinates[i].y;
            denominator[i] = evaluate(polyNumerator[i],coordinates[i].x);
        }

        //Now is only necessary to get the y vector and the numerator vector then
        //add the multiplied polynomials multiplied and divide by the product of all denominators        	

        BigInteger numerator[] = new BigInteger[polyNumerator.length];

        //The numerator of each l[i] at x=0 is its constant coefficient
        for(int i=0;i<polyNumerator.length;i++){
        	if (polyNumerator[i][0] == null) {
        		polyNumerator[i][0] = BigInteger.ZERO; 
        	}
        	numerator[i] = polyNumerator[i][0];
        }

        BigInteger D = new BigInteger("1");

        //The common denominator is the multiplication of all denominators
        for(int i=0;i<denominator.length;i++){
            D = D.multiply(denominator[i]);
        }

        //Now the y vector multiplied by the numerator vector should be calculated
        BigInteger[] yn = new BigInteger[y.length];
        BigInteger sumyn = new BigInteger("0");

        for(int i=0;i<y.length;i++){
            //adjust the correspondent y[i] to the common denominator
            yn[i] = y[i].multiply(numerator[i]).multiply(D);
            yn[i] = yn[i].divide(denominator[i]);

            //add to the total of yn
            sumyn = sumyn.add(yn[i]);
        }

        //Now calculate sumyn/D
        return sumyn.divide(D);
    }

    /**
     * Evaluate the polynomial with coefficients coef[i] for x equals to xvalue.
     * E.g.: coef[0] = 3, coef[1] = 2, coef[2] = 1 the polynomial will be 3+2x+x^2
     * If xvalue = 2 then p(2) = 3+2*2+2^2 = 11
     * @param coefficients Polynomial coefficients
     * @param xvalue The x value to calculate
     * @return p(xvalue)
     **/
    private BigInteger evaluate(BigInteger coefficients[], BigInteger xvalue){
    	    	
        BigInteger soma = new BigInteger("0");
        BigInteger xpower = new BigInteger("1");
        for(int i=0;i<coefficients.length;i++){
            soma = soma.add(coefficients[i].multiply(xpower));
            xpower = xpower.multiply(xvalue);
        }
        return soma;
    }

    /**
     * Multiply two polynomials p1 and p2 and returns the result p in a matrix where each index
     * i stores the coefficient of x^i
     * @param p1 The first polynomial
     * @param p2 The second polynomial
     * @return The multiplication of p1 and p2
     **/
    private BigInteger[] multiplyPolynomials(BigInteger[] p1, BigInteger p2[]){
        /* Each term p1[i] scales the whole polynomial p2, and the scaled copy is shifted
        by i positions so that the columns line up by power of x. The product is the sum
        of the columns. */
        
       // Creates the matrix of the terms of p1
       BigInteger[][] polys = new BigInteger[p1.length][p1.length];
       
       for(int i=0;i<p1.length;i++){
            //the line i holds only the term p1[i] at position i
            polys[i][i] = p1[i];
       }

        /* Now we must multiply each line by the polynomial p2 and shift the result to an
        offset corresponding to the position of the first non null term. */
        
         BigInteger polyOK[][] = new BigInteger[p1.length][p1.length + p2.length - 1];
         for(int i=0;i<p1.length;i++){
          polyOK[i] = shiftAndScale(polys[i],p2);
         }

        /* Finally, just add all columns */
         BigInteger result[] = new BigInteger[p1.length + p2.length - 1];
         for(int i=0;i<p1.length;i++){
            result = addPolynomials(result,polyOK[i]);
         }

        return result;

   }       

    private BigInteger[] shiftAndScale(BigInteger p1[], BigInteger p2[]){

        BigInteger result[] = new BigInteger[p1.length + p2.length - 1];
        //index of the first non null term of p1
        int zeroi = 0;
        BigInteger constant = BigInteger.ZERO;
        
        //store the position and the coefficient of the first non null term of p1
        for(int i=0;i<p1.length;i++){
        	if(p1[i] != BigInteger.ZERO && p1[i] != null) {
                zeroi = i;
                constant = p1[i];
                break;
            }
        }

        //Creates the shifted polynomial multiplied by p2[] where the shift value corresponds
        //to the first non null position of p1[]
        for(int i=zeroi;i<p2.length+zeroi;i++){
            //set to zero if is null
            if(p2[i-zeroi] == null) p2[i-zeroi] = BigInteger.ZERO;
            result[i] = p2[i-zeroi].multiply(constant);
        }
        
        
        return result;
    }

    private BigInteger[] addPolynomials(BigInteger[] p1, BigInteger[] p2){
        BigInteger[] result = null;        
        boolean flagP1 = true; 		//true if p1 is at least as long as p2
        int finish = 0; 			//length of the shorter polynomial

        if(p1.length < p2.length){
            result = new BigInteger[p2.length];
            flagP1 = false;
            finish = p1.length;
        }
        else{
            result = new BigInteger[p1.length];
            flagP1 = true;
            finish = p2.length;
        }

        //adds the terms both polynomials have
        for(int i=0;i<finish;i++){
            //set to zero if is null
            if(p1[i] == null) p1[i] = BigInteger.ZERO;
            if(p2[i] == null) p2[i] = BigInteger.ZERO;
            result[i] = p1[i].add(p2[i]);
        }
        //complete the terms with the remaining values
        if(flagP1){
            for(int i=finish;i<p1.length;i++){
                result[i] = p1[i];
            }
        }
        else{
            for(int i=finish;i<p2.length;i++){
                result[i] = p2[i];
            }
        }

        return result;
    }
}
