/*
 * Builds a DataWeave embedded editor inside a parent composite. withParent creates and configures
 * an Xtext source viewer, installs decoration, partitioning, actions, content-assist handling and
 * a validation job, and wraps them in a DFLEmbeddedEditor. The rest of the setup (rulers,
 * highlighting, folding, first validation) is handed to that editor as a Runnable. The setters for
 * the error manager, project, data sense provider and event bus must be called before withParent,
 * because their current values are captured into the validation job there. Validation issues then
 * flow through DataWeaveIssueProcessor to the optional external processor and to the viewer's
 * annotation model.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import com.google.common.collect.Iterators;
import com.google.inject.Inject;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.text.undo.IDocumentUndoManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.ui.editor.XtextSourceViewerConfiguration;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditor;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorActions;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorFactory;
import org.eclipse.xtext.ui.editor.embedded.OperationHistoryListener;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.ui.editor.model.edit.IModificationContext;
import org.eclipse.xtext.ui.editor.validation.AnnotationIssueProcessor;
import org.eclipse.xtext.ui.editor.validation.IValidationIssueProcessor;
import org.eclipse.xtext.ui.editor.validation.ValidationJob;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.datasense.SelectionRangeManager;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.eventbus.EventBus;

/**
 * The DataWeave implementation for the {@link EmbeddedEditorFactory.Builder}.
 *
 */
public class DFLEmbeddedEditorBuilder extends EmbeddedEditorFactory.Builder {

  /**
   * Preference-store keys read by updateForegroundColor and updateBackgroundColor to colour the
   * line-number ruler column.
   */
  private final static String FG_COLOR_KEY = "lineNumberColor";
  private final static String BG_COLOR_KEY = "AbstractTextEditor.Color.Background";
  private final static String USE_DEFAULT_BG_KEY = "AbstractTextEditor.Color.Background.SystemDefault";

  /**
   * Optional injection, so this may stay null; it is passed as-is to ProjectionSupport as the
   * painter's drawing strategy.
   */
  @Inject(optional = true)
  private AnnotationPainter.IDrawingStrategy projectionAnnotationDrawingStrategy;

  @Inject
  SelectionRangeManager selectionManager;

  @Inject
  private DFLEmbeddedEditorFoldingStructureProvider foldingStructureProvider;

  /**
   * Created on first use by getAnnotationAccess and then reused, so projection support and
   * decoration support share one instance.
   */
  private IAnnotationAccess fAnnotationAccess;

  private boolean lineNumbers;

  private Optional<ErrorManager<Document, Issue>> errorManager;

  private IMuleProject project;

  private IDataSenseProvider dataSenseProvider;

  private EventBus eventBus;

  /**
   * When true, withParent drops horizontal scrolling and turns on word wrap, so long lines wrap
   * instead of scrolling sideways.
   */
  private boolean oneLiner = false;

  protected IAnnotationAccess createAnnotationAccess() {
    return new DefaultMarkerAnnotationAccess() {

      @Override
      public int getLayer(Annotation annotation) {
        // Annotations already marked deleted are put on layer 0 instead of their configured layer.
        if (annotation.isMarkedDeleted())
          return 0;
        return super.getLayer(annotation);
      }
    };
  }

  protected IAnnotationAccess getAnnotationAccess() {
    if (fAnnotationAccess == null)
      fAnnotationAccess = createAnnotationAccess();
    return fAnnotationAccess;
  }


  protected ISharedTextColors getSharedColors() {
    return EditorsPlugin.getDefault().getSharedTextColors();
  }

  protected ProjectionSupport installProjectionSupport(final EmbeddedEditor e, final ProjectionViewer projectionViewer) {
    // Projection support uses the same annotation access and shared colours as the decoration
    // support that withParent installs.
    ProjectionSupport projectionSupport = new ProjectionSupport(projectionViewer, getAnnotationAccess(), getSharedColors());
    projectionSupport.setAnnotationPainterDrawingStrategy(projectionAnnotationDrawingStrategy);
    projectionSupport.install();
    return projectionSupport;
  }

  @Override
  public DFLEmbeddedEditorBuilder showLineNumbers() {
    this.lineNumbers = true;
    return this;
  }


  public DFLEmbeddedEditorBuilder oneLiner(boolean oneliner) {
    this.oneLiner = oneliner;
    return this;
  }

  @Override
  public DFLEmbeddedEditor withParent(final Composite parent) {
    // A builder can build only one editor; a second call fails with IllegalStateException.
    if (editorBuild)
      throw new IllegalStateException();
    editorBuild = true;
    final CompositeRuler annotationRuler;
    // An annotation ruler is only created when annotation types were configured; otherwise the
    // viewer is built without a ruler and the deferred setup skips its ruler and folding steps.
    if (annotationTypes == null || annotationTypes.length == 0)
      annotationRuler = null;
    else
      annotationRuler = new CompositeRuler();
    // One-liner mode keeps only vertical scrolling; word wrap is enabled further down to go with
    // it.
    int styles = SWT.V_SCROLL | SWT.H_SCROLL;
    if (oneLiner) {
      styles = SWT.V_SCROLL;
    }
    final XtextSourceViewer viewer =
        sourceViewerFactory.createSourceViewer(parent, annotationRuler, null, false, styles);
    final XtextSourceViewerConfiguration viewerConfiguration = sourceViewerConfigurationProvider.get();
    viewer.configure(viewerConfiguration);
    StyledText textWidget = viewer.getTextWidget();
    textWidget.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
    if (oneLiner) {
      textWidget.setWordWrap(true);
    }
    final SourceViewerDecorationSupport viewerDecorationSupport =
        new SourceViewerDecorationSupport(viewer, null, getAnnotationAccess(), getSharedColors());
    final MarkerAnnotationPreferences annotationPreferences = new MarkerAnnotationPreferences();
    // Iterators.filter keeps only AnnotationPreference instances, so each registered marker
    // preference is applied to the decoration support.
    for (final Iterator<AnnotationPreference> e = Iterators.filter(annotationPreferences.getAnnotationPreferences().iterator(),
        AnnotationPreference.class); e.hasNext();)
      viewerDecorationSupport.setAnnotationPreference(e.next());
    if (characterPairMatcher != null) {
      viewerDecorationSupport.setCharacterPairMatcher(characterPairMatcher);
      viewerDecorationSupport.setMatchingCharacterPainterPreferenceKeys("CharacterMatching",
          "CharacterMatching.Color");
    }
    // Installed only after the annotation preferences and pair matcher are set, so that those
    // settings are in place before it reads the preference store.
    viewerDecorationSupport.install(preferenceStoreAccess.getPreferenceStore());
    final XtextDocument document = documentProvider.get();
    IDocumentPartitioner partitioner = documentPartitionerProvider.get();
    // The partitioner is connected to the document before it is set as the document's partitioner.
    partitioner.connect(document);
    document.setDocumentPartitioner(partitioner);
    // The cast needs initializeActions to return a DFLEmbeddedEditorActions; any other type would
    // throw ClassCastException here.
    final EmbeddedEditorActions embeddedActions = initializeActions(viewer);
    ((DFLEmbeddedEditorActions) embeddedActions)
        .initializeActionsForSourceViewerConfiguration(viewerConfiguration);
    // Tears down decoration support and the highlighting helper when the parent composite is
    // disposed.
    parent.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        viewerDecorationSupport.dispose();
        highlightingHelper.uninstall();
      }
    });
    // A null readonly flag counts as false, so the viewer stays editable unless readonly is
    // explicitly TRUE.
    viewer.setEditable(!Boolean.TRUE.equals(readonly));
    viewer.getContentAssistantFacade().addCompletionListener(new ICompletionListener() {
      private Button defaultButton;

      @Override
      public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
        // Nothing to do
      }

      @Override
      public void assistSessionStarted(ContentAssistEvent event) {
        // While the content-assist popup is open, the shell's default button is stored and cleared
        // so Enter does not press it; assistSessionEnded puts it back.
        defaultButton = parent.getShell().getDefaultButton();
        parent.getShell().setDefaultButton(null);
      }

      @Override
      public void assistSessionEnded(ContentAssistEvent event) {
        parent.getShell().setDefaultButton(defaultButton);
        defaultButton = null;
      }
    });
    // Fast-only checks are run; validation results reach the annotation model through
    // dataWeaveIssueProcessor.
    final DataWeaveIssueProcessor dataWeaveIssueProcessor = new DataWeaveIssueProcessor(document, viewer);
    final DFLValidationJob validationJob =
        new DFLValidationJob(resourceValidator, document, errorManager, dataWeaveIssueProcessor, CheckMode.FAST_ONLY,
            document, project, dataSenseProvider, eventBus);
    document.setValidationJob(validationJob);
    // The job is disposed together with the parent composite.
    parent.addDisposeListener(event -> validationJob.dispose());

    // The editor receives the remaining setup as a Runnable that holds the document, validation
    // job, configuration, ruler, actions and viewer built above.
    final DFLEmbeddedEditor result = new DFLEmbeddedEditor(document, viewer, viewerConfiguration, resourceProvider, selectionManager,
        new DFLAfterDocumentSetProcessor(document, validationJob, viewerConfiguration, annotationRuler, embeddedActions, viewer)) {

      @Override
      public Optional<IAction> getAction(String actionId) {
        // The action id argument is not consulted; only the find action is looked up, wrapped as
        // Optional.
        if (embeddedActions instanceof DFLEmbeddedEditorActions) {
          return Optional
              .ofNullable(((DFLEmbeddedEditorActions) embeddedActions).getAction(ITextEditorActionConstants.FIND));
        }
        return Optional.empty();
      }


      @Override
      public void cleanDisposeListener() {
        if (embeddedActions instanceof DFLEmbeddedEditorActions) {
          ((DFLEmbeddedEditorActions) embeddedActions).cleanDisposeListener();
        }
      }
    };
    // Layout viewer
    Control control = viewer.getControl();
    // Lets the viewer fill and grab the extra space in a GridLayout parent.
    GridDataFactory.fillDefaults().grab(true, true).applyTo(control);
    installProjectionSupport(result, viewer);
    // Folding is installed after projection support, because it works on the same projection
    // viewer.
    foldingStructureProvider.install(result, viewer);
    return result;
  }

  public void setEventBus(EventBus eventBus) {
    this.eventBus = eventBus;
  }

  /**
   * Takes the document's undo manager from the DFL registry and listens to the workbench operation
   * history for its undo context. On each change the undo and redo actions are refreshed. The
   * returned listener stays registered with the history until someone removes it.
   */
  protected OperationHistoryListener installUndoRedoSupport(final SourceViewer viewer, final IDocument doc,
      final EmbeddedEditorActions embeddedActions) {
    final IDocumentUndoManager undoManager = DFLDocumentUndoManagerRegistry.getDocumentUndoManager(doc);
    final IUndoContext undoContext = undoManager.getUndoContext();
    IOperationHistory operationHistory = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
    OperationHistoryListener operationHistoryListener = new OperationHistoryListener(undoContext, new IUpdate() {

      @Override
      public void update() {
        ((DFLEmbeddedEditorActions) embeddedActions).updateAction(ITextEditorActionConstants.REDO);
        ((DFLEmbeddedEditorActions) embeddedActions).updateAction(ITextEditorActionConstants.UNDO);
      }
    });
    operationHistory.addOperationHistoryListener(operationHistoryListener);
    return operationHistoryListener;
  }

  private void updateForegroundColor(IPreferenceStore store, IVerticalRulerColumn rulerColumn) {
    // Obtain the color from the preferences
    RGB rgb = getColorFromStore(store, FG_COLOR_KEY);

    // Revert to default color if nothing was found for the key
    if (rgb == null) {
      // Black is the fallback when the preference store holds no line-number colour.
      rgb = new RGB(0, 0, 0);
    }

    // Update the column
    ISharedTextColors sharedColors = getSharedColors();
    if (rulerColumn instanceof LineNumberRulerColumn) {
      ((LineNumberRulerColumn) rulerColumn).setForeground(sharedColors.getColor(rgb));
    }
  }

  private void updateBackgroundColor(IPreferenceStore store, IVerticalRulerColumn rulerColumn) {
    // Check if we should use default background and if we can obtain the color from the preferences
    RGB rgb = null;
    // When the system-default flag is set, nothing is read from the store and rgb stays null.
    if (!store.getBoolean(USE_DEFAULT_BG_KEY)) {
      rgb = getColorFromStore(store, BG_COLOR_KEY);
    }

    // Update the column
    ISharedTextColors sharedColors = getSharedColors();
    if (rulerColumn instanceof LineNumberRulerColumn) {
      ((LineNumberRulerColumn) rulerColumn).setBackground(sharedColors.getColor(rgb));
    }
  }

  /**
   * Returns null when the key is absent. A key still at its default yields the default colour, and
   * a key set by the user yields the stored colour.
   */
  private static RGB getColorFromStore(IPreferenceStore store, String key) {
    RGB rgb = null;

    // Get the RGB value depending whether the preference store contains a non default value or not
    if (store.contains(key)) {
      if (store.isDefault(key)) {
        rgb = PreferenceConverter.getDefaultColor(store, key);
      } else {
        rgb = PreferenceConverter.getColor(store, key);
      }
    }

    return rgb;
  }

  public void setErrorManager(final Optional<ErrorManager<Document, Issue>> errorManager) {
    this.errorManager = errorManager;
  }

  public void setMuleProject(IMuleProject project) {
    this.project = project;
  }

  public void setDataSenseProvider(IDataSenseProvider dataSenseProvider) {
    this.dataSenseProvider = dataSenseProvider;
  }

  /**
   * Deferred setup that runs with parts captured in withParent; it reads the builder's lineNumbers
   * flag at the moment it runs.
   */
  private final class DFLAfterDocumentSetProcessor implements Runnable {
    private final XtextDocument document;
    private final ValidationJob validationJob;
    private final XtextSourceViewerConfiguration viewerConfiguration;
    private final CompositeRuler annotationRuler;
    private final EmbeddedEditorActions embeddedActions;
    private final XtextSourceViewer viewer;


    private DFLAfterDocumentSetProcessor(final XtextDocument document, final ValidationJob validationJob,
        final XtextSourceViewerConfiguration viewerConfiguration, final CompositeRuler annotationRuler,
        final EmbeddedEditorActions embeddedActions, final XtextSourceViewer viewer) {
      this.document = document;
      this.validationJob = validationJob;
      this.viewerConfiguration = viewerConfiguration;
      this.annotationRuler = annotationRuler;
      this.embeddedActions = embeddedActions;
      this.viewer = viewer;
    }

    @Override
    public void run() {
      // Completes the partial editor setup before the highlighting helper is installed on the
      // configured viewer.
      afterCreatePartialEditor(viewer, document, annotationRuler, embeddedActions);
      // Install the highlighting helper
      highlightingHelper.install(viewerConfiguration, viewer);

      if (lineNumbers) {
        LineNumberRulerColumn rulerColumn = new LineNumberRulerColumn();
        updateForegroundColor(preferenceStoreAccess.getPreferenceStore(), rulerColumn);
        updateBackgroundColor(preferenceStoreAccess.getPreferenceStore(), rulerColumn);
        // Adds the line-number column to the annotation ruler as decorator index 2.
        annotationRuler.addDecorator(2, rulerColumn);
      }
      if (annotationRuler != null) {
        // Set the background color of the annotation ruler columns
        Iterator iter = annotationRuler.getDecoratorIterator();
        while (iter.hasNext()) {
          Object deco = iter.next();
          if (deco instanceof AnnotationRulerColumn) {
            AnnotationRulerColumn annon = (AnnotationRulerColumn) deco;
            // Each annotation ruler column takes the current theme's annotation ruler colour
            // through the shared colour cache.
            RGB annotationRulerColor = ThemeUtils.getCurrentTheme().getAnnotationRulerColor().getRGB();
            annon.getControl().setBackground(getSharedColors().getColor(annotationRulerColor));
          }
        }
        // Toggle the projection (folding) mode
        viewer.doOperation(ProjectionViewer.TOGGLE);
      }
      // The first validation is scheduled last, after the annotation setup is done, so its issues
      // land in a configured viewer.
      validationJob.schedule();
    }
  }

  /**
   * Sends validation issues both to the builder's external issue processor and to an annotation
   * processor for the viewer.
   */
  private final class DataWeaveIssueProcessor implements IValidationIssueProcessor {
    private final XtextDocument document;
    private final XtextSourceViewer viewer;

    private DataWeaveIssueProcessor(final XtextDocument document, final XtextSourceViewer viewer) {
      this.document = document;
      this.viewer = viewer;
    }

    private AnnotationIssueProcessor annotationIssueProcessor;

    @Override
    public void processIssues(final List<Issue> issues, IProgressMonitor monitor) {
      // Reads the builder's issueProcessor field at each call; a null value just skips forwarding.
      final IValidationIssueProcessor issueProcessor = DFLEmbeddedEditorBuilder.this.issueProcessor;
      if (issueProcessor != null)
        issueProcessor.processIssues(issues, monitor);
      final IAnnotationModel annotationModel = viewer.getAnnotationModel();
      if (annotationModel != null) {
        // Created on the first call that finds an annotation model and reused afterwards; if the
        // viewer has no annotation model, no annotations are produced.
        if (annotationIssueProcessor == null)
          annotationIssueProcessor =
              new AnnotationIssueProcessor(document, annotationModel, issueResolutionProvider);

        if (annotationIssueProcessor != null) {
          annotationIssueProcessor.processIssues(issues, monitor);
        }
      }

    }

  }

  /**
   * Gives Xtext modifications access to the one document it wraps.
   */
  public final static class DataWeaveModificationContext implements IModificationContext {
    private final XtextDocument document;

    public DataWeaveModificationContext(final XtextDocument document) {
      this.document = document;
    }

    @Override
    public IXtextDocument getXtextDocument(final URI uri) {
      // The fragment is stripped before comparing, so a URI that points inside the resource still
      // matches it; any other resource URI gives null.
      if ((uri.trimFragment()).equals(document.getResourceURI()))
        return document;
      return null;
    }

    @Override
    public IXtextDocument getXtextDocument() {
      return document;
    }

  }
}
