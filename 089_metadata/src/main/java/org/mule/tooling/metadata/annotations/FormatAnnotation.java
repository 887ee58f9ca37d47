/*
 * Custom type annotation that attaches a MetadataTypeFormat to a metadata type. The value is fixed
 * at construction, and getName returns the runtime class's simple name, such as FormatAnnotation.
 */
package org.mule.tooling.metadata.annotations;

import org.mule.tooling.client.metadata.MetadataTypeFormat;

public class FormatAnnotation implements CustomTypeAnnotation{

    private MetadataTypeFormat format;

    public FormatAnnotation(MetadataTypeFormat format) {
        this.format = format;
    }

    public MetadataTypeFormat getFormat() {
        return format;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
}
