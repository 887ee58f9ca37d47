/*
 * Picks the attributes type out of a metadata event's message and stores it under the id
 * "attributes"; the result is empty when the message has no attributes.
 */
package org.mule.tooling.metadata.sample;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;

public class AttributesEventSelector implements IMetadataEventSelector {

    @Override
    public Optional<MetadataType> select(MetadataEvent event) {
        return Optional.ofNullable(event.getMessage().getAttributes());
    }

    @Override
    public String getId() {
        return "attributes";
    }
}
