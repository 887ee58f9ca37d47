/*
 * Builds the editor for a free-text attribute: an optional caption label or radio button, then a
 * bordered source viewer that fills its area. The viewer comes from the attribute's custom creator
 * when one is set, otherwise a default viewer set up for expression-language partitioning and
 * autocomplete. Text changes pass through idle listeners to doValidate. For type-chooser
 * attributes they also publish a metadata-key-edited event on the core event bus. validate adds an
 * asynchronous expression check to the inherited checks, and loadFrom sets the radio selection
 * when the attribute has alternatives.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.MetadataKeyFieldEditorEditedEvent;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.mel.partitioner.MELDocumentPartitioner;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELExpressionPartitioner;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELValidator;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELViewerConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.TextAttributeMeta;
import org.mule.tooling.ui.widgets.listener.IdleDocumentEventListener;
import org.mule.tooling.ui.widgets.listener.IdleTextEventListener;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class TextElementFieldEditor extends AbstractFieldEditor {

	private Button button;
	/**
	 * Created together with the default viewer in createDefaultViewer.
	 */
	private IValidator validator;
	/**
	 * Present only for type-chooser attributes, as decided in createControl; loadFrom detaches it
	 * while values load and attaches it again afterwards.
	 */
	private Optional<IdleTextEventListener> typeChooserDispacher;
	private SourceViewer sourceViewer;

	public TextElementFieldEditor(AttributeContext ctx,
			AttributeHelper atr, Composite parent, IMessageFlowNode node) {
		super(ctx, atr, parent,node);
	}

	/**
	 * Uses the attribute's custom creator when one exists, otherwise the default viewer. A custom
	 * creator must return a SourceViewer; any other TextViewer fails the cast and is rethrown as a
	 * RuntimeException saying so.
	 */
	protected SourceViewer createViewer(Composite parentComposite) {
		TextViewerCreator customViewerCreator = attributeHelper.getCustomTextViewerCreator();
		if (customViewerCreator != null) {
			try {
				return (SourceViewer) customViewerCreator.create(parentComposite, node, getContext());
			} catch (ClassCastException e) {
				throw new RuntimeException("For TextElementFieldEditors you need to create SourceViewers", e);
			}
		} else {
			return createDefaultViewer(parentComposite);
		}
	}

	protected SourceViewer createDefaultViewer(Composite parentComposite) {
		SourceViewer newViewer = new SourceViewer(parentComposite, new VerticalRuler(0), SWT.V_SCROLL | SWT.H_SCROLL);
		// The autocomplete configuration is reached through a reference, so each get call builds a
		// new one from the node and the context's current Mule configuration and project.
		newViewer.configure(new MELViewerConfiguration(new ProjectionAnnotationModel(), new IObjectRef<EvaluatorExtensionConfiguration>() {
			@Override public AutocompleteConfiguration get() {
				return new AutocompleteConfiguration(node, context.getMuleConfiguration(), context.getProject(), TextElementFieldEditor.this);
			}
		}));
		final Document document = new Document();
		newViewer.setDocument(document);
		validator = new ExpressionValidator();
		// Ids containing "expression", such as "expression" or "filterExpression", get the
		// expression partitioner; any other id, such as "value", gets the document partitioner.
		if (attributeHelper.getId().contains("expression")) {
			new MELExpressionPartitioner().connect(document);
		} else {
			new MELDocumentPartitioner().connect(document);
		}

		final IDocumentListener onDocumentChangeCallback = new IDocumentListener() {
			public void documentAboutToBeChanged(DocumentEvent event) {
			}

			public void documentChanged(DocumentEvent event) {
				doValidate();
			}
		};
		// The document listener is wrapped in an idle listener bound to control, which
		// createControl assigns before it calls createViewer.
		document.addDocumentListener(new IdleDocumentEventListener(onDocumentChangeCallback, control));
		return newViewer;
	}

	@Override
	protected Control createControl(Composite parent) {
		// The caption goes into parent ahead of owner; both span three columns of the parent's
		// grid.
		createLabel(parent);
		Composite owner = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		owner.setLayout(layout);
		// Must be set before createViewer, because createDefaultViewer passes control to its idle
		// document listener.
		this.control = owner;

		// The fill layout makes the viewer's text widget take the whole bordered area.
		Composite composite = new Composite(owner, SWT.BORDER);
		FillLayout swtLayout = new FillLayout();
		composite.setLayout(swtLayout);

		sourceViewer = createViewer(composite);
		StyledText textWidget = sourceViewer.getTextWidget();
		textWidget.setAlwaysShowScrollBars(false);
		textWidget.setFont(JFaceResources.getFont("org.eclipse.jface.textfont"));
		WidgetUtils.addUndoAndRedoCapability(sourceViewer);

		// Validation also runs on viewer text changes through an idle listener, alongside the
		// document listener that the default viewer installs.
		sourceViewer.addTextListener(new IdleTextEventListener(new ITextListener() {

			@Override
			public void textChanged(TextEvent event) {
				doValidate();
			}
		}, sourceViewer.getControl()));
		if (attributeHelper.isTypeChooser()) {
			// Only created here; loadFrom attaches it at the end of each load, so the load itself
			// does not fire the event.
			typeChooserDispacher = Optional.of(new IdleTextEventListener(new ITextListener() {

				@Override
				public void textChanged(TextEvent event) {
					// Gets a node from the supplier generated for the current node and collects
					// every page of the current editor. It then fires an event carrying both the
					// node's stored properties and the properties computed for that node from
					// those pages.
					IMessageFlowNode updatedCurrentNode = MessageFlowUtils.generateNodeToTestSupplier(getNode()).get();
					List<MessageFlowNodeComposite> pages = EditorHelper.getAllCurrentEditorPages(TextElementFieldEditor.this);
					Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider = MessageFlowUtils
							.updatedPropertiesProvider(pages);
					MuleCorePlugin.getEventBus().fireEvent(
							new MetadataKeyFieldEditorEditedEvent(getParentPage().getMuleProject(), getNode(), getNode().getProperties(),
									updatedPropertiesProvider.apply(updatedCurrentNode).asPropertyCollection()));
				}

			}, sourceViewer.getControl()));
		} else {
			typeChooserDispacher = Optional.empty();
		}
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// The default minimum size is the preferred line count in pixels by 200 wide, and a
		// parsable helper height and width override it. Height is parsed first, so height "120"
		// with width "auto" gives 200 by 120, while an unparsable height keeps both defaults.
		int height = WidgetUtils.getLinesHeightInPixels(owner, getEditorsLineHeight());
		int width = 200;
		try {
			height = Integer.parseInt(getHelper().getHeight());
			width = Integer.parseInt(getHelper().getWidth());
		} catch (NumberFormatException e) {
		}
		owner.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(3, 1).minSize(width, height).create());
		return owner;
	}

	/**
	 * Line count for the default height, read from the plugin's preference store.
	 */
	private int getEditorsLineHeight() {
		IPreferenceStore prefStore = ModulesActivator.getDefault().getPreferenceStore();
		return prefStore.getInt("text.field.editor.lines.height");
	}

	@Override
	public TextAttributeMeta getHelper() {
		return (TextAttributeMeta) super.getHelper();
	}

	/**
	 * A blank caption adds nothing. With alternatives, the caption becomes a radio button whose
	 * selection enables or disables this editor; otherwise it is a plain label.
	 */
	protected void createLabel(Composite parent) {
		if (StringUtils.isBlank(attributeHelper.getCaption())) {
			return;
		}
		if (!attributeHelper.getAlternatives().isEmpty()) {
			button = new Button(parent, SWT.RADIO);
			button.setText(attributeHelper.getCaption() + ":");
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setEnabled(button.getSelection());
				}
			});
			button.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
		} else {
			Label label = new Label(parent, SWT.NONE);
			label.setText(attributeHelper.getCaption() + ":");
			label.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
		}
	}

	private void installListenersInEnumFieldEditor(String language) {
		if (StringUtils.isEmpty(language) && EnumFieldEditor.lastEnum != null) {
			EnumFieldEditor.lastEnum.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					reinit();
				}
			});
			if (EnumFieldEditor.lastEnum instanceof ComboViewer) {
				((ComboViewer) EnumFieldEditor.lastEnum).getCombo().addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						reinit();
					}
				});
			}

		}
	}

	@Override
	public String getValue() {
		// The value is the whole text of the viewer's document.
		String value = sourceViewer.getDocument().get();
		return value;
	}

	@Override
	public void setValue(String value) {
		sourceViewer.getDocument().set(value);
	};

	/**
	 * Also mirrors the state onto the radio button when there is one, and paints the text widget
	 * white when enabled or with the widget background colour when disabled.
	 */
	@Override
	public void setEnabled(boolean selection) {
		super.setEnabled(selection);
		if (button != null) {
			button.setSelection(selection);
		}
		StyledText textWidget = sourceViewer.getTextWidget();
		textWidget.setEnabled(selection);
		textWidget.setBackground(isEnabled ? Display.getCurrent().getSystemColor(SWT.COLOR_WHITE) : Display.getCurrent().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));
	}

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		super.loadFrom(node, props);

		// The type-chooser listener is removed while the inherited load runs and added back at the
		// end, so text changes made during loading do not publish the metadata event.
		if (typeChooserDispacher.isPresent()) {
			sourceViewer.removeTextListener(typeChooserDispacher.get());
		}

		if (!attributeHelper.getAlternatives().isEmpty()) {
			// The editor is selected when it has text, or when no alternative has a non-empty
			// value. Example: empty text with alternative "ref" set to "x" gives false, so the
			// radio is cleared and the editor disabled; empty text with no alternative set gives
			// true.
			boolean selected = getValue() != null && (getValue().length() > 0);
			boolean alternativeIsConfigured = false;
			if (!selected) {
				for (String alternative : attributeHelper.getAlternatives()) {
					if (!props.getProperty(alternative, "").isEmpty()) {
						alternativeIsConfigured = true;
					}
				}
			}
			if (!alternativeIsConfigured) {
				selected = true;
			}
			button.setSelection(selected);
			setEnabled(selected);
		}

		if (typeChooserDispacher.isPresent()) {
			sourceViewer.addTextListener(typeChooserDispacher.get());
		}
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	protected void reinit() {
	}

	@Override
	protected boolean shouldReportErrorMessage() {
		return true;
	}

	/**
	 * Inherited checks run first; the expression check finishes later and then calls
	 * validateParent.
	 */
	@Override
	public void validate() {
		super.validate();
		validator.validate();
	}

	@Override
	public void accept(IFieldEditorVisitor visitor) {
		visitor.visit(this);
	}

	private interface IValidator {

		void validate();

	}

	/**
	 * Checks the document text as an expression against the context's Mule configuration and the
	 * node through MELValidator.validateAsync.
	 */
	private class ExpressionValidator implements IValidator {
		private MELValidator melValidator;

		@Override
		public void validate() {
			getMelValidator().validateAsync(sourceViewer.getDocument(),
					getContext().getMuleConfiguration(),
					getNode(),
					new MELValidator.IStatusCallback() {
						@Override
						public void onResult(final IStatus status) {
							// The result is posted to the workbench display thread and dropped if
							// the editor has been disposed by then. Only a non-OK status sets an
							// error, and validateParent runs in both cases.
							PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (!isDisposed()) {
										if (!(Status.OK_STATUS).equals(status)) {
											setError(status.getMessage());
										}
										validateParent();
									}
								}
							});
						}
					});
		}

		/**
		 * Created on first use for the parent page's project and reused afterwards.
		 */
		public MELValidator getMelValidator() {
			if (melValidator == null) {
				melValidator = new MELValidator(getParentPage().getMuleProject());
			}
			return melValidator;
		}
	}

}
