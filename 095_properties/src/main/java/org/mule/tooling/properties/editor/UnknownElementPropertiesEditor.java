package org.mule.tooling.properties.editor;

import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.UnknownEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.ui.modules.core.properties.IMessageFlowNodePropertyManager;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;

/**
 * Properties page for UnknownEditPart elements: it shows the node's raw content in a multi-line
 * text box that the user cannot edit. onOpen loads that content and sets the title to "Unknown
 * Element" with the node's name and the palette's unknown icon. apply copies whatever the text box
 * holds back into the node through setContent. Every access casts the edit part's entity to
 * UnknownNode.
 */
public class UnknownElementPropertiesEditor implements IPropertiesEditor<UnknownEditPart> {

	private UnknownEditPart element;
	private IPropertiesTitle titleHandler;
	private Text text;

	@Override
	public boolean handles(Object element) {
		// Instance check, so null and other edit parts are rejected.
		return element instanceof UnknownEditPart;
	}

	@Override
  public boolean showDataSense() {
    // Reports true, unlike the read-only page.
    return true;
  }

	@Override
	public void setTitleHandler(IPropertiesTitle control) {
		titleHandler = control;
	}

	@Override
	public void setEditElement(UnknownEditPart element) {
		this.element = element;
	}

	@Override
	public void setMuleProject(IMuleProject muleProject) {
	}

	@Override
	public Control createControl(Composite parent) {
		text = new Text(parent, SWT.MULTI | SWT.BORDER);
		// Not editable, but unlike a disabled widget the content can still be selected and copied.
		text.setEditable(false);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		return text;
	}

	@Override
	public void addActions(IToolBarManager toolbar) {
	}

	@Override
	public void setEditor(MultiPageMessageFlowEditor muleFlowEditor) {
	}

	/**
	 * Requires createControl and setEditElement first, and overwrites the node's content with the
	 * current text.
	 */
	@Override
	public void apply(boolean immediate) {
		((UnknownNode) element.getEntity()).setContent(text.getText());
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onSave() {
	}

	@Override
	public void onOpen() {
		// Uses text, element and titleHandler, so createControl, setEditElement and
		// setTitleHandler must all have run before.
		text.setText(((UnknownNode) element.getEntity()).getContent());
		titleHandler.setDescription("Unknown Element");
		titleHandler.setTitleMessage(MessageFlowUtils.getUnknownName(((UnknownNode) element.getEntity())));
		titleHandler.setImage(ImagesManager.getInstance().getPaletteUnknown());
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
	 * Namespace URI if non-empty, else the prefix, then "/" and the local name: an empty namespace
	 * with prefix "q" and local part "tag" gives "q/tag".
	 */
	@Override
	public String getContentDescriptor() {
		QName qName = ((UnknownNode) element.getEntity()).getElement().getQName();
		String namespaceURI = qName.getNamespaceURI();
		return (StringUtils.isEmpty(namespaceURI) ? qName.getPrefix() : namespaceURI) + "/" + qName.getLocalPart();
	}

}
