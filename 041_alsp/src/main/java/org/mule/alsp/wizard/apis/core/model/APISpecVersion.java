/*
 * Represents a spec version as major, minor and patch numbers, with four fixed instances because
 * the constructor is private. Equality and hashing use all three parts, so versions can be map
 * keys. The label shown to users drops the patch part.
 */
package org.mule.alsp.wizard.apis.core.model;

import java.util.Objects;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Contains all possible API Specifications versions. <br>
 * Not all APISpecVersion objects are available for each
 * {@link APISpecType}. For instance, the {@link APISpecVersion#V_1_0_0} version
 * is only available for RAML and not for OpenAPI.
 */
public class APISpecVersion {

    public static final APISpecVersion V_0_8_0 = new APISpecVersion((byte) 0, (byte) 8, (byte) 0);
    public static final APISpecVersion V_1_0_0 = new APISpecVersion((byte) 1, (byte) 0, (byte) 0);
    public static final APISpecVersion V_2_0_0 = new APISpecVersion((byte) 2, (byte) 0, (byte) 0);
    public static final APISpecVersion V_3_0_0 = new APISpecVersion((byte) 3, (byte) 0, (byte) 0);

    /**
     * Stored as bytes, so each part can range from -128 to 127; the constants use only small
     * non-negative values.
     */
    private byte major;
    private byte minor;
    private byte patch;

    private APISpecVersion(byte major, byte minor, byte patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static ILabelProvider asLabelProvider() {
        // Shows major.minor only, so V_0_8_0 is labelled "0.8" and V_3_0_0 is labelled "3.0". Each
        // element must be an APISpecVersion, or the cast throws ClassCastException.
        return LabelProvider.createTextProvider(o -> String.format("%s.%s", ((APISpecVersion) o).major, ((APISpecVersion) o).minor));
    }

    @Override
    public String toString() {
        return "APISpecVersion [" + this.major + "." + this.minor + "." + this.patch + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor, patch);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        APISpecVersion other = (APISpecVersion) obj;
        // Two versions that differ only in patch are unequal, even though their labels match.
        if (this.major == other.major && this.minor == other.minor && this.patch == other.patch)
            return true;
        else
            return false;
    }

}
