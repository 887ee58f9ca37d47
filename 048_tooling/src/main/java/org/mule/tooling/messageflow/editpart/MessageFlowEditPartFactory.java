/*
 * Maps message-flow diagram models to GEF edit parts. At construction it reads plugin extensions
 * that register custom factories under node type strings. createEditPart first checks a node
 * entity's type against those factories and delegates when one matches; otherwise it visits the
 * wrapped entity, and the visitor callback picks a concrete edit part, often based on the parent
 * context edit part. Connectors and message-to-user decorators are matched by class instead, and a
 * model that yields no part raises a runtime exception.
 */
package org.mule.tooling.messageflow.editpart;

import org.mule.tooling.model.module.NodeDefinitionConstants;
import org.mule.tooling.model.messageflow.ResponseNode;
import org.mule.tooling.model.messageflow.decorator.ResponseDecorator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectAware;
import org.mule.tooling.messageflow.figure.FigureFactory;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.CommentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.Connector;
import org.mule.tooling.model.messageflow.decorator.ContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.EndpointDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MessageToUserNodeDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.PatternDecorator;
import org.mule.tooling.model.messageflow.decorator.SplitterDecorator;
import org.mule.tooling.model.messageflow.decorator.UnknownDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.utils.ObjectHolder;

public class MessageFlowEditPartFactory implements EditPartFactory {
	
	private IMuleProject project;
	/**
	 * Keys are trimmed type strings from each extension's "type" attribute; one factory may sit
	 * under several keys, and a later extension with the same key replaces an earlier one in the
	 * map.
	 */
	private Map<String,EditPartFactory> customFactories;

	public MessageFlowEditPartFactory(IMuleProject project){
		this.project = project;
		// Runs once per factory instance, so this instance only knows the extensions present in
		// the registry at construction.
		loadCustomFactories();
	}

	
	
	private void loadCustomFactories() {
		customFactories  = new HashMap<String, EditPartFactory>();
		
		IConfigurationElement[] factoryElements = Platform.
				  getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.messageflow.editPartFactory");
		
		for (  IConfigurationElement configElement: factoryElements) {
			// The attribute is a comma-separated list, e.g. "a, b" registers the same factory
			// under "a" and "b" once each entry is trimmed.
			String[] types  = configElement.getAttribute("type").split(","); 
			EditPartFactory factory = null;
			try {
				factory = (EditPartFactory) configElement.createExecutableExtension("class");
				// Project-aware factories are given the project before they are stored, so the
				// edit parts they create can reach it.
				if(factory instanceof IMuleProjectAware){
					((IMuleProjectAware)factory).setMuleProject(this.project);
				}
			} catch (CoreException e) {
				// A factory that fails to instantiate is logged and left null, so it is skipped
				// below and loading goes on with the remaining extensions.
				MuleCorePlugin.logError("Exception during factory loading",e);
			}
			
			if(factory!=null){
				for(String type: types){
					customFactories.put(type.trim(), factory);
				}
			}
			
		}
		
	}

	@Override
	public EditPart createEditPart(final EditPart context, Object model) {
		// The anonymous visitor can only capture final locals, so the holder carries its result
		// back out; it starts empty.
		final ObjectHolder<EditPart> editPart = new ObjectHolder<EditPart>();
		if (model instanceof EntityDecorator<?>) {
			MessageFlowEntity entity = ((EntityDecorator<MessageFlowEntity>)model).getEntity();
			if(entity instanceof IMessageFlowNode){
				String type = ((IMessageFlowNode) entity).getType();
				// Custom factories take priority over the built-in mapping, but only for entities
				// that are IMessageFlowNode; their result is returned directly and skips the
				// empty-holder check at the end.
				if(customFactories.containsKey(type)){
					return customFactories.get(type).createEditPart(context, model);
				}
			}
			// Each visit callback stores the chosen edit part in the holder; entity kinds with no
			// overridden callback leave it empty.
			entity.accept(new MessageFlowEntityVisitorAdapter() {
				@Override
				public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
					editPart.set(new MuleConfigurationEditPart((MuleConfigurationDecorator)model, project));
				}
				
				@Override
				public void visitContainer(Container container) {
					CollapsibleContainerEditPart containerEditPart = new CollapsibleContainerEditPart((ContainerDecorator) model, project);
					editPart.set(containerEditPart);
				}

				@Override
				public void visitNestedContainer(NestedContainer nestedContainer) {
					NestedContainerDecorator decorator = (NestedContainerDecorator) model;
					// Whether the container collapses comes from the module definition looked up
					// by the nested container's type; collapsable ones get a figure factory that
					// is given the parent context.
					final NestedContainerDefinition definition = (NestedContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition(((NestedContainer)decorator.getEntity()).getType());

					FigureFactory<NestedContainer> figureFactory = definition.isCollapsable() ?
							new CollapsableNestedContainerFigureFactory(context) : new NestedContainerFigureFactory() ;
					editPart.set(new NestedContainerEditPart((NestedContainerDecorator) model
							, project, figureFactory));
				}

				@Override
				public void visitCompartment(Compartment compartment) {
					// The same compartment model gets a different part depending on its parent: a
					// choice parent gives a choice compartment, a splitter parent a splitter
					// compartment, any other parent the plain one.
					if (context instanceof ChoiceEditPart) {
						editPart.set(new ChoiceCompartmentEditPart((CompartmentDecorator)model));
					} else if (context instanceof SplitterEditPart) {
						editPart.set(new SplitterCompartmentEditPart((CompartmentDecorator)model));
					} else {
						editPart.set(new CompartmentEditPart((CompartmentDecorator)model));
					}
				}

				@Override
				public void visitCompartmentLane(CompartmentLane lane) {
					CompartmentLaneDecorator<CompartmentLane> model2 = (CompartmentLaneDecorator<CompartmentLane>) model;
					// The isNull guards keep any part already set during this visit. The second
					// constructor argument inverts the decorator's flag, e.g. a horizontal lane
					// passes false.
					if(editPart.isNull() && context instanceof ChoiceCompartmentEditPart) {
						editPart.set(new ChoiceCompartmentLaneEditPart(model2, !model2.isHorizontal(), false));
					} else if(editPart.isNull()) {
						editPart.set(new CompartmentLaneEditPart(model2, !model2.isHorizontal(), false));
					}
				}

				@Override
				public void visitRoute(Route route) {
					CompartmentLaneDecorator<CompartmentLane> model2 = (CompartmentLaneDecorator<CompartmentLane>) model;
					// A route part is created only if nothing was set earlier while visiting this
					// entity.
					if(editPart.isNull()) {
						editPart.set(new RouteEditPart(model2));
					}
				}

				@Override
				public void visitEndpointNode(EndpointNode endpointNode) {
					editPart.set(new EndpointEditPart((EndpointDecorator) model));
				}

				@Override
				public void visitPatternNode(PatternNode patternNode) {
					editPart.set(new PatternEditPart((PatternDecorator) model));
				}

				@Override
				public void visitSplitterNode(SplitterNode splitterNode) {
					// Order matters: a SplitterDefinition yields a router part even when the type
					// is the choice id; the choice id is checked only otherwise, and everything
					// else becomes a plain splitter part.
					NodeDefinition splitterDef = splitterNode.getDefinition();
					if (splitterDef instanceof SplitterDefinition) {
						editPart.set(new RouterEditPart((SplitterDecorator)model));
					} else if (NodeDefinitionConstants.CHOICE_NODE_DEFINITION_ID.equals(splitterNode.getType())) {
						editPart.set(new ChoiceEditPart((SplitterDecorator)model));
					} else {
						editPart.set(new SplitterEditPart((SplitterDecorator)model));
					}
				}

				@Override
				public void visitResponseNode(ResponseNode responseNode) {
					editPart.set(new ResponseEditPart((ResponseDecorator) model));
				}

				@Override
				public void visitUnknownNode(UnknownNode unknownNode) {
					editPart.set(new UnknownEditPart((UnknownDecorator)model));
				}



				@Override
				public void visitCommentNode(CommentContainer commentNode) {
					editPart.set(new CommentEditPart((CommentDecorator)model));
				}



				
			});
		}

		// These two model kinds are matched by class rather than through the visitor, and a part
		// set here replaces any part set above.
		if(model instanceof Connector){
			editPart.set(new ConnectorEditPart((Connector)model));
		}
		else if(model instanceof MessageToUserNodeDecorator){
			editPart.set(new MessageToUserEditPart((MessageToUserNodeDecorator)model));
			
		}
		
		// Reached by any model that matched no branch, e.g. a plain String model throws with its
		// class name in the message.
		if (editPart.isNull()) {
			throw new RuntimeException("No EditPart available for type " + model.getClass().toString());
		}
        return editPart.get();
	}

}
