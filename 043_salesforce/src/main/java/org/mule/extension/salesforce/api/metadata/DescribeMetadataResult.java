/*
 * Holds the result of a metadata describe: organization-level values and a list of per-type
 * entries of the nested DescribeMetadataObject class. Both classes are serializable beans that are
 * filled through setters and compared by value. The outer equals delegates to List.equals, which
 * calls each entry's equals, so two results match only when their entries are equal and appear in
 * the same order.
 */
package org.mule.extension.salesforce.api.metadata;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class DescribeMetadataResult
    implements Serializable {

  /**
   * The fixed serialVersionUID keeps serialized forms compatible while the fields stay the same.
   * Changing it makes instances serialized earlier fail to deserialize.
   */
  private static final long serialVersionUID = -5343955717054634668L;

  private String organizationNamespace;
  private boolean partialSaveAllowed;
  private boolean testRequired;
  /**
   * This starts as null, unlike childXmlNames in the nested class, so callers must handle a
   * missing list.
   */
  private List<DescribeMetadataObject> metadataObjects;

  public String getOrganizationNamespace() {
    return organizationNamespace;
  }

  public void setOrganizationNamespace(String organizationNamespace) {
    this.organizationNamespace = organizationNamespace;
  }

  public boolean isPartialSaveAllowed() {
    return partialSaveAllowed;
  }

  public void setPartialSaveAllowed(boolean partialSaveAllowed) {
    this.partialSaveAllowed = partialSaveAllowed;
  }

  public boolean isTestRequired() {
    return testRequired;
  }

  public void setTestRequired(boolean testRequired) {
    this.testRequired = testRequired;
  }

  public List<DescribeMetadataObject> getMetadataObjects() {
    return metadataObjects;
  }

  public void setMetadataObjects(List<DescribeMetadataObject> metadataObjects) {
    this.metadataObjects = metadataObjects;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DescribeMetadataResult that = (DescribeMetadataResult) o;
    return partialSaveAllowed == that.partialSaveAllowed &&
        testRequired == that.testRequired &&
        Objects.equals(organizationNamespace, that.organizationNamespace) &&
        Objects.equals(metadataObjects, that.metadataObjects);
  }

  @Override
  public int hashCode() {
    return Objects.hash(organizationNamespace, partialSaveAllowed, testRequired, metadataObjects);
  }

  /**
   * The childXmlNames field is an array, so equals and hashCode use the Arrays helpers to compare
   * its contents rather than its identity.
   */
  public static class DescribeMetadataObject
      implements Serializable {

    private static final long serialVersionUID = 6547183018556491137L;

    /**
     * The empty array means a fresh entry reports no child names instead of null. The setter can
     * still store null, and Arrays.equals and Arrays.hashCode both accept null.
     */
    private String[] childXmlNames = new String[0];
    private String directoryName;
    private boolean inFolder;
    private boolean metaFile;
    private String suffix;
    private String xmlName;

    /**
     * The getter returns the stored array itself. A caller that changes it also changes this
     * entry's equality and hash code.
     */
    public String[] getChildXmlNames() {
      return childXmlNames;
    }

    public void setChildXmlNames(String[] childXmlNames) {
      this.childXmlNames = childXmlNames;
    }

    public String getDirectoryName() {
      return directoryName;
    }

    public void setDirectoryName(String directoryName) {
      this.directoryName = directoryName;
    }

    public boolean isInFolder() {
      return inFolder;
    }

    public void setInFolder(boolean inFolder) {
      this.inFolder = inFolder;
    }

    public boolean isMetaFile() {
      return metaFile;
    }

    public void setMetaFile(boolean metaFile) {
      this.metaFile = metaFile;
    }

    public String getSuffix() {
      return suffix;
    }

    public void setSuffix(String suffix) {
      this.suffix = suffix;
    }

    public String getXmlName() {
      return xmlName;
    }

    public void setXmlName(String xmlName) {
      this.xmlName = xmlName;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      DescribeMetadataObject that = (DescribeMetadataObject) o;
      return inFolder == that.inFolder &&
          metaFile == that.metaFile &&
          Arrays.equals(childXmlNames, that.childXmlNames) &&
          Objects.equals(directoryName, that.directoryName) &&
          Objects.equals(suffix, that.suffix) &&
          Objects.equals(xmlName, that.xmlName);
    }

    @Override
    public int hashCode() {
      // Objects.hash would hash the array by identity, so its content hash is folded in afterwards
      // with the usual 31 multiplier. For example, a result of 7 and an array hash of 3 give
      // 31*7+3 = 220.
      int result = Objects.hash(directoryName, inFolder, metaFile, suffix, xmlName);
      result = 31 * result + Arrays.hashCode(childXmlNames);
      return result;
    }

  }

}
