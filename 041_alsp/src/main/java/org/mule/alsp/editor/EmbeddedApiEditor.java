/*
 * Builds a standalone source editor widget for API content that is not tied to a workbench editor
 * part. A text file buffer over a virtual file store backs it, so LSP4E can connect language
 * servers to its document. createApiEditor creates the viewer, stores its document, annotation
 * model and text widget, connects the document to language servers and lays the widget out to fill
 * its parent. The getters return null until that has run. The viewer gets an error annotation
 * column, a line-number column, decoration support driven by the editors preference store, and the
 * edit actions from WidgetUtils. dispose releases the decoration support and disconnects the
 * buffer.
 */
package org.mule.alsp.editor;

import java.net.URI;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.resources.VirtualFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.lsp4e.ConnectDocumentToLanguageServerSetupParticipant;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.SupportedContentTypes;

public class EmbeddedApiEditor {

  /**
   * Width of the annotation column, in pixels.
   */
  private static final int VERTICAL_RULER_WIDTH = 12;
  /**
   * The annotation type drawn in the ruler column and by decoration support. The keys below name
   * entries in the editors preference store that control its text, color, highlighting and ruler
   * display.
   */
  private static final String ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error";
  private static final String ANNOTATION_TEXT_KEY = "errorIndication";
  private static final String ANNOTATION_COLOR_KEY = "errorIndicationColor";
  private static final String ANNOTATION_HIGHLIGHT_KEY = "errorIndicationHighlighting";
  private static final String ANNOTATION_VERTICAL_RULER_KEY = "errorIndicationInVerticalRuler";
  private static final String ANNOTATION_OVERVIEW_RULER_KEY = "errorIndicationInOverviewRuler";
  /**
   * Display.getCurrent() is non-null only on the UI thread, so these colors are built when the
   * class is first loaded there.
   */
  private static final Color DARK_BACKGROUND_COLOR = 
      new Color(Display.getCurrent(), new RGB(34, 34, 34));
  private static final Color DARK_FOREGROUND_COLOR =
      new Color(Display.getCurrent(), new RGB(223, 223, 223));

  private IDocument document;
  private IAnnotationModel annotationModel;
  private StyledText styledText;
  /**
   * Supplies the id used by the viewer configuration and the file extension of the virtual file.
   */
  private SupportedContentTypes contentType;
  /**
   * Dark mode changes only the colors of the line-number column.
   */
  private boolean isDarkMode = false;
  /**
   * Kept so dispose disconnects the same store that createFileBuffer connected.
   */
  private IFileStore fileStore;
  private SourceViewerDecorationSupport sourceViewerDecorationSupport;

  public EmbeddedApiEditor(SupportedContentTypes contentType) {
    this.contentType = contentType;
  }

  public EmbeddedApiEditor(SupportedContentTypes contentType, boolean isDarkMode) {
    this.contentType = contentType;
    this.isDarkMode = isDarkMode;
  }

  public Composite createApiEditor(Composite parent) throws CoreException {
    Composite wrapper = new Composite(parent, SWT.NONE);

    SourceViewer sourceViewer = createSourceViewer(wrapper);
    this.document = sourceViewer.getDocument();
    this.annotationModel = sourceViewer.getAnnotationModel();
    this.styledText = sourceViewer.getTextWidget();

    // LSP4E's setup participant connects matching language servers to this document. This step
    // needs the document, so it runs after the viewer is created.
    setupInLanguageServer(document);

    styledText.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));

    GridLayoutFactory.fillDefaults().applyTo(wrapper);
    // Editor should grab all horizontal and vertical space
    GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(styledText);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(sourceViewer.getControl());
    return wrapper;
  }

  public IDocument getDocument() {
    return document;
  }

  public IAnnotationModel getAnnotationModel() {
    return annotationModel;
  }

  public StyledText getStyledText() {
    return styledText;
  }

  public void dispose() {
    // Both fields are set during createApiEditor, so dispose must come after it.
    this.sourceViewerDecorationSupport.dispose();
    try {
      ITextFileBufferManager textFileBufferManager = ITextFileBufferManager.DEFAULT;
      // Balances connectFileStore in createFileBuffer, releasing that connection to the buffer.
      textFileBufferManager.disconnectFileStore(this.fileStore, new NullProgressMonitor());
    } catch (CoreException e) {
      ALSPlugin.logError("Could not dispose Embedded API Editor", e);
    }
  }

  private SourceViewer createSourceViewer(Composite parent) throws CoreException {
    ITextFileBuffer fileBuffer = createFileBuffer();
    IDocument embeddedDocument = fileBuffer.getDocument();
    AnnotationModel embeddedAnnotationModel = (AnnotationModel) fileBuffer.getAnnotationModel();
    IAnnotationAccess annotationAccess = new DefaultMarkerAnnotationAccess();
    // The ruler is built on the buffer's annotation model before the viewer exists, because the
    // viewer constructor takes the ruler.
    IVerticalRuler ruler = createVerticalRuler(embeddedAnnotationModel, annotationAccess);
    // Connecting the model to the document keeps annotation positions in step with edits.
    embeddedAnnotationModel.connect(embeddedDocument);
    
    int styles = SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
  
    // Null means no overview ruler.
    SourceViewer sourceViewer = new ProjectionViewer(parent, ruler, null, true, styles);
    sourceViewer.setDocument(embeddedDocument, embeddedAnnotationModel);
    // The configuration is chosen by content type id and reads settings from the editors
    // preference store.
    sourceViewer.configure(new EmbeddedApiEditorViewerConfiguration(contentType.getId(), EditorsPlugin.getDefault().getPreferenceStore()));
    setupDecorationSupport(sourceViewer, annotationAccess);
    // The cast holds because ProjectionViewer extends SourceViewer, which extends TextViewer.
    WidgetUtils.addEditionCapabilities((TextViewer) sourceViewer);
    return sourceViewer;
  }

  private ITextFileBuffer createFileBuffer() throws CoreException {
    this.fileStore = createVirtualFileStore();
    ITextFileBufferManager textFileBufferManager = ITextFileBufferManager.DEFAULT;
    // The buffer manager returns a buffer only for a connected store, so connect must precede the
    // lookup.
    textFileBufferManager.connectFileStore(this.fileStore , new NullProgressMonitor());
    return textFileBufferManager.getFileStoreTextFileBuffer(this.fileStore);
  }

  private IFileStore createVirtualFileStore() {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    // Requires at least one workspace project; with none, index 0 throws.
    IProject project = root.getProjects()[0];
    // The name has the form embedded-api-editor-<millis>.<first extension of the content type>.
    // Editors created in different milliseconds therefore get different names. Only the file's
    // location URI is used.
    final IFile file = project.getFile("embedded-api-editor-" + System.currentTimeMillis() + "."
        + contentType.getExtensions().get(0));
    final URI uri = file.getLocationURI();
    // getName is overridden to return the full location URI string.
    return new VirtualFileStore(uri) {

      @Override
      public String getName() {
        return toURI().toString();
      }
    };
  }

  /**
   * Decorator index 0 places the annotation column before the line-number column at index 1.
   */
  private IVerticalRuler createVerticalRuler(IAnnotationModel annotationModel, IAnnotationAccess annotationAccess) {
    AnnotationRulerColumn  annotationRulerColumn = new AnnotationRulerColumn(annotationModel, VERTICAL_RULER_WIDTH , annotationAccess);
    // This column draws only the error annotation type.
    annotationRulerColumn.addAnnotationType(ANNOTATION_TYPE);
    CompositeRuler ruler = new CompositeRuler();
    ruler.addDecorator(0, annotationRulerColumn);
    LineNumberRulerColumn lineNumberRulerColumn = new LineNumberRulerColumn();
    if (isDarkMode) {
      lineNumberRulerColumn.setBackground(DARK_BACKGROUND_COLOR);
      lineNumberRulerColumn.setForeground(DARK_FOREGROUND_COLOR);
    }
    ruler.addDecorator(1, lineNumberRulerColumn);
    return ruler;
  }

  /**
   * Links the error annotation type to the preference keys above, which decoration support reads.
   */
  private AnnotationPreference createAnnotationPreference() {
    AnnotationPreference annotationPreference = new AnnotationPreference();
    annotationPreference.setAnnotationType(ANNOTATION_TYPE);
    annotationPreference.setOverviewRulerPreferenceKey(ANNOTATION_OVERVIEW_RULER_KEY);
    annotationPreference.setColorPreferenceKey(ANNOTATION_COLOR_KEY);
    annotationPreference.setTextPreferenceKey(ANNOTATION_TEXT_KEY);
    annotationPreference.setVerticalRulerPreferenceKey(ANNOTATION_VERTICAL_RULER_KEY);
    annotationPreference.setHighlightPreferenceKey(ANNOTATION_HIGHLIGHT_KEY);
    return annotationPreference;
  }

  private void setupDecorationSupport(ISourceViewer sourceViewer, IAnnotationAccess annotationAccess) {
    ISharedTextColors sharedColors = EditorsPlugin.getDefault().getSharedTextColors();
    AnnotationPreference annotationPreference = createAnnotationPreference();
    // The null overview ruler matches the viewer, which has none.
    this.sourceViewerDecorationSupport = new SourceViewerDecorationSupport(sourceViewer, null, annotationAccess,
        sharedColors);
    this.sourceViewerDecorationSupport.setAnnotationPreference(annotationPreference);
    // Installing applies the current preference values and tracks later changes to the store.
    this.sourceViewerDecorationSupport.install(EditorsPlugin.getDefault().getPreferenceStore());
  }

  private void setupInLanguageServer(IDocument document) {
    ConnectDocumentToLanguageServerSetupParticipant lsSetupParticipant = new ConnectDocumentToLanguageServerSetupParticipant();
    lsSetupParticipant.setup(document);
  }

}
