/*
 * Builds a field editor for choosing Spring bean global elements from the Mule configuration and
 * keeping an ordered list of them as the child definitions of a SOAP interceptor. The combo is
 * filled from global entries whose definition id is the Spring bean id and that carry a name. "add
 * to list" copies the selected combo entry into the list box. "new" opens a global element dialog,
 * adds the created bean through the active flow editor's command stack, then selects and adds it.
 * Each list change goes through refreshList, which rebuilds the inherited defs from the list
 * items. initUI uses listBox directly, so createControl must have run first.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.messageflow.command.AddGlobalElementCommand;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.dialog.GlobalElementDialog;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.GlobalElementDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractChildElementFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class SOAPInterceptorEditor extends AbstractChildElementFieldEditor {

	/**
	 * Ordered bean names shown to the user; refreshList treats these items as the source of truth
	 * when it rebuilds defs.
	 */
	private org.eclipse.swt.widgets.List listBox;
	/**
	 * Names of the named Spring bean global elements currently in the configuration; refreshCombos
	 * replaces its whole item set.
	 */
	private Combo combo;

	public SOAPInterceptorEditor(AttributeContext ctx, AttributeHelper atr,
			Composite parent) {
		super(ctx, atr, parent);
	}

	@Override
	protected Control createControl(Composite parent) {
		return createGUI(parent);
	}

	private Control createGUI(Composite parent) {

		// The outer composite spans three columns of the parent grid and stacks the upper row
		// (combo and buttons) above the lower part (list and toolbar).
		Composite c = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.horizontalSpan = 3;
		c.setLayoutData(gridData);
		c.setLayout(new GridLayout(1, false));

		Composite upper = new Composite(c, SWT.NONE);
		upper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Five columns are enough to keep the label, the combo and both buttons on a single row.
		GridLayout upperLayout = new GridLayout(5, false);
		// Zeroing margins and spacing keeps the nested composites flush with the outer one.
		shrink(upperLayout);
		upper.setLayout(upperLayout);

		fillUpperComposite(upper);

		Composite lower = new Composite(c, SWT.NONE);
		lower.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		GridLayout lowerLayout = new GridLayout(1, false);
		shrink(lowerLayout);
		lower.setLayout(lowerLayout);

		fillLowerComposite(lower);

		return parent;
	}

	private void fillUpperComposite(Composite upper) {
		// create label
		Label label = new Label(upper, SWT.NONE);
		label.setText("Beans:");

		// create combo
		combo = new Combo(upper, SWT.NONE);
		combo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.create());

		// create toolbar
		ToolBarManager toolBar = new ToolBarManager();
		// Held in an Action so that the button and the "new" action can both run the same add
		// logic. Duplicates are not checked, so the same bean can appear twice in the list.
		final Action addToList = new Action("add to list", Action.AS_PUSH_BUTTON) {

			@Override
			public void run() {
				int selectionIndex = combo.getSelectionIndex();
				// -1 means no combo item is selected; in that case nothing is added.
				if(selectionIndex!=-1) {
					getListBox().add(combo.getItem(selectionIndex));
					// Keeps defs in step with the list box after the item is appended.
					refreshList();
				}
			}
		};
		Button addBtn = new Button(upper, SWT.PUSH);
		addBtn.setText("add to list");
		addBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addToList.run();
		      }
		    });
		final Action nevv = new Action("new", Action.AS_PUSH_BUTTON) {

			@Override
			public void run() {

				// A fresh element is built from the Spring bean global definition, so the dialog
				// starts from that definition's defaults.
				GlobalDefinition global = MuleCorePlugin.getModuleManager().getGlobalDefinition("http://www.springframework.org/schema/beans/bean");
				GlobalElement element = MessageFlowFactory.createGlobalElement(global);
				GlobalElementDialog dialog = new GlobalElementDialog(
						Display.getCurrent().getActiveShell(),
						context.getProject(),
						element, () -> context.getMuleConfiguration());
				if (dialog.open() == Window.OK) {

					PropertyCollectionMap updatedProperties = dialog
							.getUpdatedProperties();
					PropertyCollection updated = updatedProperties.asPropertyCollection();
					// If the dialog produced no "name", the element's own name is stored as one;
					// without it, newItems would skip the bean and it could not appear in the
					// combo.
					if (!updatedProperties.hasProperty("name")) {
						Property nameProperty = new Property();
						nameProperty.setName("name");
						nameProperty.setValue(element.getName());
						updated.getProperties().add(nameProperty);
					}
					element.setProperties(updated);
					MuleConfiguration muleConfiguration = context
							.getMuleConfiguration();
					// The context's decorator is used when present; otherwise the configuration is
					// wrapped in a new decorator.
					AddGlobalElementCommand command = new AddGlobalElementCommand(
							context.getDecorator() != null ? context
									.getDecorator()
									: new MuleConfigurationDecorator(
											muleConfiguration), element);
					// The active workbench editor is cast to MultiPageMessageFlowEditor, and the
					// add command runs on its flow editor's command stack, so the change is
					// recorded there like other edits.
					MultiPageMessageFlowEditor activeEditor = (MultiPageMessageFlowEditor) PlatformUI
							.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().getActiveEditor();
					MessageFlowEditor owner = activeEditor.getFlowEditor();
					owner.getEditDomain().getCommandStack().execute(command);
					activeEditor.getGlobalEditor().refresh();
					// The combo is rebuilt so it includes the new bean; the last entry is then
					// selected and added, on the basis that newItems lists the just-added bean
					// last.
					refreshCombos();
					combo.select(combo.getItemCount()-1);
					addToList.run();
				}
			}
		};
		Button nevvBtn = new Button(upper, SWT.PUSH);
		nevvBtn.setText("new");
		nevvBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				nevv.run();
		      }
		    });
		
		addToList.setToolTipText("Add the bean selected in the combo to the list of beans");
		nevv.setToolTipText("Open the window to create a bean");
		toolBar.add(addToList);
		toolBar.add(nevv);
		// Fills the combo once while the controls are being built.
		refreshCombos();
	}

	private void refreshCombos() {
		String[] newItems = newItems();
		combo.setItems(newItems);
	}

	private void refreshList() {
		if(listBox!=null) {
			// defs is cleared and refilled so that each entry's index matches its list position.
			// For list ["a","b"], this produces two collections named "...ref;1" with bean=a and
			// "...ref;2" with bean=b.
			defs.clear();
			String[] listItems = listBox.getItems();
			for (int i = 0; i < listItems.length; i++) {
				PropertyCollection bean = new PropertyCollection();
				bean.setName("@http://www.springframework.org/schema/beans/ref;"+(i+1));
				bean.getProperties().add(PropertiesUtils.create("bean",listItems[i]));
				defs.add(bean);
			}
		}
	}

	/**
	 * Walks the global entries in configuration order and keeps GlobalElements whose definition id
	 * is the Spring bean id. It returns their "name" values, skips unnamed beans and keeps
	 * duplicates. If none match, it returns an empty array, which leaves the combo empty.
	 */
	private String[] newItems() {
		MuleConfiguration configuration = context.getMuleConfiguration();
		java.util.List<IMessageFlowEntity> globals = configuration.getGlobalEntries();
		java.util.List<String> result = new LinkedList<String>();
		for (IMessageFlowEntity value : globals) {
			if (value instanceof GlobalElement) {
				GlobalElement globalElement = (GlobalElement) value;
				String type = globalElement.getType();
				IMuleModuleManager moduleManager = MuleCorePlugin
						.getModuleManager();
				GlobalDefinition globalDefinition = moduleManager
						.getGlobalDefinition(type);
				String id = globalDefinition.getId();
				if("http://www.springframework.org/schema/beans/bean".equals(id)) {
					PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(
							globalElement.getProperties());
					String name = propertyCollectionMap.getProperty("name", null);

					if(name!=null) {
						result.add(name);
					}
				}

			}
		}
		return result.toArray(new String[0]);
	}
	
	private void fillLowerComposite(Composite lower) {
		Composite secondLine = new Composite(lower,SWT.NONE);
		GridLayout secondLineLayout= new GridLayout(2, false);
		shrink(secondLineLayout);
		// The extra top margin separates the list heading from the upper row, since shrink removed
		// all spacing.
		secondLineLayout.marginTop=12;
		secondLine.setLayout(secondLineLayout);
		Label label = new Label(secondLine, SWT.NONE);
		label.setText("List of Beans Objects for this Interceptor:");
		// create toolbars
		ToolBarManager toolBar = new ToolBarManager();
		Action remove = new Action() {
			@Override
			public void run() {
				// Removes only the list entry, not the global bean itself, then rebuilds defs.
				int selectionIndex = getListBox().getSelectionIndex();
				if(selectionIndex!=-1) {
					getListBox().remove(selectionIndex);
					refreshList();
				}
			}
			
		};
		Action edit = new Action() {
			@Override
			public void run() {
				// Looks up the bean by the selected list text, so edit depends on list items
				// matching bean names exactly.
				int selectionIndex = getListBox().getSelectionIndex();
				if(selectionIndex!=-1) {
					String item = getListBox().getItem(selectionIndex);
					edit(item);
				}
			}
			
		};

		remove.setImageDescriptor(MuleImages.DESC_DELETE);
		remove.setToolTipText("Remove the bean from the list (NOT the bean itself)");
		edit.setImageDescriptor(MuleImages.DESC_EDIT);
		edit.setToolTipText("Open the bean configuration window (the one that is selected in the list)");
		toolBar.add(remove);
		toolBar.add(edit);
		// Unlike the upper ToolBarManager, this one is given a control, so the remove and edit
		// icons appear next to the heading.
		toolBar.createControl(secondLine);
		GridData gridData = GridDataFactory.fillDefaults().grab(true, true).create();
		// Together with vertical grab, this keeps the list at least 200 pixels tall.
		gridData.minimumHeight=200;
		listBox = new List(lower, SWT.V_SCROLL | SWT.BORDER);
		listBox.setLayoutData(gridData);
		listBox.setItems(new String[]{});
		
	}

	private void shrink(GridLayout layout) {
		layout.marginLeft=0;
		layout.marginRight=0;
		layout.marginWidth=0;
		layout.marginTop=0;
		layout.marginHeight=0;
		layout.marginBottom=0;
		layout.horizontalSpacing=0;
		layout.verticalSpacing=0;
	}

	@Override
	public void setEnabled(boolean enabled) {
	}

	@Override
	public AttributesPropertyPage getParentPage() {
		return null;
	}

	private org.eclipse.swt.widgets.List getListBox() {
		return listBox;
	}

	@Override
	protected void initUI(java.util.List<PropertyCollection> definitions) {
		// Collects the "bean" value of each definition in order and skips collections without one.
		// defs is not rebuilt here, so it stays as the caller supplied it.
		ArrayList<String> listResult= new ArrayList<String>();
		
		for (Iterator<PropertyCollection> pcIt = definitions.iterator(); pcIt.hasNext();) {
			PropertyCollection pc = (PropertyCollection) pcIt.next();
			
			String	parent = PropertiesUtils.getPropertyValue(pc.getProperties(), "bean");
			if(parent!=null) {
				listResult.add(parent);
			}
		}
		listBox.setItems(listResult.toArray(new String[0]));
		
	}

	/**
	 * Open a global bean edit window. When a bean is found in the global beans list and its name corresponds to the 
	 * given parameter, this bean is opened for edit.
	 * @param globalName the name of the bean the user wants to edit
	 */
	private void edit(final String globalName) {
		// Only the first Spring bean whose "name" equals globalName is edited. The method returns
		// after its dialog closes, whether or not OK was pressed, and does nothing if no bean
		// matches.
		MuleConfiguration muleConfiguration = context.getMuleConfiguration();
		java.util.List<IMessageFlowEntity> globals = muleConfiguration.getGlobalEntries();
		for (IMessageFlowEntity value : globals) {
			if (value instanceof GlobalElement) {
				GlobalElement globalElement = (GlobalElement) value;
				String type = globalElement.getType();
				IMuleModuleManager moduleManager = MuleCorePlugin
						.getModuleManager();
				GlobalDefinition globalDefinition = moduleManager
						.getGlobalDefinition(type);
				String id = globalDefinition.getId();
				if("http://www.springframework.org/schema/beans/bean".equals(id)) {
					PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(
							globalElement.getProperties());
					String name = propertyCollectionMap.getProperty("name", null);
					if(globalName.equals(name)) {
						MultiPageMessageFlowEditor activeEditor = (MultiPageMessageFlowEditor) PlatformUI
								.getWorkbench().getActiveWorkbenchWindow()
								.getActivePage().getActiveEditor();
						MessageFlowEditor owner = activeEditor.getFlowEditor();
						GlobalElementDialog dialog = new GlobalElementDialog(
								Display.getCurrent().getActiveShell(),
								context.getProject(),
								globalElement, () -> context.getMuleConfiguration());
						int result = dialog.open();
						if (result == Window.OK) {
							// The properties from before the dialog are captured so the update
							// command receives both the old and the new collections.
							IReadOnlyPropertyCollection previous = globalElement.getProperties();
							PropertyCollection updated = dialog.getUpdatedProperties()
									.asPropertyCollection();
							// A raw cast adapts GlobalElementDecorator to the EntityDecorator type
							// that the command expects.
							EntityDecorator<GlobalElement> decorator = (EntityDecorator) new GlobalElementDecorator(globalElement);
							UpdatePropertiesCommand<GlobalElement> command = new UpdatePropertiesCommand<GlobalElement>(
									context.getProject(), null, decorator, previous, updated);
							owner.getEditDomain().getCommandStack().execute(command);
							// Rebuilds the combo so a renamed bean shows its new name.
							refreshCombos();
							
							// When the name changes, every list entry holding the old name is
							// rewritten. For example, list [a, b, a] renamed a→c becomes [c, b,
							// c], and refreshList then rebuilds defs to match.
							String oldName = PropertiesUtils.getPropertyValue(PropertiesUtils.toWritablePropertyCollection(previous).getProperties(), "name");
							String newName = PropertiesUtils.getPropertyValue(updated.getProperties(), "name");
							if (oldName!=null && !oldName.equals(newName)) {
								String[] items = listBox.getItems();
								for (int i = 0; i < items.length; i++) {
									if(items[i].equals(oldName)) {
										items[i]=newName;
									}
								}
								listBox.setItems(items);
								refreshList();
							}
						}
						return;
					}
				}
			}
		}
	}
	@Override
	public void accept(IFieldEditorVisitor visitor){
		// The visitor treats this editor through its default case.
		visitor.visitDefault(this);
	}
}
