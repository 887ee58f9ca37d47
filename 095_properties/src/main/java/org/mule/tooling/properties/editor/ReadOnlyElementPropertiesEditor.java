/*
 * Fallback page that shows a flow node's XML in a disabled, multi-line text box and accepts any
 * element. createControl builds the group and text widget. onOpen later fills the text with the
 * node's XML and sets the title and icon from the node. Nothing is written back: apply, onSave and
 * onClose do nothing, and no actions, listeners or properties manager are offered.
 */
package org.mule.tooling.properties.editor;

import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.properties.IMessageFlowNodePropertyManager;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;

public class ReadOnlyElementPropertiesEditor<T extends EntityEditPart<? extends IMessageFlowNode>> implements IPropertiesEditor<T> {

	private IPropertiesTitle titleHandler;
	private T element;
	private Text txtDescription;
	private Group docGroup;

  @Override
	public boolean handles(Object element) {
		return true;
	}

  @Override
  public boolean showDataSense() {
    return false;
  }

  @Override
	public void setTitleHandler(IPropertiesTitle control) {
		titleHandler = control;
	}

	@Override
	public void setEditElement(T element) {
		this.element = element;
	}

	public IMessageFlowNode getMessageFlowNode() {
		// Requires setEditElement to have run; the node comes from the edit part's entity.
		return element.getEntity();
	}

	@Override
	public void setMuleProject(IMuleProject muleProject) {
	}

	@Override
	public Control createControl(Composite parent) {
		docGroup = new Group(parent, SWT.NONE);
		GridLayout docLayout = new GridLayout(1, false);
		docLayout.horizontalSpacing = 10;
		docGroup.setLayout(docLayout);
		docGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label descLabel = new Label(docGroup, SWT.NONE);
		descLabel.setText("Read only content:");
		descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		txtDescription = new Text(docGroup, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		// Preferred height of 250 pixels, while FILL_BOTH still lets the box stretch.
		data.heightHint = 250;
		// Disabling the widget keeps the content from being edited in the page.
		txtDescription.setEnabled(false);
		txtDescription.setLayoutData(data);
		Composite commentComposite = new Composite(docGroup, SWT.NONE);
		commentComposite.setLayout(new GridLayout(3, false));

		return docGroup;
	}

	@Override
	public void addActions(IToolBarManager toolbar) {
	}

	@Override
	public void setEditor(MultiPageMessageFlowEditor muleFlowEditor) {
	}

	@Override
	public void apply(boolean immediate) {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onSave() {
	}

	@Override
	public void onOpen() {
		// Needs createControl, setEditElement and setTitleHandler to have run first, since it uses
		// txtDescription, the element and titleHandler.
		txtDescription.setText(getMessageFlowNode().getElement().asXML());
		titleHandler.setTitleMessage(getMessageFlowNode().getName());
		titleHandler.setImage(getMessageFlowNode().getDefinition().getIconImage());
	}

	@Override
	public boolean requiresMultiPageEditorShown() {
		return false;
	}

	@Override
	public Optional<IMessageFlowNodePropertyManager> getPropertiesManager() {
		return Optional.empty();
	}

	@Override
	public void addPropertyValueChangeListener(IPropertyValueChangeListener propertyListener) {
	}

	@Override
	public void removeAllPropertyValueChangeListeners() {
	}

	@Override
	public String getHelpURL() {
		return "";
	}

	/**
	 * Uses the namespace URI when one is present, otherwise the prefix. For example, namespace
	 * "urn:a" with local part "flow" gives "urn:a/flow", while an empty namespace with prefix "p"
	 * and local part "x" gives "p/x".
	 */
	@Override
	public String getContentDescriptor() {
		QName qName = getMessageFlowNode().getElement().getQName();
		String namespaceURI = qName.getNamespaceURI();
		return (StringUtils.isEmpty(namespaceURI) ? qName.getPrefix() : namespaceURI) + "/" + qName.getLocalPart();
	}
}
