/*
 * Describes one registered engine: its implementing class, the EngineType derived from that class
 * and an EngineNameSpec holding its name and aliases. Change listeners are forwarded to the name
 * spec, so whoever listens here hears about renames and alias edits. It can also format itself as
 * an indented text block for debug output.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

/**
 * Default implementation of EngineInformation.
 */
public class DefaultEngineInformation implements EngineInformation {
    private EngineNameSpec nameSpec;
    private Class engineClass;
    private EngineType type;

    public DefaultEngineInformation(Class engineClass, EngineNameSpec nameSpec) throws UnknownEngineTypeException {
        type = new EngineType(engineClass);
        this.engineClass = engineClass;
        this.nameSpec = nameSpec;
    }

    public void toString(StringBuffer sb, String tab) {
        sb.append("n" + tab + "[DefaultEngineInformation\n");
        sb.append(tab + "\ttype:" + type + "\n");
        sb.append(tab + "\tclass:" + engineClass.getName() + "\n");
        sb.append(tab + "\tname spec:");
        // The name spec writes its own block two tabs deeper than the caller's indent, which nests
        // it under this entry.
        nameSpec.toString(sb, tab + "\t\t");
        sb.append("\n" + tab + "]");
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        toString(sb, "");
        return sb.toString();
    }

    public EngineType getEngineType() {
        return type;
    }

    public EngineNameSpec getNameSpec() {
        return nameSpec;
    }

    public Class getEngineClass() {
        return engineClass;
    }

    /**
     * Always reports active; no state in this class can switch it off.
     */
    public boolean isActive() {
        return true;
    }

    public void addValueChangeListener(ValueChangeListener listener) {
        nameSpec.addValueChangeListener(listener);
    }

    public void removeValueChangeListener(ValueChangeListener listener) {
        nameSpec.removeValueChangeListener(listener);
    }
}
