/*
 * Holds the description of one runtime server installation: its id, label, version, enterprise
 * flag, resolved paths, library, config and classpath folders, module manager, default extensions
 * and schema lookup. It also derives version strings and the launcher classpath from these.
 * Instances come only from the nested Builder, whose build() resolves paths against the owning
 * bundle's directory and lets a matching debugger override contribution install itself and set the
 * debugger version. build() also creates the module manager keyed by the version plus the
 * enterprise sign, and picks the highest-priority default extensions. Every field is final except
 * enterpriseSourceFilePath, which can change after construction.
 */
package org.mule.tooling.core.runtime.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.module.MuleModuleManagerFactory;
import org.mule.tooling.core.runtime.internal.OverrideDebuggerInServer;
import org.mule.tooling.core.runtime.server.defaultextensions.RuntimeDefaultExtensions;
import org.mule.tooling.core.runtime.server.defaultextensions.internal.PojoRuntimeDefaultExtensions;
import org.mule.tooling.core.runtime.server.defaultextensions.internal.RuntimeDefaultExtensionsExtension;
import org.mule.tooling.core.runtime.server.extensionpoint.ServiceFolderDefinition;
import org.mule.tooling.core.runtime.sources.SourceAttachmentPreferences;
import org.mule.tooling.core.utils.VersionComparator;
import org.mule.tooling.core.jvm.MuleRuntimeJavaCompatibilityComputer;
import org.osgi.framework.VersionRange;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;
import org.osgi.framework.Bundle;

public class ServerDefinition implements IServerDefinition
{

    /**
     * Appended to the version to form the enterprise key, e.g. "4.4.0" becomes "4.4.0;" in
     * getVersionWithEESign and in the module manager key built by the Builder.
     */
    public static final String EE_SIGN = ";";

    /**
     * The id of the specified server.
     */
    private final String id;

    /**
     * The description of the specified server.
     */
    private final String label;

    /**
     * The version of the specified server.
     */
    private final String version;

    /**
     * Optional; when non-empty, getVersionWithSuffix joins it to the version with a hyphen.
     */
    private final String versionSuffix;

    /**
     * Comes from the builder unless a debugger override contribution replaces it during build.
     */
    private final String debuggerVersion;

    /**
     * The setting for whether a server is an enterprise server or not.
     */
    private final boolean enterpriseRuntime;

    /**
     * The absoluteSourceFilePath to the specified server.
     */
    private final IPath sourceFilePath;

    /**
     * The path from where the debugger and tooling support were installed
     */
    private final IPath pluginBaseDirectory;

    /**
     * The libraryFolders to be included in the server definition.
     */
    private final List<LibraryFolderDefinition> libraryFolders;

    private final List<ConfigFolderDefinition> configFolders;

    /**
     * The classpathElements to be included in the server definition.
     */
    private final List<ClasspathElementDefinition> classpathElements;

    /**
     * Created at build time from a key that differs between the enterprise and community runtimes
     * of the same version.
     */
    private final IMuleModuleManager moduleManager;
    
    private final RuntimeDefaultExtensions runtimeDefaultExtensions;

    private final ISchemaLocationLookup schemaLocationlookup;

    /**
     * The only non-final field: it may be set during build from source attachment preferences and
     * later through setEnterpriseSourceFilePath.
     */
    private IPath enterpriseSourceFilePath;

    public static Builder builder(Bundle bundle)
    {
        return new Builder(bundle);
    }

    /**
     * Collects settings through fluent setters that return the same builder. The list fields start
     * as empty lists, so omitted ones stream without error; only schemaLocationLookups is also
     * guarded against an explicit null.
     */
    public static class Builder
    {

        private final Bundle bundle;
        private String id;
        private String label;
        private String version;
        private String versionSuffix;
        private String debuggerVersion;
        private boolean enterpriseRuntime = false;
        /**
         * A path relative to the bundle's directory; build appends it to that directory.
         */
        private String sourceFilePath;

        private IPath enterpriseSourceFilePath;
        private List<LibraryFolderDefinition> libraryFolders = Collections.emptyList();
        private List<ConfigFolderDefinition> configFolders = Collections.emptyList();
        private List<ClasspathElementDefinition> classpathElements = Collections.emptyList();
        private List<ServiceFolderDefinition> serviceFolders = Collections.emptyList();
        private List<SchemaLocationLookupExtension> schemaLocationLookups = Collections.emptyList();
        private List<RuntimeDefaultExtensionsExtension> runtimeDefaultExtensions = Collections.emptyList();
        
        private Builder(Bundle bundle)
        {
            this.bundle = bundle;
        }
        
        public Builder withId(String id)
        {
            this.id = id;
            return this;
        }

        public Builder withLabel(String label)
        {
            this.label = label;
            return this;
        }

        public Builder withVersion(String version)
        {
            this.version = version;
            return this;
        }

        public Builder withVersionSuffix(String versionSuffix)
        {
            this.versionSuffix = versionSuffix;
            return this;
        }

        public Builder withDebuggerVersion(String debuggerVersion)
        {
            this.debuggerVersion = debuggerVersion;
            return this;
        }

        public Builder enterpriseRuntime(boolean enterpriseRuntime)
        {
            this.enterpriseRuntime = enterpriseRuntime;
            return this;
        }

        public Builder withSourceFilePath(String sourceFilePath)
        {
            this.sourceFilePath = sourceFilePath;
            return this;
        }

        public Builder withEnterpriseSourceFilePath(IPath enterpriseSourceFilePath)
        {
            this.enterpriseSourceFilePath = enterpriseSourceFilePath;
            return this;
        }

        public Builder withLibraryFolders(List<LibraryFolderDefinition> libraryFolders)
        {
            this.libraryFolders = libraryFolders;
            return this;
        }

        public Builder withConfigFolders(List<ConfigFolderDefinition> configFolders)
        {
            this.configFolders = configFolders;
            return this;
        }

        public Builder withServiceFolders(List<ServiceFolderDefinition> serviceFolders)
        {
            this.serviceFolders = serviceFolders;
            return this;
        }

        public Builder withClasspathElements(List<ClasspathElementDefinition> classpathElements)
        {
            this.classpathElements = classpathElements;
            return this;
        }

        public Builder withSchemaLocationLookups(List<SchemaLocationLookupExtension> schemaLocationLookups)
        {
            this.schemaLocationLookups = schemaLocationLookups;
            return this;
        }

        public Builder withRuntimeDefaultExtensions(List<RuntimeDefaultExtensionsExtension> runtimeDefaultExtensions)
        {
            this.runtimeDefaultExtensions = runtimeDefaultExtensions;
            return this;
        }
        
        /**
         * Lists the declared library folders first, then those each service folder contributes.
         * For example, 2 declared folders plus one service folder with 3 gives a list of 5 in that
         * order.
         */
        private List<LibraryFolderDefinition> getAllLibraryFolders()
        {
            List<LibraryFolderDefinition> serviceFolderLibraries = this.serviceFolders.stream()
                    .flatMap(folder -> folder.getLibraryFolderDefinitions().stream())
                    .collect(Collectors.toList());
            List<LibraryFolderDefinition> allLibraryFolders = new ArrayList<>(this.libraryFolders.size() + serviceFolderLibraries.size());
            allLibraryFolders.addAll(this.libraryFolders);
            allLibraryFolders.addAll(serviceFolderLibraries);
            return allLibraryFolders;
        }

        /**
         * Sorts by descending priority so the first element is the highest; with priorities 10 and
         * 0, the 10 contribution wins. Ties keep list order because sorting an ordered stream is
         * stable. An empty list throws IllegalStateException, so at least one contribution must be
         * supplied.
         */
        public RuntimeDefaultExtensions getDefaultsConfiguration()
        {
            RuntimeDefaultExtensionsExtension matchingExtension = this.runtimeDefaultExtensions.stream()
               .sorted((ext1, ext2) -> ext2.getPriority() - ext1.getPriority())
               .findFirst()
               .orElseThrow(() -> new IllegalStateException("A default default extensions extension should always be registered"));
            return new PojoRuntimeDefaultExtensions(matchingExtension.getDefaultExtensions(), matchingExtension.getNewProjectDefaultExtensions());
        }

        /**
         * Flattens the entries of every given contribution without calling matches, unlike the
         * manager's per-server filter; a null list is treated as empty.
         */
        private SchemaLocationLookup getSchemaLocationLookup()
        {
            List<SchemaLocationEntry> entries = Optional.ofNullable(this.schemaLocationLookups)
               .orElseGet(() -> Collections.<SchemaLocationLookupExtension>emptyList())
               .stream()
               .flatMap(extension -> extension.getSchemaLocations().stream())
               .collect(Collectors.toList());
            return new SchemaLocationLookup(this.bundle, entries);
        }

        public ServerDefinition build() throws IOException
        {
            IPath pluginBaseDirectory = null;
            IPath fullSourceFilePath = null;
            // Finds the bundle's location on disk; the IOException this may throw propagates out
            // of build.
            File bundleFile = FileLocator.getBundleFile(this.bundle);
            pluginBaseDirectory = Path.fromOSString(bundleFile.getAbsoluteFile().toString());
            // The relative source path is appended to the bundle directory, e.g. directory
            // /opt/plugins/rt and path "mule" give /opt/plugins/rt/mule.
            fullSourceFilePath = pluginBaseDirectory.append(new Path(this.sourceFilePath));
            List<LibraryFolderDefinition> allLibraryFolders = getAllLibraryFolders();

            // Context handed to debugger override contributions, made from the bundle directory,
            // version, suffix and enterprise flag.
            MuleServerContext context = new MuleServerContext(Paths.get(pluginBaseDirectory.toString()), this.version, this.versionSuffix, this.enterpriseRuntime);
            List<OverrideDebuggerInServer> extensions = IExtensionPointReader.create(OverrideDebuggerInServer.class).readAll();
            // Only the first contribution whose applies accepts the context is used; the rest are
            // ignored.
            Optional<OverrideDebuggerInServer> overrideDebuggerContribution = extensions.stream().filter(ext -> ext.applies(context)).findFirst();
            // Runs before the constructor call because it may replace this.debuggerVersion, which
            // the constructor call below reads.
            overrideDebuggerContribution.ifPresent(contribution -> applyIfNotSatisfied(context, contribution));
            // The key is the version, with ";" appended for enterprise runtimes, e.g. "4.4.0;".
            IMuleModuleManager moduleManager = MuleModuleManagerFactory.createModuleManager(this.version + (this.enterpriseRuntime ? EE_SIGN : ""));

            if (this.enterpriseRuntime)
            {
                // For enterprise runtimes, a source attachment stored under this server id
                // replaces any enterpriseSourceFilePath set earlier. It goes through the builder
                // setter so the constructor call below picks it up.
                Optional<String> maybeSourceAttachment = SourceAttachmentPreferences.get().getSourceAttachment(this.id);
                maybeSourceAttachment.map(Path::fromOSString).ifPresent(path -> withEnterpriseSourceFilePath(path));
            }

            // Both are derived from the builder's extension lists here; the defaults call throws
            // when no default extensions were supplied.
            RuntimeDefaultExtensions defaultsConfiguration = getDefaultsConfiguration();
            SchemaLocationLookup locationLookup = getSchemaLocationLookup();
            return new ServerDefinition(this.id, this.label, this.version, this.versionSuffix, this.debuggerVersion, this.enterpriseRuntime, moduleManager, 
                                        fullSourceFilePath, this.enterpriseSourceFilePath, pluginBaseDirectory, allLibraryFolders, 
                                        this.configFolders, this.classpathElements, defaultsConfiguration, locationLookup);
        }

        /**
         * Checks applies again. It installs the contribution only when the contribution reports it
         * is not yet satisfied, and takes the debugger version from it in both cases. Any
         * exception is logged and swallowed so build still completes; debuggerVersion then keeps
         * its earlier value.
         */
        private void applyIfNotSatisfied(MuleServerContext context, OverrideDebuggerInServer contribution)
        {
            try
            {
                if (contribution.applies(context))
                {
                    if (!contribution.isSatisfied(context))
                    {
                        contribution.installContribution(context);
                    }
                    else
                    {
                        System.out.println("Skipping contribution as it is already satisfied");
                    }
                    this.debuggerVersion = contribution.getDebuggerVersion();
                }
            }
            catch (Exception ex)
            {
                MuleCorePlugin.logError("Unexpected error preparing the debugger.", ex);
            }
        }
    }

    /**
     * Private, so Builder.build is the only way to create an instance; the lists are stored as
     * given, not copied.
     */
    private ServerDefinition(String id, String label, String version, String versionSuffix, String debuggerVersion, boolean enterpriseRuntime, IMuleModuleManager moduleManager, IPath sourceFilePath, IPath enterpriseSourceFilePath, IPath pluginBaseDirectory, List<LibraryFolderDefinition> libraryFolders, List<ConfigFolderDefinition> configFolders, List<ClasspathElementDefinition> classpathElements, RuntimeDefaultExtensions runtimeDefaultExtensions, SchemaLocationLookup locationLookup)
    {
        this.id = id;
        this.label = label;
        this.version = version;
        this.versionSuffix = versionSuffix;
        this.moduleManager = moduleManager;
        this.debuggerVersion = debuggerVersion;
        this.enterpriseRuntime = enterpriseRuntime;
        this.sourceFilePath = sourceFilePath;
        this.enterpriseSourceFilePath = enterpriseSourceFilePath;
        this.pluginBaseDirectory = pluginBaseDirectory;
        this.libraryFolders = libraryFolders;
        this.configFolders = configFolders;
        this.classpathElements = classpathElements;
        this.runtimeDefaultExtensions = runtimeDefaultExtensions;
        this.schemaLocationlookup = locationLookup;
    }

    @Override
    public String getId()
    {
        return this.id;
    }

    @Override
    public String getLabel()
    {
        return this.label;
    }

    @Override
    public String getVersionSuffix() {
        return versionSuffix;
    }

    @Override
    public String getVersion()
    {
        return this.version;
    }

    @Override
    public String getVersionWithPatchVersionZero()
    {
        String[] versionParts = getVersion().split("\\.");
        if (versionParts.length < 3)
        {
            return getVersion();
        }
        versionParts[2] = "0";
        return String.join(".", (CharSequence[]) versionParts);
    }

    @Override
    public String getVersionWithEESign()
    {
        if (this.isEnterpriseRuntime())
        {
            return this.version + EE_SIGN;
        }

        return this.version;
    }

    @Override
    public String getDebuggerVersion() {
        return debuggerVersion;
    }

    @Override
    public IPath getSourceFilePath()
    {
        return this.sourceFilePath;
    }

    @Override
    public IPath getEnterpriseSourceFilePath()
    {
        return this.enterpriseSourceFilePath;
    }

    @Override
    public List<LibraryFolderDefinition> getLibraryFolders()
    {
        return this.libraryFolders;
    }

    @Override
    public List<ConfigFolderDefinition> getConfigFolders()
    {
        return this.configFolders;
    }

    @Override
    public ISchemaLocationLookup getSchemaLocationlookup()
    {
        return this.schemaLocationlookup;
    }

    /**
     * Orders by plain string comparison of the versions, e.g. "3.10.0" before "3.9.0";
     * compareVersionTo goes through VersionComparator instead.
     */
    @Override
    public int compareTo(IServerDefinition other)
    {
        return getVersion().compareTo(other.getVersion());
    }

    /**
     * The lowest Java version the runtime runs on, as the Java compatibility contributions bound it; null when none
     * applies.
     */
    public String getMinimumJavaVersion() {
        // The compatibility computer is created from extensions afresh on each call;
        // getMaxJavaVersion repeats the same computation.
        VersionRange range = MuleRuntimeJavaCompatibilityComputer.createReadingExtensions().getCompatibleVersionRange(this);
        return range == null ? null : range.getLeft().toString();
    }

    /**
     * The bound above the Java versions the runtime runs on; null when no contribution sets one.
     */
    public String getMaxJavaVersion() {
        VersionRange range = MuleRuntimeJavaCompatibilityComputer.createReadingExtensions().getCompatibleVersionRange(this);
        // A range without an upper bound has a null right end, which also yields null here.
        return range == null || range.getRight() == null ? null : range.getRight().toString();
    }

    @Override
    public boolean isEnterpriseRuntime()
    {
        return this.enterpriseRuntime;
    }

    @Override
    public String getVersionWithSuffix()
    {
        return getVersionWithSuffix(getVersion(), getVersionSuffix());
    }

    /**
     * A null or empty suffix yields the bare version; otherwise "4.4.0" and "hf1" give
     * "4.4.0-hf1".
     */
    private static String getVersionWithSuffix(String version, String suffix) {
        String versionWithSuffix = null;
        if (!StringUtils.isEmpty(suffix))
        {
            versionWithSuffix = version + "-" + suffix;
        }
        else
        {
            versionWithSuffix = version;
        }
        return versionWithSuffix;
    }

    /**
     * Folds the parts into one int as 100*major + 10*minor + patch after cutting each part at its
     * first hyphen, e.g. "3.9.1-SNAPSHOT" gives 391 and "4.4.0" gives 440. Fewer than three parts
     * gives 0, and parts after the third are ignored. A non-numeric part makes Integer.valueOf
     * throw NumberFormatException.
     */
    @Override
    public int getVersionNumber()
    {
        int intVersion = 0;
        String version = this.version;
        String splitVersion[] = version.split("\\.");
        for (int i=0; i<splitVersion.length; i++) {
            if (splitVersion[i].contains("-")) {
                splitVersion[i] = splitVersion[i].substring(0,splitVersion[i].indexOf("-"));
            }
        }
        if (splitVersion.length >= 3) {
            intVersion = (100 * Integer.valueOf(splitVersion[0])) + (10 * Integer.valueOf(splitVersion[1])) + Integer.valueOf(splitVersion[2]);
        }

        return intVersion;
    }

    @Override
    public List<ClasspathElementDefinition> getClasspathElements()
    {
        return this.classpathElements;
    }

    @Override
    public IPath getPluginBaseDirectory()
    {
        return this.pluginBaseDirectory;
    }

    @Override
    public int compareVersionTo(String otherVersion)
    {
        return VersionComparator.forVersion(this.version).compareVersionTo(otherVersion);
    }

    /**
     * Combines the classpath elements and library folders, keeps only those flagged for the
     * launcher classpath, then sorts them. Elements without an order come before ordered ones, and
     * ordered ones ascend by their order value. Collections.sort is stable, so tied elements keep
     * their original order, classpath elements ahead of library folders.
     */
    @Override
    public Collection<MuleLauncherClasspathElement> getMuleLauncherClasspathElements()
    {
        ArrayList<MuleLauncherClasspathElement> candidates = new ArrayList<MuleLauncherClasspathElement>(getClasspathElements().size() + getLibraryFolders().size());
        candidates.addAll(getClasspathElements());
        candidates.addAll(getLibraryFolders());
        CollectionUtils.filter(candidates, new Predicate()
        {

            @Override
            public boolean evaluate(Object object)
            {
                MuleLauncherClasspathElement classpathElement = (MuleLauncherClasspathElement) object;
                return classpathElement.isInLauncherClasspath();
            }
        });

        Collections.sort(candidates, new Comparator<MuleLauncherClasspathElement>()
        {
            @Override
            public int compare(MuleLauncherClasspathElement e1, MuleLauncherClasspathElement e2)
            {
                if (e1.getRuntimeLauncherClasspathOrder() != null && e2.getRuntimeLauncherClasspathOrder() != null)
                {
                    return e1.getRuntimeLauncherClasspathOrder().compareTo(e2.getRuntimeLauncherClasspathOrder());
                }
                else if (e1.getRuntimeLauncherClasspathOrder() != null && e2.getRuntimeLauncherClasspathOrder() == null)
                {
                    return 1;
                }
                else if (e2.getRuntimeLauncherClasspathOrder() != null)
                {
                    return -1;
                }
                else
                {
                    return 0;
                }
            }
        });
        return candidates;
    }

    /**
     * Each of these helpers looks a folder up by its exact label; a label with no match yields
     * null and a logged warning.
     */
    @Override
    public MuleLauncherClasspathElement getToolingSupportFolder()
    {
        return getLibraryFolderFolder("Tooling Support");
    }

    @Override
    public MuleLauncherClasspathElement getEndorsedFolder()
    {
        return getLibraryFolderFolder("Endorsed Libraries");
    }

    @Override
    public MuleLauncherClasspathElement getMuleCorePerAppFolder()
    {
        return getLibraryFolderFolder("Mule Core Libraries (per app)");
    }

    @Override
    public LibraryFolderDefinition getMuleCoreLibrariesFolder()
    {
        return getLibraryFolderFolder("Mule Core Libraries");
    }

    /**
     * Returns the first folder whose label equals the given one; a null label never matches, so it
     * also logs a warning and returns null.
     */
    @Override
    public LibraryFolderDefinition getLibraryFolderFolder(String label)
    {
        LibraryFolderDefinition libFolder = null;

        for (LibraryFolderDefinition library : getLibraryFolders())
        {
            if (label != null && label.equals(library.getLabel()))
            {
                libFolder = library;
                break;
            }
        }

        if (libFolder != null)
        {
            return libFolder;
        }

        MuleCorePlugin.logWarning("Server definition does not have a library folder labeled " + label, null);
        return null;
    }

    @Override
    public IMuleModuleManager getModuleManager()
    {
        return moduleManager;
    }

    @Override
    public RuntimeDefaultExtensions getRuntimeDefaultExtensions()
    {
        return this.runtimeDefaultExtensions;
    }
    
    /**
     * Replaces the path after construction; this is the only setter on the definition.
     */
    @Override
    public void setEnterpriseSourceFilePath(IPath path)
    {
        this.enterpriseSourceFilePath = path;
    }

    @Override
    public String toString()
    {
        return "ServerDefinition [label=" + label + ", id=" + id + ", version=" + version + "]";
    }

}
