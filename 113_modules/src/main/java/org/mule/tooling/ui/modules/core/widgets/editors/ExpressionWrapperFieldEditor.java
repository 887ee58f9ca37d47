/*
 * Edits an attribute either as a literal, through a control the subclass supplies, or, when
 * expressions are supported, as a script in an editor from the dataWeaveCreator that is built on
 * first need, with both stacked in one container. createEditorWrapper builds the stack and makes
 * the literal editor current. The toolbar toggle, switchToExpression and setValue lead to
 * showWeaveEditor or showLiteralEditor, which convert the current value with ScriptUtils before
 * handing it to the other editor. currentEditor is the shared pointer through which values and the
 * decorator margin are delegated, and setCurrentEditor rebinds the event control each time it
 * changes.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.Objects;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.event.LayoutPropertiesEditorRequest;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.FieldEditorManager;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.FieldEditorCreator;
import org.mule.tooling.ui.widgets.layout.ContentFitStackLayout;
import org.mule.tooling.ui.widgets.theme.StudioDarkTheme;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.IEvent;
import org.mule.tooling.utils.script.ScriptUtils;

/**
 * Wraps a not multi line text field editor to be able to show an expression/weave script instead.
 */
public abstract class ExpressionWrapperFieldEditor extends LabelledFieldEditor {

    private static final String DATA_WEAVE_CREATOR_NAME = "dataWeaveCreator";
    private static final String SWITCH_TO_LITERAL_MODE = "Switch to literal mode.";
    private static final String SWITCH_TO_EXPRESSION_MODE = "Switch to expression mode.";

    private Composite editorContainer;
    private StackLayout editorContainerLayout;

    private Control weaveWrapper;
    private Composite editorWrapper;

    private FieldEditorValueAware weaveEditor;
    private FieldEditorValueAware literalEditor;
    private FieldEditorValueAware currentEditor;
    private ToolItem expressionSwitcher;
    /**
     * Holds the last value given to setValue; getValue returns it while no editor is current.
     */
    private String loadedValue;
    private FieldEditorContext fieldEditorContext;

    public ExpressionWrapperFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
        this(ctx, atr, parent, null);
    }

    public ExpressionWrapperFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent, IMessageFlowNode node) {
        super(ctx, atr, parent, node);
    }

    @Override
    protected Composite createEditorWrapper(Composite parent) {
        // Without expression support the given parent is the wrapper. Otherwise
        // createWeaveScriptHolder replaces it with an inner composite inside the stack.
        editorWrapper = parent;
        if (supportExpressions()) {
            createWeaveScriptHolder(parent);
        }
        // The literal editor is current from the start, so setValue calls before any switch go to
        // the subclass's literal control.
        this.literalEditor = new LiteralFieldEditorValueAware();
        setCurrentEditor(this.literalEditor);
        return editorWrapper;
    }

    private void createWeaveScriptHolder(Composite parent) {
        final Composite contentWrapper = new Composite(parent, SWT.NONE);
        // When an expression is required no toggle is built, and expressionSwitcher stays null.
        if (!requiresExpression()) {
            // Create the switch to expression edition button
            ToolBar toolBar = new ToolBar(contentWrapper, SWT.HORIZONTAL | SWT.BORDER);
            this.expressionSwitcher = new ToolItem(toolBar, SWT.CHECK);
            expressionSwitcher.setToolTipText("Switch to expression mode.");
            expressionSwitcher.setImage(fxImage);
            if (ThemeUtils.getCurrentTheme() instanceof StudioDarkTheme) {
                expressionSwitcher.setImage(fxDarkImage);
            }
            expressionSwitcher.addSelectionListener(new ExpressionSwitcherSelectionListener());
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(toolBar);
        }

        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(contentWrapper);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).span(2, 1).minSize(SWT.DEFAULT, getHeightHint(contentWrapper)).applyTo(contentWrapper);
        this.editorContainer = new Composite(contentWrapper, SWT.NONE);
        // The literal wrapper and, later, the weave control are both children of editorContainer,
        // and the stack layout shows only its topControl.
        this.editorContainerLayout = new ContentFitStackLayout();
        this.editorContainer.setLayout(this.editorContainerLayout);
        GridDataFactory.fillDefaults().grab(true, true).indent(4, 0).applyTo(this.editorContainer);

        this.editorWrapper = new Composite(this.editorContainer, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 0, 0, 0).applyTo(this.editorWrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(this.editorWrapper);
        // The context is kept so the weave editor can be built on the first switch.
        this.fieldEditorContext = createFieldEditorContext(parent);
        this.editorContainerLayout.topControl = this.editorWrapper;
        this.editorContainer.layout();
    }

    private void createWeaveEditor(FieldEditorContext fieldEditorContext) {
        FieldEditorCreator dataWeaveCreator = FieldEditorManager.fromName(DATA_WEAVE_CREATOR_NAME);
        final IBasicFieldEditor editor = dataWeaveCreator.create();
        this.weaveWrapper = editor.createControl(this.editorContainer, fieldEditorContext);
        this.weaveEditor = editor;
    }

    /**
     * @return the minimum height of the content wrapper
     */
    protected int getHeightHint(Composite contentWrapper) {
        return SWT.DEFAULT;
    }

    /**
     * Labels align to the top when expressions are supported; otherwise the inherited alignment is
     * kept.
     */
    @Override
    protected int getLabelVerticalAlignment() {
        return supportExpressions() ? SWT.BEGINNING : super.getLabelVerticalAlignment();
    }

    /**
     * The value is cached first. A required expression always shows the weave editor, and a value
     * ScriptUtils recognizes as a script shows it and selects the toggle. A plain value does not
     * switch back: it goes to whichever editor is current.
     */
    @Override
    public final void setValue(String value) {
        this.loadedValue = value;
        if (this.currentEditor != null) {
            if (requiresExpression()) {
                showWeaveEditor();
            } else if (ScriptUtils.isScript(value) && supportExpressions()) {
                showWeaveEditor();
                this.expressionSwitcher.setSelection(true);
            }

            currentEditor.setValue(value);
        }
    }

    public abstract void setLiteralValue(String value);

    public abstract String getLiteralValue();

    @Override
    public final String getValue() {
        if (this.currentEditor != null) {
            return currentEditor.getValue();
        }
        return this.loadedValue;
    }

    @Override
    public int getDecoratorMarginWidth() {
        return this.currentEditor.getDecoratorMarginWidth();
    }

    protected boolean supportExpressions() {
        // Either the expression-support flag or the single-line expression flag is enough.
        if (!getHelper().isSupportsExpressions() && !getHelper().isSingleLineExp()) {
            return false;
        }
        return true;
    }

    protected boolean requiresExpression() {
        return getHelper().isRequiresExpression();
    }

    @Override
    protected void switchToExpression() {
        // SWT does not fire selection events for setSelection, so the event is sent by hand to run
        // the same listener as a user click.
        this.expressionSwitcher.setSelection(true);
        expressionSwitcher.notifyListeners(SWT.Selection, new Event());
    }

    private void showWeaveEditor() {
        setExpressionSwitcherTooltipText(SWITCH_TO_LITERAL_MODE);

        createAndInitIfNotExisting();

        this.editorContainerLayout.topControl = this.weaveWrapper;
        // currentEditor still refers to the previous editor here, so its value is converted with
        // toScript before the weave editor becomes current.
        this.weaveEditor.setValue(ScriptUtils.toScript(currentEditor.getValue()));
        this.editorContainer.layout();
        setCurrentEditor(this.weaveEditor);
    }

    private void createAndInitIfNotExisting() {
        // Builds the weave editor on first use only. If the current value as a script differs from
        // loadedValue, setValue is re-entered with it, and that nested call finds weaveWrapper set
        // and does not build again.
        if (this.weaveWrapper == null) {
            createWeaveEditor(fieldEditorContext);
            // Reload the value as a script when it differs from the loaded one
            String currentScript = ScriptUtils.toScript(currentEditor.getValue());
            if (!Objects.equals(currentScript, this.loadedValue)) {
                setValue(currentScript);
            }
        }
    }

    protected void showLiteralEditor() {
        setExpressionSwitcherTooltipText(SWITCH_TO_EXPRESSION_MODE);
        this.editorContainerLayout.topControl = this.editorWrapper;
        this.editorContainer.layout();
        if (currentEditor != null) {
            // The script is unwrapped to its content, or plain text is kept as it is, before the
            // literal editor becomes current.
            this.literalEditor.setValue(ScriptUtils.getScriptContentOrText(this.currentEditor.getValue()));
        }
        setCurrentEditor(this.literalEditor);
    }

    private void setExpressionSwitcherTooltipText(String tooltipText) {
        if (this.expressionSwitcher != null) {
            this.expressionSwitcher.setToolTipText(tooltipText);
        }
    }

    private void setCurrentEditor(FieldEditorValueAware editor) {
        this.currentEditor = editor;
        // The new editor's control is passed to the inherited changeEventControl; a null control
        // leaves the previous one in place.
        Control eventControl = this.currentEditor.getEventControl();
        if (eventControl != null) {
            changeEventControl(eventControl);
        }
    }

    /**
     * Gives the literal adapter the inherited margin. Its own call to getDecoratorMarginWidth
     * would reach the override, which delegates to currentEditor and so back to the adapter.
     */
    private int getDefaultDecoratorMarginWidth() {
        return super.getDecoratorMarginWidth();
    }

    protected boolean isExpressionSelected() {
        return this.expressionSwitcher.getSelection();
    }

    protected void setExpressionSwitcherSelection(boolean value) {
        this.expressionSwitcher.setSelection(value);
    }

    private final class ExpressionSwitcherSelectionListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // The toggle's new state picks the direction, and an analytics event is tracked for
            // each. A layout request goes out on the event bus after the stack has switched.
            if (isExpressionSelected()) {
                AnalyticsRecordsFactory.single(Events.EXPRESSION_SWITCH).track();
                showWeaveEditor();
            } else {
                AnalyticsRecordsFactory.single(Events.LITERAL_SWITCH).track();
                showLiteralEditor();
            }
            UtilsPlugin.getEventBus().fireEvent((IEvent) new LayoutPropertiesEditorRequest());
        }
    }

    /**
     * Presents the subclass's abstract literal accessors and internal control as a
     * FieldEditorValueAware.
     */
    private final class LiteralFieldEditorValueAware implements FieldEditorValueAware {

        @Override
        public void setValue(String value) {
            setLiteralValue(value);
        }

        @Override
        public String getValue() {
            return getLiteralValue();
        }

        @Override
        public Control getEventControl() {
            return ExpressionWrapperFieldEditor.this.getInternalControl();
        }

        @Override
        public int getDecoratorMarginWidth() {
            return getDefaultDecoratorMarginWidth();
        }
    }

}
