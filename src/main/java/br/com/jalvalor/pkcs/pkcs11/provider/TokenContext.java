/*
 * Caches a slot's current token along with that token's mechanism set and information, so callers
 * can check mechanism support and open sessions without asking the slot each time. The constructor
 * calls refresh, which reloads all three; until refresh runs again, the cache keeps the values
 * from the last load.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TokenInformation;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.MechanismSet;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Session;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Slot;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Token;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.TokenNotPresentException;

import org.apache.log4j.Category;

public class TokenContext {
    private static final Category cat = Category.getInstance(TokenContext.class.getName());

    /**
     * Only the slot is fixed; refresh replaces the token, mechanisms and tokenInfo.
     */
    private final Slot slot;
    private Token token;
    private MechanismSet mechanisms;

    private TokenInformation tokenInfo;

    public TokenContext(Slot slot)
        throws CryptokiException, TokenNotPresentException
    {
        this.slot = slot;
        refresh();
    }

    /**
     * The token must be fetched first, because mechanisms and info come from it. If a later step
     * throws, the fields already set keep their new values and the rest keep their old ones.
     */
    public void refresh()
        throws TokenNotPresentException, CryptokiException
    {
        token = slot.getToken();
        mechanisms = token.getMechanisms();
        tokenInfo = token.getInfo();
    }

    public boolean hasMechanism(MechanismType mechanism) {
        return mechanisms.hasMechanism(mechanism);
    }

    public MechanismSet getMechanismSet() {
        return mechanisms;
    }

    public CryptokiFunctions getFunctions() {
        return token.getFunctions();
    }

    /**
     * Asks the slot live through token.getSlot() instead of using the cache, so a removal since
     * the last refresh shows up here.
     */
    public boolean isPresent() {
        cat.debug("isPresent():starteg");
        boolean res = token.getSlot().isTokenPresent();
        cat.debug("isPresent():returning "+res);
        return res;
    }

    /**
     * Every call opens a new session on the cached token and returns it to the caller.
     */
    public Session getSession(boolean readwrite)
        throws CryptokiException
    {
        cat.debug("getSession(): starting ("+readwrite+")");
        Session res = token.openSession(readwrite);
        cat.debug("getSession(): returning :"+res);
        return res;
    }

    public Token getToken() {
        return token;
    }

    public TokenInformation getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Appends a tab-indented nested description, in which tokenInfo writes itself two tabs deeper
     * than tab.
     */
    public void toString(StringBuffer sb, String tab) {
        sb.append("\n"+tab+"[TokenContext\n");
        sb.append(tab+"\ttoken:"+token+"\n");
        sb.append(tab+"\ttokenInfo:");
        tokenInfo.toString(sb, tab+"\t\t");
        sb.append("\n"+tab+"\tmechanisms:"+mechanisms);
        sb.append("\n"+tab+"]");
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        this.toString(sb, "");
        return sb.toString();
    }
}
