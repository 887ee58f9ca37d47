/*
 * Shows and edits the text of a comment element in the properties panel. setEditElement and
 * setTitleHandler must be called before onOpen, and createControl must run before it too, because
 * onOpen writes into the text box that createControl builds. getContentDescriptor also reads the
 * edit element. The text box starts locked, and three buttons switch it between a locked and an
 * editing state. Edit unlocks it, Apply writes the text to the comment entity, and Cancel reloads
 * the stored comment. The generic apply, save and listener hooks are empty, so changes reach the
 * model only through the Apply button.
 */
package org.mule.tooling.properties.editor;

import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.CommentEditPart;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.ui.modules.core.properties.IMessageFlowNodePropertyManager;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;

public class CommentElementPropertiesEditor implements IPropertiesEditor<CommentEditPart> {

	/**
	 * Edit part whose entity supplies and receives the comment text. It is null until
	 * setEditElement is called.
	 */
	private CommentEditPart element;
	/**
	 * Receives the title and icon that onOpen sets.
	 */
	private IPropertiesTitle titleHandler;

	private Text txtDescription;
	private Group docGroup;

	@Override
	public boolean handles(Object element) {
		return element instanceof CommentEditPart;
	}

	@Override
	public boolean showDataSense() {
		return false;
	}

	@Override
	public void setTitleHandler(IPropertiesTitle titleHandler) {
		this.titleHandler = titleHandler;
	}

	@Override
	public void setEditElement(CommentEditPart element) {
		this.element = element;
	}

	@Override
	public void setMuleProject(IMuleProject project) {

	}

	@Override
	public Control createControl(Composite parent) {
		docGroup = new Group(parent, SWT.NONE);
		GridLayout docLayout = new GridLayout(1, false);
		docLayout.horizontalSpacing = 10;
		docGroup.setLayout(docLayout);
		docGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label descLabel = new Label(docGroup, SWT.NONE);
		descLabel.setText("Comment:");
		descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		
		// Description
		txtDescription = new Text(docGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 250;
		// The box starts read-only and only the Edit button unlocks it, so the text cannot be
		// changed before editing begins.
		txtDescription.setEnabled(false);
		txtDescription.setLayoutData(data);

		Composite commentComposite = new Composite(docGroup, SWT.NONE);
		commentComposite.setLayout(new GridLayout(3, false));

		Button editButton = createButton(commentComposite, "Edit");
		Button applyButton = createButton(commentComposite, "Apply");
		// Apply and Cancel start disabled. As a result, either Edit alone or the Apply and Cancel
		// pair is active at any time.
		applyButton.setEnabled(false);
		Button cancelButton = createButton(commentComposite, "Cancel");
		cancelButton.setEnabled(false);
		
		addListener(editButton, () -> {
			txtDescription.setEnabled(true);
			applyButton.setEnabled(true);
			cancelButton.setEnabled(true);
			editButton.setEnabled(false);
		});
		
		addListener(applyButton, () -> {
			txtDescription.setEnabled(false);
			// This is the only place the typed text, even an empty one, is stored on the comment
			// entity.
			element.getEntity().updateComment(txtDescription.getText());
			applyButton.setEnabled(false);
			cancelButton.setEnabled(false);
			editButton.setEnabled(true);
		});
		
		addListener(cancelButton, () -> {
			// Throws away the edits by reloading the comment last stored on the entity, so the box
			// matches the model again.
			txtDescription.setText(element.getEntity().getComment());
			txtDescription.setEnabled(false);
			applyButton.setEnabled(false);
			cancelButton.setEnabled(false);
			editButton.setEnabled(true);
		});

		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(editButton);
		// Apply takes the spare width and aligns to the right. This pushes Apply and Cancel to the
		// right end while Edit stays at the left.
		GridDataFactory.fillDefaults().indent(10, 0).align(SWT.END, SWT.CENTER).grab(true, false).applyTo(applyButton);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false).applyTo(cancelButton);

		return docGroup;
	}
	
	private void addListener(Button button, Runnable runnabble) {
		button.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				runnabble.run();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection runs the same action as a normal selection, so either event
				// gives the same result.
				widgetSelected(e);
			}
		});
	}
	
	private Button createButton(Composite parent, String Label) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(Label);
		return button;
	}

	@Override
	public void addActions(IToolBarManager toolbar) {

	}

	@Override
	public void setEditor(MultiPageMessageFlowEditor editor) {

	}

	@Override
	public void apply(boolean force) {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onSave() {

	}

	@Override
	public void onOpen() {
		// Loads the stored comment each time the editor opens, replacing whatever text the box
		// held before.
		txtDescription.setText(element.getEntity().getComment());
		titleHandler.setTitleMessage("Comment");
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

	@Override
	public String getContentDescriptor() {
		QName qName = element.getEntity().getElement().getQName();
		String namespaceURI = qName.getNamespaceURI();
		// Uses the namespace URI when it is neither null nor empty, and the prefix otherwise,
		// followed by "/" and the local name. For example, an empty URI with prefix "doc" and
		// local part "comment" gives "doc/comment".
		return (StringUtils.isEmpty(namespaceURI) ? qName.getPrefix() : namespaceURI) + "/" + qName.getLocalPart();
	}

}
