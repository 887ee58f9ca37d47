/*
 * Shows the error types available to a flow node as a checkbox tree, and converts between the
 * tree's check state and a comma-separated types string. createTypesTree must run first: it loads
 * the options array, installs the providers, sets the input and pre-checks the types parsed from
 * the given text. The checkedOptions array is the shared state: the check listener rewrites it,
 * the check-state provider derives checked and grayed states from it, and getTypesText turns it
 * back into text. Parents and children are matched by namespace and type, not by identity.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.contribution.ErrorModel;
import org.mule.tooling.model.messageflow.IMessageFlowNode;

public class ErrorTypesTree {

	private CheckboxTreeViewer typesTree;
	private ErrorTypeTreeContentProvider treeContentProvider;
	private ErrorModel[] options;
	private Object[] checkedOptions;
	private IMessageFlowNode node;
	private boolean multiSelect;
	private ErrorTypesProvider errorTypesProvider;

	public ErrorTypesTree(IMessageFlowNode node, boolean multiSelect) {
		this.node = node;
		this.multiSelect = multiSelect;
		// Error types are resolved against the Mule project of the design context that is current
		// at construction.
		this.errorTypesProvider = new ErrorTypesProvider(MuleCorePlugin.getDesignContext().getMuleProject());
	}
	
	public void createTypesTree(Composite shell, String typesText) {
		//Set the error options
		options = errorTypesProvider.getErrorTypesForNode(typesText, node);
		//Set the type tree
		typesTree = new CheckboxTreeViewer(shell, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		typesTree.setAutoExpandLevel(2);
		treeContentProvider = new ErrorTypeTreeContentProvider();
		typesTree.setContentProvider(treeContentProvider);
		typesTree.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ErrorModel) {
					String namespace = ((ErrorModel) element).getNamespace();
					String type = ((ErrorModel) element).getType();
					// MULE and CORE types show only the type, and all others get a prefix:
					// namespace HTTP with type TIMEOUT shows as HTTP:TIMEOUT.
					if (namespace.equals("MULE") || namespace.equals("CORE")) {
						return type;
					}
					return namespace + ":" + type;
				} else {
					return super.getText(element);
				}
			}
		});
		
		typesTree.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// In multi-select mode, checking or unchecking a node applies to its whole
				// subtree, and checkedOptions is re-read from the viewer. In single mode it is
				// replaced by an array holding only the event element.
				if (multiSelect) {
					//Set the subtree according to the element checked state
					typesTree.setSubtreeChecked(event.getElement(), event.getChecked());
					//Set the selected types from the subtree information
					checkedOptions = typesTree.getCheckedElements();
				} else {
					typesTree.setChecked(event.getElement(), event.getChecked());
					checkedOptions = new Object[]{event.getElement()};
				}
				// The refresh makes the viewer query the check-state provider again, so parent
				// checked and grayed states follow the new checkedOptions.
				typesTree.refresh();
			}
		});
		typesTree.setCheckStateProvider(new ICheckStateProvider() {
			// Only multi-select parents that count as checked can be grayed. With children A and B
			// and only A in checkedOptions the parent is checked and grayed; with both it is only
			// checked.
			public boolean isGrayed(Object element) {
				if (multiSelect && element instanceof ErrorModel) {
					if (treeContentProvider.hasChildren(element) && isChecked(element)) {
						return !allChildrenChecked((ErrorModel) element);
					}
				}
				return false;
			}
			public boolean isChecked(Object element) {
				// In multi-select mode a parent's state comes from its children alone: it is
				// checked when at least one child is in checkedOptions. Leaves and single-select
				// mode use direct membership.
				if (multiSelect && element instanceof ErrorModel) {
					if (treeContentProvider.hasChildren(element)) {
						return hasChildChecked((ErrorModel) element);
					}
				}
				
				return isCheckedOption(element);
			}

		});
		typesTree.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		// getChildren reads this input, so the input must be set before getCheckedOptions runs
		// below. getElements keeps only parentless types as roots.
		typesTree.setInput(options);
		
		//Update the current selected types checked 
		checkedOptions = getCheckedOptions(typesText);
		if (checkedOptions != null) {
			typesTree.setCheckedElements(checkedOptions);
		}
		
	}
	
	public CheckboxTreeViewer getTypesTree() {
		return typesTree;
	}
	
	/**
	 * Returns the text to be written on the property page. Returns the errors selected in the tree. 
	 */
	public String getTypesText() {
		// ANY is returned when nothing is checked or when the first entry is not an ErrorModel.
		if (checkedOptions != null && checkedOptions.length > 0 && checkedOptions[0] instanceof ErrorModel) {
			List<ErrorModel> result = new ArrayList<ErrorModel>();
			for (Object option : checkedOptions) {
				if (option instanceof ErrorModel) {
					ErrorModel error = (ErrorModel) option;
					// Don't add the error if it is only partially checked (grayed)
					if (typesTree.getGrayed(error)) {
						continue;
					}
					
					Optional<ErrorModel> parent = error.getParent();
					// A child whose parent is checked is written only when the parent is grayed.
					// With P, A and B all checked the text is just P. With P and A checked, P is
					// grayed and skipped, and A is written.
					if (parent.isPresent() && isCheckedOption(parent.get())) {
						if (typesTree.getGrayed(parent.get())) {
							result.add(error);
						}
					} else {
						//Add the error to the result since the parent is not selected
						result.add(error);
					}
					
				}
			}
			// If every checked entry was skipped, the text also falls back to ANY.
			return result.isEmpty() ? "ANY" : errorsListToText(result); 
		}
		return "ANY";
	}
	
	/**
	 * Joins the types with ", " and adds the namespace prefix unless the namespace is blank, MULE
	 * or CORE, so MULE:ANY and HTTP:TIMEOUT give "ANY, HTTP:TIMEOUT". The caller passes a
	 * non-empty list, so the trailing separator to cut always exists.
	 */
	private String errorsListToText(List<ErrorModel> result) {
		StringBuilder sb = new StringBuilder();
		result.forEach(e -> {
			String namespace = e.getNamespace();
			if (StringUtils.isNotBlank(namespace) && !namespace.equals("MULE") && !namespace.equals("CORE")) {
				sb.append(namespace + ":");
			}
			sb.append(e.getType());
			sb.append(", ");
		});
		return sb.substring(0, sb.length() - 2).toString();
	}

	/**
	 * Parses the text into a model with CustomErrorModelFactory, then compares namespace and type.
	 */
	static boolean sameError(ErrorModel errorModel, String e) {
		ErrorModel custom = CustomErrorModelFactory.createErrorFrom(e);
		return sameError(errorModel, custom);
	}

	/**
	 * Two errors are equal when namespace and type match; parents are ignored. A null namespace or
	 * type on the first argument throws.
	 */
	private static boolean sameError(ErrorModel errorModel, ErrorModel custom) {
		boolean sameNamespace = errorModel.getNamespace().equals(custom.getNamespace());
		boolean sameType = errorModel.getType().equals(custom.getType());
		if (sameNamespace && sameType) {
			return true;
		}
		return false;
	}

	/**
	 * Splits the text on exactly ", ", and blank text gives an empty array. A name that matches an
	 * option adds that option and all its descendants; any other name becomes a custom error.
	 * Because it uses options, the content provider and the viewer input, it works only after
	 * createTypesTree has set them.
	 */
	public ErrorModel[] getCheckedOptions(String text) {
		List<String> checkedText = StringUtils.isNotBlank(text) ? Lists.newArrayList(text.split(", ")) : Lists.newArrayList();
		List<ErrorModel> checkedErrors = Lists.newArrayList();
		checkedText.forEach(errorName -> {
			List<ErrorModel> errorTypes = getErrorType(errorName);
			if (errorTypes == null || errorTypes.isEmpty()) {
				//Add the custom error
				checkedErrors.add(CustomErrorModelFactory.createErrorFrom(errorName));
			} else {
				//Add types and possible children
				checkedErrors.addAll(errorTypes);
			}
		});
		
		return checkedErrors.toArray(new ErrorModel[checkedErrors.size()]);
	}

	private List<ErrorModel> getErrorType(String errorName) {
		String namespace = "MULE";
		String identifier = errorName;
		
		// Names without a colon default to the MULE namespace. Otherwise the split is at the first
		// colon, so HTTP:TIMEOUT gives namespace HTTP and type TIMEOUT.
		if (errorName.contains(":")) {
			int indexOf = errorName.indexOf(":");
			namespace = errorName.substring(0, indexOf);
			identifier = errorName.substring(indexOf + 1, errorName.length());
		}

		// The first option with the same namespace and type wins. No match returns null, which the
		// caller treats as a custom error.
		for (ErrorModel error : options) {
			if (error.getType().equals(identifier) && error.getNamespace().equals(namespace)) {
				ArrayList<ErrorModel> errors = Lists.newArrayList();
				errors.addAll(getChildrenErrors(error));
				return errors; 
			}
		}
		return null;
	}
	
	/**
	 * @return The error itself followed by all its descendants
	 */
	private Collection<? extends ErrorModel> getChildrenErrors(ErrorModel error) {
		
		List<ErrorModel> result = Lists.newArrayList(error);
		
		// Find its children
		for (Object child : treeContentProvider.getChildren(error)) {
			if (child instanceof ErrorModel) {
				// Add children recursively
				result.addAll(getChildrenErrors((ErrorModel) child));
			}
		}
		
		return result;
	}

	/**
	 * Builds the hierarchy from the flat options array: the children of a type are the options
	 * whose parent matches it by namespace and type, found by a full scan on every call.
	 */
	private class ErrorTypeTreeContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object inputElement) {
			//The root are the main error types that have no parent
			List<ErrorModel> result = new ArrayList<ErrorModel>();
			for (ErrorModel error : (ErrorModel[]) inputElement) {
				if (!error.getParent().isPresent()) {
					result.add(error);
				}
			}
			return result.toArray();
		}

		public Object[] getChildren(Object parentElement) {
			if (!(parentElement instanceof ErrorModel)) {
				return null;
			}
			ErrorModel parent = (ErrorModel) parentElement;
			List<ErrorModel> children = new ArrayList<ErrorModel>();
			// This reads the viewer input, while hasChildren scans the options field; after
			// createTypesTree both are the same array.
			for (ErrorModel option : (ErrorModel[]) getTypesTree().getInput()) {
				Optional<ErrorModel> optionParent = option.getParent();
				if (optionParent.isPresent() && sameError(optionParent.get(), parent)) {
					children.add(option);
				}
			}
			return children.toArray();
		}

		public Object getParent(Object element) {
			if (!(element instanceof ErrorModel)) {
				return null;
			}
			Optional<ErrorModel> parent = ((ErrorModel) element).getParent();
			return parent.isPresent() ? parent.get() : null;
		}
		
		@Override
		public boolean hasChildren(Object element) {
			if (!(element instanceof ErrorModel)) {
				return false;
			}
			ErrorModel parent = (ErrorModel) element;
			
			for (ErrorModel option : options) {
				Optional<ErrorModel> optionParent = option.getParent();
				if (optionParent.isPresent() && sameError(optionParent.get(), parent)) {
					return true;
				}
			}
			return false;

		}
	}
	
	/**
	 * @return If the element has any children and if any of them are currently checked
	 */
	protected boolean hasChildChecked(ErrorModel element) {
		ErrorModel parent = (ErrorModel) element;
		
		for (Object error : treeContentProvider.getChildren(parent)) {
			if (isCheckedOption(error)) {
				return true;
			} 
		}
		
		return false;
	}
	
	/**
	 * @return If all the children of the element are currently checked
	 */
	protected boolean allChildrenChecked(ErrorModel element) {
		ErrorModel parent = (ErrorModel) element;

		for (Object error : treeContentProvider.getChildren(parent)) {
			if (!isCheckedOption(error)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return Calculate if the current element is checked
	 */
	private boolean isCheckedOption(Object element) {
		if (checkedOptions != null) {
			for (Object option : checkedOptions) {
				if (element instanceof ErrorModel && option instanceof ErrorModel) {
					if (sameError((ErrorModel) element, (ErrorModel) option)){
						return true;
					}
				}
			}
		}
		return false;
	}


}
