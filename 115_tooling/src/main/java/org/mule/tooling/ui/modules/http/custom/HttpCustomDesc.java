/*
 * Shows, as a label, the request URL that HTTPConfigURLValidator resolves and passes in through
 * setDescription. The text is cached in descText, so a description set before createControl is
 * still shown once the label is built. Later updates are queued on the SWT display thread. The
 * editor stores no attribute, so refresh, load and save do nothing.
 */
package org.mule.tooling.ui.modules.http.custom;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

/**
 * CustomEditor that shows a read-only description of the resolved request URL.
 */
public class HttpCustomDesc extends CustomEditor {

	/**
	 * Stays null until createControl runs, which is why setDescription checks it before use.
	 */
	private Label description;
	private String descText = "";

    public HttpCustomDesc(AttributesPropertyPage parentPage, AttributeHelper helper, AttributeGroup attributeGroup, Composite groupComposite) {
        super(parentPage, helper, attributeGroup, groupComposite);

    }

    @Override
    public void refreshEditor(String newValue, boolean shouldNotifyObservers) {
    	//Do nothing
    }

    @Override
    protected Control createControl(AttributesPropertyPage parentPage) {

        Composite parent = getGroupComposite();

        Composite labelComposite = new Composite(parent, 0);

        // The wrapper spans three columns of the group grid and grows horizontally only.
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(labelComposite);

    	GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(true).margins(0, 0).spacing(0, 0)
        .applyTo(labelComposite);


        description = new Label(labelComposite, 4);
        GridDataFactory.fillDefaults().grab(true, false).indent(5, 0).applyTo(description);

        if(descText != null){
        	description.setText(descText);
        }

        return parent;
    }


    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {

    }


	@Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    }

 
	/**
	 * descText is updated at once so a later createControl shows the latest text. The label change
	 * is queued with asyncExec, and the runnable rechecks the label because it may be missing or
	 * disposed by the time the runnable executes.
	 */
	public void setDescription(final String desc) {
		descText = desc;
		
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				if(description != null && !description.isDisposed()){
					description.setText(desc);
				}
			}
		});
	}

    
}
