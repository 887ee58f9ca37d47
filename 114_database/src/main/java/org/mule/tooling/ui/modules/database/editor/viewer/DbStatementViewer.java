/*
 * Provides the multi-line text widget for editing database statements, with MEL-aware
 * partitioning, syntax coloring, content assist and undo. Construction hands straight to
 * configure, which installs the viewer configuration, a fresh document connected to the MEL
 * partitioner, the editor text font and undo/redo key handling. The static factories add wrapping,
 * scrolling and grid layout sizing. getText, setText and setEnabled give simple access to the
 * document and the widget state.
 */
package org.mule.tooling.ui.modules.database.editor.viewer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.mel.partitioner.MELDocumentPartitioner;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class DbStatementViewer extends ProjectionViewer {
    private IObjectRef<AutocompleteConfiguration> configParams;

    public DbStatementViewer(Composite parent, IObjectRef<AutocompleteConfiguration> configParams, int styles) {
        // No vertical ruler or overview ruler is created, and the annotation overview is switched
        // off.
        super(parent, null, null, false, styles);
        this.configParams = configParams;
        configure();
    }

    public static DbStatementViewer createDefault(Composite parent,IObjectRef<AutocompleteConfiguration> configParams){
        return createDefault(parent,configParams,8);
    }

    /**
     * The height hint scales with the font: a 15-pixel line height and the default 8 lines give a
     * 120-pixel hint. The grid data applied here assumes the parent uses a grid layout.
     */
    public static DbStatementViewer createDefault(Composite parent,IObjectRef<AutocompleteConfiguration> configParams,int numOfLines){
        DbStatementViewer viewer = new DbStatementViewer(parent,configParams, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
        int lineHeight = viewer.getTextWidget().getLineHeight();
        int h = (lineHeight * numOfLines);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(100, 50).hint(100, h).applyTo(viewer.getControl());
        return viewer;
    }

    public void configure()
    {
        // Each call creates a new projection annotation model, which the configuration's
        // annotation hover reads from.
        configure(new DbStatementViewerConfiguration(new ProjectionAnnotationModel(),configParams));

        //create and set the document/partitioner
        Document document = new Document();
        // The partitioner is connected before setDocument, so the document already carries MEL
        // partitions when the viewer starts coloring it.
        new MELDocumentPartitioner().connect(document);
        setDocument(document);

        //use the JFace text font
        getTextWidget().setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));

        //add shortcuts for undo and redo actions
        WidgetUtils.addUndoAndRedoCapability(this);
    }

    @Override
    public boolean canDoOperation(int operation) {
        return super.canDoOperation(operation);
    }

    /**
     * An empty string is returned rather than null when no document is attached.
     */
    public String getText(){
        if(getDocument() != null){
            return getDocument().get();
        }
        return "";
    }

    /**
     * This relies on configure having already set a document.
     */
    public void setText(String input){
        getDocument().set(input);
    }

    /**
     * Only the text widget is toggled, and its background switches between white and the system
     * widget color to show the state.
     */
    public void setEnabled(boolean enabled){
        getTextWidget().setEnabled(enabled);
        if(enabled){
            getTextWidget().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        }
        else{
            getTextWidget().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        }
    }
}
