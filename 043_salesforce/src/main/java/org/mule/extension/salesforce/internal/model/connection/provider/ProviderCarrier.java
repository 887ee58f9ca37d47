/*
 * A mutable holder that carries connection pools, a single partner connection and an OAuth2 access
 * token together. Every setter returns the same instance so calls can be chained, and no value is
 * validated. Any field that was never set stays null.
 */
package org.mule.extension.salesforce.internal.model.connection.provider;

import com.sforce.soap.partner.PartnerConnection;

import org.mule.extension.salesforce.internal.connection.pooling.BulkConnectionPool;
import org.mule.extension.salesforce.internal.connection.pooling.MetadataConnectionPool;
import org.mule.extension.salesforce.internal.connection.pooling.PartnerConnectionPool;

public class ProviderCarrier {

  private PartnerConnectionPool partnerConnectionPool;
  private BulkConnectionPool bulkConnectionPool;
  /**
   * Holds one live connection, unlike the three pool fields beside it.
   */
  private PartnerConnection partnerConnection;
  private MetadataConnectionPool metadataConnectionPool;
  private String oAuth2AccessToken;

  /**
   * Chaining example: new ProviderCarrier().setPartnerConnectionPool(p).setBulkConnectionPool(b)
   * fills two fields and leaves the rest null.
   */
  public ProviderCarrier setPartnerConnectionPool(PartnerConnectionPool partnerConnectionPool) {
    this.partnerConnectionPool = partnerConnectionPool;
    return this;
  }

  public ProviderCarrier setBulkConnectionPool(BulkConnectionPool bulkConnectionPool) {
    this.bulkConnectionPool = bulkConnectionPool;
    return this;
  }

  public ProviderCarrier setPartnerConnection(PartnerConnection partnerConnection) {
    this.partnerConnection = partnerConnection;
    return this;
  }

  public ProviderCarrier setMetadataConnectionPool(MetadataConnectionPool metadataConnectionPool) {
    this.metadataConnectionPool = metadataConnectionPool;
    return this;
  }

  public ProviderCarrier setoAuth2AccessToken(String oAuth2AccessToken) {
    this.oAuth2AccessToken = oAuth2AccessToken;
    return this;
  }

  public PartnerConnectionPool getPartnerConnectionPool() {
    return partnerConnectionPool;
  }

  public BulkConnectionPool getBulkConnectionPool() {
    return bulkConnectionPool;
  }

  public PartnerConnection getPartnerConnection() {
    return partnerConnection;
  }

  public MetadataConnectionPool getMetadataConnectionPool() {
    return metadataConnectionPool;
  }

  /**
   * Returns null unless the matching setter was called with a value.
   */
  public String getoAuth2AccessToken() {
    return oAuth2AccessToken;
  }
}
