// Stand-in for outside code: the Salesforce Metadata API binding of DeployOptions.
package com.sforce.soap.metadata;

import javax.xml.namespace.QName;

import com.sforce.ws.bind.XmlObject;

/**
 * Holds four deploy options; the Salesforce binding has more, such as checkOnly and testLevel.
 */
public class DeployOptions implements MetadataConnection.XmlSerializable {

  private boolean ignoreWarnings;
  private boolean performRetrieve;
  private boolean purgeOnDelete;
  private boolean rollbackOnError;

  public void setIgnoreWarnings(boolean ignoreWarnings) {
    this.ignoreWarnings = ignoreWarnings;
  }

  public void setPerformRetrieve(boolean performRetrieve) {
    this.performRetrieve = performRetrieve;
  }

  public void setPurgeOnDelete(boolean purgeOnDelete) {
    this.purgeOnDelete = purgeOnDelete;
  }

  public void setRollbackOnError(boolean rollbackOnError) {
    this.rollbackOnError = rollbackOnError;
  }

  @Override
  public XmlObject toXml(QName name) {
    XmlObject xml = new XmlObject(name);
    xml.addField("ignoreWarnings", String.valueOf(ignoreWarnings));
    xml.addField("performRetrieve", String.valueOf(performRetrieve));
    xml.addField("purgeOnDelete", String.valueOf(purgeOnDelete));
    xml.addField("rollbackOnError", String.valueOf(rollbackOnError));
    return xml;
  }
}
