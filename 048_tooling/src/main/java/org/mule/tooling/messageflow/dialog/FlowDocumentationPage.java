/*
 * Edits a flow's name and description in an SWT form and reports problems with the name to the
 * enclosing dialog. The constructor lays out a two-column group holding both fields and attaches a
 * hidden error marker to the name box. Each edit of the name reruns validate, which gathers
 * messages from local checks and from FlowNameValidator and hands the whole list to parentDialog.
 * loadFrom fills the fields from a node, and saveTo writes them back as typed, without validating
 * them first.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class FlowDocumentationPage extends MessageFlowNodeComposite {

	private static final Message FLOW_NAME_SHOULD_NOT_CONTAIN_SPACES = MessageBuilder
			.newErrorMessage("Flow name should not contain spaces").build();
    private static final Message FLOW_NAME_IS_REQUIRED = MessageBuilder
            .newErrorMessage("Flow should have 'name' attribute defined").build();

	private Text txtName;
	private Text txtDescription;
	private Composite docGroup;

	private ControlDecoration errorDecoration;
	/**
	 * When false, any character Character.isWhitespace accepts counts as an error, so tabs do as
	 * well as plain spaces.
	 */
	private boolean allowSpaces;
	private IMessageDisplay parentDialog;
	private Label descLabel;
	private final AttributeContext context;

	public FlowDocumentationPage(IMuleProject muleProject, Composite parent, boolean allowSpaces, IMessageDisplay parentDialog, AttributeContext context) {
		super(muleProject, parent);
		this.parentDialog = parentDialog;
		this.allowSpaces = allowSpaces;
        this.context = context;
		GridLayout layout = new GridLayout(1, false);
		this.setLayout(layout);
		this.docGroup = new Group(this, SWT.NONE);
		GridLayout docLayout = new GridLayout(2, false);
		docLayout.marginWidth = 0;
		docLayout.marginHeight = 0;
		docGroup.setLayout(docLayout);
		// Although this is set after setLayout, it still takes effect, because the group keeps
		// this same layout object and reads its spacing whenever it lays out.
		docLayout.horizontalSpacing = 10;
		Label nameLabel = new Label(docGroup, SWT.NONE);
		nameLabel.setText("Name:");
		txtName = new Text(docGroup, SWT.BORDER);
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The marker starts hidden; only validate shows or hides it, depending on whether any
		// message was collected.
		errorDecoration = new ControlDecoration(txtName, SWT.LEFT | SWT.BOTTOM);
		errorDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		errorDecoration.hide();
		descLabel = new Label(docGroup, SWT.NONE);
		descLabel.setText("Description:");
		descLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ControlDecoration infoDecoration = new ControlDecoration(descLabel, SWT.TOP | SWT.RIGHT);
		infoDecoration.setMarginWidth(1);
		infoDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
		infoDecoration.setDescriptionText("Use this area to document your use case for this flow");
		infoDecoration.setShowHover(true);
		errorDecoration.setDescriptionText(FLOW_NAME_SHOULD_NOT_CONTAIN_SPACES.getMessage());
		txtDescription = new Text(docGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		// Validation runs on every change, including the setText call in loadFrom, so the dialog
		// gets messages as soon as a node is loaded.
		txtName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		txtDescription.setLayoutData(data);
		// Typed input is capped at 100 characters for the name and 1000 for the description.
		txtName.setTextLimit(100);
		txtDescription.setTextLimit(1000);
		docGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	public Label getDescLabel() {
		return descLabel;
	}

	/**
	 * The checks do not stop at the first failure. For example, with allowSpaces false, "a b"
	 * yields the whitespace message plus anything FlowNameValidator reports. An empty name yields
	 * the required message, and FlowNameValidator still runs on it.
	 */
	protected void validate() {
		List<Message> messages = new ArrayList<Message>();
		if (!allowSpaces) {
			String text = txtName.getText();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// One whitespace error is enough, so the loop breaks at the first hit instead of
				// adding duplicates.
				if (Character.isWhitespace(c)) {
					messages.add(FLOW_NAME_SHOULD_NOT_CONTAIN_SPACES);
					break;
				}
			}
		}
        String text = txtName.getText();
        if (text == null || text.length() == 0) {
            messages.add(FLOW_NAME_IS_REQUIRED);
        }

        String errorMessage = FlowNameValidator.validate(text, context);
		if (errorMessage != null) {
            messages.add(MessageBuilder.newErrorMessage(errorMessage).build());
        }
		if (messages.isEmpty()) {
			errorDecoration.hide();
		} else {
			errorDecoration.show();
		}
		// The list is passed even when it is empty, so the dialog can clear errors it showed for
		// an earlier value.
		parentDialog.setMessages(messages);
	}

	@Override
	public void loadFrom(IMessageFlowNode element, PropertyCollectionMap properties) {
		// defaultString turns a null name or description into an empty string before it reaches
		// the widget.
		this.txtName.setText(StringUtils.defaultString(element.getName()));
		this.txtDescription.setText(StringUtils.defaultString(element.getDescription()));
	}

	@Override
	public void saveTo(IMessageFlowNode element, PropertyCollectionMap properties) {
		element.setName(txtName.getText());
		element.setDescription(txtDescription.getText());
	}

}
