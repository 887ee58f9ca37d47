package org.mule.tooling.metadata.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The cache of one connector: operation name to (type key to input/output metadata).
 */
public class MetadataCacheEntry extends HashMap<String, Map<String, IMetadataCacheIO>> {

    private static final long serialVersionUID = 1L;

    private String connectorName;

    public String getConnectorName() {
        return connectorName;
    }

    public void setConnectorName(String connectorName) {
        this.connectorName = connectorName;
    }
}
