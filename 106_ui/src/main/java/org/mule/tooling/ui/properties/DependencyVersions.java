/*
 * Parses a set of available version strings and the current version into MuleVersion objects, then
 * answers which is the latest overall, the latest within the current major, and the latest
 * suffix-free one within the current major and minor. Each query ranks with MuleVersionComparator
 * and returns a string.
 */
package org.mule.tooling.ui.properties;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.tooling.ui.m2.dependency.MuleVersionComparator;

public final class DependencyVersions {

    /**
     * Returned as "0.0.0" when no version passes a query's filters, which includes an empty set.
     */
    private static final MuleVersion ZERO_VERSION = new MuleVersion("0.0.0");

    private final List<MuleVersion> versions;
    private MuleVersion current;

    public DependencyVersions(Set<String> versions, String current) {
        this.versions = versions.stream().map(v -> new MuleVersion(v)).collect(Collectors.toList());
        this.current = new MuleVersion(current);
    }

    public String getCurrent() {
        return current.toString();
    }

    public String getLatest() {
        return versions.stream().max(MuleVersionComparator.INSTANCE).orElse(ZERO_VERSION).toString();
    }

    public String getLatestMinor() {
        return versions.stream().filter(v -> v.getMajor() == current.getMajor()).max(MuleVersionComparator.INSTANCE).orElse(ZERO_VERSION).toString();
    }

    /**
     * With current 1.2.0, a 1.3.0 entry is dropped by the minor filter, and a 1.2.x entry carrying
     * a non-blank suffix is dropped by the suffix filter.
     */
    public String getLatestPatch() {
        return versions.stream().filter(v -> v.getMajor() == current.getMajor()).filter(v -> v.getMinor() == current.getMinor())
                .filter(v -> StringUtils.isBlank(v.getSuffix()))
                .max(MuleVersionComparator.INSTANCE).orElse(ZERO_VERSION).toString();
    }
}
