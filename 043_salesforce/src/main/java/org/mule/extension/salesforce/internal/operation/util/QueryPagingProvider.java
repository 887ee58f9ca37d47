/*
 * Turns each page of query records into XML strings for the runtime's streaming paging. The
 * SFPagingDelegate it wraps holds the paging state and makes the query and queryMore calls. This
 * class asks the delegate whether a page remains and takes the next batch of SObjects. It then
 * replaces null child values with empty strings and serializes each record as a records element in
 * the partner SOAP namespace. The total count and closing are passed straight to the delegate.
 */
package org.mule.extension.salesforce.internal.operation.util;

import com.sforce.soap.partner.sobject.SObject;
import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.bind.XmlObject;
import com.sforce.ws.parser.XmlOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

public class QueryPagingProvider
    implements PagingProvider<SalesforceConnection, Result<String, Void>> {

  private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(QueryPagingProvider.class);
  /**
   * Holds the paging position; this provider keeps no state of its own.
   */
  private final SFPagingDelegate sfPagingDelegate;

  public QueryPagingProvider(SFPagingDelegate sfPagingDelegate){
    logger.debug("QueryPagingProvider constructor called", () -> ConnectorLoggerImpl.quickMap(new Object[][] {{"sfPagingDelegate", sfPagingDelegate}}));
    this.sfPagingDelegate = sfPagingDelegate;
  }

  @Override
  public List<Result<String, Void>> getPage(SalesforceConnection connection) {
    if (!sfPagingDelegate.hasNext(connection)) {
      logger.debug("Returning empty list as iteration has finished");
      return Collections.emptyList();
    }

    List<Result<String, Void>> results = new ArrayList<>();
    // getNext returns the held batch and advances the delegate, so calling it a second time here
    // would skip a batch.
    SObject[] records = sfPagingDelegate.getNext(connection).getRecords();

    logger.debug("Sending object to flow. Total objects this page: " + records.length);

    for(SObject recordObject: records) {
      // Each record's null child values are set to empty strings before the record is written.
      updateNullsAsEmptyString(recordObject);
      results.add(Result.<String, Void>builder()
          .output(getRecordAsXmlString(new QName("urn:partner.soap.sforce.com", "records"), recordObject))
          .mediaType(MediaType.APPLICATION_XML)
          .build());
    }
    return results;
  }

  @Override
  public Optional<Integer> getTotalResults(SalesforceConnection connection) {
    return sfPagingDelegate.getTotalResults(connection);
  }

  @Override
  public void close(SalesforceConnection connection) throws MuleException {
    sfPagingDelegate.close(connection);
  }

  /**
   * Writes one SObject into an in-memory buffer and decodes it with the platform default charset.
   * An IOException is wrapped as an INVALID_RESPONSE module error so it surfaces with a connector
   * error type.
   */
  private static String getRecordAsXmlString(QName qName, SObject recordTag) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    try {
      XmlOutputStream xmlOutputStream = new XmlOutputStream(byteArrayOutputStream, true);
      TypeMapper typeMapper = new TypeMapper("sf", null, false);
      recordTag.write(qName, xmlOutputStream, typeMapper);
      xmlOutputStream.close();
      return byteArrayOutputStream.toString();
    } catch (IOException e) {
      throw new ModuleException("Exception while preparing the results page", SalesforceErrorType.INVALID_RESPONSE, e);
    }
  }

  /**
   * Walks the direct children and sets each null value to an empty string. It descends only into
   * children that had a null value, so a child holding a value keeps its nested elements
   * untouched.
   */
  private void updateNullsAsEmptyString(XmlObject recordObject) {
    if (recordObject.hasChildren()) {
      Iterator itr = recordObject.getChildren();
      while (itr.hasNext()) {
        XmlObject child = (XmlObject) itr.next();
        if (child.getValue() == null) {
          child.setValue("");
          updateNullsAsEmptyString(child);
        }
      }
    }
  }

}
