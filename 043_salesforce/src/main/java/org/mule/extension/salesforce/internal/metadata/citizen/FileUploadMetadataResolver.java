/*
 * Describes file uploads for three object types. It lists the FileUploadType names as keys, builds
 * an input object whose required string fields depend on the chosen type, and reports an output
 * object holding only a string id. The query-entity methods delegate to the key and input methods,
 * so entity lists and entity shapes match the upload ones. No connection is used, and each type is
 * built from code on every call.
 */
package org.mule.extension.salesforce.internal.metadata.citizen;

import static org.mule.runtime.api.metadata.MetadataKeyBuilder.newKey;

import java.util.LinkedHashSet;
import java.util.Set;

import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.metadata.util.citizen.FileUploadType;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.QueryEntityResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;
import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * Resolves metadata for the SOBjects provided by {@link FileUploadType} enum.
 */
public class FileUploadMetadataResolver
    implements InputTypeResolver<String>, TypeKeysResolver, OutputTypeResolver<String>, QueryEntityResolver {

  public static final String UPLOAD_FILE_METADATA_CATEGORY = "UploadFileMetadataCategory";

  /**
   * One name serves as key, label and id of the content version title field.
   */
  private static final String TITLE = "Title";

  @Override
  public String getCategoryName() {
    return UPLOAD_FILE_METADATA_CATEGORY;
  }

  @Override
  public Set<MetadataKey> getEntityKeys(MetadataContext metadataContext) throws MetadataResolvingException, ConnectionException {
    // Entity keys are the same three file types returned by getKeys, in the same order.
    return getKeys(metadataContext);
  }

  @Override
  public MetadataType getEntityMetadata(MetadataContext metadataContext, String metadataKey)
      throws MetadataResolvingException, ConnectionException {
    // Delegates to getInputMetadata, so an unknown key fails here in the same way, with
    // INVALID_INPUT.
    return getInputMetadata(metadataContext, metadataKey);
  }

  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, String metadataKey)
      throws MetadataResolvingException, ConnectionException {

    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(MetadataFormat.JAVA);

    // The type id is the key as given, and the single id field is a string not marked required,
    // whichever file type was uploaded.
    ObjectTypeBuilder data = typeBuilder.objectType().id(metadataKey);
    data.addField().key("id").label("id").value().stringType();
    return data.build();
  }

  @Override
  public Set<MetadataKey> getKeys(MetadataContext metadataContext) throws MetadataResolvingException, ConnectionException {
    Set<MetadataKey> metadataKeys = new LinkedHashSet<>();
    metadataKeys.add(newKey(FileUploadType.ATTACHMENT.getFileUploadTypeName())
        .withDisplayName(FileUploadType.ATTACHMENT.getFileUploadTypeName()).build());
    metadataKeys.add(newKey(FileUploadType.CONTENT_VERSION.getFileUploadTypeName())
        .withDisplayName(FileUploadType.CONTENT_VERSION.getFileUploadTypeName()).build());
    metadataKeys.add(newKey(FileUploadType.DOCUMENT.getFileUploadTypeName())
        .withDisplayName(FileUploadType.DOCUMENT.getFileUploadTypeName()).build());
    return metadataKeys;
  }

  @Override
  public String getResolverName() {
    return this.getClass().getName();
  }

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, String metadataKey)
      throws MetadataResolvingException, ConnectionException {

    // A null result means the key names no known file type; it is rejected before any builder is
    // created.
    FileUploadType fileUploadType = FileUploadType.getType(metadataKey);

    if (fileUploadType == null) {
      throw new ModuleException("Unknown object type", SalesforceErrorType.INVALID_INPUT);
    }

    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(MetadataFormat.JAVA);
    // Each input type carries the key as its id, so the three shapes stay distinguishable.
    ObjectTypeBuilder data = typeBuilder.objectType().id(metadataKey);

    // Each branch adds the fields its type requires, all required strings whose key and id match.
    // For example, DOCUMENT gets Name, labelled Document Name, plus FolderId.
    switch (fileUploadType) {
      case ATTACHMENT:
        data.addField().key("Name").label("File Name").required(true).value().stringType().id("Name");
        data.addField().key("ParentId").label("Parent Id").required(true).value().stringType().id("ParentId");
        data.addField().key("ContentType").label("Content Type").required(true).value().stringType().id("ContentType");
        break;
      case CONTENT_VERSION:
        data.addField().key(TITLE).label(TITLE).required(true).value().stringType().id(TITLE);
        data.addField().key("PathOnClient").label("Path On Client").required(true).value().stringType().id("PathOnClient");
        data.addField().key("ContentDocumentId").label("Content Document Id").required(true).value().stringType()
            .id("ContentDocumentId");
        break;
      case DOCUMENT:
        data.addField().key("Name").label("Document Name").required(true).value().stringType().id("Name");
        data.addField().key("FolderId").label("Folder Id").required(true).value().stringType().id("FolderId");
        break;
      // Any other constant yields an object that has the id but no fields.
      default:
        break;
    }
    return data.build();
  }
}
