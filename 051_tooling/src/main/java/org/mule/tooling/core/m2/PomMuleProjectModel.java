/*
 * Presents a Maven pom as a Mule project model. It reads coordinates, properties, dependencies,
 * plugins and the runtime through a PomFileHandler, and writes edits back through XPath-based
 * editing helpers. Each edit ends in writeChanges, which sets a flag so that the next pom-changed
 * event from the event bus is not treated as an outside edit. Dependency, extension and domain
 * edits run inside runNotifyingDependencyChanges, which takes snapshots before and after and tells
 * registered listeners what differs. Outside edits arrive as bus events: the pom is reloaded,
 * differences are reported, and a post-change event is fired, after which marker rules are
 * re-applied. The create factories must be used, so that loading happens before initialize seeds
 * values and subscribes to events.
 */
package org.mule.tooling.core.m2;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.model.Build;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.Resource;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.event.PomChangedEvent;
import org.mule.tooling.core.event.PomChangedEventHandler;
import org.mule.tooling.core.event.PomDeletedEventHandler;
import org.mule.tooling.core.impl.model.ProjectInitializationData;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.internal.DefaultPomFileHandler;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.internal.PomFileHandler;
import org.mule.tooling.core.m2.internal.WriteSafeDecoratorHandler;
import org.mule.tooling.core.m2.internal.markers.PomFileExistsRule;
import org.mule.tooling.core.m2.internal.markers.PomFileValidRule;
import org.mule.tooling.core.m2.internal.markers.PomSemanticVersioningRule;
import org.mule.tooling.core.m2.plugin.MavenBuildPlugin;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.ProjectModelState;
import org.mule.tooling.core.packageManager.PackagingOptions;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.VersionComparator;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.IMuleProjectModelListener;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.InMemoryFile;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class PomMuleProjectModel implements IMuleProjectModel, PomChangedEventHandler, PomDeletedEventHandler, IMuleProjectEventListener {

    private static final String DEFAULT_LAYOUT = "default"; //$NON-NLS-1$
    /**
     * Default passed to the init-data getters, so that a value the caller never supplied can be
     * told apart from any value the caller did supply.
     */
    private static final String ABSENT = "__absent__";

    private static final String OPEN_PROPERTY_KEY = "${"; //$NON-NLS-1$

    private static final String CLOSE_PROPERTY_KEY = "}"; //$NON-NLS-1$

    /**
     * Evaluates to the literal "${app.runtime}", the same text that getMuleVersionProperty builds
     * through MessageFormat.
     */
    public static final String POM_PROPERTY_MULE_VERSION = OPEN_PROPERTY_KEY + "app.runtime" + CLOSE_PROPERTY_KEY;

    /**
     * Receives every compareAndNotify callback in insertion order; it is changed only through
     * addModelListener and removeModelListener.
     */
    private final Collection<IMuleProjectModelListener> modelListeners;
    private final PomFileHandler pomFileHandler;
    private final EventBusHelper eventBusHelper;
    private final IFile pomResource;
    /**
     * Set by writeChanges and consumed by pomChanged, so the first change event after a write made
     * by this object does not trigger a reload and a second round of notifications.
     */
    private final AtomicBoolean programaticallyModified;
    private final PomFileExistsRule pomFileExistsRule;
    private final PomFileValidRule pomFileValidRule;
    private final PomSemanticVersioningRule semanticVersioningRule;

    /**
     * Uses empty initialization data, so no description, runtime or domain is written, but the
     * model still loads and subscribes to bus events.
     */
    public static PomMuleProjectModel create(IFile pomFile) {
        return create(pomFile, ProjectInitializationData.EmptyData.instance());
    }

    public static PomMuleProjectModel create(IFile pomFile, ProjectInitializationData initData) {
        // loadPomContents must run before initialize, because initialize checks whether the loaded
        // pom is well formed and then edits that document.
        PomMuleProjectModel muleProjectModel = new PomMuleProjectModel(pomFile);
        muleProjectModel.loadPomContents();
        muleProjectModel.initialize(initData);
        return muleProjectModel;
    }

    /**
     * Wraps the plain file as an in-memory IFile and loads it, but never calls initialize.
     * initData is therefore ignored and no bus listener is registered, so this model does not
     * react to pom events.
     */
    public static PomMuleProjectModel create(File pomFile, ProjectInitializationData initData) throws IOException {
        PomMuleProjectModel muleProjectModel = new PomMuleProjectModel(InMemoryFile.createInMemoryFile(pomFile));
        muleProjectModel.loadPomContents();
        return muleProjectModel;
    }

    /**
     * Only builds state; nothing is read from the pom until loadPomContents. Edits go through the
     * write-safe decorator, while the validity rule gets the undecorated handler and the
     * versioning rule gets this model itself.
     */
    protected PomMuleProjectModel(IFile pomFile) {
        DefaultPomFileHandler pomFileHandler = new DefaultPomFileHandler(pomFile);
        this.pomFileHandler = new WriteSafeDecoratorHandler(pomFileHandler);
        this.programaticallyModified = new AtomicBoolean(false);
        this.eventBusHelper = new EventBusHelper();
        this.modelListeners = new LinkedList<>();
        this.pomResource = pomFile;
        this.pomFileValidRule = new PomFileValidRule(pomFileHandler);
        this.pomFileExistsRule = new PomFileExistsRule();
        this.semanticVersioningRule = new PomSemanticVersioningRule(this);

    }

    protected void loadPomContents() {
        // Re-reads the pom through the handler; pomChanged calls this again after an outside edit.
        pomFileHandler.loadPom();
    }

    protected void initialize(ProjectInitializationData initData) {
        // Computed once before any setter runs, so every initial value is judged against the pom
        // as it was loaded.
        boolean pomWellFormed = pomFileHandler.isPomWellFormed();
        // Set some initial values if present
        final String description = initData.getDescription(ABSENT);
        // Initial values are applied only to a well-formed pom, because each setter edits the
        // document by XPath and writes it back.
        if (pomWellFormed) {
            if (!ABSENT.equals(description)) {
                setDescription(description);
            }
            final String runtimeId = initData.getRuntimeId(ABSENT);
            if (!ABSENT.equals(runtimeId)) {
                // setRuntimeQualifier looks the id up in the server manager and stores that
                // server's version-with-suffix in the app.runtime property.
                setRuntimeQualifier(runtimeId);
            }
            final String domainName = initData.getDomainName(ABSENT);
            if (!ABSENT.equals(domainName)) {
                setProperty("app.domain", domainName);
            }
        }
        // The setters above set the flag through writeChanges. Clearing it here keeps the next
        // genuine pom-changed event from being swallowed as if it were an echo of these initial
        // writes.
        this.programaticallyModified.set(false);
        // Subscriptions come after the initial writes. Every model receives every event of these
        // types, so the handlers below compare the resource or project with their own before
        // acting.
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.POM_CHANGED, this);
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.POM_DELETED, this);
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_PROJECT_EVENT, this);
    }

    @Override
    public void onMuleProjectClosed(IProject project) {
        // Only the model whose pom belongs to the closed project drops its bus registrations;
        // after that it gets no more pom or project events.
        if (pomResource.getProject().equals(project)) {
            eventBusHelper.unregister();
        }
    }

    @Override
    public void onPomChanged(IResource pomResource, IProject project) {
        // Change events for every pom arrive here; the equals check keeps other projects' poms
        // from triggering a reload of this one.
        if (this.pomResource.equals(pomResource)) {
            pomChanged();
        }
    }

    @Override
    public ProjectModelState getModelState() {
        // The result is MISSING when the file is absent; otherwise it is VALID only when the
        // handler reports RESOLVED, and any other handler state gives INVALID.
        if (pomResource.exists()) {
            return PomFileHandler.PomState.RESOLVED.equals(pomFileHandler.getPomState()) ? ProjectModelState.VALID : ProjectModelState.INVALID;
        }
        return ProjectModelState.MISSING;
    }


    public Optional<String> getResolvedMuleVersionInPom() {
        // Reads app.runtime through getProperty, which gives empty for a malformed pom. Property
        // references in the value are then resolved: a value "${base}" with base=4.4.0 gives
        // 4.4.0.
        Optional<String> property = getProperty(getMuleVersionPropertyName());
        Optional<String> resolveProperties;
        if (property.isPresent()) {
            resolveProperties = Optional.of(getPropertyResolver().resolveProperties(property.get()));
        } else {
            resolveProperties = Optional.empty();
        }
        return resolveProperties;
    }

    /**
     * Rewrites app.runtime only when it already exists and its resolved value differs from the new
     * version; nothing is added when the property is absent. The stored value is replaced by the
     * literal version, so a reference such as ${base} inside it is not kept.
     */
    public void updateMuleVersionInPom(String newServerVersion) {
        String muleVersionPropertyName = getMuleVersionPropertyName();
        Optional<String> muleVersionProperty = getProperty(muleVersionPropertyName);
        if (muleVersionProperty.isPresent()) {
            String muleVersionInPom = getPropertyResolver().resolveProperties(muleVersionProperty.get());
            if (!muleVersionInPom.equals(newServerVersion)) {
                setProperty(muleVersionPropertyName, newServerVersion);
            }
        }
    }

    private String getMuleVersionPropertyName() {
        return "app.runtime";
    }

    public String getMuleVersionProperty() {
        // In MessageFormat a quoted '{' is a literal brace, so this produces "${app.runtime}".
        return MessageFormat.format("$'{'{0}'}'", getMuleVersionPropertyName());
    }

    public File getPomFile() {
        // Throws IllegalStateException when the pom is not well formed.
        ensurePomWellFormed();
        return pomFileHandler.getPomFile();
    }

    public void setGroupId(String groupId) {
        try {
            // An XPath failure is only printed; writeChanges below still runs and still marks the
            // model as programmatically modified.
            pomFileHandler.edit("/pom:project").getOrCreateElement("groupId").setValue(groupId);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        writeChanges();
    }

    @Override
    public String getGroupId() {
        ensurePomWellFormed();
        // Throws IllegalStateException on a malformed pom. Property references are resolved, so
        // "${g}" with g=com.example returns com.example.
        String groupId = pomFileHandler.getMavenModel().getGroupId();
        groupId = getPropertyResolver().resolveProperties(groupId);
        return groupId;
    }

    public void setArtifactId(String artifactId) {
        try {
            pomFileHandler.edit("/pom:project").getOrCreateElement("artifactId").setValue(artifactId);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        writeChanges();
    }

    @Override
    public String getArtifactId() {
        ensurePomWellFormed();
        // Same well-formedness guard and property resolution as getGroupId.
        String artifactId = pomFileHandler.getMavenModel().getArtifactId();
        artifactId = getPropertyResolver().resolveProperties(artifactId);
        return artifactId;
    }

    public void setVersion(String version) {
        try {
            pomFileHandler.edit("/pom:project").getOrCreateElement("version").setValue(version);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        writeChanges();
    }

    @Override
    public String getVersion() {
        ensurePomWellFormed();
        // Same well-formedness guard and property resolution as getGroupId.
        String version = pomFileHandler.getMavenModel().getVersion();
        version = getPropertyResolver().resolveProperties(version);
        return version;
    }

    public boolean isPomWellFormed() {
        return pomFileHandler.isPomWellFormed();
    }

    public String getPackaging() {
        // Unlike the coordinate getters, this does not check that the pom is well formed, and it
        // returns the packaging as stored.
        return pomFileHandler.getMavenModel().getPackaging();
    }

    /**
     * Only declarations in the pom's own raw model are touched. The dependency and its
     * sharedLibrary entry are each removed only when found locally, and the file is written once,
     * only if at least one of them was removed.
     */
    public void removeDependency(MavenDependency dependency) {
        // The removal target carries only the group, artifact and version of the given dependency.
        Dependency newDependency = MavenModelHelper.dependency(dependency.getGroupId(), dependency.getArtifactId(), dependency.getVersion());
        boolean needsWrite = false;
        if (hasDependencyLocal(dependency)) {
            doRemoveDependency(newDependency);
            needsWrite = true;
        }
        if (hasSharedDependencyLocal(dependency)) {
            removeSharedDependency(dependency);
            needsWrite = true;
        }
        if (needsWrite) {
            writeChanges();
        }
    }

    private void doRemoveDependency(Dependency dependency) {
        pomFileHandler.removeDependency(dependency);
    }

    private void addDependency(MavenDependency dependency) {
        boolean needsWrite = false;
        // Presence is checked with considerVersion false, so if the same group and artifact are
        // already declared at another version, nothing is added and the existing version stays.
        if (!hasDependency(dependency, false)) {
            doAddDependency(dependency);
            needsWrite = true;
        }
        // The sharedLibrary entry is checked on its own, so a dependency that is already declared
        // can still gain a missing shared entry; the pom is written at most once at the end.
        if (dependency.isSharedDependency() && !hasSharedDependency(dependency)) {
            addSharedDependency(dependency);
            needsWrite = true;
        }
        if (needsWrite) {
            writeChanges();
        }
    }

    private void addSharedDependency(MavenDependency dependency) {
        // Requires a Mule plugin in the model: Optional.get throws NoSuchElementException when
        // findMulePlugin finds none. editPluginConfiguration writes the pom itself, because the
        // callback returns true.
        Plugin mulePlugin = getMulePlugin().get();
        editPluginConfiguration(mulePlugin.getGroupId(), mulePlugin.getArtifactId(),
                xmlEditorHelper -> {
                    // An existing sharedLibraries element is reused, while createElement always
                    // appends a new sharedLibrary element filled with the dependency's group and
                    // artifact ids.
                    xmlEditorHelper
                            .getOrCreateElement("sharedLibraries")
                            .createElement("sharedLibrary")
                            .createElement("groupId").setValue(dependency.getGroupId())
                            .createElement("artifactId").setValue(dependency.getArtifactId());
                    return true;
                });
    }

    private boolean hasSharedDependency(MavenDependency dependency) {
        // Checked through the handler's model helper, whereas hasSharedDependencyLocal builds a
        // helper over the raw model only.
        return this.pomFileHandler.getMavenModelHelper().hasSharedLibrary(dependency.getGroupId(), dependency.getArtifactId());
    }

    private boolean hasSharedDependencyLocal(MavenDependency dependency) {
        return new MavenModelHelper(this.pomFileHandler.getRawModel()).hasSharedLibrary(dependency.getGroupId(), dependency.getArtifactId());
    }

    private void removeSharedDependency(MavenDependency dependency) {
        // The ids are placed between single quotes in the XPath predicate, so a sharedLibrary
        // matches only when both its groupId and artifactId equal the dependency's.
        String libraryXpathExpr = "pom:sharedLibraries/pom:sharedLibrary[pom:groupId='" + dependency.getGroupId() + "' and pom:artifactId='" + dependency.getArtifactId() + "']";
        try {
            Plugin mulePlugin = this.pomFileHandler.getMavenModelHelper().findMulePlugin();
            XmlEditingHelper configurationEditor = this.pomFileHandler.editConfigurationForPlugin(mulePlugin.getGroupId(), mulePlugin.getArtifactId());
            configurationEditor.findChild(libraryXpathExpr).remove();
            // When the last child is gone, the configuration element being edited is removed too,
            // so no empty element is left in the pom.
            if(!configurationEditor.hasChildElements()){
                configurationEditor.remove();
            }
        } catch (XPathExpressionException e) {
            // XPath errors are logged and not rethrown, so removeDependency still writes whatever
            // else it changed.
            MuleCorePlugin.logError("Problem parsing xpath expression " + libraryXpathExpr, e);
        }
    }

    /**
     * Applies the same rules as addDependency to each item, but writes the pom once for the whole
     * batch. A dependency already present, ignoring version, is skipped.
     */
    private void addDependencies(Collection<MavenDependency> dependencies) {
        boolean needsWrite = false;
        for (MavenDependency dependency : dependencies) {
            if (!hasDependency(dependency, false)) {
                doAddDependency(dependency);
                needsWrite = true;
            }
            if (dependency.isSharedDependency() && !hasSharedDependency(dependency)) {
                addSharedDependency(dependency);
                needsWrite = true;
            }
        }
        if (needsWrite) {
            writeChanges();
        }
    }

    private MavenDependency convert(Dependency dependency) {
        // A missing scope is passed to Scope.value as an empty string; a null result from
        // Scope.value falls back to COMPILE below.
        MavenDependency.Scope scope = MavenDependency.Scope.value(Optional.ofNullable(dependency.getScope()).orElse(""));
        Function<String, String> resolveProperties = getPropertyResolver()::resolveProperties;

        // Each text coordinate is property-resolved when present and stays null when absent.
        // Exclusions become "group:artifact" strings, and the shared flag is looked up with the
        // unresolved group and artifact ids.
        PojoMavenDependency newDependency = PojoMavenDependencyBuilder.newInstance().withGroupId(
                Optional.ofNullable(dependency.getGroupId()).map(resolveProperties).orElse(null))
                .withArtifactId(Optional.ofNullable(dependency.getArtifactId()).map(resolveProperties).orElse(null))
                .withVersion(Optional.ofNullable(dependency.getVersion()).map(resolveProperties).orElse(null))
                .withScope(scope == null ? MavenDependency.Scope.COMPILE : scope)
                .withClassifier(Optional.ofNullable(dependency.getClassifier()).map(resolveProperties).orElse(null))
                .withType(Optional.ofNullable(dependency.getType()).map(resolveProperties).orElse(null))
                .withSystemPath(Optional.ofNullable(dependency.getSystemPath()).map(resolveProperties).orElse(null))
                .withOptional(dependency.isOptional())
                .beingShared(pomFileHandler.getMavenModelHelper().hasSharedLibrary(dependency.getGroupId(), dependency.getArtifactId()))
                .withExclusions(dependency.getExclusions().stream().map(e -> e.getGroupId() + ":" + e.getArtifactId()).collect(Collectors.toList()))
                .build();
        return newDependency;
    }

    public boolean hasDependency(MavenDependency dependency) {
        // Passes considerVersion=true to the model helper; addDependency uses the two-argument
        // form with false instead.
        return hasDependency(dependency, true);
    }

    public boolean hasDependency(MavenDependency dependency, boolean considerVersion) {
        return pomFileHandler.getMavenModelHelper().hasDependency(MavenCore.convert(dependency), considerVersion);
    }

    public boolean hasDependencyLocal(MavenDependency dependency) {
        // Looks only at the pom's own raw model, not at the handler's model helper used by
        // hasDependency.
        return new MavenModelHelper(this.pomFileHandler.getRawModel()).hasDependencyLocal(MavenCore.convert(dependency));
    }

    public MavenDependency getDependency(MavenDependency dependency, boolean considerVersion) {
        Optional<Dependency> foundDependency = pomFileHandler.getMavenModelHelper().getDependency(MavenCore.convert(dependency), considerVersion);
        // Returns null rather than an empty Optional when no declared dependency matches; a match
        // is converted with its properties resolved.
        return foundDependency.isPresent() ? convert(foundDependency.get()) : null;
    }

    public void addResource(String resourcePath) {
        // The resource has only its directory set; the pom is written straight away.
        Resource resource = new Resource();
        resource.setDirectory(resourcePath);
        pomFileHandler.addResource(resource);
        writeChanges();
    }


    public void addTestResourceDirectory(String resourcePath) {
        Resource resource = new Resource();
        resource.setDirectory(resourcePath);
        pomFileHandler.addTestResource(resource);
        writeChanges();
    }

    public List<String> getTestResourceDirectories() {
        List<String> testResources = new LinkedList<String>();
        // Reads the raw model. A missing build section or test-resource list gives an empty list,
        // and resources without a directory are left out.
        final Build build = pomFileHandler.getRawModel().getBuild();
        Optional.ofNullable(build).flatMap(b -> Optional.ofNullable(b.getTestResources()))
                .ifPresent(resources -> resources.stream().
                        filter(resource -> resource.getDirectory() != null).
                        forEach(resource -> testResources.add(resource.getDirectory())));
        return testResources;
    }

    public boolean hasTestResourceDirectory(String resourceDirectory) {
        return getTestResourceDirectories().contains(resourceDirectory);
    }

    private void writeChanges() {
        // The flag is raised before the write, so a change event caused by this write already
        // finds it set.
        this.programaticallyModified.set(true);
        this.pomFileHandler.writeChanges();
    }

    private void doAddDependency(MavenDependency dependency) {
        final Dependency newDependency = MavenCore.convert(dependency);
        pomFileHandler.addDependency(newDependency);
    }

    public boolean addPlugin(String pluginGroupId, String pluginArtifactId, String version, XmlEditionCallable edition) {
        // The plugin element is looked up or created before the callback runs; the pom is written
        // only when the callback returns true, and that result is passed back.
        XmlEditingHelper xmlEditorHelper = pomFileHandler.getOrCreatePlugin(pluginGroupId, pluginArtifactId, version);
        boolean editionSuccessful = edition.editXml(xmlEditorHelper);
        if (editionSuccessful) {
            writeChanges();
        }
        return editionSuccessful;
    }

    public boolean hasPlugin(String pluginGroupId, String pluginArtifactId) {
        // Uses the handler's model helper; hasPluginInLocalPom checks the pom's raw model only.
        MavenModelHelper mavenModelHelper = pomFileHandler.getMavenModelHelper();
        final org.apache.maven.model.Plugin plugin = mavenModelHelper.getPlugin(pluginGroupId, pluginArtifactId);
        if (plugin != null) {
            return true;
        }
        return false;
    }

    public Optional<MavenBuildPlugin> getPlugin(String pluginGroupId, String pluginArtifactId) {
        MavenModelHelper mavenModelHelper = pomFileHandler.getMavenModelHelper();
        final org.apache.maven.model.Plugin plugin = mavenModelHelper.getPlugin(pluginGroupId, pluginArtifactId);
        // The converted plugin carries a null configuration when the plugin declares none.
        return plugin == null ? Optional.empty() : Optional.of(convert(plugin));
    }


    public Optional<org.apache.maven.model.Plugin> getRawPlugin(String pluginGroupId, String pluginArtifactId) {
        MavenModelHelper mavenModelHelper = pomFileHandler.getMavenModelHelper();
        final org.apache.maven.model.Plugin plugin = mavenModelHelper.getPlugin(pluginGroupId, pluginArtifactId);
        return Optional.ofNullable(plugin);
    }

    public boolean hasPluginInLocalPom(String pluginGroupId, String pluginArtifactId) {
        final org.apache.maven.model.Model rawModel = pomFileHandler.getRawModel();

        final org.apache.maven.model.Plugin rawPlugin = new MavenModelHelper(rawModel).getPlugin(pluginGroupId, pluginArtifactId);
        if (rawPlugin != null) {
            return true;
        }
        return false;
    }

    private MavenBuildPlugin convert(org.apache.maven.model.Plugin plugin) {
        return MavenBuildPlugin.builder()
                .withGroupId(plugin.getGroupId())
                .withArtifactId(plugin.getArtifactId())
                .withVersion(plugin.getVersion())
                .withConfiguration(convert((Xpp3Dom) plugin.getConfiguration()))
                .build();
    }

    /**
     * Returns null for a missing configuration, otherwise a DomConfiguration view over the same
     * DOM.
     */
    private MavenBuildPlugin.Configuration convert(Xpp3Dom configuration) {
        return configuration == null ? null : new DomConfiguration(configuration);
    }

    public void addRepository(String mavenFacadeIdV2, String repositoryName, String mavenFacadeUrl) {
        final org.apache.maven.model.Repository mavenV2Repository;
        mavenV2Repository = new org.apache.maven.model.Repository();
        mavenV2Repository.setId(mavenFacadeIdV2);
        mavenV2Repository.setUrl(mavenFacadeUrl);
        mavenV2Repository.setName(repositoryName);
        // Every repository added here gets the "default" layout; the pom is written straight away.
        mavenV2Repository.setLayout(DEFAULT_LAYOUT);

        pomFileHandler.addRepository(mavenV2Repository);
        writeChanges();
    }

    public void addRepositoryBefore(String mavenFacadeIdV2, String repositoryName, String mavenFacadeUrl, Repository exchangeV1Repository) {
        final org.apache.maven.model.Repository mavenV2Repository;
        mavenV2Repository = new org.apache.maven.model.Repository();
        mavenV2Repository.setId(mavenFacadeIdV2);
        mavenV2Repository.setUrl(mavenFacadeUrl);
        mavenV2Repository.setName(repositoryName);
        mavenV2Repository.setLayout(DEFAULT_LAYOUT);

        // The given repository is copied field by field into a Maven repository with the default
        // layout, and passed to the handler after the new one as the entry it is placed relative
        // to.
        org.apache.maven.model.Repository mavenV1Repository;
        mavenV1Repository = new org.apache.maven.model.Repository();
        mavenV1Repository.setId(exchangeV1Repository.getId());
        mavenV1Repository.setUrl(exchangeV1Repository.getUrl());
        mavenV1Repository.setName(exchangeV1Repository.getName());
        mavenV1Repository.setLayout(DEFAULT_LAYOUT);

        pomFileHandler.addRepositoryBefore(mavenV2Repository, mavenV1Repository);
        writeChanges();
    }

    public boolean editPluginConfiguration(String pluginGroupId, String pluginArtifactId, XmlEditionCallable edition) {
        boolean editionSuccessful = false;
        // A null helper means the plugin is not under build/plugins; then false is returned and
        // nothing is written.
        XmlEditingHelper xmlEditorHelper = getEditorHelperForPluginConfiguration(pluginGroupId, pluginArtifactId);
        if (xmlEditorHelper != null) {
            // When the plugin has an executions element, the edit goes to the configuration of an
            // execution element, existing or newly created, rather than to the plugin-level
            // configuration.
            if (xmlEditorHelper.hasChild("executions")) {
                xmlEditorHelper = xmlEditorHelper.getOrCreateElement("executions").getOrCreateElement("execution");
            }
            xmlEditorHelper = xmlEditorHelper.getOrCreateElement("configuration");
            // The configuration element is created when missing; the pom is written only when the
            // callback returns true.
            editionSuccessful = edition.editXml(xmlEditorHelper);
            if (editionSuccessful) {
                writeChanges();
            }
        }
        return editionSuccessful;
    }

    public static boolean isMavenProperty(String value) {
        // True only when the whole value is wrapped as ${...}: "${v}" is true, while "a-${v}" and
        // null are false.
        if (value != null && value.startsWith(OPEN_PROPERTY_KEY) && value.endsWith(CLOSE_PROPERTY_KEY)) {
            return true;
        }
        return false;
    }

    public static String getMavenProperty(String value) {
        // Returns the text between the first "${" and the next "}": "${plugin.version}" gives
        // "plugin.version".
        return StringUtils.substringBetween(value, OPEN_PROPERTY_KEY, CLOSE_PROPERTY_KEY);
    }

    public boolean updatePluginVersion(String pluginGroupId, String pluginArtifactId, String version) {
        boolean editionSuccessful = false;
        // The plugin is looked up in the raw model, so the version seen is the one written in this
        // pom rather than an inherited one.
        final org.apache.maven.model.Model rawModel = pomFileHandler.getRawModel();

        final org.apache.maven.model.Plugin rawPlugin = new MavenModelHelper(rawModel).getPlugin(pluginGroupId, pluginArtifactId);
        if (rawPlugin != null) {
            String currentVersion = rawPlugin.getVersion();
            // A reference such as ${plugin.version} is kept, and the property plugin.version is
            // set to the new version instead. A literal version is replaced in the plugin's
            // version element. No local plugin means false and no write.
            if (isMavenProperty(currentVersion)) {
                // setProperty already writes the pom; writeChanges below writes it again.
                setProperty(getMavenProperty(currentVersion), version);
                editionSuccessful = true;
            } else {
                XmlEditingHelper xmlEditorHelper = getEditorHelperForPluginConfiguration(pluginGroupId, pluginArtifactId);
                if (xmlEditorHelper != null) {
                    xmlEditorHelper = xmlEditorHelper.getOrCreateElement("version");
                    xmlEditorHelper.setValue(version);
                    editionSuccessful = true;
                }

            }
        }
        if (editionSuccessful) {
            writeChanges();
        }
        return editionSuccessful;
    }

    private XmlEditingHelper getEditorHelperForPluginConfiguration(String pluginGroupId, String pluginArtifactId) {
        // Matches only plugins placed directly under project/build/plugins, by groupId and
        // artifactId given in double quotes.
        String xpathExpression = MessageFormat.format(
                "/pom:project/pom:build/pom:plugins/pom:plugin[pom:groupId=\"{0}\" and pom:artifactId=\"{1}\" ]",
                pluginGroupId, pluginArtifactId);
        try {
            XmlEditingHelper xmlEditorHelper = pomFileHandler.edit(xpathExpression);
            return xmlEditorHelper;
        } catch (XPathExpressionException e) {
            // Unlike the coordinate setters, an XPath error here is rethrown as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    private void ensurePomWellFormed() {
        // getName still works on a malformed pom by falling back to the project name, so the
        // message can always be built.
        if (!isPomWellFormed()) {
            throw new IllegalStateException("Trying to execute an operation over project \"" + getName()
                    + "\", which pom file is not well formed");
        }
    }

    public String getArtifactFinalName(PackagingOptions packagingOptions, Properties properties) {
        MavenModelHelper mavenModelHelper = pomFileHandler.getMavenModelHelper();
        // The final name comes from the model helper with the given properties, then has its
        // references resolved. A classifier adds a suffix: "app-1.0" with classifier
        // "mule-application" gives "app-1.0-mule-application".
        String artifactFinalName = mavenModelHelper.getArtifactFinalName(properties);
        artifactFinalName = this.getPropertyResolver().resolveProperties(artifactFinalName);
        Optional<String> classifierOptional = mavenModelHelper.getClassifier(packagingOptions);
        return artifactFinalName + classifierOptional.map(classifier -> "-" + classifier).orElse("");
    }

    public String getRawArtifactFinalName(PackagingOptions packagingOptions) {
        org.apache.maven.model.Model mavenModel = pomFileHandler.getRawModel();
        MavenModelHelper mavenModelHelper = pomFileHandler.getMavenModelHelper();
        org.apache.maven.model.Build build = mavenModel.getBuild();
        String rawArtifactFinalName = "";
        // Uses the finalName as written in the raw build section, without resolving it, or an
        // empty string when either is absent. The classifier suffix is added the same way, so no
        // finalName with classifier c gives "-c".
        if (build != null) {
            String modelName = mavenModel.getBuild().getFinalName();
            rawArtifactFinalName = modelName != null ? modelName : "";
        }
        Optional<String> classifierOptional = mavenModelHelper.getClassifier(packagingOptions);
        return rawArtifactFinalName + classifierOptional.map(classifier -> "-" + classifier).orElse("");
    }

    public IMavenPropertyResolver getPropertyResolver() {
        // The resolver comes from the handler, so it reflects the pom as last loaded.
        return pomFileHandler.getPropertyResolver();
    }

    @Override
    public void setProperty(String name, String value) {
        try {
            // Creates the properties element and the named child when they are missing, overwrites
            // the value, and writes on every call; an XPath failure is rethrown unchecked.
            XmlEditingHelper xmlEditingHelper = pomFileHandler.edit("/pom:project").getOrCreateElement("properties");
            xmlEditingHelper.getOrCreateElement(name).setValue(value);
            writeChanges();
        } catch (XPathExpressionException e) {
            throw new RuntimeException(e);
        }
    }

    public Map<String, String> getProperties() {
        // Reads the raw model's properties only, casting each key and value to String.
        Properties properties = pomFileHandler.getRawModel().getProperties();
        return properties.entrySet().stream().collect(Collectors.toMap(entry -> (String) entry.getKey(), entry -> (String) entry.getValue()));
    }

    @Override
    public Optional<String> getProperty(String key) {
        // Reads the handler's Maven model, not the raw model that getProperties uses. The value is
        // returned as stored, without resolving references, and is empty for a malformed pom or an
        // unknown key.
        if (isPomWellFormed()) {
            return Optional.ofNullable(pomFileHandler.getMavenModel().getProperties()).map(properties -> properties.getProperty(key));
        }
        return Optional.empty();
    }

    public void removePlugin(String pluginGroupId, String pluginArtifactId) {
        // Writes the pom even when no such plugin was declared.
        pomFileHandler.removePlugin(pluginGroupId, pluginArtifactId);
        writeChanges();
    }

    public void removeProperty(String name) {
        // Writes the pom even when no such property was declared.
        pomFileHandler.removeProperty(name);
        writeChanges();
    }

    public boolean hasProperty(String name) {
        return getProperty(name).isPresent();
    }

    public File getLocallyInstalledArtifact() {
        String sep = File.separator;
        // getGroupId, getArtifactId and getVersion throw IllegalStateException on a malformed pom,
        // so this method does too.
        String groupId = getGroupId();
        String artifactId = getArtifactId();
        String finalName = getArtifactFinalName(PackagingOptions.DEFAULT, new Properties());
        String version = getVersion();

        final String m2repoPath = "";
        StringBuilder pathBuilder = new StringBuilder("");
        if (m2repoPath != null && StringUtils.isNotBlank(m2repoPath)) {
            pathBuilder.append(m2repoPath).append(sep);
            for (String segment : groupId.split("\\.")) {
                pathBuilder.append(segment).append(sep);
            }
            pathBuilder.append(artifactId).append(sep).append(version).append(sep).append(finalName).append(".zip");
        }

        return new File(pathBuilder.toString());
    }

    public void pomChanged() {
        // When this is the first notification following an automated change, is
        // skipped. This prevents having multiple update events on the project
        // model in the same flow
        if (!programaticallyModified.compareAndSet(true, false)) {
            // compareAndSet tests and clears the flag in one atomic step, so each raised flag
            // absorbs exactly one event. An outside edit reloads the pom inside the diffing
            // wrapper, and the post-change event is fired only after the reload.
            runNotifyingDependencyChanges(() -> {
                loadPomContents();
                postPomChanged();
            });
        }
    }

    /**
     * Takes a snapshot of coordinates, extensions, the dependency groups, the domain and the
     * runtime, runs the edit, takes a second snapshot and notifies in a fixed order: coordinates,
     * extensions, dependencies, API specs, async API specs, domain, runtime.
     */
    protected void runNotifyingDependencyChanges(Runnable runnable) {
        MavenDependency previousCoordinates = getCoordinates();
        List<MuleExtension> previousExtensions = getMuleExtensions();
        List<MavenDependency> previousDependencies = getDependencies();
        List<MavenDependency> previousAPIDependencies = getAPISpecDependencies();
        List<MavenDependency> previousAsyncAPIDependencies = getAsyncAPISpecDependencies();
        Optional<MavenDependency> previousDomainDependency = getDomainDependency();
        Optional<String> previousRuntimeQualifier = getRuntimeQualifier();
        runnable.run();

        MavenDependency currentCoordinates = getCoordinates();
        List<MuleExtension> currentExtensions = getMuleExtensions();
        List<MavenDependency> currentDependencies = getDependencies();
        List<MavenDependency> currentAPIDependencies = getAPISpecDependencies();
        List<MavenDependency> currentAsyncAPIDependencies = getAsyncAPISpecDependencies();
        Optional<MavenDependency> currentDomainDependency = getDomainDependency();
        Optional<String> currentRuntimeQualifier = getRuntimeQualifier();

        compareAndNotifyCoordinates(previousCoordinates, currentCoordinates);
        compareAndNotify(previousExtensions, currentExtensions);
        compareAndNotifyDependencies(previousDependencies, currentDependencies);
        compareAndNotifyAPISpecDependencies(previousAPIDependencies, currentAPIDependencies);
        compareAndNotifyAsyncAPISpecDependencies(previousAsyncAPIDependencies, currentAsyncAPIDependencies);
        compareAndNotifyDomain(previousDomainDependency, currentDomainDependency);
        compareAndNotifyRuntimeQualifier(previousRuntimeQualifier, currentRuntimeQualifier);
    }

    private MavenDependency getCoordinates() {
        // Uses the values as stored in the handler's model, without resolving properties and
        // without the well-formedness guard used by getGroupId.
        org.apache.maven.model.Model mavenModel = this.pomFileHandler.getMavenModel();
        return PojoMavenDependencyBuilder.newInstance()
                .withGroupId(mavenModel.getGroupId())
                .withArtifactId(mavenModel.getArtifactId())
                .withVersion(mavenModel.getVersion())
                .build();
    }


    private void compareAndNotifyCoordinates(MavenDependency previousCoordinates, MavenDependency currentCoordinates) {
        // Decided by MavenDependency equality; listeners hear nothing when the coordinates compare
        // equal.
        if (!previousCoordinates.equals(currentCoordinates)) {
            modelListeners.forEach(listener -> listener.coordinatesChangedInModel(this, previousCoordinates, currentCoordinates));
        }
    }

    /**
     * Notifies the listeners with the previous and the current domain dependency, whether they differ or not.
     * That way, the listener can decide if it has to do something or not.
     */
    public void compareAndNotifyDomain(Optional<MavenDependency> previousDomainDependency,
                                       Optional<MavenDependency> currentDomainDependency) {
        modelListeners.forEach(listener -> listener.domainDependencyChangedInModel(this, previousDomainDependency, currentDomainDependency));
    }

    private void compareAndNotifyRuntimeQualifier(Optional<String> previousRuntimeQualifier, Optional<String> currentRuntimeQualifier) {
        // Optional equality, so two empty values, or two equal ids, count as unchanged and notify
        // no one.
        if (!previousRuntimeQualifier.equals(currentRuntimeQualifier)) {
            modelListeners.forEach(listener -> listener.runtimeQualifierChangedInModel(this, previousRuntimeQualifier, currentRuntimeQualifier));
        }
    }

    private void compareAndNotifyDependencies(List<MavenDependency> previousDependencies, List<MavenDependency> currentDependencies) {
        // Listeners get the removed list before the added list, and each only when it is
        // non-empty: previous [A,B] and current [B,C] give removed [A] and added [C].
        Optional<List<MavenDependency>> removed = getDifference(previousDependencies, currentDependencies);
        Optional<List<MavenDependency>> added = getDifference(currentDependencies, previousDependencies);

        modelListeners.forEach(listener -> {
            removed.ifPresent(dependency -> listener.dependenciesRemovedFromModel(this, dependency));
            added.ifPresent(dependency -> listener.dependenciesAddedToModel(this, dependency));
        });
    }

    private void compareAndNotify(List<MuleExtension> previousExtensions, List<MuleExtension> currentExtensions) {
        // Membership is decided by MuleExtension.equalsWithScope instead of List.contains.
        Optional<List<MuleExtension>> removed = getDifference(previousExtensions, currentExtensions, this::containsMuleExtension);
        Optional<List<MuleExtension>> added = getDifference(currentExtensions, previousExtensions, this::containsMuleExtension);

        modelListeners.forEach(listener -> {
            removed.ifPresent(extensions -> listener.extensionsRemovedFromModel(this, extensions));
            added.ifPresent(extensions -> listener.extensionsAddedToModel(this, extensions));
        });
    }

    private void compareAndNotifyAPISpecDependencies(List<MavenDependency> previousAPIDependencies, List<MavenDependency> currentAPIDependencies) {
        Optional<List<MavenDependency>> removed = getDifference(previousAPIDependencies, currentAPIDependencies);
        Optional<List<MavenDependency>> added = getDifference(currentAPIDependencies, previousAPIDependencies);

        modelListeners.forEach(listener -> {
            removed.ifPresent(dependency -> listener.apiSpecDependenciesRemovedFromModel(this, dependency));
            added.ifPresent(dependency -> listener.apiSpecDependenciesAddedToModel(this, dependency));
        });
    }

    private void compareAndNotifyAsyncAPISpecDependencies(List<MavenDependency> previousAsyncAPIDependencies, List<MavenDependency> currentAsyncAPIDependencies) {
        // Async API changes go through the same apiSpec listener callbacks as ordinary API spec
        // changes, so a listener cannot tell the two kinds apart.
        Optional<List<MavenDependency>> removed = getDifference(previousAsyncAPIDependencies, currentAsyncAPIDependencies);
        Optional<List<MavenDependency>> added = getDifference(currentAsyncAPIDependencies, previousAsyncAPIDependencies);

        modelListeners.forEach(listener -> {
            removed.ifPresent(dependency -> listener.apiSpecDependenciesRemovedFromModel(this, dependency));
            added.ifPresent(dependency -> listener.apiSpecDependenciesAddedToModel(this, dependency));
        });
    }

    private boolean containsMuleExtension(List<MuleExtension> extensions, MuleExtension extension) {
        return extensions.stream().anyMatch(extension::equalsWithScope);
    }

    private <T> Optional<List<T>> getDifference(List<T> aCollection, List<T> anotherCollection) {
        // Membership here falls back to List::contains, which relies on the elements' equals.
        return getDifference(aCollection, anotherCollection, List::contains);
    }

    private <T> Optional<List<T>> getDifference(List<T> aCollection, List<T> anotherCollection, BiPredicate<List<T>, T> containingPredicate) {
        // Keeps the order of aCollection, and duplicates in it are kept once each. An empty
        // difference becomes Optional.empty, so callers skip the listener call.
        List<T> difference = aCollection.stream()
                .filter(ext -> !containingPredicate.test(anotherCollection, ext))
                .collect(Collectors.toList());
        return difference.isEmpty() ? Optional.empty() : Optional.of(difference);
    }


    private void postPomChanged() {
        // The event carries this model's pom resource and its project.
        MuleCorePlugin.getEventBus().fireEvent(
                PomChangedEvent.postFileChanged(pomResource, pomResource.getProject()));
    }

    @Override
    public List<MavenDependency> getDependencies() {
        // Returns plain dependencies only: it leaves out mule-plugin and mule-domain classifiers
        // and any classifier CoreUtils counts as an API type, and converts the rest with
        // properties resolved. A malformed pom gives an empty list.
        if (isPomWellFormed()) {
            List<Dependency> dependencies = pomFileHandler.getMavenModel().getDependencies();
            List<MavenDependency> collect = dependencies.stream()
                    .filter(dep -> !isMuleExtensionDependency(dep) && !isMuleDomainDependency(dep) && !isAnyApiDepType(dep))
                    .map(this::convert)
                    .collect(Collectors.toList());
            return collect;
        }
        return Collections.emptyList();
    }

    @Override
    public List<Repository> getRepositories() {
        // Read from the handler's model without a well-formedness check.
        return pomFileHandler
                .getMavenModel()
                .getRepositories()
                .stream()
                .map(RepositoryFactory::create)
                .collect(Collectors.toList());
    }

    @Override
    public String getName() {
        if (isPomWellFormed()) {
            // Uses the pom's name element or, when it is absent, the artifactId, with references
            // resolved; a malformed pom gives the workspace project's name instead.
            String projectName = Optional.ofNullable(pomFileHandler.getMavenModel().getName()).orElseGet(this::getArtifactId);
            projectName = this.getPropertyResolver().resolveProperties(projectName);
            return projectName;
        } else {
            return pomResource.getProject().getName();
        }
    }

    @Override
    public String getDescription() {
        if (isPomWellFormed()) {
            // An absent description and a malformed pom both give an empty string.
            return Optional.ofNullable(pomFileHandler.getMavenModel().getDescription()).orElse("");
        } else {
            return "";
        }
    }


    @Override
    public Optional<String> getRuntimeQualifier() {
        // The id of the server definition that getRuntime matches, or empty when none matches.
        return getRuntime().map(IServerDefinition::getId);
    }

    public Optional<IServerDefinition> getRuntime() {
        if (isPomWellFormed()) {
            // Uses the resolved app.runtime value or, when it is absent, the default server's
            // version-with-suffix; the first server definition that VersionComparator rates equal
            // is returned.
            String runtimeVersion = getResolvedMuleVersionInPom().orElseGet(CoreUtils.getDefaultServer()::getVersionWithSuffix);
            List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
            try {
                VersionComparator versionComparator = VersionComparator.forVersion(runtimeVersion);
                return serverDefinitions.stream().
                        filter(server -> versionComparator.compareVersionTo(server.getVersionWithSuffix()) == 0).
                        findFirst();
            } catch (IllegalArgumentException e) {
                return Optional.empty();
            }
        } else {
            // A malformed pom falls back to the default server rather than to empty.
            return Optional.of(CoreUtils.getDefaultServer());
        }
    }

    @Override
    public void setRuntimeQualifier(String runtimeId) {
        // The id is looked up in the server manager; setProperty writes the pom, and writeChanges
        // below writes it again.
        final String versionWithSuffix = MuleCorePlugin.getServerManager().getServerDefinition(runtimeId).getVersionWithSuffix();
        setProperty(getMuleVersionPropertyName(), versionWithSuffix);
        writeChanges();
    }

    @Override
    public void setName(String name) {
        // Compared with getName, which falls back to the artifactId, so setting a name equal to
        // the artifactId when no name element exists writes nothing.
        if (!name.equals(getName())) {
            try {
                pomFileHandler.edit("/pom:project").getOrCreateElement("name").setValue(name);
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }
            writeChanges();
        }
    }

    @Override
    public void setDescription(String description) {
        try {
            // A missing description element is created before the properties element, and an
            // existing one is updated in place.
            pomFileHandler.edit("/pom:project").getOrCreateElementBeforeNode("description", "properties").setValue(description);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        writeChanges();
    }

    @Override
    public List<MuleExtension> getMuleExtensions() {
        // Has no well-formedness guard. Each mule-plugin dependency becomes an extension whose
        // first two arguments are both the group:artifact:version text, and whose scope is passed
        // as declared, possibly null.
        return pomFileHandler.getMavenModel().getDependencies()
                .stream()
                .filter(this::isMuleExtensionDependency)
                .map(dep -> {
                    String qualifier = getGav(dep);
                    return new MuleExtension(qualifier, qualifier, dep.getScope());
                })
                .collect(Collectors.toList());
    }

    protected boolean isMuleExtensionDependency(Dependency dep) {
        // Exact match on the mule-plugin classifier.
        return "mule-plugin".equals(dep.getClassifier());
    }

    private boolean isMuleDomainDependency(Dependency dep) {
        return "mule-domain".equals(dep.getClassifier());
    }

    private boolean isApiSpecDep(Dependency dep) {
        return CoreUtils.isAPIClassifier(dep.getClassifier());
    }

    private boolean isDwLibraryDep(Dependency dep) {
        return CoreUtils.isDwLibraryClassifier(dep.getClassifier());
    }

    private boolean isAsyncApiDep(Dependency dep) {
        return CoreUtils.isAsyncAPIClassifier(dep.getClassifier());
    }

    private boolean isAnyApiDepType(Dependency dep) {
        return CoreUtils.isAnyAPITypeClassifier(dep.getClassifier());
    }

    protected String getGav(Dependency dep) {
        // Joins the three values with colons, for example "org.example:demo:1.0.0"; a missing part
        // shows up as "null".
        return dep.getGroupId() + ":" + dep.getArtifactId() + ":" + dep.getVersion();
    }

    @Override
    public void addMuleExtension(MuleExtension muleExtension) {
        final MavenDependency dependency = MavenUtils.getDependency(muleExtension);
        // Runs inside the diffing wrapper, so listeners hear about the added extension and any
        // other change the edit causes.
        runNotifyingDependencyChanges(() -> addDependency(dependency));
    }

    @Override
    public void removeMuleExtension(MuleExtension muleExtension) {
        final MavenDependency dependency = MavenUtils.getDependency(muleExtension);
        runNotifyingDependencyChanges(() -> removeDependency(dependency));
    }

    @Override
    public void addModelListener(IMuleProjectModelListener modelListener) {
        modelListeners.add(modelListener);
    }

    @Override
    public void removeModelListener(IMuleProjectModelListener modelListener) {
        modelListeners.remove(modelListener);
    }

    @Override
    public void onMuleProjectOpened(IProject project) {
    }

    @Override
    public void postPomChanged(IResource resource, IProject project) {
        // The three marker rules are applied in order; a CoreException from any of them skips the
        // rest and is logged.
        if (resource.equals(pomResource)) {
            try {
                // Create whatever marker based on here
                pomFileExistsRule.apply(project);
                pomFileValidRule.apply(project);
                semanticVersioningRule.apply(project);
            } catch (CoreException e) {
                MuleCorePlugin.logError("There was a problem creating or clearing markers from project " + project, e);
            }
        }
    }

    @Override
    public void onPomDeleted(IResource resource, IProject project) {
        if (resource.equals(pomResource)) {
            try {
                // On deletion only the existence rule is re-applied.
                pomFileExistsRule.apply(project);
            } catch (CoreException e) {
                MuleCorePlugin.logError("There was a problem creating or clearing markers from project " + project, e);
            }
        }
    }

    @Override
    public void addMavenDependency(MavenDependency dependency) {
        // Runs inside the diffing wrapper, so listeners are told what changed.
        runNotifyingDependencyChanges(() -> addDependency(dependency));
    }

    @Override
    public void addMavenDependencies(List<MavenDependency> dependencies) {
        // The whole batch runs in one diffing pass, so listeners get at most one added list for
        // all of it.
        runNotifyingDependencyChanges(() -> addDependencies(dependencies));
    }

    @Override
    public void removeMavenDependency(MavenDependency dependency) {
        runNotifyingDependencyChanges(() -> removeDependency(dependency));
    }

    public void setProjectType(ProjectType projectType) {
        // Writes projectType.projectType() as the classifier in the Mule plugin's configuration,
        // which is an execution's configuration when the plugin has executions. Without a Mule
        // plugin only a warning is logged.
        Optional<Plugin> mulePackagerPlugin = getMulePlugin();
        if (mulePackagerPlugin.isPresent()) {
            Plugin plugin = mulePackagerPlugin.get();
            editPluginConfiguration(plugin.getGroupId(), plugin.getArtifactId(),
                    xmlEditorHelper -> {
                        xmlEditorHelper.getOrCreateElement("classifier").setValue(projectType.projectType());
                        return true;
                    });
        } else {
            MuleCorePlugin.logWarning("Mule maven plugin could not be found, please check your pom.xml");
        }
    }

    public void removeMulePluginClassifier() {
        // getOrCreateElement followed by remove leaves no classifier either way, and the pom is
        // written even when there was none; nothing happens without a Mule plugin.
        getMulePlugin()
                .ifPresent(plugin ->
                        editPluginConfiguration(plugin.getGroupId(), plugin.getArtifactId(),
                                xmlEditorHelper ->
                                {
                                    xmlEditorHelper.getOrCreateElement("classifier").remove();
                                    return true;
                                }));
    }

    private Optional<Plugin> getMulePlugin() {
        MavenModelHelper mavenModelHelper = pomFileHandler.getMavenModelHelper();
        // A null from findMulePlugin becomes an empty Optional.
        return Optional.ofNullable(mavenModelHelper.findMulePlugin());
    }

    /**
     * Looks for the classifier only at configuration/classifier directly under the plugin element.
     * XPath errors are printed and give an empty result, and the text found is mapped by
     * ProjectType.getProjectTypeFromValue.
     */
    public Optional<ProjectType> getProjectType() {
        Optional<Plugin> mulePackagerPlugin = getMulePlugin();
        Optional<ProjectType> result = Optional.empty();
        if (mulePackagerPlugin.isPresent()) {
            Plugin plugin = mulePackagerPlugin.get();
            XmlEditingHelper editorHelperForPluginConfiguration = getEditorHelperForPluginConfiguration(plugin.getGroupId(), plugin.getArtifactId());
            try {
                XmlEditingHelper findChild = editorHelperForPluginConfiguration.findChild("pom:configuration/pom:classifier");
                if (findChild != null) {
                    result = ProjectType.getProjectTypeFromValue(findChild.getNode().getTextContent());
                }
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }
        } else {
            MuleCorePlugin.logWarning("Mule maven plugin could not be found, please check your pom.xml");
        }
        return result;

    }

    /**
     * Read-only view over a plugin's configuration DOM. Each navigation wraps the child nodes in
     * new instances that point at the same nodes.
     */
    private static class DomConfiguration implements MavenBuildPlugin.Configuration {

        private Xpp3Dom configurationDom;

        public DomConfiguration(Xpp3Dom configurationDom) {
            this.configurationDom = configurationDom;
        }

        @Override
        public Optional<MavenBuildPlugin.Configuration> getChild(String name) {
            Xpp3Dom child = configurationDom.getChild(name);
            // Empty when no child has the given name.
            return child == null ? Optional.empty() : Optional.of(new DomConfiguration(child));
        }

        @Override
        public List<MavenBuildPlugin.Configuration> getChildren(String name) {
            // Wraps each matching child in the order the DOM returns them.
            return Stream.of(configurationDom.getChildren(name)).map(DomConfiguration::new).collect(Collectors.toList());
        }

        @Override
        public String getValue() {
            return configurationDom.getValue();
        }

        @Override
        public List<MavenBuildPlugin.Configuration> getChildren() {
            return Stream.of(configurationDom.getChildren()).map(DomConfiguration::new).collect(Collectors.toList());
        }

        @Override
        public String getName() {
            return configurationDom.getName();
        }
    }

    @Override
    public List<MavenDependency> getAPISpecDependencies() {
        if (isPomWellFormed()) {
            List<Dependency> dependencies = pomFileHandler.getMavenModel().getDependencies();
            // Keeps only dependencies whose classifier CoreUtils treats as an API spec, converted
            // with properties resolved.
            return dependencies.stream()
                    .filter(this::isApiSpecDep)
                    .map(this::convert)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public List<MavenDependency> getDataWeaveDependencies() {
        if (isPomWellFormed()) {
            List<Dependency> dependencies = pomFileHandler.getMavenModel().getDependencies();
            // Keeps only dependencies whose classifier CoreUtils treats as a DataWeave library.
            return dependencies.stream()
                    .filter(this::isDwLibraryDep)
                    .map(d -> convert(d))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public List<MavenDependency> getAsyncAPISpecDependencies() {
        if (isPomWellFormed()) {
            List<Dependency> dependencies = pomFileHandler.getMavenModel().getDependencies();
            // Keeps only dependencies whose classifier CoreUtils treats as an async API spec.
            return dependencies.stream()
                    .filter(this::isAsyncApiDep)
                    .map(this::convert)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public List<MavenDependency> getAllAPIDependencies() {
        if (isPomWellFormed()) {
            // Lists API spec dependencies first, then async API spec dependencies; a malformed pom
            // gives an empty list.
            List<MavenDependency> apiDependencies = new ArrayList<>();
            apiDependencies.addAll(getAPISpecDependencies());
            apiDependencies.addAll(getAsyncAPISpecDependencies());
            return apiDependencies;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public Optional<MavenDependency> getDomainDependency() {
        if (isPomWellFormed()) {
            List<Dependency> dependencies = pomFileHandler.getMavenModel().getDependencies();
            // Returns the first mule-domain dependency in declaration order; any later ones are
            // ignored.
            return dependencies.stream()
                    .filter(this::isMuleDomainDependency)
                    .map(this::convert)
                    .findFirst();
        }
        return Optional.empty();
    }

    @Override
    public void setDomainDependency(Optional<MavenDependency> newDomainDependency) {
        // The current domain is read before the wrapper runs. Removal and addition happen in one
        // diffing pass, so listeners get a single domain notification with old and new values. An
        // empty argument just removes the current domain, and removal affects only locally
        // declared entries.
        Optional<MavenDependency> currentDomainDependency = getDomainDependency();
        runNotifyingDependencyChanges(() -> {
            currentDomainDependency.ifPresent(this::removeDependency);
            newDomainDependency.ifPresent(this::addDependency);
        });
    }
}
