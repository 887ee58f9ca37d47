/*
 * Error-marker rule that reports the outcome of resolving project dependencies. A null map means
 * resolution succeeded and evaluate passes; any non-null map, even an empty one, means failure. On
 * failure the message lists every failed dependency's GAV, followed by the exceptions recorded for
 * each one. matches accepts every marker, so any marker of this type counts as this rule's marker.
 */
package org.mule.tooling.core.m2.internal.markers;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.builder.BaseErrorMarkerRule;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.utils.MavenUtils;

public class DependencyResolutionRule extends BaseErrorMarkerRule {
    /**
     * Null means success; keys are the failed dependencies, values the exceptions recorded for
     * each.
     */
    private Map<MavenDependency, List<Exception>> exceptionsMap;


    public static DependencyResolutionRule withValidResult() {
        return new DependencyResolutionRule(null);
    }

    /**
     * Each dependency is mapped to an empty exception list, so the message names it without
     * details. ImmutableMap.Builder rejects null entries and throws on a duplicate dependency when
     * build() is called.
     */
    public static DependencyResolutionRule withFailedDependencies(List<MavenDependency> dependencies) {
        ImmutableMap.Builder<MavenDependency, List<Exception>> builder = ImmutableMap.builder();
        dependencies.forEach(dependency -> {
            builder.put(dependency, Collections.emptyList());
        });
        return new DependencyResolutionRule(builder.build());
    }


    /**
     * The map is stored as given; passing null yields the same result as withValidResult.
     */
    public static DependencyResolutionRule withErrors(Map<MavenDependency, List<Exception>> errors) {
        return new DependencyResolutionRule(errors);
    }

    private DependencyResolutionRule(Map<MavenDependency, List<Exception>> exceptionsMap) {
        this.exceptionsMap = exceptionsMap;
    }

    @Override
    protected boolean evaluate(IProject project) throws CoreException {
        // Only the null check decides the result, so withFailedDependencies with an empty list
        // still fails.
        if (exceptionsMap == null)
            return true;
        else
            return false;
    }

    @Override
    protected String getMarkerType() {
        return "org.mule.tooling.core.m2.project_libs_marker";
    }

    @Override
    protected String getMessage() {
        StringBuilder stringBuilder = new StringBuilder("Failed to resolve ");
        // GAVs are joined by ", ", so two failures read "Failed to resolve A, B" before the
        // details note and a line break.
        String failedDependencies = exceptionsMap.keySet().stream().map(dependency -> MavenUtils.getGAV(dependency)).collect(Collectors.joining(", "));
        stringBuilder.append(failedDependencies);
        stringBuilder.append(" ").append(MavenMarkerMessages.MORE_DETAILS_MESSAGE).append(System.lineSeparator());
        MavenCore.appendExceptions(stringBuilder, exceptionsMap);
        return stringBuilder.toString();
    }

    @Override
    protected boolean matches(IMarker marker) throws CoreException {
        // Accepting every marker means no attribute is needed to tell one marker of this type from
        // another.
        return true;
    }

    public Map<MavenDependency, List<Exception>> getExceptionsMap() {
        return exceptionsMap;
    }
}
