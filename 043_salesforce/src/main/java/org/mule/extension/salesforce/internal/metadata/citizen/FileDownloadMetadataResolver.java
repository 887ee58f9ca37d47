/*
 * Offers the three file object types of FileUploadType as selectable keys and reports one fixed
 * output type, BinaryFile, for any key chosen. Key listing needs no connection and rebuilds the
 * set on each call, while the output method ignores its key argument.
 */
package org.mule.extension.salesforce.internal.metadata.citizen;

import static org.mule.runtime.api.metadata.MetadataKeyBuilder.newKey;

import java.util.LinkedHashSet;
import java.util.Set;

import org.mule.extension.salesforce.api.citizen.BinaryFile;
import org.mule.extension.salesforce.internal.metadata.util.citizen.FileUploadType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

/**
 * Resolves metadata for the SOBjects provided by {@link FileUploadType} enum.
 */
public class FileDownloadMetadataResolver implements TypeKeysResolver, OutputTypeResolver<String> {

  /**
   * Category for both the key and output methods here; it differs from the upload resolver's
   * category, so download and upload keys form separate groups.
   */
  public static final String DOWNLOAD_FILE_METADATA_CATEGORY = "DownloadFileMetadataCategory";

  @Override
  public String getCategoryName() {
    return DOWNLOAD_FILE_METADATA_CATEGORY;
  }

  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, String metadataKey)
      throws MetadataResolvingException, ConnectionException {
    // The key is not consulted, so every file type yields the same BinaryFile structure loaded
    // from its Java class.
    return metadataContext.getTypeLoader().load(BinaryFile.class);
  }

  @Override
  public Set<MetadataKey> getKeys(MetadataContext context) throws MetadataResolvingException, ConnectionException {
    // A LinkedHashSet keeps insertion order, so keys list as attachment, content version, then
    // document, each using the type name as both its id and its display name.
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
}
