/*
 * Lets the user supply a Java type for an attribute, either by picking an existing type in a JDT
 * type-selection dialog or by creating a new class through a wizard. getValue chooses one picker
 * based on which constraint is set, in the order mustImplement, mustExtend, assignableFrom, and
 * falls back to an unrestricted search of the whole project. Each constrained picker looks up the
 * constraint type, limits the dialog to that type's hierarchy and returns the selected type's
 * fully qualified name. Each picker returns null on cancel or when not exactly one type is
 * selected, and shows a JavaModelException in an error dialog.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IClassCreator;
import org.mule.tooling.ui.modules.core.widgets.IParametrizableFactory;
import org.mule.tooling.ui.modules.core.widgets.IValueFactory;
import org.mule.tooling.ui.modules.core.widgets.NewClassCreationWizard;

public class JavaFactory implements IValueFactory, IParametrizableFactory, IClassCreator {

	/**
	 * Used only to build the title of the unrestricted browser, as "<atrName> browser".
	 */
	private String atrName;
	/**
	 * Fully qualified name of a type the chosen class must be assignable to; it may be a class or
	 * an interface, which getCreatedClass tells apart.
	 */
	private String assignableFrom;
	protected String mustExtend;
	protected String mustImplement;
	/**
	 * Passed unchanged to JavaUI.createTypeDialog as its style flags, so it decides which kinds of
	 * types every dialog lists.
	 */
	protected int searchType;

	public JavaFactory(String atrName, String mustImplement,
			String mustExtend, String assignableFrom,
			int searchType) {
		super();
		this.atrName = atrName;
		this.mustExtend = mustExtend;
		this.mustImplement = mustImplement;
		this.assignableFrom = assignableFrom;
		this.searchType = searchType;
	}

	/**
	 * Only the first non-blank constraint is used: with both mustImplement and mustExtend set,
	 * only the implementors picker opens and mustExtend plays no part here. Every branch needs the
	 * context to have a project.
	 */
	@Override
	public Object getValue(AttributeContext context) {
		if (StringUtils.isNotBlank(mustImplement)) {
			return pickFromImplementors(context.getProject().getJavaProject());
		}else if (StringUtils.isNotBlank(mustExtend)) {
			return pickFromSuperclass(context.getProject().getJavaProject());
		}else if(StringUtils.isNotBlank(assignableFrom)){
			return pickFromAssignableFrom(context.getProject().getJavaProject());
		}
		return pickClass(context.getProject().getJavaProject());
	}

	private Object pickFromSuperclass(IJavaProject project) {
		try {
			IRunnableContext context;
			context = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

			// The type is looked up by fully qualified name in the project's Java model, and the
			// hierarchy scope then restricts the dialog to types in that type's hierarchy.
			IType myInterface = project.findType(mustExtend);
			IJavaSearchScope scope = SearchEngine.createHierarchyScope(myInterface);
			SelectionDialog dialog = JavaUI.createTypeDialog(getShell(), context, scope, searchType, false);
			if (dialog.open() != Window.OK) {
				return null;
			}
			Object[] results = dialog.getResult();
			if (results.length != 1) {
				return null;
			}
			IType type = (IType) results[0];
			return type.getFullyQualifiedName();
		} catch (JavaModelException e) {
			ErrorDialog.openError(getShell(), "Error", "Unable to open classes dialog.", e.getStatus());
		}
		return null;
	}

	@Override
	public String getName() {
		return "Java Class";
	}

	/**
	 * Searches every type in the project rather than a hierarchy, and unlike the constrained
	 * pickers returns the selected IType itself, not its name.
	 */
	protected Object pickClass(IJavaProject prj) {
		try {
			IRunnableContext context;
			context = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

			IProject project = prj.getProject();

			// The cast assumes createTypeDialog returns a FilteredTypesSelectionDialog, which is
			// what allows a validator to be set.
			FilteredTypesSelectionDialog dialog = (FilteredTypesSelectionDialog) JavaUI.createTypeDialog(
					getShell(), context, project, searchType, false);
			dialog.setValidator(new ISelectionStatusValidator() {
				@Override
				public IStatus validate(Object[] selection) {
					return Status.CANCEL_STATUS;
				}
			});
			dialog.setTitle(atrName + " browser");
			if (dialog.open() != Window.OK) {
				return null;
			}
			Object[] results = dialog.getResult();
			if (results.length != 1) {
				return null;
			}
			IType type = (IType) results[0];
			return type;
		} catch (JavaModelException e) {
			ErrorDialog.openError(getShell(), "Error", "Unable to open classes dialog.", e.getStatus());
		}
		return null;
	}

	/**
	 * Uses the display of the calling thread, so the dialogs must be opened from the UI thread;
	 * Display.getCurrent returns null on other threads.
	 */
	private Shell getShell() {
		return Display.getCurrent().getActiveShell();
	}

	protected Object pickFromImplementors(IJavaProject project) {
		try {
			IRunnableContext context;
			context = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IType myInterface = project.findType(mustImplement);

			IJavaSearchScope scope = SearchEngine.createHierarchyScope(myInterface);
			SelectionDialog dialog = JavaUI.createTypeDialog(getShell(), context, scope, searchType, false);
			if (dialog.open() != Window.OK) {
				return null;
			}
			Object[] results = dialog.getResult();
			if (results.length != 1) {
				return null;
			}
			IType type = (IType) results[0];
			return type.getFullyQualifiedName();
		} catch (JavaModelException e) {
			ErrorDialog.openError(getShell(), "Error", "Unable to open classes dialog.", e.getStatus());
		}
		return null;
	}

	/**
	 * Same flow as the other hierarchy pickers, but the dialog title tells the user which type the
	 * results must be assignable from.
	 */
	protected Object pickFromAssignableFrom(IJavaProject project) {
		try {
			IRunnableContext context;
			context = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IType myInterface = project.findType(assignableFrom);

			IJavaSearchScope scope = SearchEngine.createHierarchyScope(myInterface);
			SelectionDialog dialog = JavaUI.createTypeDialog(getShell(), context, scope, searchType, false);
			dialog.setTitle("Search elements assignable from "+assignableFrom);
			if (dialog.open() != Window.OK) {
				return null;
			}
			Object[] results = dialog.getResult();
			if (results.length != 1) {
				return null;
			}
			IType type = (IType) results[0];
			return type.getFullyQualifiedName();
		} catch (JavaModelException e) {
			ErrorDialog.openError(getShell(), "Error", "Unable to open classes dialog.", e.getStatus());
		}
		return null;
	}

	/**
	 * Used when the caller supplies the dialog title: searches the whole project like pickClass
	 * but returns the fully qualified name of the selection.
	 */
	@Override
	public Object getValue(AttributeContext ct, String title, String message) {
		try {
			IRunnableContext context;
			context = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

			IProject project = ct.getProject().getProject();

			FilteredTypesSelectionDialog dialog = (FilteredTypesSelectionDialog) JavaUI.createTypeDialog(
					getShell(), context, project, searchType, false);
			dialog.setValidator(new ISelectionStatusValidator() {
				@Override
				public IStatus validate(Object[] selection) {
					return Status.CANCEL_STATUS;
				}
			});
			dialog.setTitle(title);
			if (dialog.open() != Window.OK) {
				return null;
			}
			Object[] results = dialog.getResult();
			if (results.length != 1) {
				return null;
			}
			IType type = (IType) results[0];
			return type.getFullyQualifiedName();
		} catch (JavaModelException e) {
			ErrorDialog.openError(getShell(), "Error", "Unable to open classes dialog.", e.getStatus());
		}
		return null;
	}

	/**
	 * Opens a new-class wizard preset from the constraints and returns the type it created, or
	 * null if the wizard is not finished with OK.
	 */
	@Override
	public IType getCreatedClass(IProject project) {
		NewClassCreationWizard newClassWizard = new NewClassCreationWizard();
		NewClassWizardPage newClassWizardPage = (NewClassWizardPage) newClassWizard.getStartingPage();
		newClassWizardPage.init(new StructuredSelection(project.getFolder("src/main/java")));
		// The superclass is preset to mustExtend and left editable by the user (the true flag); it
		// is replaced below when assignableFrom names a class.
		newClassWizardPage.setSuperClass(mustExtend,true);
		List<String> interfacesNames = new ArrayList<>();
		if (StringUtils.isNotBlank(mustImplement)) {
			interfacesNames.add(mustImplement);
		}
		// assignableFrom is resolved to decide where it goes: an interface joins the interface
		// list, and a class overrides the superclass taken from mustExtend. For example, with
		// mustImplement set and assignableFrom naming an interface, the wizard starts with both
		// interfaces.
		if (StringUtils.isNotBlank(assignableFrom)) {
			IJavaProject javaProject = JavaCore.create(project);
			try {
				IType myType = javaProject.findType(assignableFrom);
				if (myType.isInterface()){
					interfacesNames.add(assignableFrom);
				}else{
					newClassWizardPage.setSuperClass(assignableFrom, true);	
				}
			} catch (JavaModelException e) {
				MuleCorePlugin.logError("Unexpected error retriving created class", e);
			}
		}
		// Set only after both constraints are collected, so the list holds zero, one or two names.
		newClassWizardPage.setSuperInterfaces(interfacesNames, true);
		WizardDialog newClassWizardDialog  = new WizardDialog(getShell(), newClassWizard);
		if(newClassWizardDialog.open()== WizardDialog.OK){
			// The created type is read only after the dialog closed with OK.
			return (IType)newClassWizardPage.getCreatedType();
		}

		return null;
	}
}
