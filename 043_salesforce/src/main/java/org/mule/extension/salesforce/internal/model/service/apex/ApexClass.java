/*
 * Models an Apex class as a serializable tree: its annotation, member parameters, methods, nested
 * inner classes and name. The list getters return fresh copies, so entries can be added only
 * through addMembers, addMethod and addInnerClass. getUrlWildCardParameters reads the class
 * annotation and produces one placeholder label for each '*' wildcard in a urlMapping value.
 */
package org.mule.extension.salesforce.internal.model.service.apex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApexClass implements Serializable {

  private static final long serialVersionUID = -7159630473377702037L;
  private Annotation classAnnotation;
  private List<Parameter> members = new ArrayList<>();
  private List<ApexMethod> methods = new ArrayList<>();
  private List<ApexClass> innerClasses = new ArrayList<>();
  private String name;

  public ApexClass() {}

  public Annotation getClassAnnotation() {
    return classAnnotation;
  }

  public void setClassAnnotation(Annotation classAnnotation) {
    this.classAnnotation = classAnnotation;
  }

  /**
   * Returns a copy, so changes to the returned list do not reach this class. The same holds for
   * getMethods and getInnerClasses.
   */
  public List<Parameter> getMembers() {
    return new ArrayList<>(members);
  }

  public void addMembers(List<Parameter> members) {
    this.members.addAll(members);
  }

  public List<ApexMethod> getMethods() {
    return new ArrayList<>(methods);
  }

  public void addMethod(ApexMethod method) {
    methods.add(method);
  }

  public List<ApexClass> getInnerClasses() {
    return new ArrayList<>(innerClasses);
  }

  public void addInnerClass(ApexClass innerClass) {
    innerClasses.add(innerClass);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<String> getUrlWildCardParameters() {
    List<String> results = new ArrayList<>();
    if (classAnnotation != null && "urlMapping".equals(classAnnotation.getAttributeKey())
        && classAnnotation.getAttributeValue() != null) {
      String urlCopy = classAnnotation.getAttributeValue();
      // one parameter label per '*' wildcard in the URL mapping
      int index = urlCopy.indexOf('*');
      int count = 0;
      while (index != -1) {
        count = count + 1;
        // Cutting the string just after each match moves the next search past it, so the loop ends
        // once no '*' is left.
        urlCopy = urlCopy.substring(index + 1);
        index = urlCopy.indexOf('*');
        String parameterLabel = "Parameter" + count;
        results.add(parameterLabel);
      }
    }
    return results;
  }
}
