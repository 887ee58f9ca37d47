package org.mule.tooling.model.project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Enum that maps the model versions to the given schema versions
 *
 */
public enum MuleProjectDescriptorVersion {

    NO_VERSION(0, ""),
    v3_5_0_0 (1, "3.5.0.0"),
    v5_3_0_0(2, "5.3.0.0"),
    /**
     * Integer.MAX_VALUE makes an unrecognised schema version compare as equal to or higher than
     * every known one.
     */
    UNKNOWN(Integer.MAX_VALUE, ""); 

    private int intvalue;
    private String label; 

    /**
     * @return the latest known version
     */
    public static MuleProjectDescriptorVersion getLatest() {
        MuleProjectDescriptorVersion latest = NO_VERSION;
        List<MuleProjectDescriptorVersion> values = new ArrayList<>(Arrays.asList(values()));

        //Remove extremes
        values.remove(UNKNOWN);
        // The two extremes are removed so that only real versions compete. With neither removed,
        // UNKNOWN would always win.
        values.remove(NO_VERSION);

        for (MuleProjectDescriptorVersion aValue : values) {
            // Because the test is >=, the later declaration wins when two constants share an
            // intvalue.
            if (aValue.isEqualOrHigherThan(latest)) {
                latest = aValue;
            }
        }
        return latest;
    }
    
    MuleProjectDescriptorVersion(int intvalue, String label) {
        this.intvalue = intvalue;
        this.label = label;
    }
    
    /**
     * @param schemaVersion
     * @return The model version for the given schema version or UNKNOWN when could not map the version to a known model version
     */
    public static MuleProjectDescriptorVersion from(String schemaVersion) {
        // A null schemaVersion means the attribute is absent, which is treated as a file with no
        // version.
        if (schemaVersion == null) {
            return NO_VERSION;
        }
        String versionEnumName = new StringBuilder("v").append(schemaVersion.replaceAll("\\.", "_")).toString();
        try {
            return Enum.valueOf(MuleProjectDescriptorVersion.class, versionEnumName);
        } catch (IllegalArgumentException exception) {
            return UNKNOWN;
        }
    }
    
    /**
     * @param otherVersion
     * @return true when this version is equal or higher than the other version
     */
    public boolean isEqualOrHigherThan(MuleProjectDescriptorVersion otherVersion) {
        if (this.intvalue >= otherVersion.intvalue) {
            return true;
        }
        return false;
    }
    
    /**
     * @param otherVersion
     * @return true when this version is lower than the other version
     */
    public boolean isLowerThan(MuleProjectDescriptorVersion otherVersion) {
        if (this.intvalue < otherVersion.intvalue) {
            return true;
        }
        return false;
    }

    public String getLabel() {
        return label;
    }

}
