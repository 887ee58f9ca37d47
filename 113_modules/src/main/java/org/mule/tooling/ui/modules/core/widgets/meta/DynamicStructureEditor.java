/*
 * Edits one tree-shaped PropertyCollection for a dynamic structure attribute through a click
 * handler instead of inline widgets. loadFrom picks the node's collection keyed by the helper id,
 * or creates an empty one. onEdit passes the current tree to the handler from
 * DynamicStructureHelper and keeps whatever collection comes back, and saveTo writes it back under
 * a fresh key. The cm field carries the tree between these steps.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.rmi.server.UID;
import java.util.Map;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;

public class DynamicStructureEditor extends ChildControllerFieldEditor{

	public DynamicStructureEditor(AttributeContext ctx,AttributeHelper atr, Composite parent) {
		super(ctx,atr, parent);
		
	}

	/**
	 * Becomes null when the handler returns null from onEdit, and saveTo then writes nothing.
	 */
	PropertyCollection cm;

	@Override
	protected void initUI(java.util.List<PropertyCollection> definitions) {
		
	}

	protected void onEdit(SelectionEvent e) {
		DynamicStructureHelper helper = (DynamicStructureHelper) getHelper();
		IDynamicStructureClickHandler handler = helper.getHandler();
		
		// Without a handler a click does nothing and cm keeps its value.
		if (handler!=null){
			if (cm!=null){
				// The handler gets a wrapper over the current tree and returns the edited tree, or
				// null to clear it.
				DynamicStructureElement click = handler.click(new DynamicStructureElement(cm), getParentPage(), helper);
				if (click==null){
					cm=null;
				}
				else{
					cm = click.collection;
				}
			}
			else{
				// With no tree yet the handler receives null and must build a new element itself.
				DynamicStructureElement click = handler.click(null, getParentPage(), helper);
				if (click==null){
					cm=null;
				}
				else{
					cm = click.collection;
				}
			}
		}
	}
	
	
	@Override
	public void loadFrom(IMessageFlowNode node,PropertyCollectionMap props) {
		Map<String, PropertyCollectionMap> propertyCollections = props.getPropertyCollections();
		// Keys equal to the id or starting with the id plus "!" match, and when several match the
		// last in map iteration order wins. cm is not reset first, so if nothing matches a tree
		// from an earlier load stays.
		for (String s:propertyCollections.keySet()){
			if (s!=null){
			if (s.startsWith(getHelper().getId()+"!")){
				cm=propertyCollections.get(s).asPropertyCollection();
			}
			if (s.equals(getHelper().getId())){
				cm=propertyCollections.get(s).asPropertyCollection();
			}
			}
		}
		
		if (cm==null){
			cm=new PropertyCollection();
			// A new tree is named id!UID, the same key shape that later loads look for.
			cm.setName(getHelper().getId()+"!"+new UID().toString());
		}
	}
	
	@Override
	public void saveTo(IMessageFlowNode node,PropertyCollectionMap props) {
		if (cm!=null){
			// Each save uses a new UID key, so saving twice into the same map adds two collections
			// that loadFrom would both match.
			props.addPropertyCollection(getHelper().getId()+"!"+new UID().toString(), new PropertyCollectionMap(cm));
		}
	}

	public void accept(IFieldEditorVisitor visitor){
		visitor.visit(this);
	}

	

}
