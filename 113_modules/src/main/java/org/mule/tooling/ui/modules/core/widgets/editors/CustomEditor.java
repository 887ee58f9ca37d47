/*
 * Abstract base for field editors that build their own SWT control. Each constructor stores its
 * arguments, calls the initialize hook and then createControl, and keeps the result in control.
 * getControl, getContentControl, the enable methods and isDisposed all use that stored control.
 * Subclasses move values between the control and a node's property map through loadFrom and
 * saveTo. They notify listeners through the shared PropertyChangeSupport p.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.IRefresheableEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public abstract class CustomEditor extends BaseAbstractFieldEditor implements IRefresheableEditor{

	public static final int INNER_CHILDREN_HORIZONTAL_LEFT_MARGIN = 14;
	public static final int INNER_CHILDREN_HORIZONTAL_RIGHT_MARGIN = 5;

	private AttributesPropertyPage parentPage;
	protected Control control;
	/**
	 * Protected so subclasses can fire property changes to the listeners registered below.
	 */
	protected PropertyChangeSupport p = new PropertyChangeSupport(this); 
	private AttributeGroup attributeGroup;
    private Composite groupComposite; 

	public CustomEditor(AttributesPropertyPage parentPage, AttributeHelper helper) {
		super(helper);
		this.parentPage = parentPage;
		// Runs inside the super constructor. Under Java rules a subclass's own field initializers
		// have not run yet, so initialize and createControl must not rely on them.
		initialize();
		// With this constructor, attributeGroup and groupComposite are still null when
		// createControl runs.
		control = createControl(parentPage);
	}

	protected void initialize() {
		
	}

	public CustomEditor(AttributesPropertyPage parentPage, AttributeHelper helper,
			AttributeGroup attributeGroup, Composite groupComposite) {
		super(helper);
		this.parentPage = parentPage;
		this.attributeGroup = attributeGroup;
		this.groupComposite = groupComposite;
		// Here group and composite are already set, so createControl can use them.
		initialize();
		control = createControl(parentPage);
	}

	protected abstract Control createControl(AttributesPropertyPage parentPage);
	public abstract void loadFrom(IMessageFlowNode flow, PropertyCollectionMap propertyMap);
	public abstract void saveTo(IMessageFlowNode flow, PropertyCollectionMap propertyMap);
	

	@Override
	public void addPropertyChangeListener(PropertyChangeListener propertyListener) {
		p.addPropertyChangeListener(propertyListener);
	}

	@Override
	public void removePropertChangeListener(
			PropertyChangeListener propertyListener) {
		p.removePropertyChangeListener(propertyListener);
	}

	
	@Override
	public Control getControl() {
		return control;
	}

	@Override
	public boolean isEnabled() {
		// Relies on createControl having returned a non-null control. The same holds for
		// setEnabled.
		return control.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) {
		control.setEnabled(enabled);
	}
	
	@Override
	public AttributesPropertyPage getParentPage() {
		return parentPage;
	}

	@Override
	public Control getContentControl() {
		return control;
	}

	@Override
	public void setParentPage(AttributesPropertyPage attributesPropertyPage) {
		this.parentPage = attributesPropertyPage;
	}

	public AttributeGroup getAttributeGroup() {
		return attributeGroup;
	}

	public void setAttributeGroup(AttributeGroup attributeGroup) {
		this.attributeGroup = attributeGroup;
	}
	
	public Composite getGroupComposite() {
		return groupComposite;
	}

	public void setGroupComposite(Composite groupComposite) {
		this.groupComposite = groupComposite;
	}

	@Override
	public boolean isDisposed() {
	    // A null control also counts as disposed.
	    if(getControl() != null && !getControl().isDisposed()){
			return false;
		}
		
		return true;
	}

	@Override
	public void accept(IFieldEditorVisitor visitor) {
		visitor.visit(this);
		
	}
	
	/**
	 * Default validation always passes. Subclasses with rules override it.
	 */
	public IStatus validate() {
		return Status.OK_STATUS;
	}
	
	

}
