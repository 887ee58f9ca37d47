/*
 * Supplies the property page tabs for ordinary nodes, one per page in the node's definition. For
 * endpoint nodes, pages marked with another direction are skipped. Each page composite sits in a
 * ScrolledComposite whose minimum height follows the page's preferred height and is recomputed,
 * with the scroll position kept, when a layout request arrives on the utils event bus. Failing to
 * create any page aborts the whole build with a RuntimeException.
 */
package org.mule.tooling.properties.views.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.ILayoutPropertiesEditorRequested;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.messageflow.dialog.IHostAware;
import org.mule.tooling.messageflow.dialog.PageHost;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.PropertyPageDefinition;
import org.mule.tooling.properties.editor.IPropertiesTitle;
import org.mule.tooling.ui.modules.core.widgets.RecalcWhenConfigurerUtils;
import org.mule.tooling.ui.utils.DelayedRunnableScheduler;
import org.mule.tooling.ui.widgets.IItem;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class NodePropertiesUIEditor extends AbstractPropertiesUIEditor<IMessageFlowNode>
{
	private EventBusHelper busHelper = new EventBusHelper();
	/**
	 * Shared by the layout listeners of all pages; relayout work is handed to it instead of
	 * running directly inside the event.
	 */
	private DelayedRunnableScheduler relayoutRequestScheduler = new DelayedRunnableScheduler(10);

	public NodePropertiesUIEditor(IMuleProject project, MultiPageMessageFlowEditor multiPageMessageFlowEditor,
			IMessageFlowNode node, IPropertiesTitle titleHandler)
	{
		super(project, multiPageMessageFlowEditor, node, titleHandler);
	}

	@Override
	public IHost createPropertiesEditorTabs()
	{
		// The host gets the same contributed list the pages are appended to below.
		PageHost result = new PageHost(this, getNode(), getTabs(), getContributedPages());
		for (PropertyPageDefinition page : getPropertyPages(getProject()))
		{
			// Direction is null for nodes that are not EndpointNode, so a page that names a
			// direction is only kept for an endpoint with that exact direction; pages with no
			// direction are kept for every node.
			EndpointDirection direction = getEndpointDirection();
			if (page.getDirection() != null)
			{
				if (!page.getDirection().equals(direction))
				{
					continue;
				}
			}
			createAndRegisterPageComposite(result, page, direction);
		}
		// Runs once all pages exist, over the full contributed list.
		RecalcWhenConfigurerUtils.configureRecalcWhenFor(getContributedPages());
		return result;
	}

	private EndpointDirection getEndpointDirection()
	{
		EndpointDirection direction = null;
		if (getNode() instanceof EndpointNode)
		{
			EndpointNode n = (EndpointNode) getNode();
			direction = n.getDirection();
		}
		return direction;
	}

	private void createAndRegisterPageComposite(PageHost host, PropertyPageDefinition pageDefinition,
			EndpointDirection direction)
	{
		final ScrolledComposite scrolledComposite = new ScrolledComposite(getTabs().getContentContainer(),
				SWT.H_SCROLL | SWT.V_SCROLL);
		// Layout stays deferred while the page is built and registered and is released after the
		// try block.
		scrolledComposite.setLayoutDeferred(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		try
		{
			MessageFlowNodeComposite pageComposite = (MessageFlowNodeComposite) pageDefinition.create(direction, getProject(),
					scrolledComposite);
			if (pageComposite instanceof IHostAware)
			{
				IHostAware hostAware = (IHostAware) pageComposite;
				hostAware.setHost(host);
			}
			scrolledComposite.setContent(pageComposite);
			// Sets the initial minimum size before the tab is shown.
			relayout(scrolledComposite, pageComposite);
			allowScrollCompositeToResizeOnLayoutChanges(scrolledComposite, pageComposite);
			IItem item = getTabs().createNewItem(0);
			item.setText(pageDefinition.getName());
			item.setToolTipText(pageDefinition.getDescription());
			item.setControl(scrolledComposite);
			getContributedPages().add(pageComposite);
		}
		catch (Exception e)
		{
			// Any failure in building one page stops the whole tab creation.
			throw new RuntimeException("Error while creating editor", e);
		}
		scrolledComposite.setLayoutDeferred(false);
	}

	private void allowScrollCompositeToResizeOnLayoutChanges(final ScrolledComposite scrolledComposite,
			final MessageFlowNodeComposite contributed)
	{
		busHelper.registerListener(UtilsPlugin.getEventBus(), CoreEventTypes.LAYOUT_PROPERTIES_EDITOR_REQUEST, new ILayoutPropertiesEditorRequested() {
			@Override
			public void onLayoutRequested() {
				relayoutRequestScheduler.schedule(new Runnable() {
					@Override
					public void run() {
						if(!scrolledComposite.isDisposed())
						{
							// The scroll origin is saved and restored, so a relayout does not move
							// the user's scroll position.
							Point origin = scrolledComposite.getOrigin();
							relayout(scrolledComposite, contributed);
							scrolledComposite.layout(true, true);
							if(origin != null)
							{
								scrolledComposite.setOrigin(origin);
							}
						}
					}
				});
			};});

			busHelper.unregisterWith(scrolledComposite);
	}

	private void relayout(final ScrolledComposite scrolledComposite,
			final MessageFlowNodeComposite contributed) {
		Point panelSize = contributed.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Only a minimum height is set, so horizontal size follows the viewport: a page preferring
		// 600 pixels of height in a 400 pixel viewport scrolls vertically.
		scrolledComposite.setMinSize(SWT.DEFAULT, panelSize.y);
	}
}
