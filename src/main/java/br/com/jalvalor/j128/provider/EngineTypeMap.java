/*
 * Maps each engine type to its EngineContainer and creates a container the first time its type is
 * requested. Every container's change events are relayed to this map's own listeners through a
 * shared dispatcher. All containers can be printed as one nested text block.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps engine types to containers of actual engines
 */
public class EngineTypeMap {
    /**
     * A TreeMap with no comparator, so EngineType keys must be mutually comparable; containers are
     * also kept in type order.
     */
    private Map containerMap = new TreeMap();
    private ValueChangeDispatcher dispatcher = new ValueChangeDispatcher();

    /**
     * Never returns null. The first call for a type creates and stores the container and hooks the
     * dispatcher to it, and later calls return that same instance.
     */
    public EngineContainer getContainer(EngineType type) {
        EngineContainer container = (EngineContainer) containerMap.get(type);
        if (container == null) {
            container = new EngineContainer(type);
            container.addValueChangeListener(dispatcher);
            containerMap.put(type, container);
        }
        return container;
    }

    public EngineContainer[] getContainers() {
        EngineContainer[] res = new EngineContainer[containerMap.size()];
        containerMap.values().toArray(res);
        return res;
    }

    public void toString(StringBuffer sb, String tab) {
        sb.append("\n" + tab + "[EngineTypeMap\n");
        for (Iterator i = containerMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            EngineType type = (EngineType) e.getKey();
            EngineContainer container = (EngineContainer) e.getValue();
            sb.append(tab + "\ttype:" + type);
            container.toString(sb, tab + "\t\t");
        }
        sb.append("\n" + tab + "]");
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        toString(sb, "");
        return sb.toString();
    }

    public void addValueChangeListener(ValueChangeListener listener) {
        dispatcher.addListener(listener);
    }

    public void removeValueChangeListener(ValueChangeListener listener) {
        dispatcher.removeListener(listener);
    }
}
