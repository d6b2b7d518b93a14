package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class stores, for the caller thread, the last provider, provider alias
 * and engine information for each engine type.
 */
class LastProviderRef extends InheritableThreadLocal {
    private static class Ref {
        StructuredProvider lastProvider;
        EngineInformation lastEngine;
        String lastAlias;
        String lastAlg;
    }

    private Ref getRef(EngineType type) {
        Map map = (Map) get();
        Ref ref = (Ref) map.get(type);
        if (ref == null) {
            ref = new Ref();
            map.put(type, ref);
        }
        return ref;
    }

    /**
     * creates a new hash map.
     */
    public Object initialValue() {
        return new HashMap();
    }

    /**
     * gives a child thread its own copy of the parent's values.
     */
    protected Object childValue(Object parentValue) {
        Map copy = new HashMap();
        Iterator it = ((Map) parentValue).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            Ref src = (Ref) e.getValue();
            Ref ref = new Ref();
            ref.lastProvider = src.lastProvider;
            ref.lastEngine = src.lastEngine;
            ref.lastAlias = src.lastAlias;
            ref.lastAlg = src.lastAlg;
            copy.put(e.getKey(), ref);
        }
        return copy;
    }

    /**
     * returns the last provider for the current thread.
     */
    public StructuredProvider getLastProvider(EngineType type) {
        Ref ref = getRef(type);
        return ref.lastProvider;
    }

    /**
     * returns the last EngineInformation for the current thread.
     */
    public EngineInformation getLastEngine(EngineType type) {
        Ref ref = getRef(type);
        return ref.lastEngine;
    }

    /**
     * sets the last provider for the current thread.
     */
    public void setLastProvider(EngineType type, StructuredProvider provider) {
        Ref ref = getRef(type);
        ref.lastProvider = provider;
    }

    /**
     * sets the last EngineInformation for the current thread.
     */
    public void setLastEngine(EngineType type, EngineInformation info) {
        Ref ref = getRef(type);
        ref.lastEngine = info;
    }

    /**
     * returns the last alias for the current thread
     */
    public String getLastAlias(EngineType type) {
        Ref ref = getRef(type);
        String al = ref.lastAlias;
        return al;
    }

    /**
     * sets the last alias for the current thread
     */
    public void setLastAlias(EngineType type, String lastAlias) {
        getRef(type);
        setLastAlias(type, lastAlias, null);
    }

    /**
     * sets the alias plus algorithm name. An alias without algorithm name that
     * equals the stored algorithm name leaves the stored values unchanged.
     */
    public void setLastAlias(EngineType type, String lastAlias, String lastAlg) {
        Ref ref = getRef(type);
        if (ref.lastAlg != null && lastAlg == null && lastAlias.equals(ref.lastAlg)) {
            return;
        }
        ref.lastAlias = lastAlias;
        ref.lastAlg = lastAlg;
    }

}
