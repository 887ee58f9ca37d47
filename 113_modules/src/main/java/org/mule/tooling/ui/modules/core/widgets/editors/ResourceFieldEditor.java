/*
 * Builds a text field that holds a project-relative resource path, with an optional "..." button
 * that asks the attribute's value factory for a resource. Typing goes through an
 * IdleModifyEventListener that validates and then notifies the registered listeners. Choosing a
 * resource stores it, converts it to a path relative to the project, and writes that path through
 * setValue, which also notifies the listeners. The button and its column exist only when the
 * attribute has a value factory, and getLayoutData adjusts the span to match.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedListener;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedObservable;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;

public class ResourceFieldEditor extends LabelledFieldEditor implements IEditorValueModifiedObservable
{
	
	/**
	 * Two-column composite holding the text and, if created, the browse button.
	 */
	private Composite cParent;
	private Text text;

	public Control getText()
	{
		return text;
	}

	public void setText(Text text)
	{
		this.text = text;
	}

	/**
	 * Last resource chosen through the browse button. Typing a path by hand leaves it unchanged.
	 */
	private IResource selectedResource;

	public ResourceFieldEditor(AttributeContext context, AttributeHelper attributeHelper, Composite parent)
	{
		super(context, attributeHelper, parent);
	}

	@Override
	protected Control getInfoDecorationControl()
	{
		return text;
	}

	@Override
	protected Control internalCreateControl(Composite parent)
	{
		cParent = new Composite(parent, SWT.NONE);
		cParent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		cParent.setLayoutData(GridDataFactory.fillDefaults().create());

		text = new Text(cParent, SWT.BORDER);
		text.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// Each change from the text runs through IdleModifyEventListener before validation and
		// notification.
		text.addModifyListener(new IdleModifyEventListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e)
			{
				ResourceFieldEditor.this.doValidate();
				ResourceFieldEditor.this.notifyObservers();
			}
		},text));
		return cParent;
	}

	@Override
	protected void createExtraContent(Composite parent)
	{
		if (getHelper().getValueFactory() != null)
		{
	        // The button is added to cParent rather than to the given parent, so it sits in the
	        // second column beside the text.
	        Button browse = new Button(cParent, SWT.NONE);
	        browse.setText("...");
	        browse.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					manageSelectionChange();
				}
			});
	        browse.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).create());
		}
	}

	@Override
	protected GridData getLayoutData()
	{
		boolean hasButton = attributeHelper.getValueFactory()!=null;
		// With a browse button the editor spans 2 columns, otherwise 3, with a 200-pixel width
		// hint. For example, an attribute without a value factory gets span(3,1).
		GridData create = 	GridDataFactory.fillDefaults().grab(true, false).span(hasButton?2:3,1).hint(200, -1).create();
		return create;
	}
	
	private void manageSelectionChange()
	{
		// Any result that is not an IResource, including null, changes nothing.
		Object object = attributeHelper.getValueFactory().getValue(context);
		if (object instanceof IResource)
		{
			IResource res = (IResource) object;
			setSelectedResource(res);

			IProject project = context.getProject().getProject();
			// The path is made relative to the context's project before it is shown.
			String path = CoreUtils.generateRelativePath(project, res);
			setValue(path);
		}
	}

	public String getValue()
	{
		return text.getText();
	}

	public void setValue(String value)
	{
		// setText also triggers the text's modify listener, so validation follows through that
		// listener as well as the direct notification here.
		text.setText(value);
		notifyObservers();
	}

	public IResource getSelectedResource()
	{
		return selectedResource;
	}

	public void setSelectedResource(IResource selectedResource)
	{
		this.selectedResource = selectedResource;
	}

	/**
	 * Listener set, created on first use by getValueModifiedListeners. Being a HashSet, it ignores
	 * a listener that is added twice and has no fixed notification order.
	 */
	private Set<IEditorValueModifiedListener> valueModifiedListeners;

	@Override
	public void addModificationListener(IEditorValueModifiedListener listener)
	{
		getValueModifiedListeners().add(listener);
	}

	private void notifyObservers()
	{
		for (IEditorValueModifiedListener valueModifiedListener : getValueModifiedListeners())
		{
			valueModifiedListener.valueModified(getValue());
		}
	}

	private Set<IEditorValueModifiedListener> getValueModifiedListeners()
	{
		if (valueModifiedListeners == null)
		{
			valueModifiedListeners = new HashSet<IEditorValueModifiedListener>();
		}
		return valueModifiedListeners;
	}
	
	@Override
	public void accept(IFieldEditorVisitor visitor)
	{
		visitor.visit(this);
	}

}
