/*
 * Shows, in the visual editor, the model entity that matches an XML element chosen in the source
 * page. showEntity takes the first element of the source page's selection and hands it to
 * showElement. showElement, running later on the UI thread, decides whether the entity is a global
 * element or global unknown, opens the global elements page or the flow page to match, and selects
 * the entity there. FindEntity walks the configuration's flows and global entries, compartments,
 * lanes and containers. It matches an entity when its own DOM node is the element, or when one of
 * its property collections at any depth, or a direct child of such a collection, is that element.
 */
package org.mule.tooling.messageflow.editor.xml;

import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GoToNodeHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		showEntity();
		return null;
	}

	/**
	 * When nothing is selected the first element is null, the instanceof check fails and nothing
	 * happens.
	 */
	public static void showEntity() {
		MultiPageMessageFlowEditor muleEditor = MessageFlowUtils.getMultiPageMessageFlowEditor();
		ISelectionProvider selectionProvider = muleEditor.getSource().getSelectionProvider();
		IStructuredSelection selection = (IStructuredSelection) selectionProvider.getSelection();
		if (selection.getFirstElement() instanceof Element) {
			Element xmlElement = (Element) selection.getFirstElement();
			showElement(muleEditor, xmlElement);
		}
	}

	public static void showElement(MultiPageMessageFlowEditor muleEditor, Element xmlElement) {

		// Display.getCurrent() is non-null only on the UI thread, so this must be called from it;
		// asyncExec defers the work until after the current event.
		Display.getCurrent().asyncExec(() -> {

			// This is decided before any page is opened because it picks the page; an element with
			// no matching entity is not global, so it opens the flow page.
			boolean globalOrUnknown = isGlobalOrUnknown(xmlElement, muleEditor.getMuleConfiguration());

			if (globalOrUnknown) {
				muleEditor.openGlobalElementsPage();
			} else {
				muleEditor.openFlowEditorPage();
			}

			// The search runs again here; if nothing matches, the page is still opened but nothing
			// is selected.
			Optional<IMessageFlowEntity> result = new FindEntity(muleEditor.getMuleConfiguration(), xmlElement).get();
			if (result.isPresent()) {
				if (globalOrUnknown) {
					muleEditor.getGlobalsEditor().selectEntry(result.get());
				} else {
					muleEditor.getFlowEditor().selectEntity(result.get());
				}
			}
		});

	}

	/**
	 * Returns false when no entity matches, as well as for matched entities that are neither
	 * global elements nor global unknowns.
	 */
	private static boolean isGlobalOrUnknown(Element xmlElement, MuleConfiguration muleConfiguration) {
		Optional<IMessageFlowEntity> result = new FindEntity(muleConfiguration, xmlElement).get();
		if (result.isPresent() && (ModelUtils.isGlobalElement(result.get()) || ModelUtils.isGlobalUnknown(result.get()))) {
			return true;
		}
		return false;
	}

	/**
	 * Depth-first search whose only state is result; the overridden visit methods stop descending
	 * once result holds a match. result is never reset, so calling get() again on the same
	 * instance returns the first answer.
	 */
	private static class FindEntity extends MessageFlowEntityVisitorAdapter {

		private MuleConfiguration muleConfiguration;
		private Element element;
		private Optional<IMessageFlowEntity> result = Optional.empty();

		public FindEntity(MuleConfiguration muleConfiguration, Element element) {
			this.muleConfiguration = muleConfiguration;
			this.element = element;
		}

		/**
		 * Compares the wrapped W3C node with the target through equals. When the entity itself
		 * does not match, a flow node can still match through its property collections, so an
		 * element nested inside a node selects the owning node.
		 */
		public void defaultVisit(IMessageFlowEntity entity) {
			ElementWrapperW3C wrapper = (ElementWrapperW3C) entity.getElement();
			if (wrapper.getNode().equals(element)) {
				this.result = Optional.of(entity);
			} else if (entity instanceof IMessageFlowNode) {
				IReadOnlyPropertyCollection properties = ((IMessageFlowNode) entity).getProperties();
				properties.getPropertyCollections().forEach(propertyCollection -> visitPropertyCollections(entity, propertyCollection));
			}
		}

		/**
		 * Recurses through nested property collections, and any match is credited to the outer
		 * entity passed down, not to the collection.
		 */
		private void visitPropertyCollections(IMessageFlowEntity entity, IReadOnlyPropertyCollection propertyCollection) {
			ElementWrapperW3C wrapper = (ElementWrapperW3C) propertyCollection.getElement();
			// Also matches a direct child node of the collection's element; deeper descendants are
			// reached only through nested collections.
			if (wrapper.getNode().equals(element) || isSomeChild(wrapper.getNode().getChildNodes())) {
				this.result = Optional.of(entity);
			} else {
				propertyCollection.getPropertyCollections().forEach(propCol -> visitPropertyCollections(entity, propCol));
			}
		}

		/**
		 * Checks immediate children only, at indices 0 to getLength()-1.
		 */
		private boolean isSomeChild(NodeList childNodes) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				if (childNodes.item(i).equals(element)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
			// The superclass visit runs before the children are searched; flows are searched
			// before global entries.
			super.visitMuleConfiguration(muleConfiguration);
			if (!result.isPresent()) {
				muleConfiguration.getFlows().forEach(flow -> flow.accept(this));
				muleConfiguration.getGlobalEntries().stream().forEach(element -> element.accept(this));
			}
		}

		@Override
		public void visitCompartment(Compartment compartment) {
			super.visitCompartment(compartment);
			if (!result.isPresent()) {
				// Descent order below a configuration: compartments to lanes, lanes to entries,
				// containers to nested containers, nested containers to entries.
				compartment.getLanes().forEach(lane -> lane.accept(this));
			}
		}

		@Override
		public void visitCompartmentLane(CompartmentLane lane) {
			super.visitCompartmentLane(lane);
			if (!result.isPresent()) {
				lane.getCompartmentLaneEntries().forEach(entity -> entity.accept(this));
			}
		}

		@Override
		public void visitContainer(Container container) {
			super.visitContainer(container);
			if (!result.isPresent()) {
				container.getNestedContainers().forEach(nestedContainer -> nestedContainer.accept(this));
			}
		}

		@Override
		public void visitNestedContainer(NestedContainer nestedContainer) {
			super.visitNestedContainer(nestedContainer);
			if (!result.isPresent()) {
				nestedContainer.getCompartmentLaneEntries().forEach(entry -> entry.accept(this));
			}
		}

		/**
		 * A splitter is searched only through its compartment; the splitter node is not passed to
		 * defaultVisit here.
		 */
		public void visitSplitterNode(SplitterNode splitterNode) {
			this.visitCompartment(splitterNode.getCompartment());
		}

		/**
		 * A route is searched exactly as a compartment lane.
		 */
		public void visitRoute(Route route) {
			this.visitCompartmentLane(route);
		}

		/**
		 * Starts at the configuration given to the constructor and returns an empty Optional when
		 * nothing matched.
		 */
		public Optional<IMessageFlowEntity> get() {
			visitMuleConfiguration(muleConfiguration);
			return result;
		}
	}

}
