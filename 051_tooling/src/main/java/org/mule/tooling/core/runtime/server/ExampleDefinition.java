/*
 * Holds one example contributed to the org.mule.tooling.muleExamples extension point: its name,
 * description, a path relative to its bundle and the server versions it targets, each filled
 * through the annotations or the setters. getPath turns the stored relative path into an absolute
 * IPath under the root of the bundle, so the bundle must be set before it is called.
 */
package org.mule.tooling.core.runtime.server;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.osgi.framework.Bundle;

@ExtensionPoint(extensionPointId = "org.mule.tooling.muleExamples")
public class ExampleDefinition
{

    @Inject
    private Bundle bundle;

    @ExtensionAttribute
    private String name;

    @ExtensionAttribute
    private String description;

    @ExtensionAttribute
    private String path;

    @ExtensionChildElement(childElementsName = "targetServer", attributeName = "serverVersion", elementType = String.class)
    private List<String> targetServers;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Joins the bundle's root file with the stored relative path, so root /plugins/x with path
     * examples/a gives /plugins/x/examples/a, then makes it absolute. If the bundle file can't be
     * located, the IOException is logged and null is returned, so callers must handle null.
     */
    public IPath getPath()
    {
        try
        {
            final File bundleRoot = FileLocator.getBundleFile(bundle);
            final File exampleFile = new File(bundleRoot, path);
            final String pathUrl = exampleFile.getPath();
            // This local path shadows the field, which stays unchanged.
            IPath path = Path.fromPortableString(pathUrl).makeAbsolute();
            return path;
        }
        catch (IOException e)
        {
            MuleCorePlugin.logError("Problem loading example", e);
        }

        return null;

    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public List<String> getTargetServers()
    {
        return targetServers;
    }

    public void setTargetServers(List<String> targetServers)
    {
        this.targetServers = targetServers;
    }

    public void setBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }
}
