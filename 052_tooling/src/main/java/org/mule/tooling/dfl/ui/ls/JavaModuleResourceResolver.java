/*
 * Turns a Java type from the Eclipse project into DataWeave source so that a module name can
 * resolve to it. resolve converts the module name into a dotted Java name, finds the type through
 * the project and passes it to createDefinition. createDefinition walks the type's methods and
 * maps each parameter and return signature through toWeaveType and the shared static types table.
 * When no type is found the result is an empty Option, and runOrElse is also given an empty Option
 * as its fallback.
 */
package org.mule.tooling.dfl.ui.ls;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.utils.SilentRunner;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.WeaveResource;
import org.mule.weave.v2.sdk.WeaveResourceResolver;

import scala.Option;

public class JavaModuleResourceResolver implements WeaveResourceResolver {

  /**
   * Maps Java names, both qualified and simple, and JDT single-letter primitive signatures to
   * DataWeave type names; toWeaveType looks keys up here after stripping signature markers, and a
   * name with no key becomes Object.
   */
  static HashMap<String, String> types = new HashMap<>();

  static {
    types.put(List.class.getName(), "Array");
    types.put(List.class.getSimpleName(), "Array");
    types.put(ArrayList.class.getName(), "Array");
    types.put(ArrayList.class.getSimpleName(), "Array");
    types.put(Set.class.getName(), "Array");
    types.put(Set.class.getSimpleName(), "Array");
    types.put(Iterator.class.getName(), "Array");
    types.put(Iterator.class.getSimpleName(), "Array");
    types.put(Iterable.class.getName(), "Array");
    types.put(Iterable.class.getSimpleName(), "Array");
    types.put(String.class.getName(), "String");
    types.put(String.class.getSimpleName(), "String");
    types.put(StringBuilder.class.getName(), "String");
    types.put(StringBuilder.class.getSimpleName(), "String");
    types.put("C", "String");
    types.put("B", "String");
    types.put(Class.class.getName(), "String");
    types.put(CharSequence.class.getName(), "String");
    types.put(CharSequence.class.getSimpleName(), "String");
    types.put(Boolean.class.getName(), "Boolean");
    types.put(Boolean.class.getSimpleName(), "Boolean");
    types.put("Z", "Boolean");
    types.put("F", "Number");
    types.put("I", "Number");
    types.put("J", "Number");
    types.put("F", "Number");
    types.put("D", "Number");
    types.put("S", "Number");
    types.put(Object.class.getName(), "Any");
    types.put(InputStream.class.getName(), "Binary");
    types.put(InputStream.class.getSimpleName(), "Binary");
  }

  private IJavaProject project;

  public JavaModuleResourceResolver(IJavaProject project) {
    this.project = project;
  }

  @Override
  public Option<WeaveResource> resolve(NameIdentifier name) {
    return SilentRunner.runOrElse(() -> {
      IType findType = project.findType(toJavaName(name.name()));
      if (findType != null) {
        String content = createDefinition(findType);
        WeaveResource anonymous = WeaveResource.anonymous(content);
        return Option.apply(anonymous);
      }
      return Option.empty();
    }, () -> Option.empty());
  }


  private String createDefinition(IType findType) throws JavaModelException {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("%dw 2.0\n");
    for (IMethod method : findType.getMethods()) {
      boolean isStatic = Flags.isStatic(method.getFlags());
      boolean isConstructor = method.isConstructor();
      boolean isPublic = Flags.isPublic(method.getFlags());
      boolean isVoid = "V".equals(method.getReturnType());
      if (((isStatic && !isVoid) || isConstructor) && isPublic) {
        final String methodName = isConstructor ? "new" : method.getElementName();
        stringBuilder.append("fun ").append(methodName).append("(");
        ILocalVariable[] parameters = method.getParameters();
        for (int paramIndex = 0; paramIndex < parameters.length; paramIndex++) {
          ILocalVariable param = parameters[paramIndex];
          if (paramIndex > 0) {
            stringBuilder.append(", ");
          }
          stringBuilder.append(param.getElementName());
          stringBuilder.append(": ");
          IAnnotation[] annotations = param.getAnnotations();
          // A parameter is non-null when any of its annotation names ends in notnull or nonnull,
          // ignoring case; every other parameter type gets a union with Null.
          Stream<IAnnotation> filter = Stream.of(annotations).filter(annotation -> {
            String elementName = annotation.getElementName();
            if (elementName.toLowerCase().endsWith("notnull") || elementName.toLowerCase().endsWith("nonnull")) {
              return true;
            }
            return false;
          });
          boolean notNull = filter.findFirst().isPresent();
          String weaveType = toWeaveType(param.getTypeSignature());
          if(!notNull){
            weaveType = weaveType + " | Null";
          }
          stringBuilder.append(weaveType);
        }
        // A constructor returns its own type, looked up by fully qualified name, so any class not
        // in the table comes out as Object.
        String returnType = isConstructor ? toWeaveType(findType.getFullyQualifiedName())
            : toWeaveType(method.getReturnType());
        stringBuilder.append("): ").append(returnType).append("= ??? \n\n");
      }
    }
    return stringBuilder.toString();
  }

  /**
   * Arrays become Array; otherwise a leading L, a trailing semicolon and generic arguments are
   * removed, and a leading Q is removed only when the name is not yet a key. Example:
   * QList<QString;>; becomes QList<QString;>, then QList, then List, giving Array.
   */
  private String toWeaveType(String typeSignature) {
    if (typeSignature.startsWith("[")) {
      return "Array";
    }
    String className = typeSignature;
    if (className.startsWith("L")) {
      className = className.substring(1);
    }
    if (className.endsWith(";")) {
      className = className.substring(0, className.length() - 1);
    }
    if (className.contains("<")) {
      className = className.substring(0, className.indexOf("<"));
    }
    if (!types.containsKey(className)) {
      if (className.startsWith("Q")) {
        className = className.substring(1);
      }
    }

    String weaveType = types.get(className);
    if (weaveType == null) {
      return "Object";
    } else {
      return weaveType;
    }
  }

  /**
   * replaceAll treats the DataWeave name separator as a regular expression and replaces each
   * occurrence with a dot.
   */
  private String toJavaName(String weaveName) {
    return weaveName.replaceAll(NameIdentifier.SEPARATOR(), ".");
  }
}
