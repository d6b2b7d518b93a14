/*
 * Keeps one type's engines in a name map, each keyed by its name in lower case, and derives a
 * lower-case alias map from it, so that lookups ignore case. Changes only set a dirty flag.
 * update() rebuilds both maps, and getEngine runs it before each lookup. Every registered engine
 * reports its own changes back through a shared listener, and the container then forwards them to
 * its own listeners.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contains all references to the engines for a certain engine type.
 */
public class EngineContainer {
    private EngineType type;
    /**
     * Holds the registered engines, each keyed by the lower-case form of its name; update()
     * rebuilds it along with aliasMap.
     */
    private Map nameMap = new TreeMap();
    private Map aliasMap = new TreeMap();
    /**
     * Set by any change, so that the next update() rebuilds aliasMap instead of reusing a stale
     * one.
     */
    private boolean mustUpdate = false;
    private ValueChangeDispatcher changeDispatcher = new ValueChangeDispatcher();
    /**
     * One listener is shared by every registered engine, so removeEngine can detach exactly the
     * instance that addEngine attached.
     */
    private ValueChangeListener changeListener = new ValueChangeListener() {
        public void valueChanged() {
            EngineContainer.this.valueChanged();
        }
    };

    public EngineContainer(EngineType type) {
        this.type = type;
    }

    /**
     * Names compare without case: after "SHA1" is added, adding "sha1" throws here with both
     * engines.
     */
    public void addEngine(EngineInformation info) throws NameConflictException {
        EngineNameSpec nameSpec = info.getNameSpec();
        String name = nameSpec.getName().toLowerCase();
        if (nameMap.containsKey(name)) {
            throw new NameConflictException("name", nameSpec.getName(), info, getEngine(name));
        }
        nameMap.put(name, info);
        mustUpdate = true;
        // The rebuild also catches alias clashes; when one occurs, the engine is taken out again
        // and the flag stays set, so the next update() rebuilds from the restored map.
        try {
            update();
        } catch (NameConflictException e) {
            nameMap.remove(name);
            mustUpdate = true;
            throw e;
        }
        // The listener is attached only once the engine is accepted, so rejected engines never
        // notify this container.
        info.addValueChangeListener(changeListener);
        valueChanged();
    }

    private void update() throws NameConflictException {
        if (!mustUpdate) {
            return;
        }
        Map newNameMap = new TreeMap();
        Map newAliasMap = new TreeMap();
        // Walks the engines in key order and fails on the first name repeated in newNameMap or
        // alias repeated in newAliasMap, before it writes that engine.
        for (Iterator i = nameMap.values().iterator(); i.hasNext();) {
            EngineInformation info = (EngineInformation) i.next();
            EngineNameSpec nameSpec = info.getNameSpec();
            EngineInformation conflictEngine = (EngineInformation) newNameMap.get(nameSpec.getName().toLowerCase());
            if (conflictEngine != null)
                throw new NameConflictException("name", nameSpec.getName(), conflictEngine, info);
            String[] aliases = nameSpec.getAliases();
            for (int n = 0; n < aliases.length; n++) {
                conflictEngine = (EngineInformation) newAliasMap.get(aliases[n].toLowerCase());
                if (conflictEngine != null)
                    throw new NameConflictException("alias", aliases[n], conflictEngine, info);
            }
            newNameMap.put(nameSpec.getName().toLowerCase(), info);
            for (int n = 0; n < aliases.length; n++)
                newAliasMap.put(aliases[n].toLowerCase(), info);
        }
        // The live maps are swapped only after every engine has passed, so a failed rebuild leaves
        // them as they were.
        nameMap = newNameMap;
        aliasMap = newAliasMap;
        mustUpdate = false;
    }

    public void removeEngine(String name) {
        name = name.toLowerCase();
        EngineInformation info = (EngineInformation) nameMap.get(name);
        if (info != null) {
            info.removeValueChangeListener(changeListener);
            nameMap.remove(name);
            mustUpdate = true;
            valueChanged();
        }
    }

    /**
     * An exact name match wins over an alias that has the same spelling.
     */
    public EngineInformation getEngine(String nameOrAlias) {
        update();
        nameOrAlias = nameOrAlias.toLowerCase();
        EngineInformation info = (EngineInformation) nameMap.get(nameOrAlias);
        if (info != null)
            return info;
        info = (EngineInformation) aliasMap.get(nameOrAlias);
        return info;
    }

    public EngineInformation[] getEngineInformations() {
        EngineInformation[] res = new EngineInformation[nameMap.size()];
        nameMap.values().toArray(res);
        return res;
    }

    public void clear() {
        nameMap.clear();
        valueChanged();
    }

    public int size() {
        return nameMap.size();
    }

    public void toString(StringBuffer sb, String tab) {
        sb.append("\n" + tab + "[EngineContainer\n");
        for (Iterator i = nameMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            e.getKey();
            EngineInformation info = (EngineInformation) e.getValue();
            info.toString(sb, tab + "\t");
        }
    }

    /**
     * Also runs when any registered engine changes, because its listener forwards here.
     */
    public void valueChanged() {
        mustUpdate = true;
        changeDispatcher.valueChanged();
    }

    public void addValueChangeListener(ValueChangeListener listener) {
        changeDispatcher.addListener(listener);
    }

    public void removeValueChangeListener(ValueChangeListener listener) {
        changeDispatcher.removeListener(listener);
    }

    public EngineType getType() {
        return type;
    }
}
