/*
 * Immutable record of a provider's name, numeric version and description, set once in the
 * constructor and returned by the getters. It can also write itself as an indented text block.
 */
package br.com.jalvalor.j128.provider;

public class DefaultProviderInformation implements ProviderInformation {
    private String name;
    private double version;
    private String description;

    public DefaultProviderInformation(String name, double version, String description) {
        this.name = name;
        this.version = version;
        this.description = description;
    }

    public String getProviderName() {
        return name;
    }

    public double getProviderVersion() {
        return version;
    }

    public String getProviderDescription() {
        return description;
    }

    /**
     * Appends into the caller's buffer instead of returning a string, so an enclosing report can
     * nest this block at its own indent. toString() calls it with no indent.
     */
    public void toString(StringBuffer sb, String tab) {
        sb.append("n" + tab + "[DefaultProviderInformation\n");
        sb.append(tab + "\tname:" + name + "\n");
        sb.append(tab + "\tversion:" + version + "\n");
        sb.append(tab + "\tdescription:" + description + "\n");
        sb.append(tab + "]");
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        toString(sb, "");
        return sb.toString();
    }
}
