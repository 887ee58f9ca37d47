/*
 * Defines the marker type ids used by the Mule tooling, and helpers that read, filter, delete and
 * replace those markers on a single file or resource. Every lookup asks for markers of one type
 * plus its subtypes on the resource itself only, not its children. Lookups return an empty array
 * for a resource that does not exist instead of querying it. updateMuleConfigurationMarkers
 * combines the lookups with IMuleError.createMarker to swap old configuration and XML markers for
 * new ones in one workspace operation.
 */
package org.mule.tooling.core.builder;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.utils.collection.ListView;

/**
 * Mule markers. List all the markers created by the tool.
 */
public class MuleMarkers {

    public final static String PROJECT_LIBS_MARKER = "org.mule.tooling.core.m2.project_libs_marker";
    public final static String PROJECT_EXTENSIONS_MARKER = "org.mule.tooling.core.m2.extensions_marker";
    public final static String MISSING_PROJECT_MODEL_FILE = "org.mule.tooling.core.missing_project_model_file";
    public final static String INVALID_PROJECT_MODEL_FILE = "org.mule.tooling.core.invalid_project_model_file";

    public final static String MULE_MARKER = "org.mule.tooling.core.muleError";
    public final static String MULE_MESSAGEFLOW_MARKER = "org.mule.tooling.core.messageFlowError";
    public final static String MULE_XML_MARKER = "org.mule.tooling.core.muleXMLError";
    public final static String XML_SYNTAX_MARKER = "org.mule.tooling.core.xmlSyntaxError";
    public final static String MULE_PROJECT_MARKER = "org.mule.tooling.core.muleProjectError";
    public final static String MULE_DOMAIN_MARKER = "org.mule.tooling.core.muleDomainError";
    /**
     * Shared zero-length result for missing resources; an empty array can be handed to every
     * caller.
     */
    private final static IMarker[] EMPTY_MARKET = new IMarker[] {};

    /**
     * The exists check keeps findMarkers from being called on a missing file, which Eclipse
     * reports with a CoreException.
     */
    public static IMarker[] findMuleConfigurationMarkers(IFile file) throws CoreException {
        return file.exists() ? file.findMarkers(MuleMarkers.MULE_MESSAGEFLOW_MARKER, true, IResource.DEPTH_ZERO)
                : EMPTY_MARKET;
    }

    public static IMarker[] findMuleProjectMarkers(IResource resource) throws CoreException {
        return resource.exists() ? resource.findMarkers(MuleMarkers.MULE_PROJECT_MARKER, true, IResource.DEPTH_ZERO)
                : EMPTY_MARKET;
    }

    public static IMarker[] findMessageXMLMarkers(IFile file) throws CoreException {
        return file.exists() ? file.findMarkers(MuleMarkers.MULE_XML_MARKER, true, IResource.DEPTH_ZERO) : EMPTY_MARKET;
    }

    public static IMarker[] findXmlSyntaxMarkers(IFile file) throws CoreException {
        return file.exists() ? file.findMarkers(MuleMarkers.XML_SYNTAX_MARKER, true, IResource.DEPTH_ZERO) : EMPTY_MARKET;
    }

    /**
     * Keeps only the MULE_MARKER markers (and subtypes) whose validator id attribute equals the
     * given validator's id, so markers written by other validators are left out.
     */
    public static List<IMarker> getAllMuleMarkers(IFile flowFile, IMuleValidator muleValidator) throws CoreException {
        List<IMarker> result = Lists.newArrayList();
        IMarker[] markers = flowFile.exists() ? flowFile.findMarkers(MuleMarkers.MULE_MARKER, true, IResource.DEPTH_ZERO)
                : EMPTY_MARKET;
        final String targetValidatorId = muleValidator.getValidatorId();
        for (IMarker marker : markers) {
            String validatorId = marker.getAttribute("org.mule.tooling.validator.id", "");
            if (validatorId.equals(targetValidatorId)) {
                result.add(marker);
            }
        }
        return result;
    }

    /**
     * Removes MULE_MARKER markers and their subtypes from this file only; a failure is logged and
     * not passed to the caller.
     */
    public static void cleanAllMuleMarkers(IFile xmlFile) {
        try {
            xmlFile.deleteMarkers(MuleMarkers.MULE_MARKER, true, IResource.DEPTH_ZERO);
        } catch (CoreException e) {
            MuleCorePlugin.logError("Error while cleaning markers", e);
        }
    }

    public static void updateMuleConfigurationMarkers(IMuleError[] newErrors, IFile targetFile)
            throws CoreException {

        // runs under the marker rule of the target file
        ICoreRunnable action = (IProgressMonitor monitor) -> {
            // The old markers are captured before any new ones are created, so the delete loop
            // below touches only the previous markers and never the ones just added.
            List<IMarker> markers =
                    ListView.of(Arrays.asList(MuleMarkers.findMuleConfigurationMarkers(targetFile)),
                                Arrays.asList(MuleMarkers.findMessageXMLMarkers(targetFile)));
            for (IMuleError error : newErrors) {
                try {
                    // A failing error is logged and the loop goes on, so one bad error neither
                    // blocks the others nor stops the old markers from being removed.
                    error.createMarker();
                } catch (CoreException e) {
                    MuleCorePlugin.logError("An error occurred while creating error markers", e);
                }
            }
            for (IMarker marker : markers) {
                // Skips markers that no longer exist when the loop reaches them.
                if (marker.exists()) {
                    marker.delete();
                }
            }
        };
        // The marker rule locks only marker changes on this file rather than the whole workspace.
        ISchedulingRule rule = targetFile.getWorkspace().getRuleFactory().markerRule(targetFile);
        // AVOID_UPDATE lets the workspace hold back change notifications until the action ends, so
        // listeners see the new and removed markers together; no progress monitor is passed.
        targetFile.getWorkspace().run(action, rule, IWorkspace.AVOID_UPDATE, null);
    }

}
