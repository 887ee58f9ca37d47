/*
 * Walks an ANTLR parse tree of an Apex class and fills ApexClass, ApexMethod, Annotation,
 * Parameter and Type model objects from it. Each parse method scans the children of one node, acts
 * only on the child node kinds it handles and passes those subtrees to the next parse method.
 * Control therefore follows the shape of the tree: type declaration, class declaration, body,
 * member, then method, field or nested class. Type names that are keys of neither the sObject map
 * nor the primitive map are collected in one list that grows across every call on the same helper,
 * and callers read it after parsing.
 */
package org.mule.extension.salesforce.internal.service.antlr.apex.rest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.mule.extension.salesforce.internal.model.service.apex.Annotation;
import org.mule.extension.salesforce.internal.model.service.apex.ApexClass;
import org.mule.extension.salesforce.internal.model.service.apex.ApexMethod;
import org.mule.extension.salesforce.internal.model.service.apex.Parameter;
import org.mule.extension.salesforce.internal.model.service.apex.Type;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.AnnotationContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.AnnotationNameContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.ClassBodyContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.ClassBodyDeclarationContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.ClassDeclarationContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.ClassOrInterfaceModifierContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.ClassOrInterfaceTypeContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.ElementValueContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.ElementValuePairContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.ElementValuePairsContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.FieldDeclarationContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.FormalParameterContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.FormalParameterListContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.MemberDeclarationContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.MethodDeclarationContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.ModifierContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.PrimitiveTypeContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.QualifiedNameContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.TypeArgumentContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.TypeArgumentsContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.TypeContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.VariableDeclaratorContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.VariableDeclaratorIdContext;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser.VariableDeclaratorsContext;

public class ApexRestANTLRHelper {

  /**
   * Names recorded by setTypeName across all parse calls on this instance; nothing checks for
   * duplicates, so a name used twice is listed twice.
   */
  private List<String> customTypesEncountered = new ArrayList<>();

  /**
   * Only the keys of these two maps are read here, and a type name found among either set of keys
   * is not recorded in customTypesEncountered.
   */
  private Map<String, String> sObjectsMap;
  private Map<String, String> apexPrimitiveTypes;

  public ApexRestANTLRHelper(Map<String, String> sObjectsMap, Map<String, String> apexPrimitiveTypes) {
    this.customTypesEncountered = new ArrayList<>();
    this.sObjectsMap = sObjectsMap;
    this.apexPrimitiveTypes = apexPrimitiveTypes;
  }

  /**
   * Always sets the name, and also records it when it is a key of neither map: with sObject keys
   * {Account}, "Account" is only set, while "MyWrapper" is set and recorded.
   */
  private void setTypeName(Type type, String typeName) {
    type.setName(typeName);
    if (!isCustomType(typeName)) {
      customTypesEncountered.add(typeName);
    }
  }

  /**
   * True when the name is a key of the sObject map or of the primitive map; a false result is what
   * makes setTypeName record the name.
   */
  private boolean isCustomType(String type) {
    return sObjectsMap.containsKey(type) || apexPrimitiveTypes.containsKey(type);
  }

  /**
   * Every ClassOrInterfaceModifier child shares one Annotation object, so when several modifiers
   * carry annotations, later ones overwrite fields set by earlier ones. The annotation is attached
   * to the class as soon as any such modifier is seen, even a keyword modifier with no annotation,
   * which leaves an empty Annotation attached.
   */
  public void parseTypeDeclaration(ParseTree typeDeclaration, ApexClass apexClass) {
    int nrOfChildern = typeDeclaration.getChildCount();
    Annotation classAnnotation = new Annotation();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = typeDeclaration.getChild(i);
      if (child instanceof ClassOrInterfaceModifierContext) {
        apexClass.setClassAnnotation(classAnnotation);
        if (child.getChildCount() > 0 && child.getChild(0) instanceof AnnotationContext) {
          parseAnnotation(child.getChild(0), classAnnotation);
        }
      } else if (child instanceof ClassDeclarationContext) {
        parseClassDeclaration(child, apexClass);
      }
    }
  }

  /**
   * Only ClassOrInterfaceModifier children are followed; other modifier kinds add nothing to the
   * method.
   */
  public void parseModifier(ParseTree modifier, ApexMethod apexMethod) {
    int nrOfChildern = modifier.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = modifier.getChild(i);
      if (child instanceof ClassOrInterfaceModifierContext) {
        parseClassOrInterfaceModifier(child, apexMethod);
      }
    }
  }

  /**
   * Each annotation child replaces the method's HTTP method annotation with a fresh one, so a
   * method with several annotations keeps the last in source order; non-annotation children such
   * as keywords are skipped.
   */
  public void parseClassOrInterfaceModifier(ParseTree classOrInterfaceModifier, ApexMethod apexMethod) {
    int nrOfChildern = classOrInterfaceModifier.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = classOrInterfaceModifier.getChild(i);
      if (child instanceof AnnotationContext) {
        Annotation methodAnnotation = new Annotation();
        apexMethod.setHttpMethodAnnotation(methodAnnotation);
        parseAnnotation(child, methodAnnotation);
      }
    }
  }

  /**
   * Reads the annotation's name and, when present, its element-value pairs; an annotation without
   * parentheses has no pairs child and keeps its attribute fields unset.
   */
  public void parseAnnotation(ParseTree annotation, Annotation apexAnnotation) {
    int nrOfChildern = annotation.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = annotation.getChild(i);
      if (child instanceof AnnotationNameContext) {
        parseAnnotationName(child, apexAnnotation);
      } else if (child instanceof ElementValuePairsContext) {
        parseElementValuePairs(child, apexAnnotation);
      }
    }
  }

  /**
   * Every pair writes to the same key and value fields of the one Annotation, so with two pairs
   * only the second survives.
   */
  public void parseElementValuePairs(ParseTree elementValuePairs, Annotation apexAnnotation) {
    int nrOfChildern = elementValuePairs.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = elementValuePairs.getChild(i);
      if (child instanceof ElementValuePairContext) {
        parseElementValuePair(child, apexAnnotation);
      }
    }
  }

  public void parseElementValuePair(ParseTree elementValuePair, Annotation apexAnnotation) {
    int nrOfChildern = elementValuePair.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = elementValuePair.getChild(i);
      if (child instanceof TerminalNodeImpl) {
        if (!child.getText().equals("=")) {
          apexAnnotation.setAttributeKey(child.getText());
        }
      } else if (child instanceof ElementValueContext) {
        apexAnnotation.setAttributeValue(child.getText());
      }
    }
  }

  public void parseAnnotationName(ParseTree annotationName, Annotation annotation) {
    int nrOfChildern = annotationName.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = annotationName.getChild(i);
      if (child instanceof QualifiedNameContext) {
        parseQualifiedName(child, annotation);
      }
    }
  }

  /**
   * Each terminal child overwrites the qualified name, so the last token is kept: for a dotted
   * name such as a.HttpPost the stored name is HttpPost.
   */
  public void parseQualifiedName(ParseTree qualifiedName, Annotation annotation) {
    int nrOfChildern = qualifiedName.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = qualifiedName.getChild(i);
      if (child instanceof TerminalNodeImpl) {
        annotation.setQualifiedName(child.getText());
      }
    }
  }

  /**
   * Only member declarations are followed; the modifiers that sit beside the member in this node
   * are read later by parseMemberDeclaration through the member's parent.
   */
  public void parseClassBodyDeclaration(ParseTree classBodyDeclaration, ApexClass apexClass) {
    int nrOfChildern = classBodyDeclaration.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = classBodyDeclaration.getChild(i);
      if (child instanceof MemberDeclarationContext) {
        parseMemberDeclaration(child, apexClass);
      }
    }
  }

  /**
   * Receives the ClassBodyDeclaration that holds both the modifiers and the member, and sends each
   * Modifier child to parseModifier for this method.
   */
  private void parseMethodAnnotation(ParseTree classBodyDeclaration, ApexMethod apexMethod) {
    int nrOfChildern = classBodyDeclaration.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = classBodyDeclaration.getChild(i);
      if (child instanceof ModifierContext) {
        parseModifier(child, apexMethod);
      }
    }
  }

  /**
   * A method is added to the class before its subtree is parsed, so it is present even if its
   * declaration yields nothing. Its annotations are read from the parent node because the
   * modifiers are siblings of this member node, not its children. A field adds one Parameter per
   * declared variable, and a nested class becomes its own ApexClass, added as an inner class and
   * parsed recursively.
   */
  public void parseMemberDeclaration(ParseTree memberDeclaration, ApexClass apexClass) {
    int nrOfChildern = memberDeclaration.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = memberDeclaration.getChild(i);
      if (child instanceof MethodDeclarationContext) {
        ApexMethod apexMethod = new ApexMethod();
        apexClass.addMethod(apexMethod);
        parseMethodAnnotation(memberDeclaration.getParent(), apexMethod);
        parseMethodDeclaration(child, apexMethod);
      } else if (child instanceof FieldDeclarationContext) {
        apexClass.addMembers(parseFieldDeclaration(child));
      } else if (child instanceof ClassDeclarationContext) {
        ApexClass innerClass = new ApexClass();
        apexClass.addInnerClass(innerClass);
        parseClassDeclaration(child, innerClass);
      }
    }
  }

  /**
   * The class name is the terminal just after the "class" keyword: for children "class", "Foo",
   * body, the keyword sits at index 0, so index 1 gives the name Foo. Terminals at other
   * positions, such as an extends keyword, are passed over.
   */
  public void parseClassDeclaration(ParseTree classDeclaration, ApexClass apexClass) {
    int nrOfChildern = classDeclaration.getChildCount();
    int classDeclaratorPosition = -1;
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = classDeclaration.getChild(i);
      if (child instanceof TerminalNodeImpl) {
        if (child.getText().equals("class")) {
          classDeclaratorPosition = i;
        } else if (i == classDeclaratorPosition + 1) {
          apexClass.setName(child.getText());
        }
      } else if (child instanceof ClassBodyContext) {
        parseClassBody(child, apexClass);
      }
    }
  }

  public void parseClassBody(ParseTree classBody, ApexClass apexClass) {
    int nrOfChildern = classBody.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = classBody.getChild(i);
      if (child instanceof ClassBodyDeclarationContext) {
        parseClassBodyDeclaration(child, apexClass);
      }
    }
  }

  /**
   * One Type is built from the type node and shared by every variable in the statement: "String a,
   * b;" yields two Parameters holding the same Type object. The type child must come before the
   * declarators, otherwise they receive a null type.
   */
  public List<Parameter> parseFieldDeclaration(ParseTree fieldDeclaration) {
    int nrOfChildern = fieldDeclaration.getChildCount();
    Type type = null;
    List<Parameter> parameters = new ArrayList<>();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = fieldDeclaration.getChild(i);
      if (child instanceof TypeContext) {
        type = new Type();
        parseType(child, type);
      } else if (child instanceof VariableDeclaratorsContext) {
        parameters.addAll(parseVariableDeclarators(child, type));
      }
    }
    return parameters;
  }

  /**
   * Collects the Parameters of a comma-separated declarator list in source order.
   */
  public List<Parameter> parseVariableDeclarators(ParseTree variableDeclarators, Type type) {
    List<Parameter> parameters = new ArrayList<>();
    int nrOfChildern = variableDeclarators.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = variableDeclarators.getChild(i);
      if (child instanceof VariableDeclaratorContext) {
        parameters.addAll(parseVariableDeclarator(child, type));
      }
    }
    return parameters;
  }

  /**
   * Builds a Parameter for the declarator's identifier and recurses into any nested declarator
   * child; an initializer after "=" adds nothing.
   */
  public List<Parameter> parseVariableDeclarator(ParseTree variableDeclarator, Type type) {
    List<Parameter> parameters = new ArrayList<>();
    int nrOfChildern = variableDeclarator.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = variableDeclarator.getChild(i);
      if (child instanceof VariableDeclaratorIdContext) {
        Parameter variable = new Parameter();
        variable.setType(type);
        parseVariableDeclaratorId(child, variable);
        parameters.add(variable);
      } else if (child instanceof VariableDeclaratorContext) {
        parameters.addAll(parseVariableDeclarator(child, type));
      }
    }
    return parameters;
  }

  /**
   * Each terminal child overwrites the name, so the last terminal of the identifier node is kept.
   */
  public void parseVariableDeclaratorId(ParseTree variableDeclaratorId, Parameter variable) {
    int nrOfChildern = variableDeclaratorId.getChildCount();
    for (int i = 0; i < nrOfChildern; i++) {
      ParseTree child = variableDeclaratorId.getChild(i);
      if (child instanceof TerminalNodeImpl) {
        variable.setParameterName(child.getText());
      }
    }
  }

  /**
   * Expects the children in the order return type, method name, formal parameters. A terminal
   * return type such as void becomes an output Parameter built from the token text; a type subtree
   * goes through parseFormalParameters and its first Parameter is the output. Example: "Account
   * get(String id)" gives output Account, name get and one input id of type String.
   */
  public void parseMethodDeclaration(ParseTree methodDeclaration, ApexMethod method) {
    if (methodDeclaration.getChildCount() > 0) {
      ParseTree outputType = methodDeclaration.getChild(0);
      if (outputType instanceof TerminalNodeImpl) {
        Parameter outputParameter = new Parameter(outputType.toString());
        method.setOutput(outputParameter);
      } else {
        List<Parameter> outputParameterList = new ArrayList<>();
        parseFormalParameters(outputType, outputParameterList);
        method.setOutput(outputParameterList.get(0));
      }
      ParseTree methodName = methodDeclaration.getChild(1);
      method.setName(methodName.getText());
      ParseTree inputParameters = methodDeclaration.getChild(2);
      List<Parameter> inputParametersList = new ArrayList<>();
      parseFormalParameters(inputParameters, inputParametersList);
      method.setInputParameters(inputParametersList);
    }
  }

  /**
   * Trailing terminals are gathered and, when they form brackets such as "[]", the type becomes a
   * list of itself: a new Type made from the parsed one is set as the generic type, and
   * parameterType is cleared and flagged as a list. Example: "Account[]" ends as a list Type whose
   * generic type is named Account.
   */
  public void parseType(ParseTree type, Type parameterType) {
    int noOfChildren = type.getChildCount();
    if (noOfChildren > 0) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < noOfChildren; i++) {
        ParseTree child = type.getChild(i);
        if (child instanceof ClassOrInterfaceTypeContext) {
          parseClassOrInterfaceType(child, parameterType);
        } else if (child instanceof TerminalNodeImpl) {
          sb.append(child.getText());
        }
      }
      if (sb.toString().startsWith("[") && sb.toString().endsWith("]")) {
        Type genericType = new Type(parameterType);
        parameterType.clear();
        parameterType.setGenericTypeName(genericType);
        parameterType.setList(true);
        sb.setLength(0);
      }
    }
  }

  /**
   * List and Map tokens, matched case-insensitively, set the collection flags instead of joining
   * the name; all other terminals, dots included, are joined, so "Outer.Inner" keeps its dotted
   * name. Type arguments of a list or map go into a new inner Type set as the generic type:
   * "List<Contact>" gives a list whose generic type is Contact, with the outer name left unset.
   * For any other generic type the arguments are parsed into the same Type. The name is set, and
   * possibly recorded, only when some terminal text was gathered.
   */
  public void parseClassOrInterfaceType(ParseTree classOrInterfaceType, Type parameterType) {
    int noOfChildren = classOrInterfaceType.getChildCount();
    if (noOfChildren > 0) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < noOfChildren; i++) {
        ParseTree child = classOrInterfaceType.getChild(i);
        if (child instanceof TerminalNodeImpl) {
          if (child.getText().toLowerCase().equals("list")) {
            parameterType.setList(true);
          } else if (child.getText().toLowerCase().equals("map")) {
            parameterType.setMap(true);
          } else {
            sb.append(child.getText());
          }
        } else if (child instanceof TypeArgumentsContext) {
          if (!parameterType.isList() && !parameterType.isMap()) {
            parseTypeArguments(child, parameterType);
          } else {
            Type parameterInnerType = new Type();
            parameterType.setGenericTypeName(parameterInnerType);
            parseTypeArguments(child, parameterInnerType);
          }
        }
      }
      if (!sb.toString().isEmpty()) {
        setTypeName(parameterType, sb.toString());
      }
    }
  }

  /**
   * Every type argument is parsed into the same Type in order, so for "Map<String, Account>" the
   * second argument runs after the first on one object and the later name overwrites the earlier.
   */
  public void parseTypeArguments(ParseTree typeArguments, Type parameterType) {
    int noOfChildren = typeArguments.getChildCount();
    if (noOfChildren > 0) {
      for (int i = 0; i < noOfChildren; i++) {
        ParseTree child = typeArguments.getChild(i);
        if (child instanceof TypeArgumentContext) {
          parseTypeArgument(child, parameterType);
        }

      }
    }
  }

  /**
   * Only a Type child is followed; an argument without one, such as a bare ?, leaves the Type
   * unchanged.
   */
  public void parseTypeArgument(ParseTree typeArgument, Type parameterType) {
    int noOfChildren = typeArgument.getChildCount();
    if (noOfChildren > 0) {
      for (int i = 0; i < noOfChildren; i++) {
        ParseTree child = typeArgument.getChild(i);
        if (child instanceof TypeContext) {
          parseType(child, parameterType);
        }

      }
    }
  }

  /**
   * Serves two node kinds: a method's parameter node, with parentheses around a
   * FormalParameterList, and a return type node, whose ClassOrInterfaceType, Type or PrimitiveType
   * children each add one Parameter. Terminal text is gathered, and if it forms bracket pairs the
   * last Parameter's type is flagged as a list: "Account[]" gives one Parameter of type Account
   * marked as a list. For "(String id)" the gathered "()" does not match, so nothing is flagged.
   */
  public void parseFormalParameters(ParseTree formalParameters, List<Parameter> parameterList) {
    int noOfChildren = formalParameters.getChildCount();
    if (noOfChildren > 0) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < noOfChildren; i++) {
        ParseTree child = formalParameters.getChild(i);
        if (child instanceof ClassOrInterfaceTypeContext) {
          Parameter parameter = new Parameter();
          Type parameterType = new Type();
          parameter.setType(parameterType);
          parameterList.add(parameter);
          parseClassOrInterfaceType(child, parameterType);
        } else if (child instanceof TerminalNodeImpl) {
          sb.append(child.getText());
        } else if (child instanceof PrimitiveTypeContext) {
          Parameter parameter = new Parameter(child.getText());
          parameterList.add(parameter);
        } else if (child instanceof FormalParameterListContext) {
          // Brackets gathered before a parameter list mark the Parameter at index i - 1 as a list,
          // and the buffer is cleared so the check after the loop does not apply them again.
          if (sb.toString().startsWith("[") && sb.toString().endsWith("]")) {
            parameterList.get(i - 1).getType().setList(true);
            sb.setLength(0);
          }
          parseFormalParameterList(child, parameterList);
        } else if (child instanceof TypeContext) {
          Parameter parameter = new Parameter();
          Type parameterType = new Type();
          parameter.setType(parameterType);
          parameterList.add(parameter);
          parseType(child, parameterType);
        }
      }

      if (sb.toString().startsWith("[") && sb.toString().endsWith("]")) {
        parameterList.get(parameterList.size() - 1).getType().setList(true);
        sb.setLength(0);
      }
    }
  }

  /**
   * Adds one Parameter per FormalParameter child in source order; separating commas are skipped.
   */
  public void parseFormalParameterList(ParseTree formalParameterList, List<Parameter> parameterList) {
    int noOfChildren = formalParameterList.getChildCount();
    if (noOfChildren > 0) {
      for (int i = 0; i < noOfChildren; i++) {
        ParseTree child = formalParameterList.getChild(i);
        if (child instanceof FormalParameterContext) {
          parseFormalParameter(child, parameterList);
        }
      }

    }
  }

  /**
   * Takes the type from a Type or primitive node and the name from the identifier node; the
   * Parameter is added even when neither was found, leaving those fields unset.
   */
  public void parseFormalParameter(ParseTree formalParameter, List<Parameter> parameterList) {
    int noOfChildren = formalParameter.getChildCount();
    if (noOfChildren > 0) {
      Parameter parameter = new Parameter();
      for (int i = 0; i < noOfChildren; i++) {
        ParseTree child = formalParameter.getChild(i);
        if (child instanceof TypeContext) {
          Type parameterType = new Type();
          parameter.setType(parameterType);
          parseType(child, parameterType);
        } else if (child instanceof VariableDeclaratorIdContext) {
          parameter.setParameterName(parseVariableDeclaratorId(child));
        } else if (child instanceof PrimitiveTypeContext) {
          parameter.setType(new Type(child.getText()));
        }
      }
      parameterList.add(parameter);
    }
  }

  /**
   * Returns the text of the identifier node's first child, or an empty string when it has none;
   * unlike the overload taking a Parameter, this reads the first child, not the last.
   */
  public String parseVariableDeclaratorId(ParseTree variableDeclaratorId) {
    String variableId = "";
    int noOfChildren = variableDeclaratorId.getChildCount();
    if (noOfChildren > 0) {
      variableId = variableDeclaratorId.getChild(0).toString();
    }
    return variableId;
  }

  /**
   * Returns the field itself, so the caller also sees names recorded by later parse calls on this
   * helper.
   */
  public List<String> getCustomTypesEncountered() {
    return customTypesEncountered;
  }

  /**
   * Replaces the list that setTypeName appends to; names recorded afterwards go into the supplied
   * list.
   */
  public void setCustomTypesEncountered(List<String> customTypesEncountered) {
    this.customTypesEncountered = customTypesEncountered;
  }

}
