/*
 * Mutable holder that bundles a metadata type with two metadata names, a format and two doc IDs.
 * The constructor sets all six fields, and each can be replaced through its setter; no value is
 * checked for null. equals and hashCode cover all six fields, so changing any field through a
 * setter changes the hash of an instance already stored in a hash-based collection and can make it
 * unreachable there.
 */
package org.mule.tooling.metadata.custom.metadata.assistant;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataTypeFormat;

/**
 * This class represents all the information of a custom metadata
 */
public class ResultHandlerParameters {
    private MetadataType metadata;
    private String customMetadataName;
    private String originDocID;
    private String targetElementDocID;
    private MetadataTypeFormat metadataTypeFormat;
    private String existingMetadataName;

    /**
     * Arguments are stored as given, with no copying or validation, so any of them may be null.
     */
    public ResultHandlerParameters(MetadataType metadata, String customMetadataName, String originDocID,
                                   String targetElementDocID, MetadataTypeFormat metadataTypeFormat, String existingMetadataName) {
        this.metadata = metadata;
        this.customMetadataName = customMetadataName;
        this.originDocID = originDocID;
        this.targetElementDocID = targetElementDocID;
        this.metadataTypeFormat = metadataTypeFormat;
        this.existingMetadataName = existingMetadataName;
    }

    public MetadataType getMetadata() {
        return metadata;
    }

    public void setMetadata(MetadataType metadata) {
        this.metadata = metadata;
    }

    public String getCustomMetadataName() {
        return customMetadataName;
    }

    public void setCustomMetadataName(String customMetadataName) {
        this.customMetadataName = customMetadataName;
    }

    public String getOriginDocID() {
        return originDocID;
    }

    public void setOriginDocID(String originDocID) {
        this.originDocID = originDocID;
    }

    public String getTargetElementDocID() {
        return targetElementDocID;
    }

    public void setTargetElementDocID(String targetElementDocID) {
        this.targetElementDocID = targetElementDocID;
    }

    public MetadataTypeFormat getMetadataTypeFormat() {
        return metadataTypeFormat;
    }

    public void setMetadataTypeFormat(MetadataTypeFormat metadataTypeFormat) {
        this.metadataTypeFormat = metadataTypeFormat;
    }

    public String getExistingMetadataName() {
        return existingMetadataName;
    }

    public void setExistingMetadataName(String existingMetadataName) {
        this.existingMetadataName = existingMetadataName;
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination in which each null field contributes 0. An instance with
        // all six fields null therefore hashes to 31^6 = 887503681, which still fits in an int.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((customMetadataName == null) ? 0 : customMetadataName.hashCode());
        result = prime * result + ((existingMetadataName == null) ? 0 : existingMetadataName.hashCode());
        result = prime * result + ((metadata == null) ? 0 : metadata.hashCode());
        result = prime * result + ((metadataTypeFormat == null) ? 0 : metadataTypeFormat.hashCode());
        result = prime * result + ((originDocID == null) ? 0 : originDocID.hashCode());
        result = prime * result + ((targetElementDocID == null) ? 0 : targetElementDocID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class comparison means an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass())
            return false;
        ResultHandlerParameters other = (ResultHandlerParameters) obj;
        // The string and metadata fields treat two nulls as equal and a null against a non-null
        // value as unequal.
        if (customMetadataName == null) {
            if (other.customMetadataName != null)
                return false;
        } else if (!customMetadataName.equals(other.customMetadataName))
            return false;
        if (existingMetadataName == null) {
            if (other.existingMetadataName != null)
                return false;
        } else if (!existingMetadataName.equals(other.existingMetadataName))
            return false;
        if (metadata == null) {
            if (other.metadata != null)
                return false;
        } else if (!metadata.equals(other.metadata))
            return false;
        // The format is compared by reference with != instead of equals, unlike the other fields,
        // so two distinct format objects always count as different here.
        if (metadataTypeFormat != other.metadataTypeFormat)
            return false;
        if (originDocID == null) {
            if (other.originDocID != null)
                return false;
        } else if (!originDocID.equals(other.originDocID))
            return false;
        if (targetElementDocID == null) {
            if (other.targetElementDocID != null)
                return false;
        } else if (!targetElementDocID.equals(other.targetElementDocID))
            return false;
        return true;
    }
}
