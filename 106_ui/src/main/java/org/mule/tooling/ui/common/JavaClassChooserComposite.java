/*
 * A composite that pairs a bordered text field with a Browse button, which fills the field with
 * the fully qualified name of a type picked in a JDT type dialog. Each press of the button chooses
 * the dialog's scope. If a must-implement type name is set, the search covers only that type's
 * hierarchy in the project's Java project. Otherwise it covers the whole project. The
 * constructor's searchType is passed unchanged to the dialog, and callers can also read or set the
 * field text directly.
 */
package org.mule.tooling.ui.common;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Text field and button that allows for the selection of a Java class or interface.
 *  <br><br>To support searching sub types in a CLOSED hierarchy of a given type you need to invoke #setMustImplement(String) method.  
 */
@SuppressWarnings("restriction")
public class JavaClassChooserComposite extends Composite {

	private IMuleProject muleProject;
	/**
	 * Passed unchanged as the element-kinds style argument of JavaUI.createTypeDialog in both pick
	 * methods.
	 */
	private int searchType;
	private Text txtClassName;
	private Button pickButton;
	/**
	 * Fully qualified type name; while non-null, Browse limits the search to this type's hierarchy
	 * instead of the whole project.
	 */
	private String mustImplement;
	
	public JavaClassChooserComposite(IMuleProject muleProject, Composite parent, int searchType, int style) {
		super(parent, style);
		this.setMuleProject(muleProject);
		this.searchType=searchType;
		
		// Two columns so the text takes the spare width and the button keeps its natural size;
		// zero margins let the composite line up with sibling controls.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		
		this.setLayout(layout);
		txtClassName = new Text(this, SWT.BORDER);
		txtClassName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		pickButton = new Button(this, SWT.NONE);
		pickButton.setText("Browse...");
		pickButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// The choice is made at every press, so a later setMustImplement call takes effect
				// on the next press without rebuilding the widget.
				if(getMustImplement() != null) {
					pickFromImplementors();
				} else {
					pickClass();
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Both children are disabled explicitly as well, so they appear greyed along with the
		// composite.
		super.setEnabled(enabled);
		txtClassName.setEnabled(enabled);
		pickButton.setEnabled(enabled);
	}

	protected void pickClass() {
		try {
			IRunnableContext context = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IProject project = getMuleProject().getProject();
			// The project scope covers every type visible to the project; the false argument
			// allows only a single selection.
			SelectionDialog dialog = 
				JavaUI.createTypeDialog(getShell(), context, project, searchType, false);
			if (dialog.open() == Window.OK) {
				Object[] results = dialog.getResult();
				// Cancel, or a result that is not exactly one type, leaves the current text as it
				// was.
				if (results.length == 1) {
					IType type = (IType) results[0];
					txtClassName.setText(type.getFullyQualifiedName());
				}
			}
		} catch (JavaModelException e) {
			ErrorDialog.openError(getShell(), "Error", "Unable to open classes dialog.", e.getStatus());
		}
	}

	protected void pickFromImplementors() {
		try {
			IRunnableContext context = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// The name is resolved through the project's Java project, and the hierarchy scope
			// then offers that type and its subtypes.
			IType myInterface = getMuleProject().getJavaProject().findType(getMustImplement());
	        IJavaSearchScope hierarchyScope = SearchEngine.createHierarchyScope(myInterface);
	        SelectionDialog dialog = 
	        		JavaUI.createTypeDialog(getShell(), context, hierarchyScope, searchType, false);
			if (dialog.open() == Window.OK) {
				Object[] results = dialog.getResult();
				if (results.length == 1) {
					IType type = (IType) results[0];
					txtClassName.setText(type.getFullyQualifiedName());
				}
			}
		} catch (JavaModelException e) {
			ErrorDialog.openError(getShell(), "Error", "Unable to open classes dialog.", e.getStatus());
		}
	}
	
	public void setClassName(String classname){
		// SWT Text rejects a null string, so null is mapped to an empty field.
		this.txtClassName.setText(classname == null ? "" : classname);
	}
	
	public String getClassName() {
		return txtClassName.getText();
	}

	public IMuleProject getMuleProject() {
		return muleProject;
	}

	public void setMuleProject(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}

	public String getMustImplement() {
		return mustImplement;
	}

	public void setMustImplement(String mustImplement) {
		this.mustImplement = mustImplement;
	}
	
	
	/**
	 * Type dialog whose setChoices stores the given types as the dialog's result list.
	 */
	class TypesDialog extends FilteredTypesSelectionDialog {

		public TypesDialog(Shell parent, boolean multi, IRunnableContext context,
				IJavaSearchScope scope, int elementKinds) {			
			super(parent, multi, context, scope, elementKinds);
		}

		@SuppressWarnings("unchecked")
		public void setChoices(IType[] choices) {
			setResult(Arrays.asList(choices));
			
		}

	}
}
