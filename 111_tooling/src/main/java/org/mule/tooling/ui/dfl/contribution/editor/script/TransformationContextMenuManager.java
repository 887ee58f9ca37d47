/*
 * Fills a tree viewer's context menu with DataWeave functions that can be applied to the selected
 * node. Each time the menu is about to show, it reads the first selected node. It works out the
 * node's metadata type and the script expression bound to it, then turns the type into a
 * WeaveType. It adds apply actions from the core, Strings and Numbers modules, then an action that
 * opens the function browser. A node without resolved metadata, or with a model of another kind,
 * adds nothing.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.Optional;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.weave.v2.editor.FunctionDefinition;
import org.mule.weave.v2.editor.FunctionParameterDefinition;
import org.mule.weave.v2.el.tooling.MuleWeaveToolingHelper;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

public class TransformationContextMenuManager implements IMenuListener {

	private TwoWayHandler twoWayHandler;
	private Viewer viewer;

	public TransformationContextMenuManager(TwoWayHandler twoWayHandler, Viewer viewer) {
		this.twoWayHandler = twoWayHandler;
		this.viewer = viewer;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
        // Track
        AnalyticsRecordsFactory.single(Events.DW_APPLY_FUNCTION_MENU).track();
		// The cast assumes the viewer always supplies a structured selection.
		IStructuredSelection selection = (IStructuredSelection) this.viewer.getSelection();

		IMuleProject project = twoWayHandler.getEditorContext().getProject();
		DataWeaveLanguageService instance = DataWeaveLanguageService.getInstance(project);
		if (!selection.isEmpty()) {
			// Only the first selected node is used; any further nodes in a multiple selection are
			// ignored.
			GraphicalTreeNode<?> element = (GraphicalTreeNode<?>) selection.getFirstElement();
			if (GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(element)) {
				// we are in the case where the input has no metadata defined.
				return;
			}
			Object model = element.getModel();
			MetadataType metadataType;
			Optional<Expression> selectedExpression;
			// An object field takes its value type and the value of the matching key-value pair.
			// An attribute takes its value type and attribute value. Any other metadata node takes
			// its own type and the whole body element of the script.
			if (model instanceof ObjectFieldType) {
				ObjectFieldType field = (ObjectFieldType) model;
				metadataType = field.getValue();
				// The Optional is empty when no key-value pair is found for the selection, and the
				// actions are still added with that empty expression.
				selectedExpression = this.twoWayHandler.performFindKeyValuePairWork(selection)
						.map(KeyValuePairContainer::getValue);
			} else if (model instanceof AttributeFieldType) {
				metadataType = ((AttributeFieldType) model).getValue();
				selectedExpression = this.twoWayHandler.performFindAttributeElement(selection)
						.map(AttributeElement::getValue);
			} else if (model instanceof MetadataType) {
				metadataType = (MetadataType) model;
				selectedExpression = Optional.of(this.twoWayHandler.document().getBody().getContent().getElement());
			} else {
				return;
			}
			WeaveType selectedWeaveType = MuleWeaveToolingHelper.toWeaveType(metadataType);
			// The core, Strings and Numbers modules are added in this order. Each forms its own
			// menu group, named after the module, ahead of the function browser group.
			addFunctiontsFor(manager, instance, NameIdentifier.CORE_MODULE(), selectedWeaveType, selectedExpression, element);
			addFunctiontsFor(manager, instance, NameIdentifier.apply("dw::core::Strings", Option.empty()),
					selectedWeaveType, selectedExpression, element);
			addFunctiontsFor(manager, instance, NameIdentifier.apply("dw::core::Numbers", Option.empty()),
					selectedWeaveType, selectedExpression, element);
			// The group separator must exist before appendToGroup can place the browser action
			// under it.
			manager.add(new Separator("Function Browser"));	
			manager.appendToGroup("Function Browser", new OpenFunctionBrowserAction(selectedWeaveType, this.twoWayHandler, project, element, this.viewer));
		}

	}

	/**
	 * Adds one ApplyFunctionAction for each function in the module that takes exactly one
	 * parameter, passes the type checks, and is not named "native". The actions go into a group
	 * named after the module.
	 */
	private void addFunctiontsFor(IMenuManager manager, DataWeaveLanguageService instance,
			NameIdentifier moduleId, WeaveType selectedWeaveType,
			Optional<Expression> keyValuePair, GraphicalTreeNode<?> selectedNode) {
		FunctionDefinition[] availableModuleFunctions = instance.availableModuleFunctions(moduleId);
		boolean first = true;
		for (FunctionDefinition functionDefinition : availableModuleFunctions) {
			if (functionDefinition.params().length == 1) {
				// The group separator is added at the module's first one-parameter function,
				// before the type checks. A module can therefore get a group heading with no
				// actions under it.
				if (first) {
					manager.add(new Separator(moduleId.name()));
					first = false;
				}

				Option<WeaveType> returnType = functionDefinition.returnType();
				FunctionParameterDefinition param = functionDefinition.params()[0];

				Option<WeaveType> weaveType = param.weaveType();
				// Both the declared parameter type and the declared return type must be defined
				// and accepted by canBeSubstituted against the selected type. A function whose
				// parameter or return type is undefined is skipped.
				if (weaveType.isDefined() && instance.canBeSubstituted(weaveType.get(), selectedWeaveType)
						&& returnType.isDefined()
						&& instance.canBeSubstituted(returnType.get(), selectedWeaveType)) {
					NameIdentifier nameIdentifier = functionDefinition.nameIdentifier();
					// The label is the function signature built from the definition and its single
					// parameter.
					String functionLabel = FunctionDefinitionPresenterUtils
							.buildFunctionSignatureLabel(functionDefinition, param).toString();
					if (!isInternalFunction(nameIdentifier)) {
						// Only add the actions for the functions that can be
						// applied
						// This allows to add less icons.
						ApplyFunctionAction action = new ApplyFunctionAction(this.twoWayHandler, functionLabel,
								selectedNode, functionDefinition, keyValuePair);
						manager.appendToGroup(moduleId.name(), action);

					}
				}
			}
		}
	}

	private boolean isInternalFunction(NameIdentifier nameIdentifier) {
		// Only an exact local name of "native" counts; other names, whatever their module, are
		// kept.
		return nameIdentifier.localName().name().equals("native");
	}

}
