/*
 * Chooses one part of a metadata event and names it with an id, which MetadataSampleService uses
 * as the key of a node's stored sample.
 */
package org.mule.tooling.metadata.sample;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;

public interface IMetadataEventSelector {

    Optional<MetadataType> select(MetadataEvent event);

    String getId();

    /**
     * Each variable name gets its own selector and id.
     */
    static IMetadataEventSelector variable(String name) {
        return new VariableEventSelector(name);
    }

    static IMetadataEventSelector payload() {
        return new PayloadEventSelector();
    }

    static IMetadataEventSelector attribute() {
        return new AttributesEventSelector();
    }
}
