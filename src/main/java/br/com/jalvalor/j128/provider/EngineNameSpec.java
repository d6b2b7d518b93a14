/*
 * Holds an engine's primary name and a sorted set of aliases, and notifies registered listeners
 * when either changes. Each object identifier passed to the third constructor becomes two aliases,
 * the bare identifier and the same value prefixed with "OID.", and removeOid drops both.
 * Containers listen here, so a rename or alias edit marks their lookup tables stale.
 */
package br.com.jalvalor.j128.provider;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * The name spec of an algorithm engine (that is, SPI implementation).
 */
public class EngineNameSpec {
    private String name;
    /**
     * A TreeSet keeps aliases sorted and drops exact duplicates. Aliases that differ only in case
     * stay as separate entries.
     */
    private Set aliases = new TreeSet();
    private ValueChangeDispatcher changeDispatcher = new ValueChangeDispatcher();

    public EngineNameSpec(String name) {
        this.name = name;
    }

    public EngineNameSpec(String name, String aliases[]) {
        this(name);
        if (aliases != null)
            for (int i = 0; i < aliases.length; i++)
                this.aliases.add(aliases[i]);
    }

    public EngineNameSpec(String name, String aliases[], String oids[]) {
        this(name, aliases);
        if (oids != null)
            for (int i = 0; i < oids.length; i++) {
                // Example: oid "1.2.3" adds the aliases "1.2.3" and "OID.1.2.3".
                this.aliases.add(oids[i]);
                this.aliases.add("OID." + oids[i]);
            }
    }

    public String getName() {
        return name;
    }

    public String[] getAliases() {
        // Fills a new array on each call, so changing the result does not touch the set.
        String[] res = new String[aliases.size()];
        aliases.toArray(res);
        return res;
    }

    /**
     * Notifies even when the new name equals the old one, unlike addAlias and removeAlias, which
     * stay silent when nothing changes.
     */
    public void setName(String name) {
        this.name = name;
        valueChanged();
    }

    public void addAlias(String alias) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
            valueChanged();
        }
    }

    public void removeAlias(String alias) {
        if (aliases.contains(alias)) {
            aliases.remove(alias);
            valueChanged();
        }
    }

    public void removeOid(String oid) {
        removeAlias(oid);
        removeAlias("OID." + oid);
    }

    public void toString(StringBuffer sb, String tab) {
        sb.append("\n" + tab + "[EngineNameSpec\n");
        sb.append(tab + "\tname:" + name + "\n");
        Iterator i = aliases.iterator();
        if (i.hasNext())
            sb.append(tab + "\taliases:\n");
        while (i.hasNext())
            sb.append(tab + "\t\t" + i.next() + "\n");
        sb.append(tab + "]");
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        toString(sb, "");
        return sb.toString();
    }

    private void valueChanged() {
        changeDispatcher.valueChanged();
    }

    public void addValueChangeListener(ValueChangeListener listener) {
        changeDispatcher.addListener(listener);
    }

    public void removeValueChangeListener(ValueChangeListener listener) {
        changeDispatcher.removeListener(listener);
    }
}
