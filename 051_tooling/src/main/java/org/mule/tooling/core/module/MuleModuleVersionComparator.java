/*
 * Orders modules by version string using Maven's ComparableVersion, ascending or descending
 * depending on which factory method created the comparator.
 */
package org.mule.tooling.core.module;

import java.util.Comparator;

import org.apache.maven.artifact.versioning.ComparableVersion;

public class MuleModuleVersionComparator implements Comparator<MuleModule> {

    /**
     * Either 1 or -1, multiplied into compareTo. For example, 1.10.0 against 1.9.0 compares
     * positive, so ascending puts 1.9.0 first and descending reverses it.
     */
    private int factor;

    private MuleModuleVersionComparator(int factor) {
        this.factor = factor;
    }

    public static Comparator<MuleModule> descendingVersion() {
        return new MuleModuleVersionComparator(-1);
    }

    public static Comparator<MuleModule> ascendingVersion() {
        return new MuleModuleVersionComparator(1);
    }

    @Override
    public int compare(MuleModule o1, MuleModule o2) {
        // Both version strings are parsed again on every comparison.
        ComparableVersion version1 = new ComparableVersion(o1.getVersion());
        ComparableVersion version2 = new ComparableVersion(o2.getVersion());
        return factor * version1.compareTo(version2);
    }
}
