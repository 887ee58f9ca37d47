/*
 * Edits a string attribute in a text viewer inside its own composite. The viewer is one of three:
 * one from a custom viewer creator, an expression-aware MELViewer, or a plain SourceViewer. Each
 * document change goes through an IdleDocumentEventListener, then runs validation and pushes
 * getValue() to the registered value-modified listeners. When expressions are supported,
 * validation also runs an asynchronous MEL check whose result is applied on the UI thread, and
 * inserted text that ScriptUtils treats as a script switches the editor to expression mode. hide
 * and show shrink and restore the editor's controls by swapping their GridData, and a nested
 * helper paints a gray placeholder while the text is empty.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELValidator;
import org.mule.tooling.ui.modules.core.autocomplete.mel.view.MELViewer;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedListener;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedObservable;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.IRefresheableEditor;
import org.mule.tooling.ui.modules.core.widgets.expressions.ui.ExpressionWidget;
import org.mule.tooling.ui.modules.core.widgets.expressions.ui.HighlighterImpl;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.widgets.listener.IdleDocumentEventListener;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.script.ScriptUtils;

/**
 * A field editor for a string attribute, edited through a text viewer.
 */
public class StringFieldEditor extends ExpressionWrapperFieldEditor implements IStealth, IEditorValueModifiedObservable,
        IRefresheableEditor {

    /**
     * Container created by internalCreateControl that holds the text viewer; createViewer and
     * createDefaultViewer parent their viewers on it, so it must be set before they run.
     */
    protected Composite cParent;

    private ExpressionWidget expressionWidget;

    /**
     * Applies an asynchronous MEL validation result on the UI thread. It does nothing once the
     * editor is disposed, and an OK status leaves the editor's current error state as it is.
     */
    private static final class ValidationResultCallback implements Runnable {

        private final IStatus validationResult;
        private final StringFieldEditor editor;

        private ValidationResultCallback(IStatus validationResult, StringFieldEditor editor) {
            this.validationResult = validationResult;
            this.editor = editor;
        }

        @Override
        public void run() {
            if (!editor.isDisposed() && !Status.OK_STATUS.equals(validationResult)) {
                editor.setError(validationResult.getMessage());
                // After the error is set, the parent is revalidated so its overall state includes
                // this editor's error.
                editor.validateParent();
            }
        }
    }

    /**
     * Runs for every text insertion, whether typed or pasted, because VerifyEvent reports any
     * change to the widget's text.
     */
    private final class PasteActionListener implements VerifyListener {

        @Override
        public void verifyText(VerifyEvent event) {
            String pasted = event.text;
            if (ScriptUtils.isScript(pasted)) {
               // Deferred with asyncExec so the switch runs after the current verify event has
               // finished, not while the widget is still changing its text.
               Display.getCurrent().asyncExec( () -> switchToExpression());
            } 
        }
    }
    
    /**
     * Holds the last call between hide and show; isHidden reports it.
     */
    private boolean hidden = false;
    /**
     * Copies of each control's GridData taken by hide, indexed the same way as controls; it stays
     * null until hide runs, and show uses that to skip restoring.
     */
    private Object[] layoutData = null;
    private Control[] controls = null;
    private TextViewer scriptViewer;
    /**
     * Created lazily by getValueModifiedListeners; because it is a HashSet, adding the same
     * listener twice keeps only one entry.
     */
    private Set<IEditorValueModifiedListener> valueModifiedListeners;

    public StringFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent, IMessageFlowNode node) {
        super(ctx, atr, parent, node);
    }

    protected boolean isMultiline() {
        return getHelper().isTextArea();
    }

    public Control getText() {
        return getTextWidget();
    }

    @Override
    protected Control getInfoDecorationControl() {
        return getTextWidget();
    }

    /**
     * Builds the container, creates the viewer on it, then gives the text widget its layout and
     * adds the change listeners. A text area gets a height hint from the helper. For example, a
     * text area height of 80 yields hint(-1, 80), where -1 keeps the default width and the height
     * is 80.
     */
    @Override
    protected Control internalCreateControl(Composite parent) {
        cParent = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(cParent);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(cParent);
        scriptViewer = createViewer();
        WidgetUtils.addUndoAndRedoCapability(scriptViewer);

        if (!getHelper().isTextArea()) {
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(getTextWidget());
        } else {
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).hint(-1, getHelper().getTextAreaHeight())
                    .applyTo(getTextWidget());
        } 

        // Must run after scriptViewer is assigned, because the listeners attach to its widget and
        // its document.
        addModificationListeners(scriptViewer);
        return cParent;
    }

    /**
     * A custom viewer creator from the attribute helper takes priority over the default viewer;
     * either way, a non-blank placeholder adds a StyledTextMessage to the resulting text widget.
     */
    protected TextViewer createViewer() {
        TextViewerCreator customViewerCreator = attributeHelper.getCustomTextViewerCreator();
        TextViewer textViewer = customViewerCreator != null ? customViewerCreator.create(cParent, node, getContext()) : createDefaultViewer();
        if (StringUtils.isNotBlank(attributeHelper.getPlaceholder())) {
            new StyledTextMessage(textViewer.getTextWidget(), attributeHelper.getPlaceholder());
        }
        return textViewer;
    }

    /**
     * A single-line bordered widget is used unless the helper asks for a text area, which gets
     * multi-line style with both scroll bars. Expression support selects a MELViewer whose
     * autocomplete configuration comes from a supplier, and otherwise a SourceViewer gets a fresh
     * Document.
     */
    protected TextViewer createDefaultViewer() {
        int viewerStyles = !getHelper().isTextArea() ? SWT.BORDER | SWT.SINGLE : SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL;
        TextViewer viewer;
        if (attributeHelper.isSupportsExpressions()) {
            viewer = new MELViewer(cParent, () -> new AutocompleteConfiguration(node, context.getMuleConfiguration(), context.getProject(), StringFieldEditor.this), viewerStyles);
        } else {
            viewer = new SourceViewer(cParent, null, viewerStyles);
            Document document = new Document();
            viewer.setDocument(document);
            WidgetUtils.addUndoAndRedoCapability(viewer);
        }
        if (StringUtils.isNotBlank(attributeHelper.getPlaceholder())) {
            new StyledTextMessage(viewer.getTextWidget(), attributeHelper.getPlaceholder());
        }
        return viewer;
    }

    public boolean isActivePopup() {
        return attributeHelper.isSupportsExpressions() ? ((MELViewer) scriptViewer).isActivePopup() : false;
    }

    /**
     * Each document change first re-runs validation and then notifies observers, so listeners
     * receive the value after its validation has started.
     */
    private void addModificationListeners(TextViewer scriptViewer) {
        if (supportExpressions()) {
            scriptViewer.getTextWidget().addVerifyListener(new PasteActionListener());
        }
        final IDocumentListener callback = new IDocumentListener() {
            @Override
            public void documentAboutToBeChanged(DocumentEvent event) {}

            @Override
            public void documentChanged(DocumentEvent event) {
                doValidate();
                StringFieldEditor.this.notifyObservers();
            }

        };
        // The callback is not added directly; it is wrapped in an IdleDocumentEventListener tied
        // to the viewer's control.
        scriptViewer.getDocument().addDocumentListener(new IdleDocumentEventListener(callback, scriptViewer.getControl()));
    }

    /**
     * Runs the inherited validation synchronously, then for expression attributes starts a MEL
     * check of the current document. Its callback may arrive on a non-UI thread, so it hands the
     * result to the workbench display through asyncExec before touching widgets.
     */
    @Override
    public void validate() {
        super.validate();
        if (attributeHelper.isSupportsExpressions()) {
            new MELValidator(getParentPage().getMuleProject()).validateAsync(scriptViewer.getDocument(), getContext().getMuleConfiguration(), getNode(), new MELValidator.IStatusCallback() {
                @Override
                public void onResult(IStatus validationResult) {
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new ValidationResultCallback(validationResult, StringFieldEditor.this));
                }
            });
        }
    }

    protected void popupClosed() {
    }

    protected void popupOpened() {
    }

    protected String getDefaultEvaluator() {
        return null;
    }

    /**
     * Highlights the line text from offset 0 with a highlighter built for the context's version,
     * so every style range is relative to the start of the line.
     */
    protected StyleRange[] doHighlight(LineStyleEvent event) {
        final HighlighterImpl im = new HighlighterImpl(context.getVersion());
        StyleRange[] highlightInsideExpresssion = im.highlightInsideExpresssion(0, event.lineText);
        return highlightInsideExpresssion;
    }

    @Override
    protected void switchFromExpression() {
    }

    /**
     * Returns the empty string until the viewer and its document exist, so callers never receive
     * null from here.
     */
    @Override
    public String getLiteralValue() {
        if (scriptViewer != null && scriptViewer.getDocument() != null) {
            return scriptViewer.getDocument().get();
        }
        return "";
    }

    /**
     * Requires the viewer to exist. An IllegalArgumentException from the document is printed and
     * swallowed, which leaves the previous text in place.
     */
    @Override
    public void setLiteralValue(String value) {
        try {
            scriptViewer.getDocument().set(value);
            scriptViewer.refresh();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves a copy of each control's GridData, then replaces it with a 1×1, non-grabbing layout,
     * so the controls shrink rather than being disposed. It assumes any layout data present is
     * GridData, because of the cast.
     */
    @Override
    public void hide() {
        initControls();
        layoutData = new Object[controls.length];
        for (int i = 0; i < controls.length; i++) {
            if (controls[i] != null && controls[i].getLayoutData() != null) {
                GridData gridData = (GridData) controls[i].getLayoutData();
                layoutData[i] = GridDataFactory.copyData(gridData);
                controls[i].setLayoutData(GridDataFactory.fillDefaults()
                        .align(SWT.LEFT, SWT.TOP)
                        .hint(1, 1)
                        .grab(false, false)
                        .create());
            }
        }
        hidden = true;
    }

    /**
     * Restores the GridData copies saved by hide, copying them again so the stored snapshot is
     * never handed out. Before any hide, layoutData is null and only the hidden flag is cleared.
     */
    @Override
    public void show() {
        initControls();
        if (layoutData != null) {
            for (int i = controls.length - 1; i >= 0; i--) {
                if (controls[i] != null) {
                    controls[i].setLayoutData(GridDataFactory.copyData((GridData) layoutData[i]));
                }
            }
        }
        hidden = false;
    }

    /**
     * Rebuilt on each call so that it picks up controls assigned after construction; the order
     * must match between hide and show because layoutData is indexed by it.
     */
    private void initControls() {
        controls = new Control[] {label, internalControl, control, browse, createdLabel};
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    protected boolean shouldReportErrorMessage() {
        return true;
    }

    public ExpressionWidget getExpressionWidget() {
        return expressionWidget;
    }

    protected StyledText getTextWidget() {
        return scriptViewer.getTextWidget();
    }

    public void addTraverseListener(TraverseListener traverseListener) {
        getTextWidget().addTraverseListener(traverseListener);
    }

    public void setFocus() {
        getTextWidget().setFocus();
    }

    @Override
    protected void setInternalControlEnabled(boolean enabled) {
        super.setInternalControlEnabled(enabled);
        changeVisualState(enabled);
    }

    /**
     * Enabling and disabling also switches the text background between the theme's list and widget
     * colors, so a disabled field looks different.
     */
    private void changeVisualState(boolean enabled) {
        getTextWidget().setEnabled(enabled);
        getTextWidget().setBackground(enabled ? ThemeUtils.getCurrentTheme().getListBackgroundColor() : ThemeUtils.getCurrentTheme().getWidgetBackgroundColor());
    }

    @Override
    public void addModificationListener(IEditorValueModifiedListener listener) {
        getValueModifiedListeners().add(listener);
    }

    /**
     * Each listener receives getValue(), which is read again for each listener, rather than the
     * raw document text.
     */
    private void notifyObservers() {
        for (IEditorValueModifiedListener valueModifiedListener : getValueModifiedListeners()) {
            valueModifiedListener.valueModified(getValue());
        }
    }

    private Set<IEditorValueModifiedListener> getValueModifiedListeners() {
        if (valueModifiedListeners == null) {
            valueModifiedListeners = new HashSet<IEditorValueModifiedListener>();
        }
        return valueModifiedListeners;
    }

    /**
     * Only acts when the helper supplies a calculator, which derives the new value from newValue,
     * this editor and the node; without a calculator the editor is left unchanged.
     */
    @Override
    public void refreshEditor(String newValue, boolean shouldNotifyObservers) {
        IValueCalculator calculator = getHelper().getCalculator();
        if (calculator != null) {
            setValue(calculator.value(newValue, this, this.node));
        }
    }

    @Override
    public void postInitLoadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        super.postInitLoadFrom(node, props);
        // The node is set after the inherited load, so later node-dependent work such as
        // autocomplete and MEL validation uses the node just loaded.
        setNode(node);
    }

    @Override
    public void accept(IFieldEditorVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Draws a placeholder message over a StyledText while it has no content.
     */
    private static final class StyledTextMessage {
        /**
         * Pixel inset of the placeholder text from the paint origin.
         */
        private static final int MARGIN = 2;
        /**
         * Display-wide filters for these events make the field redraw whenever any widget is
         * activated, deactivated, shown or hidden, so the placeholder stays current.
         */
        private final int[] INVALIDATE_EVENTS = new int[] {SWT.Activate, SWT.Deactivate, SWT.Show, SWT.Hide};
        private StyledText styledText;
        private final Listener invalidateListener;
        private final Color textColor;
        private String message;
        /**
         * Lines to shift the message upward; it keeps its default 0 here, so the offset in
         * drawHint is 0.
         */
        private int verticalOffsetLines;

        public StyledTextMessage(StyledText styledText, String message) {
            this.styledText = Objects.requireNonNull(styledText);
            this.invalidateListener = new Listener() {
                @Override
                public void handleEvent(Event event) {
                    styledText.redraw();
                }
            };
            this.textColor = getTextColor();
            this.message = message;
            initialize();
        }

        /**
         * True only when the message is non-empty and the widget holds no characters; typing one
         * character hides the placeholder at the next paint.
         */
        public boolean isMessageShowing() {
            if (!message.isEmpty() && styledText.getContent().getCharCount() == 0) {
                return true;
            }
            return false;
        }

        private void initialize() {
            styledText.addListener(SWT.Paint, this::handlePaintEvent);
            styledText.addListener(SWT.Resize, (event) -> styledText.redraw());
            // The dispose handler removes the display filters, because they are registered on the
            // Display and would otherwise outlive the widget.
            styledText.addListener(SWT.Dispose, this::handleDispose);
            for (int eventType : INVALIDATE_EVENTS) {
                styledText.getDisplay().addFilter(eventType, invalidateListener);
            }
        }

        private Color getTextColor() {
            return styledText.getDisplay().getSystemColor(SWT.COLOR_GRAY);
        }

        private void handlePaintEvent(Event event) {
            if (isMessageShowing()) {
                drawHint(event.gc, event.x, event.y);
            }
        }

        private void handleDispose(Event event) {
            for (int eventType : INVALIDATE_EVENTS) {
                styledText.getDisplay().removeFilter(eventType, invalidateListener);
            }
            styledText = null;
        }

        /**
         * The text is drawn at the paint origin plus MARGIN, moved up by verticalOffsetLines times
         * the font height. For example, 1 line at a 15 px font moves it from y+2 to y−13.
         * Transparent drawing keeps the background, and DRAW_DELIMITER honours line breaks in the
         * message.
         */
        private void drawHint(GC gc, int x, int y) {
            int verticalOffset = verticalOffsetLines * gc.getFontMetrics().getHeight();
            gc.setForeground(textColor);
            gc.drawText(message, x + MARGIN, y + MARGIN - verticalOffset, SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER);
        }
    }

    /**
     * Lets callers check for an already registered listener, for example to avoid adding a similar
     * one twice.
     */
    public boolean hasListenerMatching(Predicate<IEditorValueModifiedListener> predicate) {
        return getValueModifiedListeners().stream().anyMatch(predicate);
    }
}
