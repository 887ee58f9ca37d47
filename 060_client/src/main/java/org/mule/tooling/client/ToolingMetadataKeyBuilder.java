/*
 * Fluent builder for MetadataKey: the id is fixed at creation, the display name falls back to the
 * id when unset or empty, the part name defaults to the empty string, and the children passed on
 * are a fresh insertion-ordered set. For example, newKey("k").build() gives a key named "k" with
 * part name "".
 */
package org.mule.tooling.client;

import java.util.LinkedHashSet;
import java.util.Set;

import org.mule.metadata.internal.utils.StringUtils;
import org.mule.tooling.client.api.metadata.MetadataKey;

public class ToolingMetadataKeyBuilder {

    private final String id;
    private String displayName;
    /**
     * LinkedHashSet keeps children in insertion order; none are added in this class.
     */
    private Set<MetadataKey> childs = new LinkedHashSet<>();
    private String partName = "";

    /**
     * Protected constructor and setPartName let subclasses build keys; other callers use newKey.
     */
    protected ToolingMetadataKeyBuilder(String id) {
        this.id = id;
    }

    public static ToolingMetadataKeyBuilder newKey(String id) {
        return new ToolingMetadataKeyBuilder(id);
    }

    public ToolingMetadataKeyBuilder withDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public ToolingMetadataKeyBuilder withPartName(String partName) {
        this.setPartName(partName);
        return this;
    }

    protected void setPartName(String partName) {
        this.partName = partName;
    }

    public MetadataKey build() {
        final String name = StringUtils.isNotEmpty(displayName) ? displayName : id;
        return new MetadataKey(id, name, partName, childs);
    }
}
