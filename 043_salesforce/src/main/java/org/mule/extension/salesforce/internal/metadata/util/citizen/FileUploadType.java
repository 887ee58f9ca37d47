/*
 * Maps three upload kinds to their object names; toString returns the name, and getType matches a
 * name back to its constant ignoring case.
 */
package org.mule.extension.salesforce.internal.metadata.util.citizen;

public enum FileUploadType {

  ATTACHMENT("Attachment"), DOCUMENT("Document"), CONTENT_VERSION("ContentVersion");

  private String fileUploadTypeName;

  private FileUploadType(String fileUploadTypeName) {

    this.fileUploadTypeName = fileUploadTypeName;
  }

  public String getFileUploadTypeName() {
    return fileUploadTypeName;
  }

  /**
   * Returns null rather than throwing when no name matches, for example for "Note". A null
   * argument also yields null, since equalsIgnoreCase returns false for null.
   */
  public static FileUploadType getType(String fileUploadTypeName) {
    for (FileUploadType fileUploadType : FileUploadType.values()) {
      if (fileUploadType.getFileUploadTypeName().equalsIgnoreCase(fileUploadTypeName)) {
        return fileUploadType;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return fileUploadTypeName;
  }
}
