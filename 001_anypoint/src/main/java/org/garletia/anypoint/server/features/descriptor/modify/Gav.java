/*
 * Immutable holder of four strings set once by the constructor: group id, asset id, version and
 * path. Dependency requests and dependency models both use it as their coordinates, and none of
 * the four is checked for null.
 */
package org.garletia.anypoint.server.features.descriptor.modify;

/**
 * Exchange coordinates of an asset as the client sends and receives them.
 */
public class Gav {

    private final String groupId;
    private final String assetId;
    private final String version;
    private final String path;

    public Gav(String groupId, String assetId, String version, String path) {
        this.groupId = groupId;
        this.assetId = assetId;
        this.version = version;
        this.path = path;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }
}
