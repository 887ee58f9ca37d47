/*
 * Keeps the latest DataSense result for one message-flow entity and refreshes it asynchronously
 * through the IDataSenseResolver taken from the studio context. Each reload fires a started event,
 * sends a request for propagation, component data or both, and replaces the stored future. When
 * the future completes, it merges the requested parts into the stored response and fires a
 * propagation event. Getters return the last merged response without waiting. The constructor
 * starts a full load, so the future is set before any caller can query it.
 */
package org.mule.tooling.ui.modules.core.metadata;

import static org.mule.tooling.metadata.datasense.DataSenseRequest.DataSenseRequestType.BOTH;
import static org.mule.tooling.metadata.datasense.DataSenseRequest.DataSenseRequestType.COMPONENT;
import static org.mule.tooling.metadata.datasense.DataSenseRequest.DataSenseRequestType.PROPAGATION;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.mule.tooling.client.api.ComponentDataSenseResult;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.datasense.DataSenseRequest;
import org.mule.tooling.metadata.datasense.DataSenseRequest.DataSenseRequestType;
import org.mule.tooling.metadata.datasense.DataSenseResponse;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.modules.core.api.metadata.IDataSenseResolver;
import org.mule.tooling.ui.modules.core.metadata.events.MetadataPropagationEvent;
import org.mule.tooling.ui.modules.core.metadata.events.MetadataPropagationStartedEvent;
import org.mule.tooling.utils.eventbus.EventBus;

public class DataSenseInfoProvider implements IPropagationInfoProvider, IComponentDataSenseInfoProvider {

  private EventBus eventBus;
  private IMuleProject project;
  private MuleConfiguration muleConfiguration;
  private MessageFlowEntity messageFlowEntity;
  /**
   * Starts with the unresolved placeholder as its propagation info, so getPropagationInfo returns
   * that shared constant until the first request completes.
   */
  private DataSenseResponse dataSenseResponse = new DataSenseResponse(WEAVE_UNRESOLVED_METADATA);
  /**
   * Future of the most recent reload. Each reload replaces it, but callbacks already attached to
   * older futures still run when those futures finish.
   */
  private CompletableFuture<DataSenseResponse> asyncDataSense;

  public DataSenseInfoProvider(EventBus eventBus, IMuleProject project, MuleConfiguration muleConfiguration,
                               MessageFlowEntity messageFlowEntity) {
    this.eventBus = eventBus;
    this.project = project;
    this.muleConfiguration = muleConfiguration;
    this.messageFlowEntity = messageFlowEntity;
    // Without this first request asyncDataSense would be null, and isComponentDataSenseAvailable
    // or thenAccept would throw.
    reload(DataSenseRequestType.BOTH, null, false, false);

  }

  @Override
  public PropagationInfo getPropagationInfo() {
    // Returns the last merged value, even while a reload is still pending.
    return dataSenseResponse.getPropagationInfo();
  }

  @Override
  public ComponentDataSenseResult getComponentDataSenseResult() {
    return dataSenseResponse.getComponentDataSenseResult();
  }

  @Override
  public void reloadPropagation() {
    reload(DataSenseRequestType.PROPAGATION, null, false, false);
  }

  @Override
  public void reloadComponentDataSense() {
    reload(DataSenseRequestType.COMPONENT, null, false, false);
  }

  @Override
  public boolean isComponentDataSenseAvailable() {
    // Looks only at the latest reload's future. isDone is also true when that future completed
    // exceptionally.
    return asyncDataSense.isDone();
  }

  @Override
  public void thenAccept(Consumer<ComponentDataSenseResult> result) {
    // Attaches to the future that is current at call time. A later reload does not redirect this
    // callback, and if the future is already complete the consumer runs at once on the calling
    // thread.
    asyncDataSense.thenAccept(dsr -> result.accept(dsr.getComponentDataSenseResult()));
  }

  public void reload(DataSenseRequestType dataSenseRequestType, PropertyCollection newPropertyCollection, boolean forceRefresh,
                     boolean evictMetadata) {
    // Fired before the request is sent, so listeners hear of the start even if the resolver later
    // returns a default response.
    eventBus.fireEvent(new MetadataPropagationStartedEvent(messageFlowEntity));
    asyncDataSense = getDataSense(project, muleConfiguration, messageFlowEntity, dataSenseRequestType, newPropertyCollection,
                                  forceRefresh, evictMetadata);
    // Merges the result: only the parts named by the request type come from the new response, and
    // the rest keep their previous values. For example, reload(PROPAGATION, ...) takes the new
    // propagation info but keeps the old component result. If the future completes exceptionally,
    // this callback is skipped, the stored response stays as it was, and no propagation event is
    // fired.
    asyncDataSense.thenAccept(dsr -> {
      PropagationInfo propagationInfo = isPropagationRequired(dataSenseRequestType) ? dsr.getPropagationInfo()
          : dataSenseResponse.getPropagationInfo();
      ComponentDataSenseResult componentDataSenseResult = isComponentDataSenseRequired(dataSenseRequestType)
          ? dsr.getComponentDataSenseResult()
          : dataSenseResponse.getComponentDataSenseResult();
      this.dataSenseResponse = new DataSenseResponse(propagationInfo, componentDataSenseResult);
      // Fired after every completed reload, COMPONENT-only ones included, and carries the merged
      // propagation info.
      eventBus.fireEvent(new MetadataPropagationEvent(dataSenseResponse.getPropagationInfo()));
    });
  }

  private static CompletableFuture<DataSenseResponse> getDataSense(IMuleProject project, MuleConfiguration config,
                                                                   MessageFlowEntity entity,
                                                                   DataSenseRequestType dataSenseRequestType,
                                                                   PropertyCollection newPropertyCollection, boolean forceRefresh,
                                                                   boolean evictMetadata) {
    // Locates the entity inside the configuration at request time, so the request uses the
    // entity's current path.
    MulePath mulePath = config.getPathFor(entity);
    DataSenseRequest request =
        new DataSenseRequest(project, EditingScope.getCurrent(), config, mulePath, dataSenseRequestType, newPropertyCollection,
                             forceRefresh, evictMetadata);
    // The resolver is looked up in the studio context on every request, not cached in this object.
    return MuleCorePlugin.getStudioContext().get(IDataSenseResolver.class).resolveDataSense(request);
  }

  private boolean isPropagationRequired(DataSenseRequestType dataSenseRequestType) {
    // True for BOTH and PROPAGATION; COMPONENT alone keeps the previous propagation info.
    if (BOTH == dataSenseRequestType || PROPAGATION == dataSenseRequestType) {
      return true;
    }
    return false;
  }

  private boolean isComponentDataSenseRequired(DataSenseRequestType dataSenseRequestType) {
    // True for BOTH and COMPONENT; PROPAGATION alone keeps the previous component result.
    if (BOTH == dataSenseRequestType || COMPONENT == dataSenseRequestType) {
      return true;
    }
    return false;
  }

  public final Optional<MulePath> getEntityMulePath() {
    // Empty when the configuration returns no path for the entity.
    return Optional.ofNullable(muleConfiguration.getPathFor(messageFlowEntity));
  }

}
