/*
 * Describes a library dependency that a jar satisfies, located either by class name or by a file
 * name regular expression, with an optional suggested coordinate string. The constructor supplies
 * a default label when none is given, wraps the coordinates in an Optional, and computes ambiguity
 * once for the superclass.
 */
package org.mule.tooling.model.module;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class RequiredJar extends AbstractRequirement {

  public static final String TYPE_ID = "jar";
  /**
   * Regular expression matching any whole name that ends in .jar, such as driver-1.2.jar.
   */
  public static final String ANY_JAR = "(.*)\\.jar";

  private final String className;

  private final String fileName;

  private final String emptyLocationLabel;

  private final Optional<String> suggestedCoordinates;

  public RequiredJar(String displayName, String className, String fileName, String emptyLocationLabel,
                     String suggestedCoordinates, boolean required) {
    super(displayName, required, isAmbiguous(fileName, className));
    this.className = className;
    this.fileName = fileName;
    this.emptyLocationLabel = StringUtils.isEmpty(emptyLocationLabel) ? "Please add required library" : emptyLocationLabel;
    this.suggestedCoordinates = StringUtils.isEmpty(suggestedCoordinates) ? Optional.<String>empty() : Optional.of(suggestedCoordinates);
  }

  /**
   * && binds tighter than ||, so this is true either when the file name equals ANY_JAR or when
   * both names are empty; a class name alone, or any other file name, gives false.
   */
  private static boolean isAmbiguous(String fileName, String className) {
    if (StringUtils.isNotEmpty(fileName) && ANY_JAR.equals(fileName)
        || (StringUtils.isEmpty(fileName) && StringUtils.isEmpty(className))) {
      return true;
    }
    return false;
  }

  @Override
  public String getTypeId() {
    return TYPE_ID;
  }

  @Override
  public String toString() {
    return "RequiredJar [name=" + getName() + "]";
  }

  public String getClassName() {
    return className;
  }

  @Override
  public void accept(RequirementVisitor visitor) {
    visitor.visitRequiredJar(this);
  }


  @Override
  public String getErrorMesssage() {
    StringBuilder builder = new StringBuilder();
    builder.append(getName());
    builder.append(" is missing.");
    return builder.toString();
  }

  @Override
  public Collection<String> getAllowedFileExtensions() {
    return ImmutableList.of("*.jar", "*.zip");
  }
  
  @Override
  public String getAddButtonText() {
    return "Add JAR...";
  }

  public String getFileName() {
    return fileName;
  }

  /**
   * getFileName is used as a regular expression that must match the whole argument; with ANY_JAR,
   * driver.jar gives true and driver.zip gives false, and a null argument gives false.
   */
  public boolean fileNameMatches(String fileName) {
    if(fileName !=null  && fileName.matches(getFileName())){
      return true;
    }    
    return false;
  }

  @Override
  public String getEmptyLocationLabel() {
    return emptyLocationLabel;
  }

  public Optional<String> getSuggestedCoordinates() {
    return suggestedCoordinates;
  }

}
