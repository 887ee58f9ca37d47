/*
 * Keeps one process-wide, in-memory map from WSDL location to either its parsed javax.wsdl
 * Definition or the error message string that parsing produced, so editors can ask for a WSDL
 * repeatedly without rereading it. Lookups go through getServiceDefinitionOrError or
 * getServiceDefinition. They reuse an entry only when the cache preference is on, the location is
 * already stored and, for a readable local file, its modification time has not moved past the one
 * recorded at caching time. Otherwise they parse again with the WSDL4J reader and store the result
 * when caching is enabled. clear and invalidateWSDL drop entries so the next lookup reparses.
 */
package org.mule.tooling.webservice.consumer.utils;

import com.ibm.wsdl.extensions.schema.SchemaSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.wsdl.BindingInput;
import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.mime.MIMEPart;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.util.ObjectHolder;
import org.mule.tooling.utils.networking.ProxyBasedInputStreamFactory;
import org.mule.tooling.webservice.consumer.WSCPlugin;
import org.xml.sax.InputSource;

/**
 * Supposed workflow is:
 * 
 * retrieve the Service Definition every time it changes.
 * 
 */
public class WSCDefinitionCache {
  /**
   * Values are either a Definition or a String error message; failures are stored too, so a bad
   * location is not reparsed until it is cleared, invalidated or its file changes.
   */
  private Map<String, Object> definitions = new HashMap<>();
  /**
   * Last-modified milliseconds for locations that were readable files when cached, or -1 if the
   * time could not be read.
   */
  private Map<String, Long> fsWsdlTimestamps = new HashMap<>();
  private static WSCDefinitionCache instance = new WSCDefinitionCache();

  private WSCDefinitionCache() {}

  public static WSCDefinitionCache getInstance() {
    return instance;
  }

  /**
   * Returns the raw cached value, so callers must check for a Definition versus an error String; a
   * script location yields null. A miss here parses under a modal progress dialog.
   */
  public Object getServiceDefinitionOrError(String wsdlLocation) {
    boolean isCacheEnable = WSCPlugin.getDefault().isCacheEnabled();

    if (isCacheEnable && !isLocalWsdlAndWasChanged(wsdlLocation) && definitions.containsKey(wsdlLocation)) {
      return definitions.get(wsdlLocation);
    } else {
      return retrieveNewDefinition(wsdlLocation, isCacheEnable);
    }
  }

  public Definition getServiceDefinition(String wsdlLocation) {
    return getServiceDefinition(wsdlLocation, new NullProgressMonitor());
  }

  /**
   * Same lookup rule as getServiceDefinitionOrError, but a miss parses on the caller's monitor
   * without a dialog, and error strings come back as null.
   */
  public Definition getServiceDefinition(String wsdlLocation, IProgressMonitor progressMonitor) {
    boolean isCacheEnable = WSCPlugin.getDefault().isCacheEnabled();

    Object definitionOrStringError = null;
    if (isCacheEnable && !isLocalWsdlAndWasChanged(wsdlLocation) && definitions.containsKey(wsdlLocation)) {
      definitionOrStringError = definitions.get(wsdlLocation);
    } else {
      definitionOrStringError = retrieveNewDefinition(wsdlLocation, isCacheEnable, progressMonitor);
    }
    return definitionOrStringError instanceof Definition ? (Definition) definitionOrStringError : null;
  }

  private Object retrieveNewDefinition(String wsdlLocation, boolean store, IProgressMonitor progressMonitor) {
    Object definitionOrError = parseWSDLInternal(wsdlLocation, progressMonitor);
    // Only a Definition or a String is stored; a null result, as when the parse run ends without
    // filling the holder, is not stored, so the next call tries again.
    if (store && (definitionOrError instanceof Definition || definitionOrError instanceof String)) {
      cacheWsdlDefinition(wsdlLocation, definitionOrError);
    }
    return definitionOrError;
  }

  private Object retrieveNewDefinition(String wsdlLocation, boolean store) {
    Object definitionOrError = parseWSDL(wsdlLocation);
    if (store && (definitionOrError instanceof Definition || definitionOrError instanceof String)) {
      cacheWsdlDefinition(wsdlLocation, definitionOrError);
    }
    return definitionOrError;
  }

  public void cacheWsdlDefinition(String wsdlLocation, Object definitionOrError) {
    definitions.put(wsdlLocation, definitionOrError);
    // Timestamps are recorded only for readable file paths; URLs and scripts keep their map entry
    // until it is cleared or invalidated.
    if (isFileSystemWsdl(wsdlLocation)) {
      fsWsdlTimestamps.put(wsdlLocation, getLastModifiedTime(wsdlLocation));
    }
  }

  private long getLastModifiedTime(String wsdlLocation) {
    // Any real time compares greater than -1, so a stored -1 makes the next readable check count
    // the file as changed: for example, a current time of 1500 is greater than -1.
    long lastTime = -1;
    try {
      lastTime = Files.getLastModifiedTime(Paths.get(wsdlLocation)).toMillis();
    } catch (IOException e) {
      MuleCorePlugin.logWarning(new StringBuilder("Error reading from WSDL @ ")
          .append(wsdlLocation)
          .append("\n")
          .append(e.getMessage())
          .toString(), e);
    }
    return lastTime;
  }

  private boolean isFileSystemWsdl(String wsdlLocation) {
    // Script expressions are never treated as files, and strings that are not valid paths return
    // false instead of throwing.
    if (!CoreUtils.isScript(wsdlLocation)) {
      try {
        return Files.isReadable(Paths.get(wsdlLocation));
      } catch (InvalidPathException e) {
        return false;
      }
    }
    return false;
  }

  private boolean isLocalWsdlAndWasChanged(String wsdlLocation) {
    boolean wasChanged = false;
    if (isFileSystemWsdl(wsdlLocation) && fsWsdlTimestamps.containsKey(wsdlLocation)) {
      long cachedTimestamp = fsWsdlTimestamps.get(wsdlLocation);
      // Only a strictly newer time counts: with 1000 cached, a current 1000 keeps the entry and a
      // current 1500 forces a reparse. If the time can't be read now, the result is -1, which is
      // never greater, so the entry is kept.
      if (getLastModifiedTime(wsdlLocation) > cachedTimestamp) {
        wasChanged = true;
        System.out.println(wsdlLocation + " was changed");
      }
    }
    return wasChanged;
  }

  public void clear() {
    definitions.clear();
    fsWsdlTimestamps.clear();
  }

  /**
   * Removes one location so its next lookup reparses; its timestamp goes too, so no stale time
   * outlives the entry.
   */
  public void invalidateWSDL(String location) {
    if (definitions.containsKey(location)) {
      definitions.remove(location);
      fsWsdlTimestamps.remove(location);
    }
  }

  private Object parseWSDL(final String wsdlLocation) {
    // Script locations are not parsed; the null result is returned and, being neither Definition
    // nor String, not cached.
    if (CoreUtils.isScript(wsdlLocation))
      return null;

    ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(null);
    progressMonitorDialog.setCancelable(true);
    progressMonitorDialog.setOpenOnRun(true);
    final ObjectHolder<Object> definitionOrError = new ObjectHolder<Object>();
    try {
      // Runs on the calling thread (fork false) with cancel enabled. The inner call fills the
      // holder, which stays empty if the run ends by exception or interruption, and an empty
      // holder gives null.
      progressMonitorDialog.run(false, true, new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          parseWSDL(monitor, definitionOrError, wsdlLocation);
        }
      });
    } catch (InvocationTargetException | InterruptedException e) {
    }
    return definitionOrError.get();
  }

  private Object parseWSDLInternal(final String wsdlLocation, IProgressMonitor monitor) {
    final ObjectHolder<Object> definitionOrError = new ObjectHolder<Object>();
    parseWSDL(monitor, definitionOrError, wsdlLocation);
    return definitionOrError.get();
  }

  /**
   * Parses directly, bypassing the cache, and returns null whenever the holder ends up with an
   * error message.
   */
  public Definition parseWSDL(final String wsdlLocation, IProgressMonitor monitor) {
    final ObjectHolder<Object> definitionOrError = new ObjectHolder<Object>();
    parseWSDL(monitor, definitionOrError, wsdlLocation);
    return (Definition) (definitionOrError.get() instanceof Definition ? definitionOrError.get() : null);
  }

  /**
   * Puts either the Definition or a String error into the holder. The monitor reports 5 units at
   * start, 15 after reader setup and 80 in the finally block, which adds up to the 100 declared.
   */
  protected void parseWSDL(IProgressMonitor monitor, ObjectHolder<Object> definitionOrErrorMessageHolder, String wsdlLocation) {
    try {
      monitor.beginTask("Parsing WSDL", 100);
      monitor.worked(5);

      WSDLFactory factory = WSDLFactory.newInstance();
      ExtensionRegistry registry = factory.newPopulatedExtensionRegistry();

      // Handle schemas.
      registry.registerSerializer(Types.class, new QName("http://www.w3.org/2001/XMLSchema", "schema"), new SchemaSerializer());

      // Handle attachments "hack" by making WSD4J think we have soap header elements for attachments.
      QName header = new QName("http://schemas.xmlsoap.org/wsdl/soap/", "header");
      // Map MimePart to SoapHeader extension
      registry.registerDeserializer(MIMEPart.class, header, registry.queryDeserializer(BindingInput.class, header));
      registry.registerSerializer(MIMEPart.class, header, registry.querySerializer(BindingInput.class, header));
      // The concrete class of a freshly created BindingInput header extension becomes MIMEPart's
      // header type, so headers parsed inside mime parts are built as that same class.
      Class<? extends ExtensibilityElement> clazz = registry.createExtension(BindingInput.class, header).getClass();
      registry.mapExtensionTypes(MIMEPart.class, header, clazz);

      WSDLReader wsdlReader = factory.newWSDLReader();
      wsdlReader.setFeature("javax.wsdl.verbose", false);
      // Imports are followed, so an unreachable imported document makes the whole read fail with a
      // WSDLException.
      wsdlReader.setFeature("javax.wsdl.importDocuments", true);
      wsdlReader.setExtensionRegistry(registry);

      monitor.worked(15);

      // HTTP and HTTPS locations are opened through the proxy-aware stream factory and read from
      // that stream, with the location passed as the document base URI for relative imports. Any
      // other location, including a file path, is read directly by WSDL4J.
      if (wsdlLocation != null && (wsdlLocation.startsWith("http://") || wsdlLocation.startsWith("https://"))) {
        try {
          InputStream byteStream = ProxyBasedInputStreamFactory.openStream(wsdlLocation, monitor);
          InputSource inputSource = new InputSource(byteStream);
          definitionOrErrorMessageHolder.set(wsdlReader.readWSDL(wsdlLocation, inputSource));
        } catch (IOException e) {
          // A failure to open the stream is stored as its localized message, becoming the cached
          // error.
          definitionOrErrorMessageHolder.set(e.getLocalizedMessage());
        }
      } else {
        definitionOrErrorMessageHolder.set(wsdlReader.readWSDL(wsdlLocation));
      }
    } catch (WSDLException e) {
      String errorMessage = "Error Parsing WSDL";
      String message = errorMessage + e.getMessage();
      MuleCorePlugin.logWarning(errorMessage, e);
      // Keep only the proxy part of the message when there is one
      if (message.indexOf("Proxy") > 0)
        message = message.substring(message.indexOf("Proxy"));

      // The message always starts with the fixed prefix, so "Proxy" can never sit at index 0; the
      // greater-than-zero test therefore only rules out the no-match result, -1.
      definitionOrErrorMessageHolder.set(message);
    } finally {
      // Runs on every path, so the monitor is completed even when the read throws something other
      // than WSDLException.
      monitor.worked(80);
      monitor.done();
    }
  }
}
