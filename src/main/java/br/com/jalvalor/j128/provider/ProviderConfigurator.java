/*
 * Rebuilds the provider's property entries from its EngineTypeMap. It clears the provider, then,
 * for each engine, writes one entry mapping property name and engine name to the class name, plus
 * one Alg.Alias entry per alias pointing at the engine name. The constructor performs the first
 * rebuild, and update forces another.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

/**
 * Keeps the provider's property entries synchronized with its
 * {EngineTypeMap} and {EngineContainer}s.
 */
class ProviderConfigurator {
    private StructuredProvider provider;
    private boolean mustUpdate = true;

    public ProviderConfigurator(StructuredProvider provider) {
        this.provider = provider;
        executeUpdate();
    }

    public void update() {
        mustUpdate = true;
        executeUpdate();
    }

    private void executeUpdate() {
        if (!mustUpdate)
            return;
        mustUpdate = false;
        provider.clear();
        EngineTypeMap typeMap = provider.getTypeMap();
        EngineContainer[] containers = typeMap.getContainers();
        int total = 0;
        for (int i = 0; i < containers.length; i++) {
            EngineInformation infos[] = containers[i].getEngineInformations();
            for (int n = 0; n < infos.length; n++) {
                total++;
                updateEngine(infos[n]);
            }
        }
    }

    private void updateEngine(EngineInformation info) {
        EngineNameSpec nameSpec = info.getNameSpec();
        String className = info.getEngineClass().getName();
        EngineType type = info.getEngineType();
        String propertyName = type.getPropertyName();
        String name = nameSpec.getName();
        // Example: if the type's property name is Cipher and an engine named Foo has alias Bar,
        // this writes Cipher.Foo mapped to the class name and Alg.Alias.Cipher.Bar mapped to Foo.
        provider.put(propertyName + "." + name, className);
        String aliases[] = nameSpec.getAliases();
        for (int i = 0; i < aliases.length; i++)
            provider.put("Alg.Alias." + propertyName + "." + aliases[i], name);
    }
}
