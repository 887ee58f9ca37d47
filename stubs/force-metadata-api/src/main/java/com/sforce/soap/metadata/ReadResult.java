// Stand-in for outside code: the Salesforce Metadata API binding of ReadResult.
package com.sforce.soap.metadata;

import java.util.List;

import com.sforce.ws.bind.XmlObject;

/** Components read by readMetadata, each as a Metadata carrying its full name. */
public class ReadResult {

  private final Metadata[] records;

  ReadResult(XmlObject xml) {
    List<XmlObject> elements = XmlValues.children(xml, "records");
    records = new Metadata[elements.size()];
    for (int i = 0; i < records.length; i++) {
      records[i] = new Metadata();
      records[i].setFullName(XmlValues.text(elements.get(i), "fullName"));
    }
  }

  public Metadata[] getRecords() {
    return records;
  }
}
