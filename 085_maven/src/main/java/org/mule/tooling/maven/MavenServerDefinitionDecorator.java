/*
 * Wraps another server definition and adds a lookup from XML namespace URIs to Maven artifact
 * coordinates; each overridden interface method simply forwards to the wrapped definition. The
 * lookup is read from a properties file, schemas/namespace-to-maven, under the wrapped
 * definition's plugin base directory. It is read the first time any of the three namespace methods
 * is called and is then kept for the life of the decorator. A missing or unreadable file yields
 * the EMPTY map instead of null, so callers can query the lookup without null checks.
 */
package org.mule.tooling.maven;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.ClasspathElementDefinition;
import org.mule.tooling.core.runtime.server.ConfigFolderDefinition;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.LibraryFolderDefinition;
import org.mule.tooling.core.runtime.server.MuleLauncherClasspathElement;
import org.mule.tooling.core.runtime.server.StartsWithSearchingStringMap;
import org.mule.tooling.core.runtime.server.defaultextensions.RuntimeDefaultExtensions;

public class MavenServerDefinitionDecorator implements IServerDefinition
{
    /**
     * The wrapped definition; every IServerDefinition call, including equals, hashCode and
     * toString, goes straight to it.
     */
    private IServerDefinition serverDefinition;

    /**
     * Null until the first lookup, then always non-null: either the loaded mappings or
     * StartsWithSearchingStringMap.EMPTY.
     */
    private StartsWithSearchingStringMap namespaceToMavenCoordinatesMap;


    public MavenServerDefinitionDecorator(IServerDefinition serverDefinition)
    {
        this.serverDefinition = serverDefinition;
    }

    /**
     * @return a searchable map where the keys are the namespaces uris and the values are the maven artifacts
     * coordinates.
     */
    public StartsWithSearchingStringMap getNamespaceToMavenCoordinatesMap()
    {
        // Loaded on first use only; the loader always leaves the field non-null, so later calls go
        // straight to the return.
        if (namespaceToMavenCoordinatesMap == null)
        {
            initializeNamespaceToCoordinatesMap();
        }
        return namespaceToMavenCoordinatesMap;
    }


    /**
     * Answers from the lazily loaded map, so the first call may trigger the file read; the
     * matching rule itself belongs to the map class.
     */
    public boolean hasMavenDependency(String namespace)
    {
        return getNamespaceToMavenCoordinatesMap().contains(namespace);
    }


    /**
     * Returns what the map holds for the namespace; its result for an unknown namespace is decided
     * by the map class.
     */
    public String getCoordinatesFor(String namespace)
    {
        return getNamespaceToMavenCoordinatesMap().get(namespace);
    }


    private void initializeNamespaceToCoordinatesMap()
    {
        // Keys are namespace URIs and values are coordinates, in standard java.util.Properties
        // key=value syntax.
        Properties properties = new Properties();
        // Declared outside the try so the finally block can close it; it stays null when the file
        // does not exist.
        FileInputStream fileInputStream = null;
        try
        {
            IPath schemasPath = this.getPluginBaseDirectory().append("schemas");
            IPath namespaceToMavenPath = schemasPath.append("namespace-to-maven");

            File namespaceToMavenFile = namespaceToMavenPath.toFile();

            // A missing file is not treated as an error: the map is left null here and replaced by
            // EMPTY in the finally block.
            if (namespaceToMavenFile.exists())
            {
                fileInputStream = new FileInputStream(namespaceToMavenFile);
                properties.load(fileInputStream);
                namespaceToMavenCoordinatesMap = new StartsWithSearchingStringMap(properties);
            }
        }
        catch (IOException e)
        {
            // Read failures are logged and swallowed; the finally block still supplies an empty
            // map, so callers never see the exception.
            MuleCorePlugin.logError("Error initializing the maven artifacts data ", e);
        }
        finally
        {
            // closeQuietly ignores a null stream and any exception raised while closing.
            IOUtils.closeQuietly(fileInputStream);
            // Covers both the missing-file path and the failed-read path, so the getter never
            // returns null.
            if (namespaceToMavenCoordinatesMap == null)
            {
                namespaceToMavenCoordinatesMap = StartsWithSearchingStringMap.EMPTY;
            }
        }
    }

    @Override
    public int hashCode()
    {
        // Hashing comes from the wrapped definition, so a decorator hashes exactly like the
        // definition it wraps.
        return serverDefinition.hashCode();
    }

    @Override
    public String getId()
    {
        return serverDefinition.getId();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares obj against the wrapped definition, not against this decorator; the result is
        // whatever the wrapped equals decides.
        return serverDefinition.equals(obj);
    }

    @Override
    public String getLabel()
    {
        return serverDefinition.getLabel();
    }

    @Override
    public String getVersionSuffix()
    {
        return serverDefinition.getVersionSuffix();
    }

    @Override
    public String getVersion()
    {
        return serverDefinition.getVersion();
    }

    @Override
    public String getVersionWithPatchVersionZero()
    {
        return serverDefinition.getVersionWithPatchVersionZero();
    }

    @Override
    public String getVersionWithEESign()
    {
        return serverDefinition.getVersionWithEESign();
    }

    @Override
    public String getDebuggerVersion()
    {
        return serverDefinition.getDebuggerVersion();
    }

    @Override
    public IPath getSourceFilePath()
    {
        return serverDefinition.getSourceFilePath();
    }

    @Override
    public List<LibraryFolderDefinition> getLibraryFolders()
    {
        return serverDefinition.getLibraryFolders();
    }

    @Override
    public ISchemaLocationLookup getSchemaLocationlookup()
    {
        return serverDefinition.getSchemaLocationlookup();
    }

    @Override
    public boolean isEnterpriseRuntime()
    {
        return serverDefinition.isEnterpriseRuntime();
    }

    @Override
    public String getVersionWithSuffix()
    {
        return serverDefinition.getVersionWithSuffix();
    }

    @Override
    public int getVersionNumber()
    {
        return serverDefinition.getVersionNumber();
    }

    @Override
    public List<ClasspathElementDefinition> getClasspathElements()
    {
        return serverDefinition.getClasspathElements();
    }

    @Override
    public IPath getPluginBaseDirectory()
    {
        // Also used by the namespace loader to find the schemas folder.
        return serverDefinition.getPluginBaseDirectory();
    }

    @Override
    public int compareVersionTo(String otherVersion)
    {
        return serverDefinition.compareVersionTo(otherVersion);
    }

    @Override
    public int compareTo(IServerDefinition o)
    {
        // Ordering also comes entirely from the wrapped definition.
        return serverDefinition.compareTo(o);
    }

    @Override
    public Collection<MuleLauncherClasspathElement> getMuleLauncherClasspathElements()
    {
        return serverDefinition.getMuleLauncherClasspathElements();
    }

    @Override
    public MuleLauncherClasspathElement getToolingSupportFolder()
    {
        return serverDefinition.getToolingSupportFolder();
    }

    @Override
    public MuleLauncherClasspathElement getEndorsedFolder()
    {
        return serverDefinition.getEndorsedFolder();
    }

    @Override
    public MuleLauncherClasspathElement getMuleCorePerAppFolder()
    {
        return serverDefinition.getMuleCorePerAppFolder();
    }

    @Override
    public LibraryFolderDefinition getMuleCoreLibrariesFolder()
    {
        return serverDefinition.getMuleCoreLibrariesFolder();
    }

    @Override
    public LibraryFolderDefinition getLibraryFolderFolder(String label)
    {
        return serverDefinition.getLibraryFolderFolder(label);
    }

    @Override
    public String toString()
    {
        return serverDefinition.toString();
    }

    @Override
    public IMuleModuleManager getModuleManager()
    {
        return serverDefinition.getModuleManager();
    }

    @Override
    public IPath getEnterpriseSourceFilePath()
    {
        return serverDefinition.getEnterpriseSourceFilePath();
    }

    @Override
    public List<ConfigFolderDefinition> getConfigFolders()
    {
        return serverDefinition.getConfigFolders();
    }

    @Override
    public RuntimeDefaultExtensions getRuntimeDefaultExtensions()
    {
        return serverDefinition.getRuntimeDefaultExtensions();
    }

    @Override
    public void setEnterpriseSourceFilePath(IPath path)
    {
        // The only setter here; the change is made on the wrapped definition itself.
        serverDefinition.setEnterpriseSourceFilePath(path);
    }
}
