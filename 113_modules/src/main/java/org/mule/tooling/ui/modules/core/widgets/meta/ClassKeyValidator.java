/*
 * Checks that a key value is unique among sibling entries and, when the value is non-empty, that
 * it names a Java type on the project's build path. The first validate serves the form editors and
 * reads sibling property collections from the ChildElementEditStack, or from the cell editor's
 * parent info when the stack has none. The second validate serves the XML model and compares the
 * same attribute on sibling elements that have the same local name. Both go on to javaValidate
 * once uniqueness holds, while the node-aware validate accepts every value.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.editors.AttributeHelperCellEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementEditStack;

public class ClassKeyValidator implements IValidator, ITypeValidator, IEntityAwareValidator{


	@Override
	public String validate(Object value, AttributeContext context, AttributeHelper helper) {
		// The active edit stack frame comes first and the cell editor's parent info is the
		// fallback; with neither, only the type check runs.
		ChildElementEditStack.ListInfo current = ChildElementEditStack.current();
		if (current == null) {
			current = AttributeHelperCellEditor.getParentInfo();
		}
		if (current != null) {
			// With no selected element in an existing list, the whole list is scanned for
			// duplicate keys instead of being compared with value.
			if (current.selectedElement == null && !current.isNew()) {
				//this is list of pojo
				HashSet<String> keys = new HashSet<>();
				for (PropertyCollection m:current.currentElements){
					for (IReadOnlyProperty p:m.getProperties()){
						// The key property is the one named by the helper's id, or 'key' when no
						// helper is given.
						if (p.getName().equals(helper!=null?helper.getId():"key")){
							// HashSet.add returns false on a repeat; for example, keys a, b, a
							// fail at the third entry.
							if (!keys.add(p.getValue())){
								return "Keys should be unique";
							}
						}
					}
				}
			}
			else {
				//this is Pojo
				for (PropertyCollection m:current.currentElements){
					for (IReadOnlyProperty p:m.getProperties()){
						if (p.getName().equals(helper!=null?helper.getId():"key")){
							// The entry being edited is skipped by identity, so an unchanged key
							// does not clash with itself.
							if (p.getValue()!=null && p.getValue().equals(value) && m!=current.selectedElement) {
								return "Key should be unique";
							}
						}
					}
				}
			}
		}
		return javaValidate(value, context, helper);
	}
	public int getSeverity() {
		return IStatus.ERROR;
	}
	@Override
	public String validate(IProject project, String value, DomainEditingModelObject element, String typeSpecialization, String atrName) {
		IDocumentElementNode parentNode = element.getParentNode();
		for (IDocumentElementNode e:parentNode.getChildNodes()) {
			if (e instanceof DomainEditingModelObject){
				DomainEditingModelObject ms = (DomainEditingModelObject) e;
				IDocumentAttributeNode documentAttribute = ms.getDocumentAttribute(atrName);
				if (documentAttribute!=null) {
					if (documentAttribute.getAttributeValue().equals(value)) {
						// A match counts only on a different element with the same local name, so
						// the element itself and siblings of other kinds are ignored.
						if (element!=ms && ms.getLocalName().equals(element.getLocalName())) {
							return "Key should be unique";
						}
					}
				}
			}
		}
		IMuleProject imp = MuleRuntime.create(project);
		// When no project model can be created for the project, the type check is skipped and the
		// value passes.
		if (imp==null) {
			return null;
		}
		AttributeContext context=new AttributeContext(imp);
		
		return javaValidate(value, context, null);
	}
	@Override
	public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor) {
		return null;
	}
	/**
	 * Null or empty values pass. Otherwise the value is looked up as a fully qualified type name
	 * in the project's Java project, and a JavaModelException's message is returned as the error.
	 */
	public String javaValidate(Object value, AttributeContext context, AttributeHelper helper) {
		String mustImplement="";
		if (value==null||value.toString().length()==0){
			return null;
		}
		IJavaProject prj= context.getProject().getJavaProject();
		try {
			IType findType = prj.findType(value.toString());
			if (findType!=null) {
				if (mustImplement==null||mustImplement.length()==0) {
					return null;
				}
				for (IType t:findType.newSupertypeHierarchy(null).getSuperInterfaces(findType)){
					
					if (t.getFullyQualifiedName().equals(mustImplement)) {
						return null;
					}
				}
				return "Type '"+value+"' does not implement interface "+mustImplement;
			}
			return "Unable to find type '"+value+"' on build path of project "+prj.getElementName();
		} catch (JavaModelException e) {
			return e.getMessage();
		}
		
	}

}
