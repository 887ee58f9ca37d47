/*
 * Mutable beans for a global describe. The outer class holds the encoding, the maximum batch size
 * and a list with one entry per SObject type. The nested class holds each type's name, labels, key
 * prefix and capability flags. Both have only plain getters and setters, so any flag never set
 * reads false and any string or list never set reads null.
 */
package org.mule.extension.salesforce.api.metadata;

import java.io.Serializable;
import java.util.List;

/**
 * Describe of all the SObject types of the organization.
 */
public class DescribeGlobalResult implements Serializable {

  /**
   * Fixed at 1 so that streams written before a field was added still read, with the new field
   * left at its default. Changing a field's type breaks older streams.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Kept as the string given; nothing here checks that it names a known charset.
   */
  private String encoding;
  /**
   * Reads 0 until set; nothing in this class enforces it as a limit on anything.
   */
  private int maxBatchSize;
  /**
   * Null until set and kept by reference. For serialization to succeed, the list implementation
   * must also be serializable.
   */
  private List<DescribeGlobalSObjectResult> sobjects;

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public int getMaxBatchSize() {
    return maxBatchSize;
  }

  public void setMaxBatchSize(int maxBatchSize) {
    this.maxBatchSize = maxBatchSize;
  }

  /**
   * Returns the stored list itself, so a caller that adds or removes entries changes this result.
   */
  public List<DescribeGlobalSObjectResult> getSobjects() {
    return sobjects;
  }

  public void setSobjects(List<DescribeGlobalSObjectResult> sobjects) {
    this.sobjects = sobjects;
  }

  /**
   * Describe of one SObject type within a global describe.
   */
  public static class DescribeGlobalSObjectResult implements Serializable {

    /**
     * The class is static, so each entry holds no hidden reference to the outer result and can be
     * built and serialized on its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All the boolean flags are primitives that read false until set, so a flag the source never
     * sent can't be told apart from an explicit false.
     */
    private boolean activateable;
    private boolean createable;
    private boolean custom;
    private boolean customSetting;
    private boolean deletable;
    private boolean deprecatedAndHidden;
    private boolean feedEnabled;
    /**
     * The key prefix, label, plural label and name are strings that stay null until set.
     */
    private String keyPrefix;
    private String label;
    private String labelPlural;
    private boolean layoutable;
    private boolean mergeable;
    private boolean mruEnabled;
    private String name;
    private boolean queryable;
    private boolean replicateable;
    private boolean retrieveable;
    private boolean searchable;
    private boolean triggerable;
    private boolean undeleteable;
    private boolean updateable;

    public boolean isActivateable() {
      return activateable;
    }

    public void setActivateable(boolean activateable) {
      this.activateable = activateable;
    }

    public boolean isCreateable() {
      return createable;
    }

    public void setCreateable(boolean createable) {
      this.createable = createable;
    }

    public boolean isCustom() {
      return custom;
    }

    public void setCustom(boolean custom) {
      this.custom = custom;
    }

    public boolean isCustomSetting() {
      return customSetting;
    }

    public void setCustomSetting(boolean customSetting) {
      this.customSetting = customSetting;
    }

    public boolean isDeletable() {
      return deletable;
    }

    public void setDeletable(boolean deletable) {
      this.deletable = deletable;
    }

    public boolean isDeprecatedAndHidden() {
      return deprecatedAndHidden;
    }

    public void setDeprecatedAndHidden(boolean deprecatedAndHidden) {
      this.deprecatedAndHidden = deprecatedAndHidden;
    }

    public boolean isFeedEnabled() {
      return feedEnabled;
    }

    public void setFeedEnabled(boolean feedEnabled) {
      this.feedEnabled = feedEnabled;
    }

    public String getKeyPrefix() {
      return keyPrefix;
    }

    public void setKeyPrefix(String keyPrefix) {
      this.keyPrefix = keyPrefix;
    }

    public String getLabel() {
      return label;
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public String getLabelPlural() {
      return labelPlural;
    }

    public void setLabelPlural(String labelPlural) {
      this.labelPlural = labelPlural;
    }

    public boolean isLayoutable() {
      return layoutable;
    }

    public void setLayoutable(boolean layoutable) {
      this.layoutable = layoutable;
    }

    public boolean isMergeable() {
      return mergeable;
    }

    public void setMergeable(boolean mergeable) {
      this.mergeable = mergeable;
    }

    public boolean isMruEnabled() {
      return mruEnabled;
    }

    public void setMruEnabled(boolean mruEnabled) {
      this.mruEnabled = mruEnabled;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public boolean isQueryable() {
      return queryable;
    }

    public void setQueryable(boolean queryable) {
      this.queryable = queryable;
    }

    public boolean isReplicateable() {
      return replicateable;
    }

    public void setReplicateable(boolean replicateable) {
      this.replicateable = replicateable;
    }

    public boolean isRetrieveable() {
      return retrieveable;
    }

    public void setRetrieveable(boolean retrieveable) {
      this.retrieveable = retrieveable;
    }

    public boolean isSearchable() {
      return searchable;
    }

    public void setSearchable(boolean searchable) {
      this.searchable = searchable;
    }

    public boolean isTriggerable() {
      return triggerable;
    }

    public void setTriggerable(boolean triggerable) {
      this.triggerable = triggerable;
    }

    public boolean isUndeleteable() {
      return undeleteable;
    }

    public void setUndeleteable(boolean undeleteable) {
      this.undeleteable = undeleteable;
    }

    public boolean isUpdateable() {
      return updateable;
    }

    public void setUpdateable(boolean updateable) {
      this.updateable = updateable;
    }
  }
}
