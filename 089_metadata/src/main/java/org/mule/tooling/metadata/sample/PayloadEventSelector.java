/*
 * Picks the payload type of a metadata event and stores it under the id "payload"; the result is
 * empty when the event carries no payload.
 */
package org.mule.tooling.metadata.sample;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;

public class PayloadEventSelector implements IMetadataEventSelector {

    @Override
    public Optional<MetadataType> select(MetadataEvent event) {
        return Optional.ofNullable(event.getPayload());
    }

    @Override
    public String getId() {
        return "payload";
    }
}
