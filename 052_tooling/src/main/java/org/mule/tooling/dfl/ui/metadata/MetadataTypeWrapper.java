/*
 * Wraps a MetadataType so it can serve as a key in hashed collections, with identity that depends
 * on the format. XML types use a structural hash computed once at construction by StructureManager
 * and, in equals, a full structure comparison as well. Types in other formats delegate to their
 * own hashCode and equals.
 */
package org.mule.tooling.dfl.ui.metadata;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.dfl.ui.graphical.util.StructureManager;

public class MetadataTypeWrapper {

    /**
     * Set only for XML types; it stays zero and is not read for other formats.
     */
    private int hashCode;
    private MetadataType metadataType;
    
    public MetadataTypeWrapper(MetadataType metadataType) {
        this.metadataType = metadataType;
        if (MetadataFormat.XML.equals(metadataType.getMetadataFormat())) {
            // Computed up front so that repeated hashCode calls for an XML type do not walk the
            // structure again.
            this.hashCode = StructureManager.calculateHash(metadataType);
        }
    }

    @Override
    public int hashCode() {
        if (MetadataFormat.XML.equals(metadataType.getMetadataFormat())) {
            return hashCode;
        }
        final int prime = 31;
        int result = 1;
        result = prime * result + ((metadataType == null) ? 0 : metadataType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (MetadataFormat.XML.equals(metadataType.getMetadataFormat())) {
            if (this == obj) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (getClass() != obj.getClass()) {
                return false;
            }

            MetadataTypeWrapper other = (MetadataTypeWrapper) obj;

            // Comparing the cached hashes first rejects differing XML types before the costlier
            // equals and structure checks run.
            if (this.hashCode != other.hashCode) {
                return false;
            }

            if (metadataType == null) {
                if (other.metadataType != null) {
                    return false;
                }
            } else {
                if (!metadataType.equals(other.metadataType)) {
                    return false;
                }

                // Each side gets its own fresh RecursionHandler, so the recursion tracking and
                // cached hashes for the two types are kept apart.
                if (!StructureManager.compareStructures(metadataType, other.metadataType, new RecursionHandler(), new RecursionHandler())) {
                    return false;
                }
            }

            return true;
        } else {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            MetadataTypeWrapper other = (MetadataTypeWrapper) obj;
            if (metadataType == null) {
                if (other.metadataType != null) {
                    return false;
                }
            } else if (!metadataType.equals(other.metadataType)) {
                return false;
            }
            return true;
        }
    }
}
