/*
 * Connects the DataWeave tooling engine to Eclipse editors for one Mule project. Each editor query
 * (declaration, visible context, type, hover, completion, validation) registers the editor
 * document as a virtual file in the project's EclipseVirtualFileSystem. It then opens that file
 * through a lazily built WeaveToolingService, with implicit inputs from an IDataSenseProvider, and
 * hands back what the document service returns. The tooling service is built once and then kept;
 * classpath, extension, project and module-manager events only call invalidateAll on it. init()
 * must run for those events to arrive, and stop() unregisters them. Stateless helpers render
 * markdown to HTML, scaffold sample data and rewrite a script's output directive.
 */
package org.mule.tooling.dfl.ui.ls;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.commonmark.Extension;
import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IClasspathEventListener;
import org.mule.tooling.core.event.IMuleModuleManagerRestartedListener;
import org.mule.tooling.core.event.IMuleProjectModifiedListener;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.weave.engine.ModuleOption;
import org.mule.tooling.weave.engine.WeaveEngineHelperManager;
import org.mule.weave.v2.codegen.CodeGenerator$;
import org.mule.weave.v2.completion.DataFormatDescriptor;
import org.mule.weave.v2.completion.DataFormatDescriptorProvider;
import org.mule.weave.v2.completion.DataFormatProperty;
import org.mule.weave.v2.completion.SuggestionResult;
import org.mule.weave.v2.editor.FunctionDefinition;
import org.mule.weave.v2.editor.ImplicitInput;
import org.mule.weave.v2.editor.Link;
import org.mule.weave.v2.editor.SpecificModuleResourceResolver;
import org.mule.weave.v2.editor.ValidationMessages;
import org.mule.weave.v2.editor.VirtualFile;
import org.mule.weave.v2.editor.VisibleElement;
import org.mule.weave.v2.editor.WeaveDoc;
import org.mule.weave.v2.editor.WeaveDocumentToolingService;
import org.mule.weave.v2.editor.WeaveToolingService;
import org.mule.weave.v2.editor.WeaveToolingTypeHelper;
import org.mule.weave.v2.el.metadata.WeaveTypesConverter;
import org.mule.weave.v2.hover.HoverMessage;
import org.mule.weave.v2.parser.MappingParser;
import org.mule.weave.v2.parser.ast.AstNodeHelper;
import org.mule.weave.v2.parser.ast.structure.DocumentNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.phase.ParsingResult;
import org.mule.weave.v2.parser.phase.PhaseResult;
import org.mule.weave.v2.scaffolding.ScaffoldingConfiguration;
import org.mule.weave.v2.scaffolding.ScaffoldingFilter;
import org.mule.weave.v2.scaffolding.ScaffoldingService;
import org.mule.weave.v2.sdk.ParsingContextFactory;
import org.mule.weave.v2.sdk.WeaveResource;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

public class DataWeaveLanguageService implements IMuleProjectComponent, IClasspathEventListener,
        IMuleProjectModifiedListener, IMuleModuleManagerRestartedListener {

    /**
     * Eclipse project under the Mule project; the tooling service turns it into a JDT Java project
     * for the "java" module resolver.
     */
    private IProject project;
    /**
     * Null until getWeaveToolingService first runs; invalidate() does nothing while it is still
     * null.
     */
    private WeaveToolingService dwTextDocumentService;
    /**
     * Per-project virtual file system that is shared with the tooling service; editor documents
     * are registered in it under their URI string.
     */
    private EclipseVirtualFileSystem evfs;
    private EventBusHelper helper;
    private EventBus eventBus;
    private DataFormatDescriptorProvider dataFormatDescriptorProvider;
    private ScaffoldingService scaffoldingService = new ScaffoldingService();
    private WeaveTypesConverter weaveTypesConverter = new WeaveTypesConverter();
    /**
     * Number of elements generated for each collection when scaffolding sample data.
     */
    private static final int COLLECTION_ELEMENT_AMOUNT = 2;

    public DataWeaveLanguageService(IMuleProject project, EventBus eventBus) {
        this.eventBus = eventBus;
        this.helper = new EventBusHelper();
        this.project = project.getProject();
        evfs = EclipseVirtualFileSystem.getInstance(project);
        // Builds the descriptor array on the first dataFormats() call and returns the cached array
        // after that, so later changes to the mime type manager's list are not picked up for the
        // life of this component.
        this.dataFormatDescriptorProvider = new DataFormatDescriptorProvider() {
            private DataFormatDescriptor[] descriptors = null;

            @Override
            public DataFormatDescriptor[] dataFormats() {
                if (descriptors == null) {
                    final List<String> mimeTypes = WeaveEngineHelperManager.getMimeTypeManager().getMimeTypes();
                    descriptors = mimeTypes.stream().map((String mimeType) -> {
                        final List<ModuleOption> writerOptions = WeaveEngineHelperManager.getWriterOptions(mimeType);
                        // Each writer option becomes a DataFormatProperty carrying its name,
                        // description, type and allowed values, the values copied into a String
                        // array.
                        DataFormatProperty[] writerProperties = writerOptions.stream().map((ModuleOption writerOption) -> new DataFormatProperty(writerOption.getName(), writerOption.getDescription(), writerOption.getType(), writerOption.getPossibleValues().toArray(new String[0]))).toArray(i -> new DataFormatProperty[i]);
                        // Only writer properties are described; the reader properties array is
                        // always empty.
                        return new DataFormatDescriptor(mimeType, writerProperties, new DataFormatProperty[0]);
                    }).toArray(i -> new DataFormatDescriptor[i]);
                }
                return descriptors;
            }
        };
    }

    @Override
    public void init() {
        // Subscribes this component to jar, extension-removal, project-modified and
        // module-manager-restart events; the handlers below route these to invalidate().
        helper.registerListener(eventBus, CoreEventTypes.ON_JAR_ADDED, this);
        helper.registerListener(eventBus, CoreEventTypes.ON_JAR_ADDED, this);
        helper.registerListener(eventBus, CoreEventTypes.ON_EXTENSION_REMOVED, this);
        helper.registerListener(eventBus, CoreEventTypes.ON_MULE_PROJECT_MODIFIED, this);
        helper.registerListener(eventBus, CoreEventTypes.ON_MULE_MODULE_MANAGER_RESTARTED, this);
    }

    /**
     * Opens the document without expected output metadata and asks the engine for the definition
     * link at the offset; an empty Option means nothing was resolved there.
     */
    public Option<Link> declaration(URI documentURI, IXtextDocument document, int offset, IDataSenseProvider dataSenseProvider) {
        VirtualFile virtualFile = evfs.getOrCreate(documentURI.toString(), document);
        final WeaveDocumentToolingService doOpen = doOpen(virtualFile, dataSenseProvider, false);
        return doOpen.definitionLink(offset);
    }

    /**
     * Copies each local variable visible at the location into a fresh ImplicitInput, keyed by name
     * with its Weave type, so a nested context can be type-checked with them as inputs.
     */
    public ImplicitInput availableContext(URI documentURI, IXtextDocument document, IDataSenseProvider dataSenseProvider, int location) {
        VirtualFile virtualFile = evfs.getOrCreate(documentURI.toString(), document);
        final WeaveDocumentToolingService doOpen = doOpen(virtualFile, dataSenseProvider, false);
        final VisibleElement[] visibleLocalVariables = doOpen.visibleLocalVariables(location);
        final ImplicitInput inputs = new ImplicitInput();
        for (VisibleElement visibleElement : visibleLocalVariables) {
            inputs.addInput(visibleElement.name(), visibleElement.weaveType());
        }
        return inputs;
    }

    /**
     * First call builds the service over the shared virtual file system and descriptor provider,
     * with a single module resolver registered under "java"; later calls return the same instance.
     */
    public WeaveToolingService getWeaveToolingService() {
        if (dwTextDocumentService == null) {
            dwTextDocumentService = WeaveToolingService.apply(evfs, dataFormatDescriptorProvider, new SpecificModuleResourceResolver[]{new SpecificModuleResourceResolver("java", new JavaModuleResourceResolver(JavaCore.create(project)))});

        }
        return dwTextDocumentService;
    }

    /**
     * When the editor text is an expression wrapper, only the inner expression is validated, in a
     * detached Document registered under the same URI; otherwise the live editor document is used.
     * syntaxOnly chooses parseCheck over the full typeCheck.
     */
    public ValidationMessages validate(URI documentURI, IXtextDocument document, IDataSenseProvider dataSenseProvider, boolean syntaxOnly) {
        VirtualFile virtualFile;
        if (ExpressionUtils.isExpression(document.get())) {
            final String textToValidate = ExpressionUtils.getExpressionValue(document.get());
            virtualFile = evfs.getOrCreate(documentURI.toString(), new Document(textToValidate));
        } else {
            virtualFile = evfs.getOrCreate(documentURI.toString(), document);
        }
        final WeaveDocumentToolingService doOpen = doOpen(virtualFile, dataSenseProvider, false);
        if (syntaxOnly) {
            return doOpen.parseCheck();
        } else {
            return doOpen.typeCheck();
        }
    }

    /**
     * Convenience overload that wraps the module name in a NameIdentifier whose second argument is
     * empty.
     */
    public FunctionDefinition[] availableModuleFunctions(String module) {
        final NameIdentifier moduleName = NameIdentifier.apply(module, Option.empty());
        return availableModuleFunctions(moduleName);
    }

    /**
     * Finds the module's file in the virtual file system and opens it with no implicit inputs and
     * no expected output; returns empty both when the module is not found and when it has no
     * documentation.
     */
    public Optional<String> moduleDocumentation(NameIdentifier moduleName) {
        final Optional<VirtualFile> file = evfs.file(moduleName);
        if (file.isPresent()) {
            final WeaveDocumentToolingService open = getWeaveToolingService().open(file.get(), ImplicitInput.apply(), Option.empty());
            final Option<WeaveDoc> documentation = open.documentation();
            if (documentation.isDefined()) {
                return Optional.of(documentation.get().markdownDoc());
            } else {
                return Optional.empty();
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * Returns an empty array rather than failing when the module has no file in the virtual file
     * system.
     */
    public FunctionDefinition[] availableModuleFunctions(NameIdentifier moduleName) {
        final Optional<VirtualFile> file = evfs.file(moduleName);
        if (file.isPresent()) {
            final WeaveDocumentToolingService open = getWeaveToolingService().open(file.get(), ImplicitInput.apply(), Option.empty());
            return open.availableFunctions();
        } else {
            return new FunctionDefinition[0];
        }
    }

    /**
     * Thin delegate to the engine's substitution check between an expected and an actual Weave
     * type.
     */
    public boolean canBeSubstituted(WeaveType expected, WeaveType actual) {
        return WeaveToolingTypeHelper.canBeSubstituted(expected, actual);
    }


    /**
     * Thin delegate to the engine's assignability check between an expected and an actual Weave
     * type.
     */
    public boolean canBeAssigned(WeaveType expected, WeaveType actual) {
        return WeaveToolingTypeHelper.canBeAssigned(expected, actual);
    }

    /**
     * Infers the Weave type of the text between the two offsets of the opened document.
     */
    public WeaveType typeOf(URI documentURI, IXtextDocument document, int startOffset, int endOffset, IDataSenseProvider dataSenseProvider) {
        VirtualFile virtualFile = evfs.getOrCreate(documentURI.toString(), document);
        final WeaveDocumentToolingService doOpen = doOpen(virtualFile, dataSenseProvider, false);
        return doOpen.typeOf(startOffset, endOffset);
    }

    /**
     * Validates through a throwaway file at a fixed synthetic URI instead of the editor's URI;
     * like validate, an expression wrapper is reduced to its inner text first.
     */
    public ValidationMessages validateScript(IDocument document, IDataSenseProvider propagationInfo, boolean syntaxOnly) {
        EclipseDocumentVirtualFile virtualFile;
        if (ExpressionUtils.isExpression(document.get())) {
            final String textToValidate = ExpressionUtils.getExpressionValue(document.get());
            virtualFile = evfs.createFile("synthetic:/fakefile.dwl", new Document(textToValidate));
        } else {
            virtualFile = evfs.createFile("synthetic:/fakefile.dwl", document);
        }
        try {
            // Opened in memory and with output metadata, so the type check can also compare the
            // result against the provider's expected output type.
            final WeaveDocumentToolingService doOpen = doOpenInMemory(virtualFile, propagationInfo, true);
            if (syntaxOnly) {
                return doOpen.parseCheck();
            } else {
                return doOpen.typeCheck();
            }
        } finally {
            // The synthetic file is disposed in finally, so it is released even when parseCheck or
            // typeCheck throws.
            virtualFile.dispose();
        }
    }

    @Override
    public void stop() {
        helper.unregister();
    }

    /**
     * Same steps as doOpen but calls openInMemory; the Java Optional for expected output becomes a
     * Scala Option, and stays empty when useOutputMetadata is false.
     */
    private WeaveDocumentToolingService doOpenInMemory(VirtualFile vf, IDataSenseProvider dataSenseProvider, boolean useOutputMetadata) {
        final Optional<WeaveType> mayBeOutputMetadata = useOutputMetadata ? dataSenseProvider.expectedOutput() : Optional.empty();
        scala.Option<WeaveType> scalaMaybeOutput = mayBeOutputMetadata.isPresent() ? scala.Option.apply(mayBeOutputMetadata.get()) : scala.Option.empty();
        final WeaveDocumentToolingService open = getWeaveToolingService().openInMemory(vf, dataSenseProvider.implicitInput(), scalaMaybeOutput);
        return open;
    }

    /**
     * When useOutputMetadata is true the provider's expected output type is passed to the engine;
     * otherwise scala.Option.empty() goes in its place.
     */
    private WeaveDocumentToolingService doOpen(VirtualFile vf, IDataSenseProvider dataSenseProvider, boolean useOutputMetadata) {
        final Optional<WeaveType> mayBeOutputMetadata = useOutputMetadata ? dataSenseProvider.expectedOutput() : Optional.empty();
        scala.Option<WeaveType> scalaMaybeOutput = mayBeOutputMetadata.isPresent() ? scala.Option.apply(mayBeOutputMetadata.get()) : scala.Option.empty();
        final WeaveDocumentToolingService open = getWeaveToolingService().open(vf, dataSenseProvider.implicitInput(), scalaMaybeOutput);
        return open;
    }

    /**
     * Returns the instance the project registered for this class, cast from the generic component
     * lookup.
     */
    public static DataWeaveLanguageService getInstance(IMuleProject muleProject) {
        return (DataWeaveLanguageService) muleProject.getProjectComponent(DataWeaveLanguageService.class);
    }

    /**
     * Among the queries that use doOpen, completion alone passes the expected output type, so
     * suggestions can take the required result type into account.
     */
    public SuggestionResult completion(URI documentURI, IDocument document, int offset, IDataSenseProvider dataSenseProvider) {
        VirtualFile virtualFile = evfs.getOrCreate(documentURI.toString(), document);
        final WeaveDocumentToolingService doOpen = doOpen(virtualFile, dataSenseProvider, true);
        return doOpen.completion(offset);
    }

    /**
     * Unlike the other queries, the document URI arrives here as a plain String.
     */
    public Option<HoverMessage> hover(String documentURI, IDocument document, int offset, IDataSenseProvider dataSenseProvider) {
        VirtualFile virtualFile = evfs.getOrCreate(documentURI, document);
        final WeaveDocumentToolingService doOpen = doOpen(virtualFile, dataSenseProvider, false);
        return doOpen.hoverResult(offset);
    }

    /**
     * Releases the document from the tooling service first and then drops its virtual file, both
     * by the same URI string.
     */
    public void close(String documentURI) {
        getWeaveToolingService().close(documentURI);
        evfs.remove(documentURI);
    }

    /**
     * Null in gives null out. Parser and renderer both get the tables extension and are rebuilt on
     * every call; for example a pipe-delimited header row, a dash separator row and one data row
     * render as an HTML table.
     */
    public static String toHtml(String text) {
        if (text == null) {
            return null;
        }
        List<Extension> extensions = Arrays.asList(TablesExtension.create());
        Parser parser = Parser.builder().extensions(extensions).build();
        Node document = parser.parse(text);
        HtmlRenderer renderer = HtmlRenderer.builder().extensions(extensions).build();
        String s = renderer.render(document);
        return s;
    }

    @Override
    public void onJarAddedToClasspath(File file, IMuleProject muleProject) {
        invalidate();
    }

    /**
     * Guarded because the tooling service may not have been built yet, and then there is nothing
     * to invalidate.
     */
    private void invalidate() {
        if (dwTextDocumentService != null) {
            this.dwTextDocumentService.invalidateAll();
        }
    }

    @Override
    public void onJarRemovedFromClasspath(File file, IMuleProject muleProject) {
        invalidate();
    }

    /**
     * Removing an API dependency leaves the tooling service untouched.
     */
    @Override
    public void onApiRemovedFromClasspath(MavenDependency removedExtension, IMuleProject muleProject) {

    }

    @Override
    public void onExtensionRemovedFromClasspath(MuleExtension removedExtension, IMuleProject muleProject) {
        invalidate();
    }

    @Override
    public void onMuleProjectModified(IMuleProject muleProject, String propertyName) {
        invalidate();
    }

    @Override
    public void onMuleModuleManagerRestarted(IMuleModuleManager muleModuleManager) {
        invalidate();
    }

    /**
     * Converts the Mule metadata type to a Weave type and scaffolds a sample in the given mime
     * type, generating two elements per collection.
     */
    public String scaffoldSampleData(MetadataType metadataType, String mimeType, Map<String, Object> writerProperties) {
        final WeaveType weaveType = weaveTypesConverter.toWeaveType(metadataType);
        return scaffoldingService.scaffold(weaveType, mimeType, writerProperties, new ScaffoldingConfiguration(COLLECTION_ELEMENT_AMOUNT));
    }

    /**
     * Same as the overload above, but the filter decides which parts of the type get scaffolded.
     */
    public String scaffoldSampleData(MetadataType metadataType, String mimeType, Map<String, Object> writerProperties, ScaffoldingFilter scaffoldingFilter) {
        final WeaveType weaveType = weaveTypesConverter.toWeaveType(metadataType);
        return scaffoldingService.scaffold(weaveType, mimeType, writerProperties, new ScaffoldingConfiguration(COLLECTION_ELEMENT_AMOUNT), scaffoldingFilter);
    }

    /**
     * Runs only the parsing phase on the script, swaps its output directive for one built from the
     * mime type and regenerates source from the AST, so the text comes from the tree rather than
     * from an edit of the input.
     */
    public String changeOutputDirective(String dflScript, String dataWeaveMimeType) {
        final PhaseResult<ParsingResult<DocumentNode>> parsingResultPhaseResult = MappingParser.parse(MappingParser.parsingPhase(),
                WeaveResource.anonymous(dflScript),
                ParsingContextFactory.createParsingContext());
        DocumentNode ast = parsingResultPhaseResult.getResult().astNode();
        ast = AstNodeHelper.updateOutputDirective(ast, AstNodeHelper.createOutputDirective(dataWeaveMimeType));
        return CodeGenerator$.MODULE$.generate(ast);
    }

}
