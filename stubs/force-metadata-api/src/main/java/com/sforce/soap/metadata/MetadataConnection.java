// Stand-in for outside code: the Salesforce Metadata API binding of MetadataConnection.
package com.sforce.soap.metadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;
import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.bind.XMLizable;
import com.sforce.ws.bind.XmlObject;
import com.sforce.ws.parser.XmlOutputStream;
import com.sforce.ws.transport.SoapConnection;

/**
 * Client of the Metadata API: each call sends its request to the configured service endpoint with the session
 * header, and reads the answer's "result" elements.
 */
public class MetadataConnection {

  static final String NS = "http://soap.sforce.com/2006/04/metadata";

  private final ConnectorConfig config;
  private final SessionHeader_element sessionHeader = new SessionHeader_element();
  private final TypeMapper typeMapper = new TypeMapper();

  public MetadataConnection(ConnectorConfig config) throws ConnectionException {
    this.config = config;
    this.typeMapper.setConfig(config);
    sessionHeader.setSessionId(config.getSessionId());
  }

  public ConnectorConfig getConfig() {
    return config;
  }

  public SessionHeader_element getSessionHeader() {
    return sessionHeader;
  }

  /**
   * Only the operations below exist here; the library class has more, such as cancelDeploy and
   * deployRecentValidation.
   */
  public SaveResult[] createMetadata(Metadata[] metadata) throws ConnectionException {
    List<SaveResult> results = new ArrayList<>();
    for (XmlObject result : call("createMetadata", "metadata", metadata)) {
      results.add(new SaveResult(result));
    }
    return results.toArray(new SaveResult[0]);
  }

  public SaveResult[] updateMetadata(Metadata[] metadata) throws ConnectionException {
    List<SaveResult> results = new ArrayList<>();
    for (XmlObject result : call("updateMetadata", "metadata", metadata)) {
      results.add(new SaveResult(result));
    }
    return results.toArray(new SaveResult[0]);
  }

  public UpsertResult[] upsertMetadata(Metadata[] metadata) throws ConnectionException {
    List<UpsertResult> results = new ArrayList<>();
    for (XmlObject result : call("upsertMetadata", "metadata", metadata)) {
      results.add(new UpsertResult(result));
    }
    return results.toArray(new UpsertResult[0]);
  }

  public DeleteResult[] deleteMetadata(String type, String[] fullNames) throws ConnectionException {
    List<DeleteResult> results = new ArrayList<>();
    for (XmlObject result : call("deleteMetadata", "type", type, "fullNames", fullNames)) {
      results.add(new DeleteResult(result));
    }
    return results.toArray(new DeleteResult[0]);
  }

  public SaveResult renameMetadata(String type, String oldFullName, String newFullName) throws ConnectionException {
    return new SaveResult(single(call("renameMetadata", "type", type, "oldFullName", oldFullName, "newFullName", newFullName)));
  }

  public ReadResult readMetadata(String type, String[] fullNames) throws ConnectionException {
    return new ReadResult(single(call("readMetadata", "type", type, "fullNames", fullNames)));
  }

  public FileProperties[] listMetadata(ListMetadataQuery[] queries, double asOfVersion) throws ConnectionException {
    List<FileProperties> results = new ArrayList<>();
    for (XmlObject result : call("listMetadata", "queries", queries, "asOfVersion", asOfVersion)) {
      results.add(new FileProperties(result));
    }
    return results.toArray(new FileProperties[0]);
  }

  public DescribeMetadataResult describeMetadata(double asOfVersion) throws ConnectionException {
    return new DescribeMetadataResult(single(call("describeMetadata", "asOfVersion", asOfVersion)));
  }

  public AsyncResult deploy(byte[] zipFile, DeployOptions deployOptions) throws ConnectionException {
    return new AsyncResult(single(call("deploy", "ZipFile", java.util.Base64.getEncoder().encodeToString(zipFile),
                                       "DeployOptions", deployOptions)));
  }

  public DeployResult checkDeployStatus(String asyncProcessId, boolean includeDetails) throws ConnectionException {
    return new DeployResult(single(call("checkDeployStatus", "asyncProcessId", asyncProcessId, "includeDetails",
                                        includeDetails)));
  }

  public AsyncResult retrieve(RetrieveRequest retrieveRequest) throws ConnectionException {
    return new AsyncResult(single(call("retrieve", "retrieveRequest", retrieveRequest)));
  }

  public RetrieveResult checkRetrieveStatus(String asyncProcessId, boolean includeZip) throws ConnectionException {
    return new RetrieveResult(single(call("checkRetrieveStatus", "asyncProcessId", asyncProcessId, "includeZip", includeZip)));
  }

  private static XmlObject single(List<XmlObject> results) throws ConnectionException {
    if (results.isEmpty()) {
      throw new ConnectionException("The service answered without a result");
    }
    return results.get(0);
  }

  /** Sends one request, its arguments given as name, value pairs (an array value repeats the element). */
  private List<XmlObject> call(String operation, Object... namesAndValues) throws ConnectionException {
    XmlObject request = new XmlObject(new QName(NS, operation));
    for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
      String name = (String) namesAndValues[i];
      Object value = namesAndValues[i + 1];
      if (value instanceof Object[]) {
        for (Object item : (Object[]) value) {
          request.addField(name, toXml(name, item));
        }
      } else if (value != null) {
        request.addField(name, toXml(name, value));
      }
    }
    SoapConnection connection = new SoapConnection(config.getServiceEndpoint(), NS, typeMapper, config);
    // Each request carries only the SessionHeader, while the library class also offers setters for
    // further headers such as CallOptions and DebuggingHeader and sends those too.
    connection.addHeader(new QName(NS, "SessionHeader"), sessionHeader);
    XmlObject response = (XmlObject) connection.send("", new QName(NS, operation), request,
                                                     new QName(NS, operation + "Response"), XmlObject.class);
    List<XmlObject> results = new ArrayList<>();
    Iterator<XmlObject> children = response.getChildren("result");
    while (children.hasNext()) {
      results.add(children.next());
    }
    return results;
  }

  private static Object toXml(String name, Object value) {
    if (value instanceof XmlSerializable) {
      return ((XmlSerializable) value).toXml(new QName(NS, name));
    }
    if (value instanceof XMLizable) {
      // a component writes itself (with its xsi:type) where the request holds it
      XMLizable component = (XMLizable) value;
      return new XmlObject(new QName(NS, name)) {

        @Override
        public void write(QName element, XmlOutputStream out, TypeMapper mapper) throws IOException {
          component.write(element, out, mapper);
        }
      };
    }
    return String.valueOf(value);
  }

  /** A request argument that is written as nested elements. */
  interface XmlSerializable {

    XmlObject toXml(QName name);
  }
}
