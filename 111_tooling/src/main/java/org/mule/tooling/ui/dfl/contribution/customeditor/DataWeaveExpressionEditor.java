/*
 * Builds and drives an embedded DataWeave script editor for one property field. It has two
 * layouts: a single-line field framed by read-only "#[" and "]" text widgets, or a bordered
 * multi-line area. createControl must run first, because setValue, getValue and every listener
 * read the scriptEditor and xtextEditorContainer fields it assigns. Values pass through the
 * editor's document: setValue stores the value after ScriptUtils.getScriptContentOrText, and
 * getValue trims the text and wraps it again. In single-line mode, focus and paste listeners
 * rewrite the container's height hint and fire LayoutPropertiesEditorRequest on the utilities
 * event bus so the surrounding panel lays out again.
 */
package org.mule.tooling.ui.dfl.contribution.customeditor;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.validation.Issue;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.event.LayoutPropertiesEditorRequest;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.DefaultDataSenseProvider;
import org.mule.tooling.dfl.ui.datasense.DwMetadataProvider;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.datasense.UndefinedDataSenseProvider;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.dfl.ui.input.DefaultMetaDataProvider;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.properties.views.MulePropertiesView;
import org.mule.tooling.ui.dfl.contribution.DflPlugin;
import org.mule.tooling.ui.dfl.contribution.editor.script.DFLEditorHelper;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.metadata.DataSenseInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.IComponentDataSenseInfoProvider;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.IFieldEditorContextProvider;
import org.mule.tooling.ui.modules.core.widgets.utils.AttributeHelperUtils;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.script.ScriptUtils;

public class DataWeaveExpressionEditor {

	/**
	 * Width hint that setValue gives the single-line editor container; horizontal grab still lets
	 * the grid stretch it to the space available.
	 */
	private static final int TEXT_EDITOR_WIDTH_MIN = 1;

    private DFLEmbeddedEditor scriptEditor;

	/**
	 * Fixed at construction. It picks the layout and the editor configuration, and decides whether
	 * the prefix and suffix widgets and the single-line listeners are created at all.
	 */
	private boolean oneLiner;

	/**
	 * Parent of the embedded editor and the field's event control; every resize works by replacing
	 * its GridData height hint.
	 */
	private Composite xtextEditorContainer;

	/**
	 * Created only in single-line mode and null otherwise, so only the oneLiner branches may touch
	 * it or suffixTextWidget.
	 */
	private Text prefixTextWidget;

	private Text suffixTextWidget;

	public DataWeaveExpressionEditor(boolean oneLiner) {
		this.oneLiner = oneLiner;
	}

	public Control createControl(Composite parent, IFieldEditorContextProvider provider) {
		// Fallback output type: an "any" type whose id is the attribute caption. It becomes the
		// expected payload when no component data-sense info exists, and it is also handed to the
		// mapping action.
		final MetadataType defaultOutput = new BaseTypeBuilder(MetadataFactory.ANY_METADATA_FORMAT).anyType().id(provider.getAttributeHelper().getCaption()).build();
		// Yields a provider only when the properties view exists and offers data-sense info; it
		// then combines input metadata for the selected flow entity with an expected output. An
		// empty result falls back to UndefinedDataSenseProvider.
		Optional<IDataSenseProvider> maybeDataSenseProvider = MulePropertiesView
				.getViewIfPresent()
				.flatMap(MulePropertiesView::getDataSenseInfoProvider)
				.map(propagationInfoProvider -> {
					MulePropertiesView mulePropertiesView = MulePropertiesView.get();
					// orElseGet(() -> null) turns "no selected entity" into a null entity, which
					// is passed on unchanged.
					MessageFlowEntity messageFlowEntity = (MessageFlowEntity) mulePropertiesView.getCurrentMessageFlowEntity().orElseGet(() -> null);
					IMuleProject muleProject = mulePropertiesView.getMuleProject();
					final DwMetadataProvider inputMetadata = DwMetadataProvider.createInputMetaDataProvider(muleProject, messageFlowEntity, propagationInfoProvider);
					Optional<? extends IComponentDataSenseInfoProvider> maybeComponentDataSenseInfoProvider = mulePropertiesView.getDataSenseInfoProvider();
					// The lambda only runs when the view's data-sense info was present, so this
					// normally yields a PayloadOnlyMetadataProvider; DefaultMetaDataProvider
					// covers the empty case.
					Optional<IMetaDataProvider> maybeExpectedMetadata = maybeComponentDataSenseInfoProvider.map(componentDataSenseProvider -> new PayloadOnlyMetadataProvider(componentDataSenseProvider, defaultOutput, provider.getEventBus(), provider.getAttributeHelper().getCanonicalPath()));
					final IMetaDataProvider expectedOutput = maybeExpectedMetadata.orElseGet(() -> new DefaultMetaDataProvider(MetadataFactory.newEventWithPayload(defaultOutput)));
					return new DefaultDataSenseProvider(inputMetadata, expectedOutput);
				});
		final IDataSenseProvider dataSenseProvider = maybeDataSenseProvider.orElseGet(UndefinedDataSenseProvider::new);
		ToolBarManager toolBarManager = null;
		Composite editorWrapper;
		Composite scriptEditorContainer;
		// Single-line mode nests two composites. A two-column wrapper holds a bordered white frame
		// and the optional toolbar, and the frame's three columns hold "#[", the editor and "]".
		// Multi-line mode makes the wrapper itself the bordered editor container.
		if (oneLiner) {
			editorWrapper = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(editorWrapper);
			scriptEditorContainer = new Composite(editorWrapper, SWT.BORDER);
			GridLayoutFactory.fillDefaults().numColumns(3).spacing(0, 0).margins(0, 0).applyTo(scriptEditorContainer);
			scriptEditorContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			// The prefix must be created before the editor container, and the suffix after it,
			// because GridLayout places children in creation order.
			prefixTextWidget = createTextModifier(scriptEditorContainer, "#[", true);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(scriptEditorContainer);
		} else {
			editorWrapper = new Composite(parent, SWT.BORDER);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(editorWrapper);
			scriptEditorContainer = editorWrapper;
		}
        DFLEditorHelper.DFLEditorConfiguration dflEditorConfiguration = new DFLEditorHelper.DFLEditorConfiguration();
        dflEditorConfiguration.oneLiner(oneLiner);
        dflEditorConfiguration.withShowMarker(!oneLiner);
        xtextEditorContainer = new Composite(scriptEditorContainer, SWT.NONE);
		xtextEditorContainer.setLayout(new FillLayout());
        // Single-line starts at default height. Multi-line converts the preference's line count
        // into pixels.
        final int height = oneLiner ? SWT.DEFAULT : WidgetUtils.getLinesHeightInPixels(xtextEditorContainer, getEditorsLineHeight());
        GridDataFactory.fillDefaults().grab(true, !oneLiner).hint(SWT.DEFAULT, height).applyTo(xtextEditorContainer);
        ErrorManager<Document, Issue> errorManager = new ErrorManager<>();
        // The listener pushes the manager's issues to the field provider whenever they change.
        errorManager.addListener(new CustomErrorManagerListener(errorManager, provider));

		// The editor starts empty; the field framework fills it later through setValue.
		scriptEditor = DFLEditorHelper.createEditor(xtextEditorContainer, "", dataSenseProvider, errorManager, provider.getAttributeContext().getProject(), provider.getEventBus(), dflEditorConfiguration);
		WidgetUtils.addUndoAndRedoCapability(scriptEditor.getViewer(), scriptEditor.getViewer().getUndoManager());
		if (oneLiner) {
            // The verify listener rewrites every insertion into the single-line editor, and the
            // focus listener grows or shrinks it.
            scriptEditor.getViewer().getTextWidget().addVerifyListener(new OneLinerPasteActionListener());
            scriptEditor.getViewer().getControl().addFocusListener(new OneLinerFocusListener());
            // A click or focus on the container area outside the text widget moves the caret to
            // the end of the script.
            xtextEditorContainer.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					focusOnTextEditor(false);
                }
			});
			xtextEditorContainer.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					focusOnTextEditor(false);
				}
			});
			suffixTextWidget = createTextModifier(scriptEditorContainer, "]", false);
		}
		// The parameter name is the last canonical-path segment, for example "a/b/target" gives
		// "target". When the path is null, the attribute id is used instead.
		final String parameterName = Optional.ofNullable(provider.getAttributeHelper().getCanonicalPath()).map(cannonicalPath -> {
			String[] pathElements = cannonicalPath.split("/");
			return pathElements[pathElements.length - 1];
		}).orElse(provider.getAttributeHelper().getId());
		Optional<MulePropertiesView> viewIfPresent = MulePropertiesView.getViewIfPresent();
		// The mapper button is added only if the view exists, the provider allows the visual
		// mapper for this parameter, and data-sense info is available. It sits in the wrapper's
		// column next to the editor.
		if (viewIfPresent.isPresent() && provider.shouldShowVisualMapper(parameterName)) {
			MulePropertiesView mulePropertiesView = viewIfPresent.get();
			Optional<? extends IComponentDataSenseInfoProvider> maybeComponentDataSenseInfoProvider = mulePropertiesView.getDataSenseInfoProvider();
			if (maybeComponentDataSenseInfoProvider.isPresent()) {
				ToolBar toolBar = new ToolBar(editorWrapper, oneLiner ? SWT.BORDER : SWT.FLAT);
				toolBarManager = new ToolBarManager(toolBar);
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(toolBar);

				toolBarManager.add(new ShowVisualMapperAction(provider, parameterName, maybeComponentDataSenseInfoProvider, defaultOutput));

				// Passing true forces the toolbar to create its items now.
				toolBarManager.update(true);
			}
		}
		// The caller gets the wrapper, so its layout data applies to the frame and toolbar
		// together.
		return editorWrapper;
	}

    /**
     * Trims the document text and wraps it, for example "  payload.a " gives "#[payload.a]". An
     * empty document gives "", but whitespace-only text is not empty for StringUtils.isEmpty and
     * becomes "#[]".
     */
    public String getValue() {
        String content = getContent();
        return !StringUtils.isEmpty(content) ? "#[" + content.trim() + "]" : "";
    }

    /**
     * Requires createControl first. In single-line mode it also resizes the editor before loading
     * the text.
     */
    public void setValue(String value) {
		if (oneLiner) {
			boolean isSingleLineScript = ScriptUtils.isSingleLineScript(value);
			// A single-line script gets one line of height and anything else gets two, so a stored
			// multi-line script stays partly visible.
			final int height = WidgetUtils.getLinesHeightInPixels(scriptEditor.getViewer().getControl(), isSingleLineScript ? 1 : 2);
			GridDataFactory.fillDefaults().grab(true, false).hint(TEXT_EDITOR_WIDTH_MIN, height).applyTo(xtextEditorContainer);
			if (isSingleLineScript) {
				// Single-line scripts let "#[" and "]" fill the frame's height. Multi-line scripts
				// pin "#[" to the top and "]" to the bottom around the taller editor.
				GridDataFactory.fillDefaults().grab(false, true). applyTo(prefixTextWidget);
				GridDataFactory.fillDefaults().grab(false, true).applyTo(suffixTextWidget);
			} else {
				GridDataFactory.fillDefaults().grab(false, true).align(SWT.FILL, SWT.BEGINNING).applyTo(prefixTextWidget);
				GridDataFactory.fillDefaults().grab(false, true).align(SWT.FILL, SWT.END).applyTo(suffixTextWidget);
			}
		}
		String scriptContent = ScriptUtils.getScriptContentOrText(value);
        final IDocument document = scriptEditor.getViewer().getDocument();
        document.set(scriptContent);
    }

    /**
     * Returns the raw document text, untrimmed and without the "#[" "]" wrapper.
     */
    private String getContent() {
        final IDocument document = scriptEditor.getViewer().getDocument();
        return document.get();
    }

	/**
	 * Builds a read-only Text used as a label that forwards focus into the editor. The caret goes
	 * to the start for the prefix and to the end for the suffix.
	 */
	private Text createTextModifier(Composite container, String text, boolean prefix) {
		Text textWidget = new Text(container, SWT.NONE);
		textWidget.setEditable(false);
		textWidget.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				focusOnTextEditor(prefix);
			}
		});
		textWidget.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				focusOnTextEditor(prefix);
			}
		});
		textWidget.setText(text);
		return textWidget;
	}

    /**
     * The field framework attaches its listeners and decorations to the editor container, not to
     * the wrapper.
     */
    public Control getEventControl() {
        return xtextEditorContainer;
    }

	/**
	 * Reads the expanded line count from the modules plugin preference store. It sets the
	 * multi-line height and the grown single-line height.
	 */
	private int getEditorsLineHeight() {
		IPreferenceStore prefStore = ModulesActivator.getDefault().getPreferenceStore();
		return prefStore.getInt("text.field.editor.lines.height");
	}

	/**
	 * Does nothing if the editor already has focus, so a click inside a focused editor keeps its
	 * own caret. Otherwise it forces focus and places an empty selection at offset 0 or at the
	 * document length.
	 */
	private void focusOnTextEditor(boolean start) {
		XtextSourceViewer xtextSourceViewer = scriptEditor.getViewer();
		Control control = xtextSourceViewer.getControl();
		if (!control.isFocusControl()) {
			control.forceFocus();
			xtextSourceViewer.setSelectedRange(start ? 0 : xtextSourceViewer.getDocument().getLength(), 0);
		}
	}

	/**
	 * Strips the expression wrapper from inserted text and grows the editor when multi-line text is pasted.
	 */
	private final class OneLinerPasteActionListener implements VerifyListener {

        @Override
		public void verifyText(VerifyEvent event) {
			// Reassigning event.text changes what SWT actually inserts.
			event.text = ScriptUtils.getScriptContentOrText(event.text);
			String pasted = event.text;
			// Insertions of one character, which is normal typing, skip the check. Longer
			// multi-line inserts expand the container to the preference height and request a
			// relayout.
			if (pasted.length() > 1 && !ScriptUtils.isSingleLineScript(pasted)) {
				XtextSourceViewer viewer = scriptEditor.getViewer();
				final int height = WidgetUtils.getLinesHeightInPixels(viewer.getControl(), getEditorsLineHeight());
				GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, height).applyTo(xtextEditorContainer);
                UtilsPlugin.getEventBus().fireEvent(new LayoutPropertiesEditorRequest());
			}
		}
	}

	/**
	 * Gaining focus expands a multi-line script to the preference height. Losing focus collapses
	 * it back to one or two lines, the same sizes setValue uses.
	 */
	private final class OneLinerFocusListener extends FocusAdapter {
        @Override
		public void focusGained(FocusEvent e) {
			XtextSourceViewer viewer = scriptEditor.getViewer();
			IDocument document = viewer.getDocument();
			String script = document.get();
			if (!ScriptUtils.isSingleLineScript(script)) {
				final int height = WidgetUtils.getLinesHeightInPixels(viewer.getControl(), getEditorsLineHeight());
				GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, height).applyTo(xtextEditorContainer);
				UtilsPlugin.getEventBus().fireEvent(new LayoutPropertiesEditorRequest());
			}
		}

        @Override
		public void focusLost(FocusEvent e) {
			XtextSourceViewer viewer = scriptEditor.getViewer();
			IDocument document = viewer.getDocument();
			String script = document.get();
			// The cast holds because createControl and setValue always apply GridData to this
			// container.
			GridData layout = (GridData) xtextEditorContainer.getLayoutData();
			int currentHeight = layout.heightHint;
			int newHeight = WidgetUtils.getLinesHeightInPixels(scriptEditor.getViewer().getControl(), ScriptUtils.isSingleLineScript(script) ? 1 : 2);
			// Resizes only when the height actually changes and a real hint was set; SWT.DEFAULT
			// is the hint createControl left before any setValue. This avoids needless layout
			// requests.
			if (currentHeight != newHeight && currentHeight != SWT.DEFAULT) {
				GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, newHeight).applyTo(xtextEditorContainer);
                UtilsPlugin.getEventBus().fireEvent(new LayoutPropertiesEditorRequest());
			}
		}
	}

	/**
	 * Toolbar action that opens the graphical mapping dialog on the current script. When the
	 * dialog closes, its script content is written back through setValue.
	 */
	private class ShowVisualMapperAction extends Action {

		private final IFieldEditorContextProvider context;
		private final Optional<? extends IComponentDataSenseInfoProvider> maybeComponentDataSenseInfoProvider;
		private String parameterName;
		private MetadataType defaultOutput;

		private ShowVisualMapperAction(IFieldEditorContextProvider context, String parameterName, Optional<? extends IComponentDataSenseInfoProvider> maybeComponentDataSenseInfoProvider, MetadataType defaultOutput) {
			super("", DflPlugin.getDefault().getImages().getImageDescriptor(ThemeUtils.getCurrentTheme().getDflImgFolder() + "editor/graphical-mapper.png"));
			this.parameterName = parameterName;
			this.defaultOutput = defaultOutput;
			setToolTipText("Show Graphical View");
			this.context = context;
			this.maybeComponentDataSenseInfoProvider = maybeComponentDataSenseInfoProvider;
		}

		@Override
		public void run() {
			AnalyticsRecordsFactory.single(Events.DW_EXPRESSION_VIEW).track();
			IMessageFlowNode node = context.getAttributesPropertyPage().getMessageFlowNode();
			IMuleProject muleProject = context.getAttributeContext().getProject();
			MuleConfiguration muleConfiguration = context.getAttributeContext().getMuleConfiguration();
			MulePropertiesView mulePropertiesView = MulePropertiesView.get();
			// get() and the cast require the view to still offer a DataSenseInfoProvider when the
			// button is pressed.
			DataSenseInfoProvider propagationInfoProvider = (DataSenseInfoProvider) mulePropertiesView.getDataSenseInfoProvider().get();
			final DwMetadataProvider inputMetadata = DwMetadataProvider.createInputMetaDataProvider(muleProject, node, propagationInfoProvider);
			// Uses the core plugin's event bus rather than the field provider's bus that
			// createControl passes to the editor.
			EventBus eventBus = MuleCorePlugin.getEventBus();
			IComponentDataSenseInfoProvider componentDataSenseInfoProvider = maybeComponentDataSenseInfoProvider.get();
			IMetaDataProvider expectedType = new PayloadOnlyMetadataProvider(componentDataSenseInfoProvider, defaultOutput, eventBus, context.getAttributeHelper().getCanonicalPath());
			// getContent() is the outer editor's raw document text, so the dialog receives the
			// script without "#[" "]".
			SingleTargetMappingEditor dialog = SingleTargetMappingEditor.create(getTitle(context), getContent(), node, muleProject,
                    muleConfiguration, propagationInfoProvider, inputMetadata, expectedType, parameterName, eventBus);
			mulePropertiesView.showDialog(dialog, singleEditorDialog -> setValue(((SingleTargetMappingEditor) singleEditorDialog).getScriptContent()));
		}

		public String getTitle(IFieldEditorContextProvider context) {
			AttributeHelper attributeHelper = context.getAttributeHelper();
			AttributesPropertyPage attributesPropertyPage = context.getAttributesPropertyPage();
			return AttributeHelperUtils.getTitle(attributeHelper, attributesPropertyPage);
		}
	}

	/**
	 * Relays ErrorManager changes to the field provider as error messages and then triggers the
	 * provider's validation.
	 */
	private class CustomErrorManagerListener implements ErrorManager.ErrorManagerListener {

		private IFieldEditorContextProvider provider;
		private ErrorManager<Document, Issue> errorManager;

		public CustomErrorManagerListener(ErrorManager<Document, Issue> errorManager, IFieldEditorContextProvider provider) {
			this.errorManager = errorManager;
			this.provider = provider;
		}

		@Override
		public void onManagerModifier() {
			// asyncExec defers the work to the UI thread, and the isDisposed check skips fields
			// already disposed by then. The error is cleared first, then setError is called once
			// per issue in list order, and then parent and field validation run.
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				if (!provider.isDisposed()) {
					provider.setError(null);
					List<Issue> issues = this.errorManager.getIssues(scriptEditor.getDocument());
					if (issues != null) {
						for (Issue issue : issues) {
							provider.setError(issue.getMessage());
						}
					}
					provider.validateParent();
					provider.validate();
				}
			});
		}
	}
}
