/*
 * Error-marker rule for resolving one Mule extension. It uses the same convention as dependency
 * resolution: a null exceptions map passes, and any map fails. Each marker is tagged with the
 * extension's qualifier in an attribute, so markers for different extensions of one project stay
 * apart. configure writes that attribute and matches compares it.
 */
package org.mule.tooling.core.m2.internal.markers;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.builder.BaseErrorMarkerRule;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.model.project.MuleExtension;

public class ExtensionResolutionRule extends BaseErrorMarkerRule {
    /**
     * Suffix added to the marker type to form the attribute key, giving
     * "org.mule.tooling.core.m2.extensions_marker_extension".
     */
    private static final String MARKER_ATT_EXTENSION = "_extension";

    private MuleExtension muleExtension;
    private Map<MavenDependency, List<Exception>> exceptionsMap;

    public static ExtensionResolutionRule withErrors(MuleExtension muleExtension, Map<MavenDependency, List<Exception>> exceptionsMap) {
        return new ExtensionResolutionRule(muleExtension, exceptionsMap);
    }

    public static ExtensionResolutionRule withValidResult(MuleExtension muleExtension) {
        return new ExtensionResolutionRule(muleExtension, null);
    }

    private ExtensionResolutionRule(MuleExtension muleExtension, Map<MavenDependency, List<Exception>> exceptionsMap) {
        this.muleExtension = muleExtension;
        this.exceptionsMap = exceptionsMap;
    }

    @Override
    protected String getMarkerType() {
        return "org.mule.tooling.core.m2.extensions_marker";
    }

    @Override
    protected boolean evaluate(IProject project) throws CoreException {
        if (exceptionsMap == null)
            return true;
        else
            return false;
    }

    @Override
    protected String getMessage() {
        StringBuilder messageBuilder = new StringBuilder("Failed to resolve module ");
        // The message names the extension by its qualifier; the per-dependency exceptions come
        // after the line break.
        messageBuilder.append(muleExtension.getQualifier()).append(" ").append(MavenMarkerMessages.MORE_DETAILS_MESSAGE).append(System.lineSeparator());
        MavenCore.appendExceptions(messageBuilder, exceptionsMap);
        return messageBuilder.toString();
    }

    @Override
    protected void configure(IMarker marker) throws CoreException {
        super.configure(marker);
        // Stores the qualifier that matches later reads back under the same key.
        marker.setAttribute(getMarkerType() + MARKER_ATT_EXTENSION, muleExtension.getQualifier());
    }

    @Override
    protected boolean matches(IMarker marker) throws CoreException {
        // Equality is tested on the qualifier side, so a marker with no such attribute yields null
        // here and does not match.
        return muleExtension.getQualifier().equals(marker.getAttribute(getMarkerType() + MARKER_ATT_EXTENSION));
    }
}
