/*
 * Collects every record a Workday Get operation returns for a changed-since window.
 * getWorkdayRecords fixes the window end once, then requests page after page through
 * WorkdayServiceImpl and parses each reply into a namespace-aware DOM. It reads the page count
 * from Response_Results and copies each element under Response_Data into its own byte stream keyed
 * by the record's WID. parse and serialize wrap their failures as PROCESSING_ERROR
 * WorkdayExceptions, and widOf throws one when a record has no WID.
 */
package com.garletia.connector.workday.extension.internal.source;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.error.WorkdayErrorType;
import com.garletia.connector.workday.extension.internal.error.exception.WorkdayException;
import com.garletia.connector.workday.extension.internal.service.WorkdayServiceImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.mule.runtime.api.util.Pair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads every record of one Get operation changed in a time window, page by page, and keys each
 * record by its WID.
 */
public class WorkdayRecordRetriever {

  private static final String WD_NS = "urn:com.workday/bsvc";

  /**
   * The current time in the given offset, such as "+05:30".
   */
  public OffsetDateTime getCurrentDateTimeWithOffset(String offset) {
    // ZoneOffset.of accepts forms such as Z, +05 or +05:30 within ±18:00 and throws
    // DateTimeException otherwise. toString gives ISO-8601 text ending in that offset.
    return OffsetDateTime.now(ZoneOffset.of(offset));
  }

  /**
   * Fills the request template (operation, version, from, through, page, operation) for each page
   * until the last one Workday reports, and answers the records with the attributes of the last
   * response.
   */
  public Pair<Map<String, InputStream>, Optional<SoapAttributes>> getWorkdayRecords(String requestTemplate, String serviceName,
                                                                                   String operation, String timezone,
                                                                                   String version, String encoding,
                                                                                   String updatedFrom,
                                                                                   WorkdayServiceImpl service,
                                                                                   Integer responseTimeout,
                                                                                   TimeUnit responseTimeoutUnit) {
    // Computed once before the loop, so every page request carries the same window end.
    final String updatedThrough = getCurrentDateTimeWithOffset(timezone).toString();
    // LinkedHashMap keeps records in response order. A WID seen again replaces the stored stream
    // but keeps its first position.
    final Map<String, InputStream> records = new LinkedHashMap<>();
    SoapAttributes attributes = null;
    int page = 1;
    // Starting at 1 means a reply without Total_Pages ends the loop after the first page.
    int totalPages = 1;
    do {
      // The template receives six arguments in this order: operation, version, from, through, page
      // and operation again.
      String request = String.format(requestTemplate, operation, version, updatedFrom, updatedThrough, page, operation);
      var result = service.invoke(serviceName, operation,
                                  new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)), null,
                                  responseTimeout, responseTimeoutUnit, encoding);
      // Overwritten on each page, so only the last response's attributes are returned.
      attributes = result.getAttributes().orElse(null);
      Document response = parse(result.getOutput());
      Element results = first(response.getDocumentElement(), "Response_Results");
      Element totalPagesElement = results != null ? first(results, "Total_Pages") : null;
      if (totalPagesElement != null) {
        // Parsed as a double and truncated, so text such as 3 or 3.0 both yield 3. Non-numeric
        // text throws an unwrapped NumberFormatException.
        totalPages = (int) Double.parseDouble(totalPagesElement.getTextContent().trim());
      }
      Element data = first(response.getDocumentElement(), "Response_Data");
      if (data != null) {
        // Walks direct children only; the instanceof check skips text nodes such as whitespace
        // between records.
        for (Node record = data.getFirstChild(); record != null; record = record.getNextSibling()) {
          if (record instanceof Element) {
            records.put(widOf((Element) record), new ByteArrayInputStream(serialize(record)));
          }
        }
      }
      // Trace with Total_Pages 3: pages 1, 2 and 3 are fetched, page becomes 4 and the loop stops.
      // With Total_Pages 0, only page 1 is fetched.
      page++;
    } while (page <= totalPages);
    return new Pair<>(records, Optional.ofNullable(attributes));
  }

  /**
   * Returns the first wd:ID in document order, at any depth within the record, whose namespaced
   * wd:type is WID; an unprefixed type attribute does not match. Calling equals on the constant
   * keeps an absent attribute from throwing.
   */
  private static String widOf(Element record) {
    NodeList ids = record.getElementsByTagNameNS(WD_NS, "ID");
    for (int i = 0; i < ids.getLength(); i++) {
      Element id = (Element) ids.item(i);
      if ("WID".equals(id.getAttributeNS(WD_NS, "type"))) {
        return id.getTextContent().trim();
      }
    }
    throw new WorkdayException("A " + record.getLocalName() + " record carries no WID", WorkdayErrorType.PROCESSING_ERROR,
                               null);
  }

  /**
   * Searches all descendants, not only children, and returns the first match in document order, or
   * null if there is none.
   */
  private static Element first(Element parent, String localName) {
    NodeList found = parent.getElementsByTagNameNS(WD_NS, localName);
    return found.getLength() > 0 ? (Element) found.item(0) : null;
  }

  /**
   * Namespace awareness is needed for the getElementsByTagNameNS lookups to match, and the
   * secure-processing feature is turned on for the parser. Any setup or parse failure becomes a
   * WorkdayException that keeps the cause.
   */
  private static Document parse(InputStream input) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      return factory.newDocumentBuilder().parse(input);
    } catch (Exception e) {
      throw new WorkdayException("Unable to read the Workday response", WorkdayErrorType.PROCESSING_ERROR, e);
    }
  }

  /**
   * Performs an identity transform of one record node. The XML declaration is dropped, so each
   * stream holds only the record element.
   */
  private static byte[] serialize(Node node) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      transformer.transform(new DOMSource(node), new StreamResult(out));
      return out.toByteArray();
    } catch (Exception e) {
      throw new WorkdayException("Unable to write a Workday record", WorkdayErrorType.PROCESSING_ERROR, e);
    }
  }
}
