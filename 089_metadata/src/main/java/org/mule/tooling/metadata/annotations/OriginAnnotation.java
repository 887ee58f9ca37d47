/*
 * Custom type annotation that attaches a MetadataTypeOrigin to a metadata type. The value is fixed
 * at construction, and getName returns the runtime class's simple name, such as OriginAnnotation.
 */
package org.mule.tooling.metadata.annotations;

import org.mule.tooling.client.metadata.MetadataTypeOrigin;

public class OriginAnnotation implements CustomTypeAnnotation {

    private MetadataTypeOrigin origin;

    public OriginAnnotation(MetadataTypeOrigin origin) {
        this.origin = origin;
    }

    public MetadataTypeOrigin getOrigin() {
        return origin;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
}
