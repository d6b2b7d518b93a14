/*
 * Pairs a PBKDF2 pseudorandom-function choice with an engine scheme. From the two it derives a
 * combined alias and a nested text dump. Both parts are stored as given, and a null part fails
 * only when getAlias or toString dereferences it.
 */
package br.com.jalvalor.j128.pbe;

public class PBKDF2Scheme {


    private PBKDF2PrfScheme prfScheme;
    private PBKDF2EngineScheme engineScheme;

    public PBKDF2Scheme(PBKDF2PrfScheme prfScheme, PBKDF2EngineScheme engineScheme) {
        this.prfScheme = prfScheme;
        this.engineScheme = engineScheme;
    }

    public PBKDF2PrfScheme getPrfScheme() {
        return prfScheme;
    }

    public PBKDF2EngineScheme getEngineScheme() {
        return engineScheme;
    }

    /**
     * Joins the engine type name, the PRF name, "With" and the engine algorithm name with no
     * separators. With PRF "HMACwithSHA1", engine type "T" and engine algorithm "A", the alias is
     * "THMACwithSHA1WithA".
     */
    public String getAlias() {
        return new StringBuffer()
                .append(engineScheme.getTypeName())
                .append(prfScheme.getAlgName())
                .append("With")
                .append(engineScheme.getAlgName())
                .toString();
    }
    
    /**
     * Each child's toString is handed this indent plus two tabs. The closing bracket goes on its
     * own line at this indent.
     */
    public void toString(StringBuffer buf, String indent) {
        buf.append(new StringBuffer()
                .append("\n")
                .append(indent)
                .append("[PBKDF2Scheme\n")
                .toString());
        buf.append(new StringBuffer()
                .append(indent)
                .append("\t")
                .append("prf scheme:")
                .toString());
        prfScheme.toString(buf, new StringBuffer()
                .append(indent)
                .append("\t\t")
                .toString());
        buf.append(new StringBuffer()
                .append("\n")
                .append(indent)
                .append("\t")
                .append("engine scheme:")
                .toString());
        engineScheme.toString(buf, new StringBuffer()
                .append(indent)
                .append("\t\t")
                .toString());
        buf.append(new StringBuffer()
                .append("\n")
                .append(indent)
                .append("]")
                .toString());
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        toString(buf, "");
        return buf.toString();
    }

}
