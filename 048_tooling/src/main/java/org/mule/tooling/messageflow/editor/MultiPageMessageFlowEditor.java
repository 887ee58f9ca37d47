/*
 * Runs a multi-page form editor over one Mule XML configuration, with a graphical flow page, a
 * global-elements page and an XML source page that all read the same text document. init turns the
 * input (a workspace file, an in-memory external configuration, a jar entry or other storage) into
 * a project, a read-only flag and an editor input. addPages then builds the pages inside a design
 * context while holding editorPagesInitLock. Leaving the source page, saving from it, or an
 * outside content change re-parses the text into a MuleConfiguration and reloads the graphical
 * pages through updateFlowFromSource. Flow-page dirty changes and metadata-propagation events
 * queue a background validation, whose errors become file markers, page error icons and pruned
 * source annotations.
 */
package org.mule.tooling.messageflow.editor;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.eclipse.core.internal.events.ResourceDelta;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.ui.internal.revision.FileRevisionEditorInput;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JarEntryFile;
import org.eclipse.jdt.internal.ui.javaeditor.JarEntryEditorInput;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSessionEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentRewriteSessionListener;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.INavigationLocationProvider;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.part.MultiPageSelectionProvider;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.text.JobSafeStructuredDocument;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.xml.core.internal.provisional.contenttype.ContentTypeIdForXML;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.background.BackgroundRequestExecutor;
import org.mule.tooling.core.background.ExecutableRequest;
import org.mule.tooling.core.background.KeyedStore;
import org.mule.tooling.core.background.SimpleExecutableRequestProcessor;
import org.mule.tooling.core.builder.MuleMarkers;
import org.mule.tooling.core.builder.TransformerUtils;
import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.cache.IXmlConfigurationProvider;
import org.mule.tooling.core.cache.MuleConfigurationUtils;
import org.mule.tooling.core.cache.internal.ExternalMuleContentHandler;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.location.IAbsoluteLocation;
import org.mule.tooling.core.dom.location.IElementLocation;
import org.mule.tooling.core.dom.location.ILineLocation;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleModuleManagerRestartedListener;
import org.mule.tooling.core.event.IMuleRuntimeChangedListener;
import org.mule.tooling.core.event.MuleConfigurationSavedEvent;
import org.mule.tooling.core.event.OnXmlDocumentEditedEvent;
import org.mule.tooling.core.event.UpdateFlowFromSourceEvent;
import org.mule.tooling.core.event.resource.FileChangedEvent;
import org.mule.tooling.core.event.resource.FileChangedEventListener;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.SchemaLocationLookupManager;
import org.mule.tooling.core.sax.SAXUtils;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;
import org.mule.tooling.messageflow.Activator;
import org.mule.tooling.messageflow.editor.comments.BlockXmlAnalyzer;
import org.mule.tooling.messageflow.editor.comments.TypingXmlAnalyzer;
import org.mule.tooling.messageflow.editpart.CollapsibleContainerController;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.events.IMetadataPropagationFinishedListener;
import org.mule.tooling.messageflow.events.PropagationEventTypes;
import org.mule.tooling.messageflow.outline.MessageFlowOutlinePage;
import org.mule.tooling.messageflow.util.ResourceDeltaDecorator;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.path.MulePathsCache;
import org.mule.tooling.runtime.launch.XmlInput;
import org.mule.tooling.runtime.launch.XmlStorage;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.InMemoryConfigurationFile;
import org.mule.tooling.utils.InMemoryFile;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.collection.ListView;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Besides being a form editor, the class listens for POST_BUILD workspace changes, jumps to
 * markers and supplies navigation-history locations, so it is wired into several workbench
 * services at once.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class MultiPageMessageFlowEditor extends FormEditor implements IResourceChangeListener, IGotoMarker, INavigationLocationProvider {

    // Shared zero-length result, returned whenever validation is skipped, so callers can always
    // iterate the result without a null check.
    private static final IMuleError[] MULE_ERRORS_EMPTY_ARRAY = new IMuleError[0];

    // One executor serves every open editor. Its KeyedStore keys requests by the edited file's
    // full path, so pending validations of the same file share a key. Its jobs run at Job.DECORATE
    // priority, so validation yields to more urgent background work.
    private static BackgroundRequestExecutor<ValidateFromEditorRequest> requestExecutor = BackgroundRequestExecutor
            .builder("Flow editor validation", new SimpleExecutableRequestProcessor())
            .store(new KeyedStore(r -> ((ValidateFromEditorRequest) r).getFilePath()))
            .jobConfigurer(job -> ((Job) job).setPriority(Job.DECORATE))
            .buildSimple(true, 0L);

    // Value written to the dom4j factory system property in addPages, which sets the factory for
    // the whole JVM and not just for this editor.
    public static final String SAX_FACTORY = "org.mule.tooling.core.sax.SAXDocumentFactoryWithLocator";

    public static final String EDITOR_ID = "org.mule.tooling.messageflow.messageFlowEditor";

    public static final String globalNameAttributeName = "name";

    public static final String PALETTE_VIEW_ID = "org.mule.tooling.ui.palette.PaletteView";
    // Set by init from the input type: in-memory, jar-entry and storage inputs are read-only. A
    // read-only editor registers no bus or workspace listeners, adds no source property listener,
    // gets the read-only title image and opens its XML page on an XmlInput storage instead of the
    // file.
    public boolean readOnly = false;
    protected MessageFlowEditor flowEditor;

    private GlobalElementEditor globalsEditor;
    private StructuredTextEditor source;

    // Page indices come from addPage while pages are built. For domain projects the flow page is
    // never added, so flowEditorIndex keeps its default 0.
    private int flowEditorIndex;
    private int globalsEditorIndex;
    private int sourceEditorIndex;
    // Index of the page last accepted by pageChange. It is used to tell whether the user is
    // leaving the source page, and to go back to that page when re-parsing fails.
    private int oldIndex;

    // Text of the XML document at the last page change or save. sourceChanged compares against it
    // to decide whether an XML-edited event must be fired.
    private String oldContent = "";

    // Created in basicInitialization, so it stays null for storage inputs and closed projects.
    // addSavedListener assumes it exists.
    private List<IMessageFlowEditorSavedListener> savedListener;

    private String unchangedText;

    // Static re-entrancy guard for selectOpenEditorsOfProject. A nested call made while a scan is
    // in progress returns two empty lists.
    private static boolean openingAllEditors = false;

    protected IMuleProject muleProject;
    // Own copy of the page-change listeners, compared by identity, which firePageChanged notifies.
    // Every listener is also registered with the superclass.
    private final ListenerList<IPageChangedListener> pageChangeListeners = new ListenerList<>(ListenerList.IDENTITY);
    // Maps each known namespace prefix to its namespace. renamedNamespaces uses it to spot
    // declarations the document binds under a different prefix.
    private Map<String, Namespace> namespaceByPrefix;
    private final EventBusHelper eventBusHelper = new EventBusHelper();
    // addPages holds this lock while it adds and initializes pages. The XML provider's getXml
    // takes it as well until editorPagesInitialized is set, so a half-built editor never hands out
    // its text.
    private final Object editorPagesInitLock = new Object();
    private boolean editorPagesInitialized = false;
    // Set as the first step of dispose, so bus callbacks, async closes and background validations
    // that arrive later can bail out early.
    private boolean disposed = false;

    // Re-enables checking on the flow editor whenever a property of the source editor changes. It
    // is created only for writable inputs and attached in setSource.
    private IPropertyListener propertyChangedListener;

    // When empty, saveEditor calls doSave on the page directly. setSaveAction replaces that for
    // the saves made by saveEditor only.
    private Optional<BiConsumer<EditorPart, IProgressMonitor>> saveAction = Optional.empty();

    // Set by doSave and cleared by resourceChanged once the resulting content change arrives. This
    // keeps the editor from re-parsing its own save.
    private boolean saving;

    // Attached only while the source page is active (see pageChange). It reacts to single edits
    // made outside a document rewrite session.
    private IDocumentListener xmlChangeListener = new IDocumentListener() {

        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        public void documentChanged(DocumentEvent event) {
            IDocument doc = event.getDocument();
            // changes made inside a rewrite session are handled by the rewrite session listener
            if (doc instanceof IDocumentExtension4 && ((IDocumentExtension4) doc).getActiveRewriteSession() == null) {
                // Documents do not allow edits from inside documentChanged, so the double-dash
                // comment fix-up is queued as a post-notification replace. The document runs it
                // after all listeners have been told of the current change.
                IDocumentExtension.IReplace replace = (document, owner) -> {
                    if (event.getDocument() instanceof JobSafeStructuredDocument) {
                        IStructuredDocument structuredDocument = (JobSafeStructuredDocument) event.getDocument();
                        TypingXmlAnalyzer xmlAnalyzer = new TypingXmlAnalyzer();
                        xmlAnalyzer.replaceDoubleDashComments(structuredDocument);
                    }
                };
                ((IDocumentExtension) doc).registerPostNotificationReplace(this, replace);
            }
        }
    };

    // Handles the bulk edits that documentChanged skips. It runs the block analyzer on every
    // session event, so it fires both when a rewrite session starts and when it stops.
    private IDocumentRewriteSessionListener xmlChangeRewriteSessionListener = new IDocumentRewriteSessionListener() {

        public void documentRewriteSessionChanged(DocumentRewriteSessionEvent event) {
            if (event.getDocument() instanceof JobSafeStructuredDocument) {
                IStructuredDocument structuredDocument = (JobSafeStructuredDocument) event.getDocument();
                BlockXmlAnalyzer xmlAnalyzer = new BlockXmlAnalyzer();
                xmlAnalyzer.replaceDoubleDashComments(structuredDocument);
            }
        }
    };


    // Returns null before the pages exist and after dispose, so callers must handle a missing
    // configuration.
    public MuleConfiguration getMuleConfiguration() {
        if (getFlowEditor() != null && !isDisposed()) {
            return getFlowEditor().getMuleConfiguration();
        }
        return null;
    }

    /**
     * Replaces the action used to save the individual editor pages.
     */
    public void setSaveAction(BiConsumer<EditorPart, IProgressMonitor> saveAction) {
        this.saveAction = Optional.of(saveAction);
    }

    // Order matters here. The project must exist before the input supplier runs, because the
    // jar-entry supplier searches muleProject's configuration cache. Namespaces are gathered
    // before the flow editor exists, so getServerDefinition returns null and only the
    // schema-lookup namespaces are mapped. A closed project sets nothing up and schedules an
    // asynchronous close.
    private void basicInitialization(IProject project, IEditorSite site, boolean readOnly, Supplier<FileEditorInput> getEditorInput) throws PartInitException {
        if (project.isOpen()) {
            try {
                createMuleProject(project);
            } catch (Exception e) {
                throw new PartInitException("Failed to create initialize mule project.", e);
            }
            this.namespaceByPrefix = this.initializeNamespaceByPrefix();
            // For jar entries the supplier yields null when no external configuration has the
            // entry's name, and the input is then set to null.
            this.setInput(getEditorInput.get());
            // Installs the delegating SelectionProvider before the pages exist, so the workbench
            // sees one provider for all pages.
            site.setSelectionProvider(new SelectionProvider(this));
            this.savedListener = new ArrayList<>();
            if (!readOnly) {
                registerListener();
                // Only created here; setSource attaches it once the source editor exists.
                propertyChangedListener = new IPropertyListener() {
                    public void propertyChanged(Object source, int propId) {
                        getFlowEditor().enableChecking(true);
                    }
                };
            }
        } else {
            closeLater();
        }
    }

    // Sets up the editor according to the input type and marks read-only inputs. A workspace file
    // that no longer exists is left uninitialized, without an exception. Any input type that is
    // not listed is rejected with IllegalArgumentException.
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        this.setSite(site);
        if (input instanceof FileEditorInput) {

            FileEditorInput fileEditorInput = (FileEditorInput) input;
            IFile file = fileEditorInput.getFile();

            // In-memory files are accepted only as InMemoryConfigurationFile. Any other in-memory
            // file fails the editor's creation with PartInitException.
            if (!(file instanceof InMemoryFile)) {
                if (file.exists()) {
                    this.readOnly = false;
                    IProject project = file.getProject();

                    basicInitialization(project, site, readOnly, () -> fileEditorInput);
                }
            } else {
                if (!(file instanceof InMemoryConfigurationFile)) {
                    throw new PartInitException("Cannot initialize MuliPageMessageFlowEditor for '" + file.getFullPath().toOSString() + "'");
                }
                // in case of an external configuration, it is read-only
                this.readOnly = true;
                IProject project = file.getProject();
                basicInitialization(project, site, readOnly, () -> fileEditorInput);
            }
        } else if (input instanceof JarEntryEditorInput) {

            // A configuration opened from a jar has no workspace file, so the project is found
            // through the jar's package fragment root and its Java project.
            JarEntryEditorInput jarEntryEditorInput = (JarEntryEditorInput) input;
            JarEntryFile entryFile = (JarEntryFile) jarEntryEditorInput.getStorage();
            IProject project = entryFile.getPackageFragmentRoot().getJavaProject().getProject();
            // it is read-only
            this.readOnly = true;
            // The supplier maps the opened jar entry to the cached external configuration with the
            // same file name and wraps its in-memory file as the editor input.
            basicInitialization(project, site, readOnly, () -> {
                // find the respective configuration file object of the newly opened file

                for (MuleConfiguration muleConfiguration : this.muleProject.getConfigurationsCache().getExternalConfigurations()) {
                    if (muleConfiguration.getName().equals(entryFile.getName())) {
                        InMemoryConfigurationFile inMemoryConfigurationFile = (InMemoryConfigurationFile) muleProject.getConfigurationsCache()
                                .getConfigurationFile(muleConfiguration);
                        return new InMemoryConfigurationFileEditorInput(inMemoryConfigurationFile);
                    }
                }
                return null;
            });
        } else if (input instanceof IStorageEditorInput) {
            this.readOnly = true;
            this.setInput(input);
            site.setSelectionProvider(new SelectionProvider(this));
        } else {
            throw new IllegalArgumentException("Invalid input for Mule editor.");
        }
        // A new title image is created for each read-only editor.
        if (this.readOnly) {
            Image image = Activator.getImages().getImageDescriptor("icons/Mule-ReadOnly-16x16.png").createImage();
            this.setTitleImage(image);
        }
    }

    // Closing is deferred through asyncExec so it runs after the current init or event handling
    // has returned.
    public void closeLater() {
        getSite().getShell().getDisplay().asyncExec(() -> close(false));
    }

    // Falls back to a VirtualMuleProject built on the Java project when MuleRuntime.create gives
    // no project. muleProject is therefore non-null after this call.
    protected void createMuleProject(final IProject project) {
        this.muleProject = MuleRuntime.create(project);
        if (this.muleProject == null) {
            final IJavaProject virtualJavaProject = JavaCore.create(project);
            VirtualMuleProject virtualProject = new VirtualMuleProject(virtualJavaProject, this);
            virtualProject.initialize(null);
            this.muleProject = virtualProject;
        }
    }

    // Registers three bus listeners, for module-manager restarts, runtime changes and file events,
    // plus the metadata-propagation listener and a POST_BUILD workspace listener. All of them are
    // removed in unregisterListeners. Each callback checks isDisposed first because events may
    // still arrive while the editor is closing.
    private void registerListener() {
        EventBus eventBus = MuleCorePlugin.getEventBus();
        this.eventBusHelper.registerUIListener(eventBus, CoreEventTypes.ON_MULE_MODULE_MANAGER_RESTARTED, new IMuleModuleManagerRestartedListener() {
            public void onMuleModuleManagerRestarted(IMuleModuleManager muleModuleManager) {
                if (isDisposed()) {
                    return;
                }
                // Reloads only when the restarted module manager belongs to this editor's project,
                // so a restart in another project leaves this editor alone.
                IMuleProject currentProject = MultiPageMessageFlowEditor.this.flowEditor.getMuleProject();
                if (currentProject != null && currentProject.getModuleManager().equals(muleModuleManager)) {
                    MultiPageMessageFlowEditor.this.reloadUI();
                }
            }
        });

        this.eventBusHelper.registerListener(eventBus, CoreEventTypes.ON_MULE_RUNTIME_CHANGED, new IMuleRuntimeChangedListener() {

            public void beforeChanging(String fromId, String toId, IMuleProject muleProject) {
                if (MultiPageMessageFlowEditor.this.isDisposed()) {
                    return;
                }
                if (muleProject.equals(getMuleProject())) {
                    // Clears the flow selection before the runtime switches, so no edit part stays
                    // selected while its model is replaced; afterChanging then re-parses and
                    // reloads.
                    MultiPageMessageFlowEditor.this.getFlowEditor().setSelection(new StructuredSelection());
                }
            }

            public void afterChanging(String fromId, String toId, IMuleProject muleProject) {
                if (MultiPageMessageFlowEditor.this.isDisposed()) {
                    return;
                }
                if (muleProject.equals(getMuleProject())) {
                    MultiPageMessageFlowEditor.this.reloadUI();
                }
            }
        });

        // Only DELETED file events matter here. checkForFileDeleted then closes the editor if the
        // deleted file is its input.
        this.eventBusHelper.registerListener(eventBus, CoreEventTypes.ResourceEvents.ON_FILE_RESOURCE_CHANGED, (FileChangedEventListener) event -> {
            if (isDisposed()) {
                return;
            }
            if (event.isEventType(FileChangedEvent.ChangeType.DELETED)) {
                checkForFileDeleted(event);
            }
        });

        // Re-validates when a metadata propagation finishes, but only if it concerns the entity
        // selected in this editor.
        this.eventBusHelper.registerUIListener(eventBus, PropagationEventTypes.ON_METADATA_PROPAGATION_FINISHED, (IMetadataPropagationFinishedListener) propagationInfo -> {
            if (isDisposed()) {
                return;
            }
            validateIfPropagationBelongsToCurrentEditor(propagationInfo);
        });

        // POST_BUILD deltas reach resourceChanged, which detects content changes to the input file
        // and project moves.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_BUILD);
    }

    // Validates only when a flow entity is selected and has a path in the current configuration. A
    // propagation without a component path always triggers validation. With a path, the two paths
    // must match as strings, so with nothing selected no validation happens at all.
    private void validateIfPropagationBelongsToCurrentEditor(PropagationInfo propagationInfo) {
        getCurrentSelection().ifPresent(entity -> {
            MulePath currentEntityPath = getMuleConfiguration().getPathFor(entity);
            if (currentEntityPath != null) {
                String path = currentEntityPath.toPath();
                IComponentPath propagationPath = propagationInfo.getComponentPath();

                if (propagationPath != null) {
                    if (path.equals(propagationPath.toPath())) {
                        validate();
                    }
                } else {
                    validate();
                }

            }
        });
    }

    // Reads the first element of the site's current selection and returns its entity only when it
    // is an EntityEditPart. Any other selection gives an empty Optional.
    private Optional<MessageFlowEntity> getCurrentSelection() {
        Optional<MessageFlowEntity> selectedEntity = Optional.empty();
        IEditorSite editorSite = this.getEditorSite();
        if (editorSite != null) {
            ISelectionProvider selectionProvider = editorSite.getSelectionProvider();
            if (selectionProvider != null) {
                ISelection selection = selectionProvider.getSelection();
                if (selection instanceof StructuredSelection) {
                    Object selected = ((StructuredSelection) selection).getFirstElement();
                    if (selected instanceof EntityEditPart) {
                        EntityEditPart<?> firstElement = (EntityEditPart<?>) selected;
                        selectedEntity = Optional.ofNullable(firstElement.getEntity());
                    }
                }
            }
        }
        return selectedEntity;
    }

    // disposed is set before anything else so late callbacks stop early. A domain project's flow
    // editor was built off-page by hidePage, so the multi-page superclass does not own it and it
    // is disposed here explicitly. Listeners and the editor-key property are cleaned up
    // afterwards, and the page references are dropped.
    public void dispose() {
        this.disposed = true;
        super.dispose();
        if (this.muleProject != null && (MuleProjectKind.DOMAIN.classifies(this.muleProject))) {
            getFlowEditor().dispose();
        }

        unregisterListeners();
        cleanEditorMarker();

        this.pageChangeListeners.clear();
        this.source = null;
        this.flowEditor = null;
        this.globalsEditor = null;
        this.getEditorSite().setSelectionProvider(null);
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    // Returns null until the flow editor exists. Each outline request creates a new outline page.
    // Adapters the superclass cannot supply come from the flow editor: its graphical viewer for
    // GraphicalViewer, otherwise its own getAdapter.
    public Object getAdapter(Class adapter) {
        MessageFlowEditor flowEditor = getFlowEditor();
        if (flowEditor == null) {
            return null;
        }
        if (IContentOutlinePage.class.isAssignableFrom(adapter)) {
            return new MessageFlowOutlinePage(this, flowEditor);
        }
        Object result = super.getAdapter(adapter);
        if (result == null) {
            if (GraphicalViewer.class.isAssignableFrom(adapter)) {
                result = flowEditor.getGraphicalViewer();
            } else {
                result = flowEditor.getAdapter(adapter);
            }
        }
        return result;
    }

    // Null when there is no input or when the input cannot adapt to IFile, as with storage inputs.
    public IFile getInputFile() {
        IEditorInput editorInput = this.getEditorInput();
        return editorInput != null ? (IFile) editorInput.getAdapter(IFile.class) : null;
    }

    // Opens the input file again in the active workbench page under this editor's id. reopen
    // relies on it after closing.
    public void openEditor() throws PartInitException {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        page.openEditor(new FileEditorInput(getInputFile()), EDITOR_ID);
    }

    // Re-parses only when the input file's content changed, no project move was found and the
    // change was not caused by this editor's save. For example, doSave sets saving, the next
    // POST_BUILD carries a CONTENT flag, changed is true, the reload is skipped and saving is
    // cleared for the next outside edit.
    public void resourceChanged(IResourceChangeEvent event) {
        boolean changed = checkForFileDeleteOrChange(event);
        boolean moved = checkForProjectMove(event);
        if (!moved && changed && !this.saving) {
            this.getContainer().getDisplay().asyncExec(this::updateFlowFromSource);
        }
        if (changed) {
            this.saving = false;
        }
    }

    // Removes temporary source-editor error annotations whose text does not match any current
    // error message. Annotations of other types, and errors that still hold, are kept. Removal
    // happens after iterating, so the model is not changed during iteration.
    public static void removeAnnotations(StructuredTextEditor textEditor, IMuleError[] errors) {
        IAnnotationModel annotationModel = textEditor.getTextViewer().getAnnotationModel();
        Iterator<Annotation> i = annotationModel.getAnnotationIterator();
        List<Annotation> toRemove = new ArrayList<>();
        while (i.hasNext()) {
            Annotation annotation = i.next();
            if (!containsErrorMessage(annotation.getText(), errors) && "org.eclipse.wst.sse.ui.temp.error".equals(annotation.getType())) {
                toRemove.add(annotation);
            }
        }
        for (Annotation annotation : toRemove) {
            annotationModel.removeAnnotation(annotation);
        }
    }

    // Compares by exact message equality; an empty error array matches nothing.
    private static boolean containsErrorMessage(String message, IMuleError[] errors) {
        for (IMuleError muleError : errors) {
            if (message.equals(muleError.getMessage())) {
                return true;
            }
        }
        return false;
    }

    // Returns false for inputs without a workspace file. The visitor also schedules a close when
    // the file was removed; a CoreException during the walk is logged and whatever was found
    // before it is still returned.
    protected boolean checkForFileDeleteOrChange(IResourceChangeEvent event) {
        IFile fileInput = this.getInputFile();
        if (fileInput == null) {
            return false;
        }
        if (event.getDelta() != null) {
            FileChangedDeltaVisitor visitor = new FileChangedDeltaVisitor(fileInput);
            try {
                event.getDelta().accept(visitor);
            } catch (CoreException e) {
                MuleCorePlugin.getLog().log(e.getStatus());
            }
            return visitor.changed;
        }
        return false;
    }

    // Walks the whole delta and reports whether any project location changed; the visitor closes
    // the affected editors itself.
    private boolean checkForProjectMove(IResourceChangeEvent event) {
        ProjectMoveDeltaVisitor visitor = new ProjectMoveDeltaVisitor();
        try {
            if (event.getDelta() != null) {
                event.getDelta().accept(visitor);
            }
        } catch (CoreException e) {
            MuleCorePlugin.getLog().log(e.getStatus());
        }
        return visitor.move;
    }

    // Only markers on configuration files are handled. Flow errors switch to the flow page and
    // forward the marker there; XML errors only switch to the source page; any other marker
    // subtype is ignored.
    public void gotoMarker(IMarker marker) {
        try {
            if (MuleResourceUtils.isConfigFile(marker.getResource())) {
                if (marker.isSubtypeOf("org.mule.tooling.core.messageFlowError")) {
                    setActivePage(this.flowEditorIndex);
                    getFlowEditor().gotoMarker(marker);
                } else if (marker.isSubtypeOf("org.mule.tooling.core.muleXMLError")) {
                    setActivePage(this.sourceEditorIndex);
                }
            }
        } catch (CoreException e) {
            MuleCorePlugin.logError("Error accessing error markers...", e);
        }
    }

    // Compares the deleted file with the input file and closes the editor asynchronously on a
    // match. Inputs without a file are ignored.
    protected void checkForFileDeleted(FileChangedEvent event) {
        IFile fileInput = this.getInputFile();
        if (fileInput == null) {
            return;
        }
        if (event.getFile().equals(fileInput)) {
            Display display = this.getSite().getShell().getDisplay();
            display.asyncExec(() -> close(false));
        }
    }

    // Builds the pages. Revision inputs get only an XML page. Every other input is treated as a
    // file input and gets a flow page, plus, when the file is in sync with the filesystem, a
    // globals page and an XML page. The XML text is parsed once into the flow model at the end.
    protected void addPages() {
        System.setProperty("org.dom4j.factory", SAX_FACTORY);
        IEditorInput inputEditor = this.getEditorInput();
        if (inputEditor == null) {
            return;
        }
        // A revision of the file gets only the source page and returns early, so no flow or
        // globals page exists for it.
        if (inputEditor instanceof FileRevisionEditorInput) {
            try {
                StructuredTextEditor xmlEditor = MuleXmlEditorManager.get().getXmlEditor(this);
                this.setSource(xmlEditor);
                this.sourceEditorIndex = addPage(getSource(), getEditorInput());
                getSource().getTextViewer().addTextPresentationListener(new ExpressionHighlighter(getSource().getTextViewer(), this));
                setPageText(this.sourceEditorIndex, "Configuration XML");
                return;
            } catch (PartInitException e) {
                e.printStackTrace();
            }
        }
        // From here on the input is assumed to be a file input.
        final IFileEditorInput fileInput = (IFileEditorInput) inputEditor;
        final IFile editorInputFile = fileInput.getFile();

        // The flow page and the XML page get separate input objects of the same kind. In-memory
        // configurations are wrapped so their content handler travels with them.
        final FileEditorInput getFlowFileEditorInput = !(editorInputFile instanceof InMemoryConfigurationFile) ? new FileEditorInput(editorInputFile) : new InMemoryConfigurationFileEditorInput(
                (InMemoryConfigurationFile) editorInputFile);

        final FileEditorInput getXMLFileEditorInput = !(editorInputFile instanceof InMemoryConfigurationFile) ? new FileEditorInput(editorInputFile) : new InMemoryConfigurationFileEditorInput(
                (InMemoryConfigurationFile) editorInputFile);
        // When the file is out of sync with the filesystem, only the flow page is built. With no
        // source editor getDocument stays null, so the later updateFlowFromSource returns true at
        // once without parsing.
        final boolean outOfSync = !editorInputFile.isSynchronized(IResource.DEPTH_ZERO);

        Callable<Void> call = new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                try {
                    // Editors are created outside the lock; only adding pages and the first parse
                    // happen while holding it, which is the window getXml waits on.
                    setFlowEditor(createMessageFlowEditor());
                    if (!outOfSync) {
                        setGlobalsEditor(createGlobalElementEditor(readOnly));
                    }
                    synchronized (editorPagesInitLock) {
                        initMessageFlowEditor(getFlowFileEditorInput);
                        if (!outOfSync) {
                            initGlobalEditor(getFlowFileEditorInput);
                            if (editorInputFile instanceof InMemoryConfigurationFile || MultiPageMessageFlowEditor.this.readOnly) {
                                if (editorInputFile instanceof InMemoryConfigurationFile) {
                                    initXmlReadOnly((InMemoryConfigurationFile) editorInputFile);
                                } else {
                                    initXmlReadOnly((InMemoryFile) editorInputFile);
                                }
                            } else {
                                initXmlEditor(getXMLFileEditorInput);
                            }

                            // Takes the freshly loaded text as the baseline, so the first page
                            // change does not count the initial content as a user edit.
                            updateOldContent();

                        }

                        // First parse of the XML into the flow model, after all pages exist, so
                        // both graphical pages reload from the same configuration.
                        updateFlowFromSource();

                        // A corrupted flow model opens on the source page so the XML can be
                        // repaired.
                        if (getFlowEditor().isCorrupted()) {
                            setActivePage(sourceEditorIndex);
                        }
                        // Set while still holding the lock; after this getXml reads the document
                        // without locking.
                        editorPagesInitialized = true;
                    }

                } catch (PartInitException e) {
                    Activator.openError(getContainer().getShell(), e);
                }
                return null;
            }

            // Writable XML page on the file input. It adds the expression highlighter, and its
            // property listener is attached through setSource.
            private void initXmlEditor(FileEditorInput getFlowFileEditorInput) throws PartInitException {
                StructuredTextEditor xmlEditor = MuleXmlEditorManager.get().getXmlEditor(MultiPageMessageFlowEditor.this);
                MultiPageMessageFlowEditor.this.setSource(xmlEditor);
                MultiPageMessageFlowEditor.this.sourceEditorIndex = addPage(getSource(), getFlowFileEditorInput);
                getSource().getTextViewer().addTextPresentationListener(new ExpressionHighlighter(getSource().getTextViewer(), MultiPageMessageFlowEditor.this));
                MultiPageMessageFlowEditor.this.setPageText(MultiPageMessageFlowEditor.this.sourceEditorIndex, "Configuration XML");
            }


            // Read-only XML page for an external configuration, backed by an XmlStorage built from
            // the handler's content and path. No expression highlighter is added on this path.
            private void initXmlReadOnly(InMemoryConfigurationFile inMemoryConfigurationFile) throws PartInitException {
                InMemoryFile.IContentHandler handler = inMemoryConfigurationFile.getHandler();
                XmlStorage xmlStorage = new XmlStorage(handler.getContent(), ((ExternalMuleContentHandler) handler).getPath(), inMemoryConfigurationFile.getFullPath());
                XmlInput xmlInput = new XmlInput(xmlStorage, inMemoryConfigurationFile.getFullPath().lastSegment());

                setSource(MuleXmlEditorManager.get().getXmlEditor(MultiPageMessageFlowEditor.this));
                sourceEditorIndex = addPage(getSource(), xmlInput);
                MultiPageMessageFlowEditor.this.setPageText(MultiPageMessageFlowEditor.this.sourceEditorIndex, "Configuration XML");


            }


            // Read-only XML page for a plain in-memory file. Unlike the overload above, it takes
            // the path from requestPath and does add the expression highlighter.
            private void initXmlReadOnly(InMemoryFile inMemoryConfigurationFile) throws PartInitException {
                InMemoryFile.IContentHandler handler = inMemoryConfigurationFile.getHandler();
                XmlStorage xmlStorage = new XmlStorage(handler.getContent(), inMemoryConfigurationFile.requestPath(), inMemoryConfigurationFile.getFullPath());
                XmlInput xmlInput = new XmlInput(xmlStorage, inMemoryConfigurationFile.getFullPath().lastSegment());
                StructuredTextEditor xmlEditor = MuleXmlEditorManager.get().getXmlEditor(MultiPageMessageFlowEditor.this);
                MultiPageMessageFlowEditor.this.setSource(xmlEditor);
                sourceEditorIndex = addPage(getSource(), xmlInput);
                getSource().getTextViewer().addTextPresentationListener(new ExpressionHighlighter(getSource().getTextViewer(), MultiPageMessageFlowEditor.this));
                MultiPageMessageFlowEditor.this.setPageText(MultiPageMessageFlowEditor.this.sourceEditorIndex, "Configuration XML");
            }

            private void initGlobalEditor(FileEditorInput getFlowFileEditorInput) throws PartInitException {
                MultiPageMessageFlowEditor.this.globalsEditorIndex = addPage(getGlobalsEditor(), getFlowFileEditorInput);
                MultiPageMessageFlowEditor.this.setPageText(MultiPageMessageFlowEditor.this.globalsEditorIndex, "Global Elements");
            }

            // Domain projects show no flow page, but their flow editor is still initialized
            // off-page so the globals page and validation can use it. Each dirty-state change of
            // the flow editor triggers a validation, with exceptions swallowed by SilentRunner.
            private void initMessageFlowEditor(FileEditorInput getFlowFileEditorInput) throws PartInitException {
                if (!MuleProjectKind.DOMAIN.classifies(muleProject)) {
                    flowEditorIndex = addPage(getFlowEditor(), getFlowFileEditorInput);
                    setPageText(flowEditorIndex, "Message Flow");
                } else {
                    hidePage(getFlowEditor(), getFlowFileEditorInput);
                }
                getFlowEditor().addPropertyListener(new IPropertyListener() {

                    public void propertyChanged(Object source, int propId) {
                        if (propId == IEditorPart.PROP_DIRTY) {
                            SilentRunner.run(() -> MultiPageMessageFlowEditor.this.validate());
                        }
                    }
                });
            }

            // Gives the editor a site and a control in a throwaway composite, so it works without
            // becoming a tab.
            private void hidePage(MessageFlowEditor editor, FileEditorInput getFlowFileEditorInput) {
                IEditorSite site = createSite(editor);
                try {
                    editor.init(site, getFlowFileEditorInput);
                    Composite emptyParent = new Composite(getContainer(), SWT.NONE);
                    editor.createPartControl(emptyParent);
                } catch (PartInitException e) {
                    MuleCorePlugin.logError("Error initializing flow editor", e);
                }
            }
        };

        // Page creation runs in a design context scoped to this file's project and editing scope;
        // exceptions are swallowed by runSilentWithContext.
        final EditingScope fileInputScope = ProjectStructureContributionManager.getDefault().getScope(editorInputFile);
        StudioDesignContextRunner.runSilentWithContext(call, this.muleProject, fileInputScope, null);
        ThemeUtils.setCssId(this.getContainer(), "org-mule-tooling-MultiPageTabs");
    }

    // The provider lets the flow editor read the XML text, jump to source locations and toggle
    // comments through this editor.
    protected MessageFlowEditor createMessageFlowEditor() {
        MessageFlowEditor messageFlowEditor = new MessageFlowEditor(this, new MultiPageMessageEditorXmlConfigurationProvider(), readOnly);
        return messageFlowEditor;
    }


    // Workspace files show a cleaned file name and XmlInput shows its own name; any other input
    // gets the fixed fallback label.
    public String getPartName() {
        if (this.getEditorInput() instanceof FileEditorInput) {
            IFile file = ((FileEditorInput) this.getEditorInput()).getFile();
            return MuleResourceUtils.getCleanFileName(file);
        } else if (this.getEditorInput() instanceof XmlInput) {
            return ((XmlInput) this.getEditorInput()).getName();
        }
        return "Mule Config Container Editor";
    }

    // The source page's site id is the XML content type id plus ".source"; all other pages use the
    // editor id.
    protected IEditorSite createSite(IEditorPart page) {
        IEditorSite site = null;
        MultiPageMessageFlowEditorStite editorSite;
        if (page == getSource()) {
            editorSite = new MultiPageMessageFlowEditorStite(this, page, ContentTypeIdForXML.ContentTypeID_XML + ".source");
        } else {
            editorSite = new MultiPageMessageFlowEditorStite(this, page, EDITOR_ID);
        }
        return editorSite;
    }


    // Synchronized so only one save runs per editor at a time. From the flow or globals page it
    // saves globals, flow and source directly, without saveAction. From the source page it records
    // whether the text changed, saves the source, re-parses, resets the baseline, saves flow and
    // globals, and fires the XML-edited event if needed. From any other page only the listeners
    // run and the saved event fires.
    public synchronized void doSave(final IProgressMonitor monitor) {
        this.saving = true;

        final SubMonitor subMonitor = SubMonitor.convert(monitor);
        StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {

            public Void call() throws Exception {
                for (IMessageFlowEditorSavedListener listener : savedListener) {
                    listener.onBeforeSave();
                }

                int activePage = getActivePage();
                if (activePage == MultiPageMessageFlowEditor.this.flowEditorIndex || activePage == MultiPageMessageFlowEditor.this.globalsEditorIndex) {
                    getGlobalEditor().doSave(subMonitor.split(1));
                    getFlowEditor().doSave(subMonitor.split(1));
                    getSource().doSave(subMonitor.split(1));
                } else if (activePage == sourceEditorIndex) {
                    // Must be checked before updateOldContent below resets the baseline, or the
                    // edit would never be reported.
                    boolean sourceChanged = sourceChanged();
                    saveEditor(getSource(), subMonitor.split(1));
                    updateFlowFromSource();
                    updateOldContent();
                    saveEditor(getFlowEditor(), subMonitor.split(1));
                    saveEditor(getGlobalEditor(), subMonitor.split(1));
                    if (sourceChanged) {
                        notifyXmlDocumentModified();
                    }
                }
                for (IMessageFlowEditorSavedListener listener : savedListener) {
                    listener.onAfterSave();
                }


                // Fired after every save, whichever page was active.
                MuleCorePlugin.getEventBus().fireEvent(new MuleConfigurationSavedEvent(getMuleProject(), getMuleConfiguration()));

                return null;
            }
        }, this.getMuleProject());
    }


    // Uses the configured save action when one is set, otherwise the page's own doSave.
    protected void saveEditor(EditorPart editor, IProgressMonitor monitor) {
        saveAction
                .orElse((BiConsumer<EditorPart, IProgressMonitor>) (ed, mon) -> ed.doSave(mon))
                .accept(editor, monitor);
    }

    // Marks the flow editor as modified, making the multi-page editor dirty without any edit.
    public void markAsModified() {
        getFlowEditor().forceModified();
    }

    public void doSaveAs() {
        getFlowEditor().doSaveAs();
    }

    // Requires basicInitialization to have created the list.
    public void addSavedListener(IMessageFlowEditorSavedListener listener) {
        savedListener.add(listener);
    }

    public void removeSavedListener(IMessageFlowEditorSavedListener listener) {
        if (savedListener != null) {
            savedListener.remove(listener);
        }
    }

    // False before the flow editor exists or after dispose; otherwise the flow editor decides.
    public boolean isSaveAsAllowed() {
        if (getFlowEditor() != null) {
            if (!isDisposed() && getFlowEditor().isSaveAsAllowed()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public MessageFlowEditor getFlowEditor() {
        return this.flowEditor;
    }

    /**
     * Adds a listener for page changes in this editor. Has no effect if an identical listener is already registered.
     * <p>
     * After being notified of a page change via a page changed event, the listener can ask for the currently active page using <code>getSelectedPage</code> or <code>getActiveEditor</code>.
     * </p>
     *
     * @param listener a page changed listener
     */
    public void addPageChangedListener(IPageChangedListener listener) {
        // Listeners go into both the local list, used by firePageChanged, and the superclass
        // registration.
        this.pageChangeListeners.add(listener);
        super.addPageChangedListener(listener);
    }

    public void removePageChangedListener(IPageChangedListener listener) {
        this.pageChangeListeners.remove(listener);
        super.removePageChangedListener(listener);
    }

    // SafeRunnable keeps one failing listener from stopping the others or the page change itself.
    private void firePageChanged(final PageChangedEvent event) {
        for (final IPageChangedListener listener : this.pageChangeListeners) {
            SafeRunnable.run(new SafeRunnable() {
                public void run() {
                    listener.pageChanged(event);
                }
            });
        }
    }

    /**
     * Returns the currently selected page in this multi-page editor.
     * <p>
     * <code>getSelectedPage</code> is preferred over {@link #getActivePage() getActivePage} since it returns the page object itself, rather than an index value.
     * </p>
     *
     * @return the active page, or <code>null</code> if there is no active page
     * @see #getActivePage()
     */
    public Object getSelectedPage() {
        // When the superclass has no selected page, it falls back to the nested editor at the
        // active index, or to that page's control if it holds no editor. It returns null only when
        // no page is active.
        Object selectedPage = super.getSelectedPage();
        if (selectedPage != null) {
            return selectedPage;
        }
        int index = getActivePage();
        if (index == -1) {
            return null;
        }
        IEditorPart editor = getEditor(index);
        if (editor != null) {
            return editor;
        } else {
            return getControl(index);
        }

    }

    // Empty and current locations are built the same way; the location object takes its state from
    // this editor.
    public INavigationLocation createEmptyNavigationLocation() {
        return new FormEditorNavigationLocation(this);
    }

    public INavigationLocation createNavigationLocation() {
        return new FormEditorNavigationLocation(this);
    }

    // Attaches the XML change listeners on entering the source page and removes them otherwise.
    // When leaving the source page it re-parses the XML. If re-parsing fails, it goes back to the
    // page in oldIndex instead of accepting the change. Example: oldIndex is the source page and
    // the user picks the flow page; the update runs; a parse failure returns false and
    // setActivePage(oldIndex) reopens the source page.
    @Override
    protected synchronized void pageChange(int newPageIndex) {
        if (getSourceEditorIndex() == newPageIndex) {
            addXmlEditorChangeListener();
        } else {
            removeXmlEditorChangeListener();
        }
        firePageChanged(new PageChangedEvent(this, getSelectedPage()));
        boolean success = true;

        // leaving the source page: rebuild the flow from the XML
        boolean wasInSourceEditor = shouldUpdateFlowFromSource(newPageIndex);
        if (wasInSourceEditor) {
            if (!shouldUpdateSourceFromFlow(newPageIndex)) {
                success = StudioDesignContextRunner.runSilentWithMuleProject(this::updateFlowFromSource, this.getMuleProject(), false);
            }
        }
        // Checked before updateOldContent runs in the success branch, which would otherwise hide
        // the edit.
        boolean sourceChanged = sourceChanged();
        if (success) {
            this.oldIndex = newPageIndex;
            updateOldContent();
            super.pageChange(newPageIndex);
            // Only accepted page changes are recorded in the navigation history.
            getSite().getPage().getNavigationHistory().markLocation(this);
        } else {
            setActivePage(this.oldIndex);
        }

        if (sourceChanged && wasInSourceEditor) {
            notifyXmlDocumentModified();
        }

        // On macOS the graphical viewer is redrawn when page 0 becomes active.
        if (SystemUtils.IS_OS_MAC && this.getActivePage() == 0 && this.getFlowEditor() != null && this.getFlowEditor().getGraphicalViewer() != null) {
            this.getFlowEditor().getGraphicalViewer().getControl().redraw();
        }
    }

    // Returns the document of the editor from getActive, or null when there is none or it does not
    // adapt to IDocument.
    private IDocument getIDocument() {
        IEditorPart editor = getActive();
        if (editor != null) {
            return (IDocument) editor.getAdapter(IDocument.class);
        }
        return null;
    }

    // The rewrite-session listener is only possible on IDocumentExtension4 documents; plain
    // documents get just the single-edit listener.
    private void addXmlEditorChangeListener() {
        IDocument doc = getIDocument();
        if (doc != null) {
            doc.addDocumentListener(this.xmlChangeListener);
            if (doc instanceof IDocumentExtension4) {
                IDocumentExtension4 docExt4 = (IDocumentExtension4) doc;
                docExt4.addDocumentRewriteSessionListener(this.xmlChangeRewriteSessionListener);
            }
        }
    }

    private void removeXmlEditorChangeListener() {
        IDocument doc = getIDocument();
        if (doc != null) {
            doc.removeDocumentListener(this.xmlChangeListener);
            if (doc instanceof IDocumentExtension4) {
                IDocumentExtension4 docExt4 = (IDocumentExtension4) doc;
                docExt4.removeDocumentRewriteSessionListener(this.xmlChangeRewriteSessionListener);
            }
        }
    }

    // Tells other listeners on the bus that the XML of this project's input file was edited.
    private void notifyXmlDocumentModified() {
        MuleCorePlugin.getEventBus().fireEvent(new OnXmlDocumentEditedEvent(getMuleProject(), getInputFile()));
    }

    // Stores an empty string when there is no document, so the baseline is never null.
    private void updateOldContent() {
        this.oldContent = Optional.ofNullable(getDocument()).map(IDocument::get).orElse("");
    }

    // A missing document compares as empty text, so it counts as a change only if the baseline was
    // non-empty.
    private boolean sourceChanged() {
        String currentSourceContent = Optional.ofNullable(getDocument()).map(IDocument::get).orElse("");
        return !this.oldContent.equals(currentSourceContent);
    }

    // True when the target is the source page or the current page is the flow page, and the flow
    // or globals editor is dirty. Read-only editors always get false. pageChange uses it only to
    // skip re-parsing.
    private boolean shouldUpdateSourceFromFlow(int newPageIndex) {
        boolean shouldUpdate = (newPageIndex == sourceEditorIndex || getCurentPageIndex() == getFlowEditorIndex()) && (getFlowEditor().isDirty() || getGlobalEditor().isDirty());

        return readOnly ? false : shouldUpdate;

    }

    // True only for a move away from the source page, judged by oldIndex rather than the current
    // active page.
    private boolean shouldUpdateFlowFromSource(int newPageIndex) {
        if (newPageIndex != sourceEditorIndex && this.oldIndex == sourceEditorIndex) {
            return true;
        }
        return false;
    }

    public int getFlowEditorIndex() {
        return this.flowEditorIndex;
    }

    public int getGlobalsEditorIndex() {
        return this.globalsEditorIndex;
    }

    public int getSourceEditorIndex() {
        return this.sourceEditorIndex;
    }

    // Returns the page last accepted by pageChange, which can differ from getActivePage while a
    // page change is being handled.
    public int getCurentPageIndex() {
        return this.oldIndex;
    }

    // Holds one entry per page, in page order, with null for pages that have a control but no
    // editor.
    public List<IEditorPart> getEditors() {
        int pageCount = getPageCount();
        return IntStream.range(0, pageCount).mapToObj(this::getEditor).collect(Collectors.toList());
    }

    // Returns the current text of the shared document as it is; no conversion from the flow model
    // happens here.
    public String updateSourceFromFlow() {
        IDocument document = getDocument();
        return document.get();
    }

    // Starts from every namespace known to the schema lookup and adds the module contributions for
    // the server definition. Before the flow editor exists there is no server definition, so only
    // the schema-lookup namespaces are returned.
    private Set<Namespace> getAllNamespaces() {
        Set<Namespace> allNamespaces = Sets.newHashSet(SchemaLocationLookupManager.instance().getAllNamespaces());
        IServerDefinition serverDefinition = getServerDefinition();

        if (serverDefinition != null) {
            allNamespaces.addAll(MuleCorePlugin.getModuleContributionManager().getExternalContributionsNamespaces(serverDefinition));
        }

        return allNamespaces;
    }

    private Map<String, Namespace> initializeNamespaceByPrefix() {
        return formNamespacesMapping(this.getAllNamespaces());
    }

    // Keys by prefix, so for duplicate prefixes the namespace iterated last wins; an empty
    // collection gives an empty map.
    public static Map<String, Namespace> formNamespacesMapping(final Collection<Namespace> namespaces) {
        HashMap<String, Namespace> result = new HashMap<>();
        for (Namespace namespace : namespaces) {
            result.put(namespace.getPrefix(), namespace);
        }
        return result;
    }

    // Returns true when there is nothing to parse, so pageChange treats a missing document as
    // success. Blank text or a failed transform gives null and this method returns false. A parsed
    // configuration keeps the current configuration's name and reloads the globals page first,
    // then the flow page, then the collapsible containers, and finally fires
    // UpdateFlowFromSourceEvent.
    public boolean updateFlowFromSource() {
        if (this.getDocument() == null) {
            return true;
        }
        final EditingScope editingScope = ProjectStructureContributionManager.getDefault().getScope(this.getInputFile());
        final MuleConfiguration newMuleConfig = StudioDesignContextRunner.runSilentWithContext(() -> generateMuleConfiguration(getDocument().get(), getMuleProject()), this.muleProject, editingScope,
                null);

        if (newMuleConfig != null) {
            if (getFlowEditor() != null) {
                MuleConfiguration muleConfiguration = getFlowEditor().getMuleConfiguration();
                if (muleConfiguration != null) {
                    newMuleConfig.setName(muleConfiguration.getName());
                }
            }
            GlobalElementEditor globalEditor = this.getGlobalEditor();
            if (globalEditor != null) {
                globalEditor.reloadContents();
            }
            getFlowEditor().reloadContents(newMuleConfig);
            CollapsibleContainerController.getDefault().updateContainers(newMuleConfig.getName(), this.getFlowEditor());
            MuleCorePlugin.getEventBus().fireEvent(new UpdateFlowFromSourceEvent());
            return true;
        }
        return false;
    }

    // Null until the source page exists and has a text viewer, for example in out-of-sync editors.
    public IDocument getDocument() {
        if (this.getSource() != null && this.getSource().getTextViewer() != null) {
            return this.getSource().getTextViewer().getDocument();
        } else {
            return null;
        }
    }

    // Closing saves the editor first, and the editor is then reopened on the input file; a failure
    // to reopen is logged, not thrown.
    public void reopen() {
        this.close(true);
        try {
            this.openEditor();
        } catch (PartInitException e) {
            MuleCorePlugin.logError("Failed to open mule config file " + this.getFileName(), e);
        }
    }

    // Collects the open editors whose file path starts with "/name/", so a project named "app"
    // does not pick up files of "app2". Editors whose current page is the source page are put in
    // the XML list, the rest in the flow list. getEditor(false) skips editors that were never
    // restored.
    public static OpenEditors selectOpenEditorsOfProject(String projectName) {
        List<MultiPageMessageFlowEditor> editorsInFlowMode = new ArrayList<>();
        List<MultiPageMessageFlowEditor> editorsInXmlMode = new ArrayList<>();
        if (!openingAllEditors) {
            try {
                openingAllEditors = true;
                final String prefix = "/" + projectName + "/";
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (window != null) {
                    for (IWorkbenchPage page : window.getPages()) {
                        for (IEditorReference ref : page.getEditorReferences()) {
                            IEditorPart editor = ref.getEditor(false);
                            if (editor instanceof MultiPageMessageFlowEditor) {
                                MultiPageMessageFlowEditor openEditor = (MultiPageMessageFlowEditor) editor;
                                String openEditorFilePath = openEditor.getFilePath();
                                if (openEditorFilePath.startsWith(prefix)) {
                                    if (openEditor.getCurentPageIndex() == openEditor.getSourceEditorIndex()) {
                                        editorsInXmlMode.add(openEditor);
                                    } else {
                                        editorsInFlowMode.add(openEditor);
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                openingAllEditors = false;
            }
        }
        return new OpenEditors(editorsInFlowMode, editorsInXmlMode);
    }

    // Blank text gives null without building a model. In-memory files are parsed from the given
    // text; workspace files read the structured model of the input file, so for them the text is
    // used only for the blank check. Each model read is released in finally. Any failure shows an
    // error dialog and returns null.
    private MuleConfiguration generateMuleConfiguration(String muleConfigXML, IMuleProject muleProject) {
        if (StringUtils.isBlank(muleConfigXML)) {
            return null;
        }

        IDOMModel model = null;
        try {
            if (this.getInputFile() instanceof InMemoryFile) {
                model = MuleConfigurationUtils.getDomModel(muleConfigXML, this.getFileName(), IMuleResources.DEFAULT_CHARSET);
            } else {
                model = (IDOMModel) StructuredModelManager.getModelManager().getModelForRead(this.getInputFile());
            }
            IDOMDocument document = model.getDocument();
            IServerDefinition serverDefinition = muleProject.getServerDefinition();
            IDocumentWrapper documentWrapper = DOMFactory.from(document, muleProject.getSchemaLocationLookup());
            return new MuleToFlowTransformer().transform(documentWrapper, serverDefinition.getVersionWithEESign());
        } catch (Exception e) {
            ErrorDialog.openError(getContainer().getShell(), "Error", "Unable to transform XML", MuleCorePlugin.createStatus(IStatus.ERROR, e.getMessage(), e));
        } finally {
            if (model != null) {
                model.releaseFromRead();
            }
        }

        return null;
    }

    // Closes on the default display's thread and waits for it. Listeners are unregistered even
    // when the editor is already disposed.
    public void close(final boolean save) {
        Display display = Display.getDefault();
        if (!isDisposed()) {
            display.syncExec(() -> getSite().getPage().closeEditor(MultiPageMessageFlowEditor.this, save));
        }
        unregisterListeners();
    }

    // Clears the IDE.EDITOR_KEY persistent property, which remembers the editor a file was last
    // opened with. This happens only for writable, accessible files; errors are logged as
    // warnings.
    public void cleanEditorMarker() {
        IFile inputFile = this.getInputFile();
        if (this.getInputFile() != null && !readOnly) {
            try {
                if (inputFile.isAccessible()) {
                    inputFile.setPersistentProperty(IDE.EDITOR_KEY, null);
                }
            } catch (CoreException e) {
                MuleCorePlugin.logWarning("There was a problem clearing the EDITOR_KEY persistent property for file " + inputFile, e);
            }

        }
    }

    // Drops all bus listeners at once, removes the workspace listener and detaches the property
    // listener from the source editor when both exist.
    protected void unregisterListeners() {
        this.eventBusHelper.unregister();
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);

        if (source != null && propertyChangedListener != null) {
            source.removePropertyListener(propertyChangedListener);
        }
    }

    public GlobalElementEditor getGlobalEditor() {
        return this.getGlobalsEditor();
    }


    public void openFlowEditorPage() {
        if (this.getActivePage() != this.getFlowEditorIndex()) {
            this.setActivePage(this.getFlowEditorIndex());

        }
    }

    public void openGlobalElementsPage() {
        if (this.getActivePage() != this.getGlobalsEditorIndex()) {
            this.setActivePage(this.getGlobalsEditorIndex());
        }
    }

    public void openSourceEditorPage() {
        if (this.getActivePage() != this.getSourceEditorIndex()) {
            this.setActivePage(this.getSourceEditorIndex());
        }
    }

    // Finds where a node appears in the XML by comparing compacted text. prefix:name="..."
    // attributes are stripped from the node text, then whitespace and angle brackets are dropped
    // from both sides. Example: <foo xmlns:bar="u"> becomes <foo >, then "foo", which is searched
    // for in the compacted document. If it is found, untrim maps the hit back to an offset and the
    // caret is placed there.
    public void openUnknownNode(String ns) {
        setActivePage(this.sourceEditorIndex);
        String string = getDocument().get();
        ns = ns.replaceAll("(\\p{Alnum})+:(\\p{Alnum}|/)+=\".*\"", "");
        ns = trim(ns);
        String trimmedSource = trim(string);
        int indexOf = trimmedSource.indexOf(ns);
        if (indexOf != -1) {
            int position = untrim(indexOf, string);
            if (position != -1) {
                this.getSource().getTextViewer().setSelectedRange(position, 0);
            }
        }
    }

    // Rebuilds the compacted text and returns the original index of the character at which its
    // length reaches indexOf, which is the last kept character before the match. Example: for "<a>
    // <b>" and indexOf 1, 'a' at index 1 makes the length 1, so 1 is returned. For indexOf 0 the
    // result is 0 only if the first character is dropped; otherwise -1.
    private int untrim(int indexOf, String string) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char charAt = string.charAt(i);
            if (!Character.isWhitespace(charAt) && charAt != '<' && charAt != '>') {
                builder.append(charAt);
            }
            if (builder.length() == indexOf) {
                return i;
            }
        }
        return -1;
    }

    // Removes every whitespace character and every '<' and '>', so "<a x='1'>" becomes "ax='1'";
    // untrim depends on dropping exactly the same characters.
    public String trim(String string) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char charAt = string.charAt(i);
            if (!Character.isWhitespace(charAt) && charAt != '<' && charAt != '>') {
                builder.append(charAt);
            }
        }
        String result = builder.toString();
        return result;
    }

    // Takes the current XML text and queues it for background validation. A CoreException is
    // logged with status code 4, which is IStatus.ERROR.
    private void validate() {
        try {
            String xmlContent = this.generateXmlConfiguration();
            this.validateXmlContent(xmlContent);
        } catch (CoreException e) {
            Activator.getDefault().getLog().log(new Status(4, "org.mule.tooling.messageflow", "An error occurred while creating XML configuration during validation of the editor "
                    + this.getInputFile().getName(), e));
        }
    }

    // The request captures the text at submit time, so later edits do not change what this
    // validation checks.
    private void validateXmlContent(final String xmlContent) {
        requestExecutor.submit(new ValidateFromEditorRequest(this.getMuleProject(), this, xmlContent));
    }

    // Skips validation, returning the empty array, when there is no flow editor or when its
    // configuration file is in memory.
    public IMuleError[] doValidate(String xmlConfiguration) throws CoreException {
        MessageFlowEditor flowEditor = getFlowEditor();
        if (flowEditor != null) {
            IFile xmlConfigFile = flowEditor.getInputXmlConfigFile();
            if (!(xmlConfigFile instanceof InMemoryFile)) {
                return TransformerUtils.getMuleConfigurationErrorsFromSource(xmlConfiguration, flowEditor.getMuleConfiguration(), xmlConfigFile.getProject(), xmlConfigFile);
            }
        }
        return MULE_ERRORS_EMPTY_ARRAY;
    }

    // Unlike the overload above, this one does not check for a flow editor or an in-memory file.
    public IMuleError[] doValidate() throws CoreException {
        String xmlConfiguration = generateXmlConfiguration();

        final IFile xmlConfigFile = getFlowEditor().getInputXmlConfigFile();
        return TransformerUtils.getMuleConfigurationErrorsFromSource(xmlConfiguration, getFlowEditor().getMuleConfiguration(), xmlConfigFile.getProject(), xmlConfigFile);
    }

    protected String generateXmlConfiguration() throws CoreException {
        return generateXmlConfiguration(this.getDocument());
    }

    // Returns the document text exactly as it is; the XML provider and validation both go through
    // it.
    protected String generateXmlConfiguration(IDocument document) throws CoreException {
        return document.get();
    }

    public String getRuntimeVersion() {
        return getMuleProject().getServerDefinition().getVersionWithEESign();
    }

    public MuleConfigurationDecorator getMuleConfigurationDecorator() {
        return this.getFlowEditor().getMuleConfigurationDecorator();
    }

    // Needs the flow editor; selectOpenEditorsOfProject and the current-file lookup call it on
    // open editors.
    public String getFilePath() {
        IFile thisFile = this.getFlowEditor().getInputXmlConfigFile();
        return thisFile.getFullPath().toString();
    }

    public String getFileName() {
        IFile thisFile = this.getFlowEditor().getInputXmlConfigFile();
        return thisFile.getName();
    }

    public static String getCurrentFileName() {
        MultiPageMessageFlowEditor editor = getActive();
        return editor != null ? editor.getFilePath() : null;
    }

    // Returns null when the active editor of the active page is another kind of editor.
    public static MultiPageMessageFlowEditor getActive() {
        IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        return activeEditor instanceof MultiPageMessageFlowEditor ? (MultiPageMessageFlowEditor) activeEditor : null;
    }

    // Parses only the opening mule tag, closed artificially, to read its namespace declarations,
    // so errors elsewhere in the document do not matter. A parse failure gives an empty map.
    public HashMap<String, String> getRenamedNamespaces() {
        String docText = this.getDocument().get();
        String muleElementText = extractMuleElementText(docText);
        try {
            Document doc = SAXUtils.parseXML(muleElementText);
            return renamedNamespaces(doc.getRootElement());
        } catch (DocumentException e) {
            return new HashMap<>();
        }
    }

    // Drops declarations equal to the known namespace for their prefix. Each remaining declaration
    // whose URI is known under another prefix is mapped from the known prefix to the document's
    // prefix. Example: known "http" for URI U and a declaration xmlns:h="U" give {"http" → "h"}.
    private HashMap<String, String> renamedNamespaces(Element root) {
        List<Namespace> additionalNamespaces = new ArrayList<>(root.additionalNamespaces());
        List<Namespace> exclude = new ArrayList<>();
        for (Namespace namespace : additionalNamespaces) {
            if (namespace.equals(getNamespaceByPrefix().get(namespace.getPrefix()))) {
                exclude.add(namespace);
            }
        }
        additionalNamespaces.removeAll(exclude);
        HashMap<String, Namespace> namespaceByUri = new HashMap<>();
        for (Map.Entry<String, Namespace> entry : getNamespaceByPrefix().entrySet()) {
            namespaceByUri.put(entry.getValue().getURI(), entry.getValue());
        }
        HashMap<String, String> renamed = new HashMap<>();
        for (Namespace namespace : additionalNamespaces) {
            if (namespaceByUri.containsKey(namespace.getURI())) {
                renamed.put(namespaceByUri.get(namespace.getURI()).getPrefix(), namespace.getPrefix());
            }
        }
        return renamed;
    }

    // Line breaks become spaces so the dot in the pattern matches across lines. Group 2 is the
    // first "<mule" followed by whitespace, up to the next '>'. Example: "<?xml …?>\n<mule
    // xmlns=\"a\">…" gives "<mule xmlns=\"a\"></mule>". A self-closing tag is returned as is, and
    // with no match the result is "<mule />".
    private static String extractMuleElementText(String docText) {
        String flatText = docText.replaceAll("[\n\r\u0085\u2028\u2029]", " ");
        Matcher matcher = Pattern.compile(".*?(<\\?xml.*?\\?>.*?)*?(<mule\\s.*?>).*").matcher(flatText);
        if (matcher.matches()) {
            String opening = matcher.group(2);
            if (opening.endsWith("/>")) {
                return opening;
            } else {
                return opening + "</mule>";
            }
        } else {
            return "<mule />";
        }
    }

    public void setFlowEditor(MessageFlowEditor flowEditor) {
        this.flowEditor = flowEditor;
    }

    // Re-parses the XML and, if the palette view is already open in the active page, shows it
    // again.
    public void reloadUI() {
        updateFlowFromSource();
        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(PALETTE_VIEW_ID) != null) {
            openView(PALETTE_VIEW_ID);
        }
    }

    private void openView(String viewID) {
        try {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewID);
        } catch (PartInitException e) {
            MuleCorePlugin.logError("Could not initialize Palette view", e);
        }
    }


    public StructuredTextEditor getSource() {
        return this.source;
    }

    // The listener is removed before it is added, so calling setSource twice does not attach it
    // twice. Read-only editors get no listener.
    public void setSource(StructuredTextEditor source) {
        this.source = source;
        if (source != null && !readOnly) {
            source.removePropertyListener(propertyChangedListener);
            source.addPropertyListener(propertyChangedListener);
        }

    }

    public String getUnchangedText() {
        return this.unchangedText;
    }

    public void setUnchangedText(String unchangedText) {
        this.unchangedText = unchangedText;
    }

    public IServerDefinition getServerDefinition() {
        // the flow editor does not exist until the pages are created
        if (flowEditor != null) {
            return flowEditor.getServerDefinition();
        }
        return null;
    }


    // Comes from the flow editor, so it is null until addPages has run; getOwnMuleProject returns
    // the project resolved in init instead.
    public IMuleProject getMuleProject() {
        MessageFlowEditor currentFlowEditor = getFlowEditor();

        return currentFlowEditor == null ? null : currentFlowEditor.getMuleProject();
    }

    public IMuleProject getOwnMuleProject() {
        return muleProject;
    }

    // Every input change also refreshes the tab title through getPartName.
    @Override
    protected void setInput(IEditorInput input) {
        super.setInput(input);
        this.setPartName(getPartName());
    }

    public GlobalElementEditor getGlobalsEditor() {
        return this.globalsEditor;
    }

    public void setGlobalsEditor(GlobalElementEditor globalsEditor) {
        this.globalsEditor = globalsEditor;
    }

    // Uses the flow editor already set in addPages. Unknown nodes in the globals page are shown in
    // the XML source through openUnknownNode.
    private GlobalElementEditor createGlobalElementEditor(boolean readOnly) {
        GlobalElementEditor globalElementEditor = new GlobalElementEditor(this, getFlowEditor(), readOnly) {
            protected void openUnknown(String ns) {
                MultiPageMessageFlowEditor.this.openUnknownNode(ns);
            };
        };
        return globalElementEditor;
    }

    public Map<String, Namespace> getNamespaceByPrefix() {
        return this.namespaceByPrefix;
    }

    public void setNamespaceByPrefix(Map<String, Namespace> namespaceByPrefix) {
        this.namespaceByPrefix = namespaceByPrefix;
    }

    // Runs on the validation job. A disposed editor or an inaccessible file gives the empty array
    // and leaves markers untouched. Otherwise propagation errors come first, followed by the
    // validation errors, and the file's markers are replaced with the combined list.
    private IMuleError[] doValidation(String xmlContent) throws CoreException {
        IMuleError[] errors = MULE_ERRORS_EMPTY_ARRAY;

        if (!isDisposed()) {
            IFile inputFile = this.getInputFile();
            if (inputFile.isAccessible()) {
                IMuleError[] validationErrors = this.doValidate(xmlContent);

                final MessageFlowEditor flowEditor = getFlowEditor();
                IMuleProject muleProject = null;
                MuleConfiguration muleConfiguration = null;
                if (flowEditor != null) {
                    muleProject = flowEditor.getMuleProject();
                    muleConfiguration = flowEditor.getMuleConfiguration();
                }
                if (muleProject != null && muleConfiguration != null) {
                    PropagationErrorsCollector propagationErrorsCollector = PropagationErrorsCollector.newInstance(muleProject, muleConfiguration.getPathsCache(), inputFile);
                    List<IMuleError> propagationErrors = propagationErrorsCollector.getPropagationErrors();
                    List<IMuleError> allErrors = ListView.of(propagationErrors, Arrays.asList(validationErrors));
                    errors = allErrors.toArray(new IMuleError[allErrors.size()]);
                } else {
                    errors = validationErrors;
                }
                MuleMarkers.updateMuleConfigurationMarkers(errors, inputFile);
            }
        }
        return errors;
    }

    // Display.getCurrent is non-null only on the UI thread; other threads post the update
    // asynchronously.
    private void updateErrorMarkersOnUiThread(IMuleError[] errors) {
        Display display = Display.getCurrent();
        if (display != null) {
            updateErrorMarkers(errors);
        } else {
            StudioDesignContextRunner.asyncExecSilentWithMuleProjectInUI(() -> {
                updateErrorMarkers(errors);
                return null;
            }, this.getMuleProject());
        }
    }

    // Updates the entity errors and tab icons of each page that exists, then prunes the source
    // annotations; nothing happens once disposed or when the project is inaccessible.
    private void updateErrorMarkers(IMuleError[] errors) {
        if (!isDisposed() && getMuleProject().getProject().isAccessible()) {
            MulePathsCache pathsCache = this.getMuleConfiguration().getPathsCache();

            MessageFlowEditor flowEditor = getFlowEditor();
            if (flowEditor != null) {
                flowEditor.updateEntityErrors(errors);
                updateMessageFlowEditorErrorDecoration(errors, pathsCache);
            }

            GlobalElementEditor globalEditor = getGlobalEditor();
            if (globalEditor != null) {
                globalEditor.updateEntityErrors(errors);
                updateGlobalEditorErrorDecoration(errors, pathsCache);
            }

            StructuredTextEditor xmlEditor = getSource();
            if (xmlEditor != null) {
                removeAnnotations(xmlEditor, errors);
            }
        }
    }

    // Uses the project resolved in init, not the flow editor's project.
    private void updateMessageFlowEditorErrorDecoration(IMuleError[] muleErrors, MulePathsCache pathsCache) {
        // domain editor does not have a flow page
        if (!MuleProjectKind.DOMAIN.classifies(muleProject)) {
            updateEditorIcon(muleErrors, pathsCache, flowEditorIndex, x -> !(x instanceof GlobalElement));
        }
    }

    private void updateGlobalEditorErrorDecoration(IMuleError[] muleErrors, MulePathsCache pathsCache) {
        updateEditorIcon(muleErrors, pathsCache, globalsEditorIndex, x -> (x instanceof GlobalElement));
    }

    // Shows the shared error icon on the tab if any matching entity has an error, and clears the
    // icon otherwise.
    private void updateEditorIcon(IMuleError[] muleErrors, MulePathsCache pathsCache, int editorIndex, Predicate<MessageFlowEntity> predicate) {
        if (anyMessageFlowEntityMatchesCriteria(muleErrors, pathsCache, predicate)) {
            this.setPageImage(editorIndex, PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
        } else {
            this.setPageImage(editorIndex, null);
        }
    }

    // Only MessageFlowEntityError entries with severity 2 whose path resolves to an entity are
    // counted. The predicate then picks global or non-global entities, so each tab reacts only to
    // its own kind.
    private boolean anyMessageFlowEntityMatchesCriteria(IMuleError[] muleErrors, MulePathsCache pathsCache, Predicate<MessageFlowEntity> predicate) {
        for (IMuleError error : muleErrors) {
            if (error instanceof MessageFlowEntityError) {
                MessageFlowEntityError messageFlowEntityError = (MessageFlowEntityError) error;
                MulePath path = MulePath.fromPath(messageFlowEntityError.getPath());
                // severity 2 is an error
                boolean mustShowMarkerInMessageFlowTab = messageFlowEntityError.getSeverity() == 2;
                if (pathsCache.getEntity(path, this.getMuleProject()) != null && mustShowMarkerInMessageFlowTab) {
                    MessageFlowEntity entity = pathsCache.getEntity(path, this.getMuleProject());
                    if (predicate.test(entity)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Public override that simply delegates to the superclass.
    @Override
    public void setActivePage(int pageIndex) {
        super.setActivePage(pageIndex);
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    // A unit of background validation. It holds the text, project, editing scope and target editor
    // captured when it is created, and its file path is the executor's store key.
    private static class ValidateFromEditorRequest implements ExecutableRequest {

        private IPath filePath;
        private String description;
        private IMuleProject muleProject;
        private EditingScope editingScope;
        private MultiPageMessageFlowEditor editor;
        private String xmlContent;

        /**
         * Reads everything from the editor's input file, so that file must exist when validation
         * is submitted.
         */
        public ValidateFromEditorRequest(IMuleProject muleProject, MultiPageMessageFlowEditor editor, String xmlContent) {
            IFile editorFile = editor.getInputFile();
            this.description = "Validating " + editorFile.getName();
            this.muleProject = muleProject;
            this.editingScope = ProjectStructureContributionManager.getDefault().getScope(editorFile);
            this.editor = editor;
            this.filePath = editorFile.getFullPath();
            this.xmlContent = xmlContent;
        }


        public IPath getFilePath() {
            return filePath;
        }

        @Override
        public Action<? extends ExecutableRequest> getAction() {
            // The action ignores its request argument and runs this instance's validation.
            return (monitor, request) -> doItInContext(monitor);
        }

        /**
         * Validation runs inside the design context of the project and scope captured at submit
         * time.
         */
        private void doItInContext(IProgressMonitor monitor) {
            StudioDesignContextRunner.runSilentWithContext(() -> {
                doIt(monitor);
                return null;
            }, muleProject, editingScope);
        }

        /**
         * Markers and icons are touched only if the editor is still open after the possibly slow
         * validation.
         */
        private void doIt(IProgressMonitor monitor) throws CoreException {
            IMuleError[] errors = editor.doValidation(xmlContent);
            if (!editor.isDisposed()) {
                editor.updateErrorMarkersOnUiThread(errors);
            }
        }

        @Override
        public String getDescription() {
            return description;
        }
    };


    // Forwards selection to the active nested editor's provider. The stored global selection, and
    // then an empty selection, is used only when no nested editor is active.
    private static class SelectionProvider extends MultiPageSelectionProvider {

        private ISelection globalSelection;

        public SelectionProvider(FormEditor formEditor) {
            super(formEditor);
        }

        @Override
        public ISelection getSelection() {
            IEditorPart activeEditor = ((FormEditor) getMultiPageEditor()).getActiveEditor();
            if (activeEditor != null) {
                ISelectionProvider selectionProvider = activeEditor.getSite().getSelectionProvider();
                // avoid stack overflow
                if (selectionProvider != null && selectionProvider != this) {
                    ISelection selection = selectionProvider.getSelection();
                    return selection;
                }
            }
            if (this.globalSelection != null) {
                return this.globalSelection;
            }
            return StructuredSelection.EMPTY;
        }

        @Override
        public void setSelection(ISelection selection) {
            IEditorPart activeEditor = ((FormEditor) getMultiPageEditor()).getActiveEditor();
            if (activeEditor != null) {
                ISelectionProvider selectionProvider = activeEditor.getSite().getSelectionProvider();
                if (selectionProvider != null) {
                    selectionProvider.setSelection(selection);
                }
            } else {
                this.globalSelection = selection;
                fireSelectionChanged(new SelectionChangedEvent(this, this.globalSelection));
            }

        }
    };

    // Closes every open editor of a project whose location changed, on the UI thread and waiting
    // for completion, then stops descending below that delta.
    private final class ProjectMoveDeltaVisitor implements IResourceDeltaVisitor {

        boolean move;

        public boolean visit(IResourceDelta delta) throws CoreException {
            if (delta != null) {
                // The flags must equal DESCRIPTION exactly, so a delta that carries other flags as
                // well is not treated as a move.
                if (delta.getFlags() == IResourceDelta.DESCRIPTION && delta instanceof ResourceDelta) {
                    ResourceDeltaDecorator decorator = new ResourceDeltaDecorator((ResourceDelta) delta);
                    if (decorator.changedLocation()) {
                        move = true;
                        Display.getDefault().syncExec(() -> {
                            IProject project = delta.getResource().getProject();
                            OpenEditors openEditors = selectOpenEditorsOfProject(project.getName());
                            for (MultiPageMessageFlowEditor ed : openEditors.editorsInFlowMode) {
                                ed.close(false);
                            }
                            for (MultiPageMessageFlowEditor ed : openEditors.editorsInXmlMode) {
                                ed.close(false);
                            }
                        });
                        return false;
                    }
                }
            }
            return true;
        }
    };

    // Result of selectOpenEditorsOfProject: editors showing the source page in one list, all
    // others in the other.
    public static class OpenEditors {

        public final List<MultiPageMessageFlowEditor> editorsInFlowMode;
        public final List<MultiPageMessageFlowEditor> editorsInXmlMode;

        private OpenEditors(List<MultiPageMessageFlowEditor> editorsInFlowMode, List<MultiPageMessageFlowEditor> editorsInXmlMode) {
            this.editorsInFlowMode = editorsInFlowMode;
            this.editorsInXmlMode = editorsInXmlMode;
        }
    }

    // Editor site whose id is set by createSite rather than taken from the nested editor.
    private static final class MultiPageMessageFlowEditorStite extends MultiPageEditorSite {

        private final String id;

        public MultiPageMessageFlowEditorStite(MultiPageEditorPart multiPageEditor, IEditorPart editor, String id) {
            super(multiPageEditor, editor);
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    // Gives the flow editor the XML text, moves the caret in the source page and toggles Studio
    // comments. A commented element is wrapped as <!-- [STUDIO:"name"]body [STUDIO] -->, with "--"
    // and "]" escaped in the body so it stays a legal comment and unescaped again on uncomment.
    private final class MultiPageMessageEditorXmlConfigurationProvider implements IXmlConfigurationProvider {
        private static final String CLOSING_BRACKET = "]";
        private static final String CLOSING_BRACKET_ESCAPE = "&#93;";
        private static final String DOUBLE_DASH = "--";
        private static final String DOUBLE_DASH_ESCAPE = "&#45;&#45;";
        /**
         * Prefix used to detect whether a range is already commented, independent of the element
         * name.
         */
        private static final String OPEN_COMMENT = "<!-- [STUDIO";
        private static final String CLOSE_COMMENT = " [STUDIO] -->";
        private static final String OPEN_COMMENT_REGEX = "<!-- \\[STUDIO:\".+?\"\\]";
        private static final String OPEN_COMMENT_FORMAT = "<!-- [STUDIO:\"%s\"]";

        /**
         * Reads the live document while the editor is open, waiting for page initialization if it
         * is still running. Otherwise it falls back to the file contents read with the default
         * charset.
         */
        public String getXml() throws Exception {
            if (!isDisposed()) {
                IDocument document = getDocument();
                if (document != null) {
                    String xmlConfiguration;
                    if (!editorPagesInitialized) {
                        synchronized (editorPagesInitLock) {
                            xmlConfiguration = generateXmlConfiguration(document);
                        }
                    } else {
                        xmlConfiguration = generateXmlConfiguration(document);
                    }
                    return xmlConfiguration;
                }
            }
            return MuleResourceUtils.readContentsUsingDefaultCharset(getInputFile());
        }

        /**
         * An absolute location puts the caret at its start offset. A line location converts the
         * 1-based line to 0-based, subtracts the line's leading-whitespace count from the line
         * offset, then adds the column. Example: offset 100, four spaces, column 5 gives caret
         * 101. The caret is then shown and the source page activated.
         */
        public void goToXml(IElementLocation elementLocation) {

            StructuredTextViewer textViewer = source.getTextViewer();
            StyledText textWidget = textViewer.getTextWidget();
            if (elementLocation instanceof IAbsoluteLocation) {
                IAbsoluteLocation absoluteLocation = (IAbsoluteLocation) elementLocation;
                textWidget.setCaretOffset(absoluteLocation.getStart());
            } else if (elementLocation instanceof ILineLocation) {
                ILineLocation lineLocation = (ILineLocation) elementLocation;
                int lineNumber = lineLocation.getLineNumber() - 1;
                int offsetAtLine = textWidget.getOffsetAtLine(lineNumber);
                String content = textWidget.getLine(lineNumber);
                int spaceCount = 0;
                for (char c : content.toCharArray()) {
                    if (Character.isWhitespace(c)) {
                        spaceCount++;
                    } else {
                        break;
                    }
                }
                int startOffsetLine = offsetAtLine - spaceCount;
                textWidget.setCaretOffset(startOffsetLine + lineLocation.getColumnNumber());
            }
            textWidget.showSelection();
            MultiPageMessageFlowEditor.this.setActivePage(MultiPageMessageFlowEditor.this.sourceEditorIndex);
        }

        /**
         * A line location's number is used directly as a 0-based document line and covers that
         * line without its delimiter. A range that begins with the Studio prefix is uncommented,
         * anything else is commented. A location of neither type gives the empty range 0..0, which
         * is commented.
         */
        public void toggleComment(IElementLocation location, String name) {
            try {
                StructuredTextViewer textViewer = source.getTextViewer();
                IDocument document = textViewer.getDocument();
                int startOffset = 0;
                int endOffset = 0;
                if (location instanceof IAbsoluteLocation) {
                    IAbsoluteLocation absoluteLocation = (IAbsoluteLocation) location;
                    startOffset = absoluteLocation.getStart();
                    endOffset = absoluteLocation.getEnd();
                } else if (location instanceof ILineLocation) {
                    ILineLocation lineLocation = (ILineLocation) location;
                    int lineNumber = lineLocation.getLineNumber();
                    startOffset = getStartOffset(document, lineNumber);
                    endOffset = getEndOffset(document, lineNumber);
                }
                if (shouldComment(document, startOffset, endOffset)) {
                    comment(document, name, startOffset, endOffset);
                } else {
                    uncomment(document, name, startOffset, endOffset);
                }
            } catch (BadLocationException e) {
                MuleCorePlugin.logError("Error while toggling comment", e);
            }
        }

        private boolean shouldComment(IDocument document, int startOffset, int endOffset) throws BadLocationException {
            return !document.get(startOffset, endOffset - startOffset).startsWith(OPEN_COMMENT);
        }

        /**
         * Replaces the range with the wrapped form. Example: name "Logger" and body <logger
         * a="x--y"/> give <!-- [STUDIO:"Logger"]<logger a="x&#45;&#45;y"/> [STUDIO] -->.
         */
        private void comment(IDocument document, String name, int startOffset, int endOffset) throws BadLocationException {
            StringBuilder sb = new StringBuilder();
            appendOpenCommentTag(sb, name);
            appendBodyToComment(sb, document, startOffset, endOffset);
            sb.append(CLOSE_COMMENT);
            document.replace(startOffset, endOffset - startOffset, sb.toString());
        }

        private void appendOpenCommentTag(StringBuilder builder, String name) {
            builder.append(String.format(OPEN_COMMENT_FORMAT, name));
        }

        private void appendBodyToComment(StringBuilder builder, IDocument document, int startOffset, int endOffset) throws BadLocationException {
            // Studio markers already inside the range are stripped first, so wrapping text that is
            // already wrapped does not nest markers.
            String commentBody = document.get(startOffset, endOffset - startOffset).replaceAll(OPEN_COMMENT_REGEX, "").replace(CLOSE_COMMENT, "");
            commentBody = escapeComment(commentBody);
            builder.append(commentBody);
        }

        private String escapeComment(String comment) {
            return comment.
                    replaceAll(DOUBLE_DASH, DOUBLE_DASH_ESCAPE).
                    replaceAll(CLOSING_BRACKET, CLOSING_BRACKET_ESCAPE);
        }

        private void uncomment(IDocument document, String name, int startOffset, int endOffset) throws BadLocationException {
            String comment = unescapeComment(document, name, startOffset, endOffset);
            document.replace(startOffset, endOffset - startOffset, comment);
        }

        private String unescapeComment(IDocument document, String name, int startOffset, int endOffset) throws BadLocationException {
            // Example: name "Logger" gives 12 + 6 + 4 = 22, the length of <!-- [STUDIO:"Logger"].
            // This holds only when the name matches the one used when commenting.
            int openCommentSize = OPEN_COMMENT.length() + name.length() + 4; // 4 = 2 * double quotes + : + ]
            int offsetAfterOpenTag = startOffset + openCommentSize;
            // The closing marker is 13 characters long and is assumed to end exactly at endOffset.
            int offsetToCloseTag = endOffset - CLOSE_COMMENT.length();
            int lengthUntilCloseTag = offsetToCloseTag - offsetAfterOpenTag;
            // Reverses escapeComment so the restored body matches the text that was commented.
            return document.get(offsetAfterOpenTag, lengthUntilCloseTag).replace(DOUBLE_DASH_ESCAPE, DOUBLE_DASH).replace(CLOSING_BRACKET_ESCAPE, CLOSING_BRACKET);
        }

        /**
         * Excludes the line delimiter. Example: line offset 40 and length 12 including "\r\n" give
         * 50; the last line has no delimiter, so its full length counts.
         */
        private int getEndOffset(IDocument document, int line) throws BadLocationException {
            int lineDelimiterLength = (document.getLineDelimiter(line) == null) ? 0 : document.getLineDelimiter(line).length();
            return document.getLineOffset(line) + document.getLineLength(line) - lineDelimiterLength;
        }

        private int getStartOffset(IDocument document, int line) throws BadLocationException {
            return document.getLineOffset(line);
        }
    }

    // Walks the delta tree looking for the input file. Removal, which also covers renames,
    // schedules a close. A content change sets changed. Either case stops descending at that file.
    private final class FileChangedDeltaVisitor implements IResourceDeltaVisitor {

        private final IFile fileInput;
        boolean changed;

        private FileChangedDeltaVisitor(IFile fileInput) {
            this.fileInput = fileInput;
        }

        public boolean visit(IResourceDelta delta) throws CoreException {
            IResource resource = delta.getResource();
            if (resource.equals(fileInput)) {
                if (delta.getKind() == IResourceDelta.REMOVED) {
                    // Renaming a file is also reported as REMOVED,
                    // so the editor is closed for every removal.
                    Display display = getSite().getShell().getDisplay();
                    display.asyncExec(() -> close(false));
                    return false;
                } else if (delta.getKind() == IResourceDelta.CHANGED) {
                    if ((delta.getFlags() & IResourceDelta.CONTENT) != 0) {
                        changed = true;
                        return false;
                    }
                }
            }
            return true;
        }
    };

}
