/*
 * Carries the inputs for one metadata resolution: project, editing scope, configuration, component
 * path, which parts to resolve, optional pending property edits, and two flags. Fields are set
 * only by the constructors and read through getters. DataSenseJob uses all of them except
 * forceRequest.
 */
package org.mule.tooling.metadata.datasense;

import java.util.Optional;

import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.path.MulePath;

public class DataSenseRequest {

  /**
   * BOTH asks for propagation and component DataSense together, while COMPONENT and PROPAGATION
   * each ask for one part only.
   */
  public enum DataSenseRequestType {
    BOTH, COMPONENT, PROPAGATION
  }

  private MulePath mulePath;
  private IMuleProject project;
  private EditingScope scope;
  private MuleConfiguration muleConfiguration;
  private PropertyCollection propertyCollection;
  private DataSenseRequestType dataSenseRequestType;
  /**
   * forceRequest is only stored and returned here. evictMetadata makes the job drop cached
   * metadata at the component path before resolving.
   */
  private boolean forceRequest, evictMetadata;

  public MulePath getMulePath() {
    return this.mulePath;
  }

  public IMuleProject getProject() {
    return this.project;
  }

  public MuleConfiguration getMuleConfiguration() {
    return this.muleConfiguration;
  }

  public EditingScope getScope() {
    return this.scope;
  }

  public boolean isForceRequest() {
    return forceRequest;
  }

  public boolean evictMetadata() {
    return evictMetadata;
  }

  public DataSenseRequestType getDataSenseRequestType() {
    return this.dataSenseRequestType;
  }

  /**
   * Short form with no pending edits and both flags false.
   */
  public DataSenseRequest(IMuleProject project, EditingScope scope, MuleConfiguration muleConfiguration,
                          MulePath mulePath, DataSenseRequestType dataSenseRequestType) {
    this(project, scope, muleConfiguration, mulePath, dataSenseRequestType, null, false, false);
  }

  public DataSenseRequest(IMuleProject project, EditingScope scope, MuleConfiguration muleConfiguration,
                          MulePath mulePath, DataSenseRequestType dataSenseRequestType, PropertyCollection propertyCollection,
                          boolean forceRequest, boolean evictMetadata) {
    super();
    this.scope = scope;
    this.project = project;
    this.muleConfiguration = muleConfiguration;
    this.mulePath = mulePath;
    this.dataSenseRequestType = dataSenseRequestType;
    this.propertyCollection = propertyCollection;
    this.forceRequest = forceRequest;
    this.evictMetadata = evictMetadata;
  }

  /**
   * A null collection becomes an empty Optional, and the job then skips updating the project file.
   */
  public Optional<PropertyCollection> getChanges() {
    return Optional.ofNullable(this.propertyCollection);
  }
}
