/*
 * Gathers KeyValuePairContainer objects in the order they are added and lets callers loop over
 * them or ask whether any were added.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultipleKeyValuePairContainer implements Iterable<KeyValuePairContainer> {

    private List<KeyValuePairContainer> keyValuePairContainers = new ArrayList<>();

    public void addKeyValuePairContainer(KeyValuePairContainer keyValuePairContainer) {
        keyValuePairContainers.add(keyValuePairContainer);
    }

    public boolean isEmpty() {
        return keyValuePairContainers.isEmpty();
    }

    /**
     * Hands out the backing list's own iterator, so calling its remove deletes the entry from this
     * container.
     */
    @Override
    public Iterator<KeyValuePairContainer> iterator() {
        return keyValuePairContainers.iterator();
    }
}
