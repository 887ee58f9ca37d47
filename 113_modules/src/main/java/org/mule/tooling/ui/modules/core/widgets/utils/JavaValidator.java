/*
 * Checks that an attribute value names a Java type on the project's build path that meets the
 * configured implements and extends constraints. validate returns null for an acceptable value and
 * an error message otherwise, and a JavaModelException from the lookups is returned as its message
 * rather than thrown.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class JavaValidator implements IValidator {

  protected String mustImplement;
  protected String mustExtend;

  public JavaValidator(String mustImplement, String mustExtend) {
    this.mustImplement = mustImplement;
    this.mustExtend = mustExtend;
  }

  @Override
  public String validate(Object value, AttributeContext context, AttributeHelper helper) {
    try {
      return doValidate(value, context);
    } catch (JavaModelException e) {
      return e.getMessage();
    }
  }

  private String doValidate(Object value, AttributeContext context) throws JavaModelException {
    // The value must be a String. Blank input and "${...}" placeholders pass with no type lookup;
    // for example, "${my.class}" returns null at once.
    String input = (String) value;
    if (StringUtils.isBlank(input) || isSpringProperty(input)) {
      return null;
    }
    IJavaProject prj = context.getProject().getJavaProject();
    IType findType = prj.findType(value.toString());
    if (findType == null) {
      return "Unable to find type '" + value + "' on build path of project " + prj.getElementName();
    }
    // Naming the required interface or superclass itself is accepted, because the hierarchy scans
    // below list only a type's supertypes, never the type itself.
    if (input.equals(this.mustImplement)) {
      return null;
    }
    if (input.equals(this.mustExtend)) {
      return null;
    }
    // When both constraints are set, both are checked; the interface check runs first, so its
    // message is the one returned when both fail.
    if (StringUtils.isNotBlank(this.mustImplement) && !inputImplementsInterface(findType, this.mustImplement)) {
      return "Type '" + value + "' does not implements " + this.mustImplement;
    }
    if (StringUtils.isNotBlank(this.mustExtend) && !inputExtendsClass(findType, this.mustExtend)) {
      return "Type '" + value + "' does not extends " + this.mustExtend;
    }
    return null;
  }

  private boolean inputExtendsClass(IType input, String mustExtend) throws JavaModelException {
    // Builds the full supertype hierarchy and scans the whole superclass chain, so indirect
    // superclasses count too; names must match exactly as fully qualified names.
    IType[] superClasses = input.newSupertypeHierarchy(null).getAllSuperclasses(input);
    for (IType superClass : superClasses) {
      if (superClass.getFullyQualifiedName().equals(mustExtend))
        return true;
    }
    return false;
  }

  private boolean inputImplementsInterface(IType input, String mustImplement) throws JavaModelException {
    // Includes interfaces inherited through superclasses and superinterfaces, not only those
    // declared directly on the type.
    IType[] superInterfaces = input.newSupertypeHierarchy(null).getAllSuperInterfaces(input);
    for (IType superInterface : superInterfaces) {
      if (superInterface.getFullyQualifiedName().equals(mustImplement))
        return true;
    }
    return false;
  }

  private boolean isSpringProperty(String value) {
    if (value.startsWith("${") && value.endsWith("}"))
      return true;
    return false;
  }
}
