/*
 * Pairs a PRF scheme with an engine scheme and derives from them both the scheme alias and a
 * nested text dump.
 */
package br.com.jalvalor.j128.pbe;

public class PBKDF2Scheme {
    private PBKDF2PrfScheme prfScheme;
    private PBKDF2EngineScheme engineScheme;

    public PBKDF2Scheme(PBKDF2PrfScheme prfScheme,
                        PBKDF2EngineScheme engineScheme) {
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
     * Concatenates the engine type name, the PRF algorithm name, "With" and the engine algorithm
     * name; with the built-in PRF this is typeName + "HMACwithSHA1With" + engine name.
     */
    public String getAlias() {
        return engineScheme.getTypeName() + prfScheme.getAlgName() 
                                        + "With" + engineScheme.getAlgName();
    }

    /**
     * Child schemes print with the tab extended by two tab characters.
     */
    public void toString(StringBuffer sb, String tab) {
        sb.append("\n" + tab + "[PBKDF2Scheme\n");
        sb.append(tab + "\tprf scheme:");
        prfScheme.toString(sb, tab + "\t\t");
        sb.append("\n" + tab + "\tengine scheme:");
        engineScheme.toString(sb, tab + "\t\t");
        sb.append("\n" + tab + "]");
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        toString(sb, "");
        return sb.toString();
    }
}
