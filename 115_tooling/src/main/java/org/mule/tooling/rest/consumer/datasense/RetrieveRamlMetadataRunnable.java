/*
 * Resolves DataSense input and output metadata for one REST operation described by a RAML file and
 * stores both in the project's metadata cache. run parses the RAML through RamlUtils, finds the
 * configured resource and method, then builds request metadata from the action's single body and
 * response metadata from its single successful response. Both go through buildBodyMetaData, which
 * chooses an XML, JSON or form builder by media type and tags the payload with a key derived from
 * getOperationName. An invalid parse, cancellation, or a missing resource or method ends the run
 * without writing to the cache.
 */
package org.mule.tooling.rest.consumer.datasense;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.DefaultXmlMetaDataModel;
import org.mule.common.metadata.JSONSampleMetadataModelFactory;
import org.mule.common.metadata.JSONSchemaMetadataModelFactory;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataModelProperty;
import org.mule.common.metadata.XmlMetaDataModel;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.builder.DynamicObjectBuilder;
import org.mule.common.metadata.builder.EnumMetaDataBuilder;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.property.StructureIdentifierMetaDataModelProperty;
import org.mule.common.metadata.property.TextBasedExampleMetaDataModelProperty;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.MetadataCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.XmlMetadataUtils;
import org.mule.tooling.metadata.utils.XmlSchemaUtils;
import org.mule.tooling.rest.consumer.HttpConstants;
import org.mule.tooling.rest.consumer.utils.RamlCache;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.modules.core.metadata.resolver.ConnectorMetaDataFactory;
import org.tellanor.editor.compatibility.model.ActionWrapper;
import org.tellanor.editor.compatibility.model.BodyTypeWrapper;
import org.tellanor.editor.compatibility.model.ParameterWrapper;
import org.tellanor.editor.compatibility.model.RamlWrapper;
import org.tellanor.editor.compatibility.model.ResourceWrapper;
import org.tellanor.editor.compatibility.model.ResponseWrapper;

public class RetrieveRamlMetadataRunnable implements IRunnableWithProgress {

  private final IMuleProject project;
  private final String configRef;
  private final String ramlLocationUri;
  private final String resourceName;
  private final String method;

  /**
   * The argument order differs from the field order: the RAML location comes before the resource
   * and the config reference comes last.
   */
  public RetrieveRamlMetadataRunnable(IMuleProject project, String ramlLocationUri, String resource, String method, String configRef) {
    this.project = project;
    this.ramlLocationUri = ramlLocationUri;
    this.resourceName = resource;
    this.method = method;
    this.configRef = configRef;
  }

  @Override
  public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    MetaData inputMetadata = null;
    MetaData outputMetadata = null;
    try {
      monitor.setTaskName("Getting REST API Metadata");
      // 110 units in total: 100 are handed to the RAML parse through the SubProgressMonitor and
      // the remaining 10 are reported by worked(10) once both metadata are built.
      monitor.beginTask("Retrieving REST API", 110);
      final String pathFromResource = CoreUtils.getURIFromResource(this.project, this.ramlLocationUri);
      RamlCache.RamlParseResult parseResult = RamlUtils.getRaml(pathFromResource, new SubProgressMonitor(monitor, 100));
      if (parseResult != null && parseResult.isValid()) {
        monitor.beginTask("Analyzing REST API", 10);
        // Cancellation is checked only here, after parsing; a cancel requested during the analysis
        // below does not stop the cache write.
        if (monitor.isCanceled()) {
          return;
        }
        final RamlWrapper ramlDefinition = parseResult.getRaml();
        ResourceWrapper resource = RamlUtils.getResource(ramlDefinition, this.resourceName);
        if (resource == null) { return; }
        ActionWrapper action = RamlUtils.safelyGetAction(resource, this.method);
        if (action == null) { return; }
        inputMetadata = resolveInputMetadata(action, ramlDefinition);
        outputMetadata = resolveOutputMetadata(action, ramlDefinition);
        monitor.worked(10);
        // The entry is keyed by project, config reference and operation name, so a later run for
        // the same operation under the same config is stored under the same key.
        MetadataCacheManager.add(this.project, this.configRef, getOperationName(), MetadataCache.DEFAULT_OPERATION_TYPE_KEY, inputMetadata, outputMetadata);
      } else {
        MuleCorePlugin.logInfo("RAML " + this.ramlLocationUri + " was not found.");
      }
    } catch (Exception e) {
      MuleCorePlugin.logError("Error while resolving metadata", e);
      // Every failure, including one from the cache write, is logged and rethrown unchecked rather
      // than as InvocationTargetException; the finally block still closes the monitor.
      throw new RuntimeException(e);
    } finally {
      monitor.done();
    }
  }

  /**
   * Request metadata exists only when the action declares exactly one body type; a null map, no
   * bodies or several media types all give empty metadata because no single body can be chosen.
   */
  protected MetaData resolveInputMetadata(ActionWrapper action, RamlWrapper ramlDefinition) {
    Map<String, BodyTypeWrapper> possibleBodies = action.getBody();
    if (possibleBodies != null && possibleBodies.size() == 1) {
      BodyTypeWrapper body = possibleBodies.values().iterator().next();
      // Starting from an unknown model means an unrecognised media type still yields metadata that
      // the request key can be attached to.
      MetaData result = new DefaultMetaData(new DefaultUnknownMetaDataModel());
      result = buildBodyMetaData(ramlDefinition, body, result);
      String metadataKey = getOperationName() + "_request";
      result.getPayload().addProperty(new StructureIdentifierMetaDataModelProperty(new DefaultMetaDataKey(metadataKey, metadataKey), false, false));
      return result;
    } else {
      return ConnectorMetaDataFactory.createEmptyMetadata();
    }
  }

  /**
   * A declared schema wins; the example is turned into XSD only when no schema exists, and if that
   * inference throws, the list stays empty and empty metadata replaces the input.
   */
  private MetaData buildXmlMetadataModel(MetaData result, String schema, String example) {
    List<String> schemas = new ArrayList<String>();
    if (schema != null) {
      schemas.add(schema);
    } else if (schema == null && example != null) {
      try {
        schemas = XmlMetadataUtils.generateXSD(new StringReader(example));
      } catch (Exception e) {
        // no schema could be inferred from the example; empty metadata is used below
      }
    }
    if (schemas.isEmpty()) {
      result = ConnectorMetaDataFactory.createEmptyMetadata();
    } else {
      // The example may be null here when the schema came from the RAML, so the root element is
      // then picked from the schemas alone.
      QName rootName = XmlSchemaUtils.getXmlSchemaRootElement(schemas, example);
      XmlMetaDataModel payload = new DefaultXmlMetaDataModel(schemas, rootName, Charset.defaultCharset(),
              new MetaDataModelProperty[0]);
      if (StringUtils.isNotEmpty(example)) {
        payload.setExample(example);
      }
      // The new payload is layered onto the incoming metadata rather than replacing it outright.
      result = new DefaultMetaData(result, payload);
    }
    return result;
  }

  /**
   * Unlike the XML path, empty strings count as absent here, and when neither schema nor example
   * gives a model the incoming metadata is returned unchanged instead of empty metadata.
   */
  private MetaData buildJsonMetadataModel(MetaData result, String schema, String example) {
    MetaDataModel buildModel = null;
    if (StringUtils.isNotEmpty(schema)) {
      buildModel = new JSONSchemaMetadataModelFactory().buildModel(schema);
    } else if (StringUtils.isNotEmpty(example)) {
      buildModel = new JSONSampleMetadataModelFactory().buildModel(example);
    }
    if (buildModel != null) {
      if (StringUtils.isNotEmpty(example)) {
        // The example is attached even when the model came from the schema, so tooling can show a
        // sample alongside the structure.
        buildModel.addProperty(new TextBasedExampleMetaDataModelProperty(example));
      }
      result = new DefaultMetaData(result, buildModel);
    }
    return result;
  }

  /**
   * Enumerated parameters become enum fields whose allowed values are copied in the enumeration's
   * iteration order; every other type becomes a simple field of the parameter's data type, with
   * description, label and example carried over.
   */
  protected void addField(final String parameterName, final ParameterWrapper formParameter,
                          final DynamicObjectBuilder<?> dynamicObject) {
    DataType dataType = formParameter.getDataType();
    if (dataType.equals(DataType.ENUM)) {
      EnumMetaDataBuilder<?> enumMetaDataBuilder = dynamicObject.addEnumField(parameterName);
      enumMetaDataBuilder.setDescription(formParameter.getDescription());
      enumMetaDataBuilder.setExample(formParameter.getExample());
      enumMetaDataBuilder.setLabel(formParameter.getDisplayName());
      String[] values = new String[formParameter.getEnumeration().size()];
      int i = 0;
      for (String value : formParameter.getEnumeration()) {
        values[i] = value;
        i++;
      }
      enumMetaDataBuilder.setValues(values);
    } else {
      dynamicObject.addSimpleField(parameterName, dataType).setDescription(formParameter.getDescription())
              .setLabel(formParameter.getDisplayName()).setExample(formParameter.getExample());
    }
  }

  /**
   * Responses are first narrowed to successful status codes; metadata is built only when exactly
   * one such response remains and it has a body. With several media types on that body, map
   * iteration order decides which one is used.
   */
  protected MetaData resolveOutputMetadata(ActionWrapper action, RamlWrapper ramlDefinition) {
    Map<String, Map<String, BodyTypeWrapper>> responses = getResponseBodies(action);
    Map<String, Map<String, BodyTypeWrapper>> successfulResponseEntries = RamlUtils.filterSuccessfulResponseEntries(responses);
    if (successfulResponseEntries.size() == 1) {
      Map.Entry<String, Map<String, BodyTypeWrapper>> successfulResponseEntry = successfulResponseEntries.entrySet().iterator().next();
      Map<String, BodyTypeWrapper> body = successfulResponseEntry.getValue();
      if (body != null && !body.isEmpty()) {
        BodyTypeWrapper mimeType = body.values().iterator().next();
        MetaData result = new DefaultMetaData(new DefaultUnknownMetaDataModel());
        result = buildBodyMetaData(ramlDefinition, mimeType, result);
        final String metadataKey = getOperationName() + "_response";
        result.getPayload().addProperty(new StructureIdentifierMetaDataModelProperty(new DefaultMetaDataKey(metadataKey, metadataKey), false, false));
        return result;
      } else {
        return ConnectorMetaDataFactory.createEmptyMetadata();
      }
    } else {
      return ConnectorMetaDataFactory.createEmptyMetadata();
    }
  }

  /**
   * The media type picks the builder; types that are neither XML, JSON nor one of the two form
   * encodings leave the passed-in metadata untouched.
   */
  private MetaData buildBodyMetaData(RamlWrapper ramlDefinition, BodyTypeWrapper mimeType, MetaData result) {
    String type = mimeType.getMediaType();
    if (HttpConstants.isXmlMimeType(type)) {
      String schema = RamlUtils.findSchema(ramlDefinition, mimeType.getSchema());
      String example = RamlUtils.findExample(ramlDefinition, mimeType.getExample());
      result = buildXmlMetadataModel(result, schema, example);
    } else if (HttpConstants.isJsonMimeType(type)) {
      String schema = RamlUtils.findSchema(ramlDefinition, mimeType.getSchema());
      String example = RamlUtils.findExample(ramlDefinition, mimeType.getExample());
      result = buildJsonMetadataModel(result, schema, example);
    } else if ("application/x-www-form-urlencoded".equals(type) || "multipart/form-data".equals(type)) {
      // Each form parameter name becomes one field; when a name has several definitions only the
      // first is used, and a name with no definitions becomes a plain string field.
      final DynamicObjectBuilder<?> dynamicObject = new DefaultMetaDataBuilder().createDynamicObject(MetadataCache.DEFAULT_OPERATION_TYPE_KEY);
      for (String paramName : mimeType.getFormParameters().keySet()) {
        List<ParameterWrapper> parameters = mimeType.getFormParameters().get(paramName);
        if (parameters != null && !parameters.isEmpty()) {
          addField(paramName, parameters.get(0), dynamicObject);
        } else {
          dynamicObject.addSimpleField(paramName, DataType.STRING);
        }
      }
      result = new DefaultMetaData(result, dynamicObject.build());
      return result;
    }
    return result;
  }

  /**
   * Maps.transformValues returns a live view, so getBody is called again on every access to a
   * value rather than once up front.
   */
  private Map<String, Map<String, BodyTypeWrapper>> getResponseBodies(ActionWrapper action) {
    return Maps.transformValues(action.getResponses(), new Function<ResponseWrapper, Map<String, BodyTypeWrapper>>() {
      @Override
      public Map<String, BodyTypeWrapper> apply(ResponseWrapper input) {
        return input.getBody();
      }
    });
  }

  /**
   * For example, method "get" and resource "/users" give "get:/users", which becomes
   * "get:/users_request" and "get:/users_response" in the payload keys.
   */
  protected String getOperationName() {
    return this.method + ":" + this.resourceName;
  }

}
