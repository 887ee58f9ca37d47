/*
 * Keeps a graphical mapping view (two trees drawn by the mapping painter) in step with an embedded
 * DataWeave code editor. Each edit made in the trees, whether a drop, a double click, a delete, an
 * assignment or an auto-mapping event from the event bus, becomes a unit-of-work object handed to
 * the editor document's modify and sets the dirty flag. Each lookup runs a find work through
 * readOnly and returns an Optional. Redrawing runs the graphical unit of work read-only; that unit
 * of work was built around the same callback handler that holds the painter. checkMetadata
 * overlays inline metadata editors on tree items whose type is undefined, binary or any, and keeps
 * them in a list that it rebuilds on each call.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.validation.Issue;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.dfl.ui.embedded.editor.DFLTextViewerUndoManager;
import org.mule.tooling.dfl.ui.graphical.MappingPainter;
import org.mule.tooling.dfl.ui.graphical.events.GraphicalEventTypes;
import org.mule.tooling.dfl.ui.graphical.events.IAutoMappingClick;
import org.mule.tooling.dfl.ui.graphical.model.IGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MultipleKeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.ViewToCodeUnitOfWork;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.dfl.contribution.editor.action.SingleStructuredSelection;
import org.mule.tooling.ui.dfl.contribution.editor.datasense.TreeEditorHelper;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.dfl.contribution.editor.script.SelectDocumentExpression;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.InputContextMenuProvider;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.modules.core.metadata.IPropagationInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.weave.v2.editor.FunctionDefinition;

public class TwoWayHandler {

	/**
	 * Depth that expandTrees opens in both viewers; deeper nodes stay collapsed.
	 */
	private static final int MAX_METADATA_LEVELS = 3;

	/**
	 * Set before every document modification made here, including the auto-mapping listener, and
	 * only cleared through cleanDirtyFlag.
	 */
	private boolean isDirty;

	private EditorContext context;
	private ErrorManager<Document, Issue> errorManager;
	private DFLEmbeddedEditor codeEditor;

	private MappingPainter mappingPainter;

	private GraphicalUnitOfWork graphicalUnitOfWork;
	private GraphicalListenerHandler callbackHandler;
	private InputContextMenuProvider inputContextMenuProvider;

	/**
	 * Composites created by checkMetadata; each call disposes and clears them before creating new
	 * ones, so editors do not pile up over tree items.
	 */
	private List<Composite> metadataEditors = Lists.newArrayList();

	private ITransformationTarget currentTarget;
	private IMappingModel transformerModel;
	private EventBus eventBus;


	/**
	 * Wiring order matters: the callback handler is built from the painter and context menu
	 * provider, and the graphical unit of work shares it. This handler then registers as its
	 * listener and hands itself to the menu provider so that menu actions can call back in.
	 * Auto-mapping clicks are subscribed last.
	 */
	public TwoWayHandler(DFLEmbeddedEditor graphicalSourceCodeEditor,
                         MappingPainter mappingPainter,
                         EditorContext context,
                         InputContextMenuProvider inputContextMenuProvider,
                         ErrorManager<Document, Issue> errorManager,
                         ITransformationTarget currentTarget,
                         IMappingModel transformerModel,
                         EventBus eventBus) {
		this.mappingPainter = mappingPainter;
		this.codeEditor = graphicalSourceCodeEditor;
		this.context = context;
		this.inputContextMenuProvider = inputContextMenuProvider;
		this.errorManager = errorManager;
		this.currentTarget = currentTarget;
		this.transformerModel = transformerModel;
		this.eventBus = eventBus;
		this.callbackHandler = new GraphicalListenerHandler(mappingPainter, inputContextMenuProvider);
		this.graphicalUnitOfWork = new GraphicalUnitOfWork(callbackHandler);
		this.callbackHandler.registerListener(this);

		this.inputContextMenuProvider.setTwoWayHandler(this);

		eventBus.registerListener(GraphicalEventTypes.ON_AUTO_MAPPING_CLICK, new IAutoMappingClick() {
			@Override
			public void onAutoMappingclick(MappingNode sourceMappingNode, MappingNode targetMappingNode) {

				// Assumes the viewer's undo manager is a DFLTextViewerUndoManager. The begin and
				// end calls bracket the document change as one compound change.
				DFLTextViewerUndoManager textViewerUndoManager = (DFLTextViewerUndoManager) getEditor().getViewer().getUndoManager();
				textViewerUndoManager.beginCrossCompoundChange();

				markAsDirty();
				DFLEmbeddedEditor editor = getEditor();
				// Unlike performDrop, which passes false, this passes true for the same boolean
				// flag. Both mapping nodes must hold a node, since get() is called unchecked.
				final boolean result = editor.getDocument().modify(new ViewToCodeUnitOfWork((GraphicalTreeNode) sourceMappingNode.getNode().get(), (GraphicalTreeNode) targetMappingNode.getNode().get(), context.getInputMetadataProvider(), context.getOutputMetadataProvider(), eventBus, context.getProject(), true, transformerModel.supportsUpdateOutputHeader()));

				textViewerUndoManager.endCrossCompoundChange();

				// Runs only when the change succeeded. The key-value pair is looked up after
				// formatting because formatting moves offsets, and a lookup done before it would
				// highlight the wrong text.
				if (result) {
					deselect();
					applyFormatter();
					Optional<KeyValuePairContainer> keyValuePairContainer = performFindKeyValuePairWork(new SingleStructuredSelection((GraphicalTreeNode) targetMappingNode.getNode().get()));
					highlightCodeKeyValuePair(keyValuePairContainer);
					refreshGraphicalView();
				}

			}
		});

	}

	private EventBus getEventBus() {
		return eventBus;
	}

	public EditorContext getEditorContext() {
		return this.context;
	}

	public ErrorManager<Document, Issue> getErrorManager() {
		return errorManager;
	}

	public MappingPainter getMappingPainter() {
		return mappingPainter;
	}

	public DFLEmbeddedEditor getEditor() {
		return codeEditor;
	}

	public XtextSourceViewer getSourceViewer() {
		return codeEditor.getViewer();
	}

	public void expandTrees() {
		mappingPainter.getLeftViewer().expandToLevel(MAX_METADATA_LEVELS);
		mappingPainter.getRightViewer().expandToLevel(MAX_METADATA_LEVELS);
	}

	/**
	 * The left tree is scanned at its top level: "payload" and "attributes" items get
	 * INPUT_PAYLOAD and INPUT_ATTRIBUTES editors. Property header items are checked one level
	 * down, using the row type taken from the header. Only the first item of the right tree is
	 * considered.
	 */
	public void checkMetadata() {
		Tree leftTree = mappingPainter.getLeftViewer().getTree();
		Tree rightTree = mappingPainter.getRightViewer().getTree();
		TreeItem[] leftItems = leftTree.getItems();
		TreeItem[] rightItems = rightTree.getItems();

		// Clean all created editors...
		for (Composite composite : metadataEditors) {
			if(!composite.isDisposed()) {
				composite.dispose();
			}
		}
		metadataEditors.clear();

		// For All to check if I have to define new editor ...
		for (TreeItem currentItem : leftItems) {
			// Top-level items are cast without a null check, so each must carry a
			// GraphicalTreeNode. Property children below are null-checked instead.
			GraphicalTreeNode<?> currentNode = (GraphicalTreeNode<?>) currentItem.getData();
			String id = currentNode.getId();
			if ("payload".equals(id)) {
				Object currentModel = currentNode.getModel();
				if(shouldDefineMetadata(currentModel)) {
					Composite metadataTree = TreeEditorHelper.createTreeMetadataEditor(leftTree, currentNode, currentItem, MessageRowType.INPUT_PAYLOAD, context, transformerModel, this, inputContextMenuProvider, mappingPainter.getLeftViewer());
					metadataEditors.add(metadataTree);
				}
			} else if ("attributes".equals(id)) {
				Object currentModel = currentNode.getModel();
				if(shouldDefineMetadata(currentModel)) {
					Composite metadataTree = TreeEditorHelper.createTreeMetadataEditor(leftTree, currentNode, currentItem, MessageRowType.INPUT_ATTRIBUTES, context, transformerModel, this, inputContextMenuProvider, mappingPainter.getLeftViewer());
					metadataEditors.add(metadataTree);
				}
			} else if (MetadataHelper.isPropertyHeader(currentNode)) {
				TreeItem[] children = currentItem.getItems();
				for (TreeItem currentPropertyItem : children) {
					GraphicalTreeNode<?> propertyNode = (GraphicalTreeNode<?>) currentPropertyItem.getData();
					if (propertyNode != null) {
						Object currentModel = propertyNode.getModel();
						if(shouldDefineMetadata(currentModel)) {
							Optional<MessageRowType> currentMessageRowType = MetadataHelper.getCurrentMessageRowType(currentNode);
							// When the header yields no row type, its children get no editor even
							// if their type is undefined.
							if (currentMessageRowType.isPresent()) {
								Composite metadataTree = TreeEditorHelper.createTreeMetadataEditor(leftTree, propertyNode, currentPropertyItem, currentMessageRowType.get(), context, transformerModel, this, inputContextMenuProvider, mappingPainter.getLeftViewer());
								metadataEditors.add(metadataTree);
							}
						}
					}
				}
			}
		}
		// Requires the output tree to have at least one item.
		TreeItem rightItemPayload = rightItems[0];
		GraphicalTreeNode<?> currentNode = (GraphicalTreeNode<?>) rightItemPayload.getData();
		Object currentModel = currentNode.getModel();
		if(shouldDefineMetadata(currentModel)) {
			// An output editor is only added when the output provider allows retyping. The
			// target's category must then map to an output row type, since get() is called
			// unchecked.
			if(allowRetypingOuputMetadata()) {
				Optional<MessageRowType> maybeMessageRowType = MetadataHelper.getCurrentOutputMessageRowType(currentTarget.getCategory());
				Composite metadataTree = TreeEditorHelper.createTreeMetadataEditor(rightTree, currentNode, rightItemPayload, maybeMessageRowType.get(), context, transformerModel, this);
				metadataEditors.add(metadataTree);
			}
		}
	}

	/**
	 * A payload with an undefined MetadataType, a BinaryType or an AnyType returns true and gets
	 * an editor. Any concrete type, such as an object type, returns false.
	 */
	protected boolean shouldDefineMetadata(Object model) {
		if(isUndefined(model) || (model instanceof BinaryType) || (model instanceof AnyType)) {
			return true;
		}
		return false;
	}



	/**
	 * Models that are not MetadataType, including null (instanceof is false for null), never count
	 * as undefined.
	 */
	private boolean isUndefined(Object model) {
		if (model instanceof MetadataType) {
			MetadataType metadataType = (MetadataType) model;
			if (MetadataFactory.isUndefined(metadataType)) {
				return true;
			}
		}
		return false;
	}

	public void deselect() {
		DFLEmbeddedEditor editor = getEditor();
		// An empty range at offset 0 clears any highlighted text and puts the caret at the start.
		editor.getViewer().setSelectedRange(0, 0);
	}

	public void applyFormatter() {
		// Formats only when the preference is on and the document holds non-whitespace text; a
		// blank document is left untouched.
		if (getAutoFormatting()) {
			DFLEmbeddedEditor editor = getEditor();
			if (!StringUtils.isBlank(editor.getDocument().get())) {
				editor.getViewer().doOperation(ISourceViewer.FORMAT);
			}
		}
	}

	private boolean getAutoFormatting() {
		// When the activator instance is absent, auto-formatting defaults to on instead of reading
		// the preference store.
		return DFLExtendedActivator.getInstance() != null ? DFLExtendedActivator.getInstance().getPreferenceStore().getBoolean("dataweave.autoformatting") : true;
	}

	public void cleanGraphicalView() {
		// Hands the callback handler an empty mapping list instead of the mappings read from the
		// document.
		callbackHandler.processMappings(Lists.<IGraphicalMapping>newArrayList());
	}

	public void refreshGraphicalView() {
		DFLEmbeddedEditor editor = getEditor();
		// Read-only pass: it rebuilds the view from the current code without changing the text.
		editor.getDocument().readOnly(graphicalUnitOfWork);
	}

	public void showInvalidIndicator() {
		mappingPainter.showErrorMessage();
		mappingPainter.reload();
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void cleanDirtyFlag() {
		isDirty = false;
	}

	private void markAsDirty() {
		isDirty = true;
	}

	/**
	 * Returns modify's result. The dirty flag is set first, even when the change fails. Unlike the
	 * auto-mapping path, this neither formats nor refreshes the view.
	 */
	public boolean performDrop(GraphicalTreeNode<?> sourceNode, GraphicalTreeNode<?> targetNode) {
		markAsDirty();
		DFLEmbeddedEditor editor = getEditor();
		return editor.getDocument().modify(new ViewToCodeUnitOfWork(sourceNode, targetNode, context.getInputMetadataProvider(), context.getOutputMetadataProvider(), getEventBus(), context.getProject(), false, transformerModel.supportsUpdateOutputHeader()));
	}

	public void performOutputTreeDoubleClickWork(DoubleClickEvent event) {
		markAsDirty();
		DFLEmbeddedEditor editor = getEditor();
		// The double-click work receives the event's raw selection, not a tree node.
		editor.getDocument().modify(new OutputTreeDoubleClickWork(event.getSelection(), context.getProject()));
	}

	public void performDeleteKeyValuePairAssignment(Optional<MultipleKeyValuePairContainer> multipleKeyValuePairContainerOptional) {
		markAsDirty();
		DFLEmbeddedEditor editor = getEditor();
		// The Optional must be present; get() is called unchecked.
		editor.getDocument().modify(new DeleteAssignmentWork(multipleKeyValuePairContainerOptional.get()));
	}

	public void performDeleteAttributeAssignment(Optional<AttributeElement> multipleKeyValuePairContainerOptional) {
		markAsDirty();
		DFLEmbeddedEditor editor = getEditor();
		// Same precondition: the attribute element must be present.
		editor.getDocument().modify(new DeleteAttributeAssignmentWork(multipleKeyValuePairContainerOptional.get()));
	}

	public void assignExpression(GraphicalTreeNode<?> element, Expression expression, List<ImportDirective> imports) {
		markAsDirty();
		DFLEmbeddedEditor editor = getEditor();
		// No formatting or refresh follows here, unlike assignFunctionDefinition.
		editor.getDocument().modify(new AssignExpressionToFieldWork(element, expression, imports));
	}

	public void assignFunctionDefinition(GraphicalTreeNode<?> element, FunctionDefinition functionDefinition, List<Expression> arguments, List<ImportDirective> imports) {
		markAsDirty();
		DFLEmbeddedEditor editor = getEditor();
		// Only the function's name identifier reaches the unit of work, together with the
		// arguments and imports.
		editor.getDocument().modify(new ApplyFunctionToFieldWork(element, functionDefinition.nameIdentifier(), arguments, imports));
		applyFormatter();
		refreshGraphicalView();
	}

	/**
	 * The selection's first element must be a GraphicalTreeNode. Object fields resolve to the
	 * value of their key-value pair and attribute fields to the attribute's value; both may be
	 * empty when nothing is mapped. Any other node, such as a root, resolves to the whole body
	 * content, which is always present.
	 */
	public Optional<Expression> assignedExpressionTo(IStructuredSelection selection) {
		GraphicalTreeNode<?> firstElement = (GraphicalTreeNode<?>) selection.getFirstElement();
		Object model = firstElement.getModel();
		Optional<Expression> expression;
		if (model instanceof ObjectFieldType) {
			expression = ((Optional<Expression>) performFindKeyValuePairWork(selection).map(KeyValuePairContainer::getValue));
		} else if (model instanceof AttributeFieldType) {
			// The double cast widens Optional<? extends Expression> to Optional<Expression>.
			expression = (Optional<Expression>) (Optional<? extends Expression>) performFindAttributeElement(selection).map(AttributeElement::getValue);
		} else {
			expression = Optional.of(document().getBody().getContent().getElement());
		}
		return expression;
	}

	public Optional<KeyValuePairContainer> performFindKeyValuePairWork(IStructuredSelection selection) {
		DFLEmbeddedEditor editor = getEditor();
		// readOnly returns an untyped result, so the find work's Optional is cast unchecked.
		Optional<KeyValuePairContainer> keyValuePairContainer = (Optional<KeyValuePairContainer>) editor.getDocument().readOnly(new FindKeyValuePairWork(selection));
		return keyValuePairContainer;
	}

	public Optional<AttributeElement> performFindAttributeElement(IStructuredSelection selection) {
		DFLEmbeddedEditor editor = getEditor();
		Optional<AttributeElement> keyValuePairContainer = (Optional<AttributeElement>) editor.getDocument().readOnly(new FindAttributeWork(selection));
		return keyValuePairContainer;
	}

	public Optional<MultipleKeyValuePairContainer> performFindMultipleKeyValuePairWork(IStructuredSelection selection) {
		DFLEmbeddedEditor editor = getEditor();
		Optional<MultipleKeyValuePairContainer> multipleKeyValuePairOptional = (Optional<MultipleKeyValuePairContainer>) editor.getDocument().readOnly(new FindMultipleKeyValuePairWork(selection));
		return multipleKeyValuePairOptional;
	}

	public org.mule.tooling.dfl.dFL.Document document() {
		DFLEmbeddedEditor editor = getEditor();
		// Returns the parsed root of the DataWeave document, not the JFace text document.
		return (org.mule.tooling.dfl.dFL.Document) editor.getDocument().readOnly(new SelectDocumentExpression());
	}

	public void highlightSelection(IStructuredSelection selection) {
		Object firstElement = selection.getFirstElement();
		// Other selection objects and other model types leave the code selection as it is.
		if (firstElement instanceof GraphicalTreeNode) {
			Object model = ((GraphicalTreeNode<?>) firstElement).getModel();
			if (model instanceof ObjectFieldType) {
				highlightCodeKeyValuePair(performFindKeyValuePairWork(selection));
			} else if (model instanceof AttributeFieldType) {
				highlightCode(performFindAttributeElement(selection));
			}
		}
	}

	/**
	 * For non-attribute elements the selection start is moved back to the start of the node's
	 * first line, and the length grows so the end still matches the node's end. Example: a node at
	 * offset 40 with 10 characters, on a line starting at 32, gives a selection from 32 with
	 * length 18. An absent expression clears the selection.
	 */
	public void highlightCode(Optional<? extends EObject> expression) {
		XtextSourceViewer viewer = getSourceViewer();
		if (expression.isPresent()) {
			ICompositeNode node = NodeModelUtils.getNode(expression.get());
			if (node != null) {
				String editablePart = node.getText();
				int length = editablePart.length();
				int offset = node.getOffset();
				if (!(expression.get() instanceof AttributeElement)) {

					try {
						// getStartLine is 1-based and getLineInformation is 0-based, hence the
						// minus one. On failure the offset stays at the node's own offset.
						offset = viewer.getDocument().getLineInformation(node.getStartLine() - 1).getOffset();
					} catch (BadLocationException e) {
						// ignore
					}

				}
				viewer.setSelectedRange(offset, length + node.getOffset() - offset);
				viewer.getTextWidget().showSelection();
			}
		} else {
			viewer.setSelectedRange(0, 0);
		}
	}

	/**
	 * The pair's value must have a node, since getOffset is called without a null check. The caret
	 * goes to where the value starts, and the text widget takes focus.
	 */
	public void assignCaretPosition(Optional<KeyValuePairContainer> keyValuePairContainer) {
		XtextSourceViewer viewer = getSourceViewer();
		if (keyValuePairContainer.isPresent()) {
			ICompositeNode node = NodeModelUtils.getNode(keyValuePairContainer.get().getValue());
			viewer.getTextWidget().setCaretOffset(node.getOffset());
			viewer.getTextWidget().setFocus();
		}
	}

	/**
	 * Drops the editor, painter, unit of work and context; calls that use them afterwards fail
	 * with a NullPointerException.
	 */
	public void dispose() {
		mappingPainter = null;
		codeEditor = null;
		graphicalUnitOfWork = null;
		context = null;
		if (metadataEditors != null && !metadataEditors.isEmpty()) {
			metadataEditors.clear();
		}
	}

	public ITransformationTarget getCurrentTarget() {
		return currentTarget;
	}

	public IMuleProject getProject() {
		return context.getProject();
	}

	public IMessageFlowNode getMessageFlowNode() {
		return context.getNode();
	}

	public IMetaDataProvider getInputMetadataProvider() {
		return context.getInputMetadataProvider();
	}

	public IMetaDataProvider getOutputMetadataProvider() {
		return context.getOutputMetadataProvider();
	}

	public IMetaDataProvider getOutputMetadataProvider(MessageRowType messageRowType) {
		return context.getOutputMetadataProvider(messageRowType);
	}

	public List<ITreeGraphicalMapping> getMappings() {
		return mappingPainter.getMappings();
	}

	public IPropagationInfoProvider getPropagationProvider() {
		return context.getPropagationProvider();
	}

	public boolean allowRetypingOuputMetadata() {
		return context.getOutputMetadataProvider().allowRetyping();
	}

	public void refresh() {
		// Syntax errors show the error indicator instead of redrawing mappings from code that does
		// not parse.
		if (ErrorManagerHelper.hasSyntaxErrors(errorManager, getEditor().getDocument())) {
			showInvalidIndicator();
		} else {
			refreshGraphicalView();
		}
	}

	public void updateInputTreeLabels() {
		// refresh(true) also updates the labels of existing elements, not just the tree structure.
		mappingPainter.getLeftViewer().refresh(true);
	}

	public void updateOutputTreeLabels() {
		mappingPainter.getRightViewer().refresh(true);
	}

	/**
	 * Highlights the value part of the pair; an empty Optional clears the code selection through
	 * highlightCode.
	 */
	public void highlightCodeKeyValuePair(Optional<KeyValuePairContainer> keyValuePairContainer) {
		highlightCode(keyValuePairContainer.map(KeyValuePairContainer::getValue));
	}
}
