/*
 * Wraps another requirement dependency manager, records analytics events around each run and
 * forwards every other call unchanged. run tracks a start event, lets the wrapped manager do the
 * work, then tracks either a finish event carrying the actioned dependency's coordinates or an
 * abandon event when nothing came back. Both events get the same base metadata from
 * addBaseEventData: the node type, the action id, the requirement type and name, the per-kind
 * details added by describe, and any previous value. Both tracking calls go through SilentRunner,
 * one on each side of the delegate call.
 */
package org.mule.tooling.core.dependencymanagement;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.RequiredAlternatives;
import org.mule.tooling.model.module.RequiredJar;
import org.mule.tooling.model.module.RequiredNativeLibrary;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.model.module.RequirementVisitor;
import org.mule.tooling.utils.SilentRunner;

public class AnalyticsTrackingManagerDecorator implements RequirementDependencyManager {

  /**
   * These are the metadata keys attached to the tracked records; the requirement.* keys describe
   * the requirement, and some of them are added only for particular requirement kinds.
   */
  public static final String EVENT_KEY_ACTIONED_DEP = "actionedDependency";
  public static final String EVENT_KEY_ACTION = "action";
  public static final String EVENT_KEY_NODE = "node";
  public static final String EVENT_KEY_PREVIOUS_VALUE = "previousValue";
  public static final String EVENT_KEY_REQ_TYPE = "requirement.type";
  public static final String EVENT_KEY_REQ_NAME = "requirement.name";
  public static final String EVENT_KEY_REQ_CLASSNAME = "requirement.className";
  public static final String EVENT_KEY_REQ_FILENAME = "requirement.fileName";
  public static final String EVENT_KEY_REQ_ALTERNATIVES = "requirement.alternatives";

  private final RequirementDependencyManager decorated;

  public AnalyticsTrackingManagerDecorator(RequirementDependencyManager decorated) {
    this.decorated = decorated;
  }

  /**
   * The method is final, so the start-then-end tracking order around the delegate cannot be
   * overridden.
   */
  @Override
  public final Optional<MavenDependency> run(Action action, Shell activeShell, IMuleProject muleProject, IMessageFlowNode node,
                                             Requirement requirement, Optional<String> data) {
    SilentRunner.run(() -> trackStarted(action, muleProject, node, requirement, data));
    // The delegate's result picks the end event: present means finished, empty means abandoned, as
    // when the add-suggested manager's user declines the confirmation.
    Optional<MavenDependency> actionedDependency = decorated.run(action, activeShell, muleProject, node, requirement, data);
    SilentRunner.run(() -> trackActionEnd(action, muleProject, node, requirement, data, actionedDependency));
    return actionedDependency;
  }

  private void trackStarted(Action action, IMuleProject muleProject, IMessageFlowNode node, Requirement requirement,
                            Optional<String> data) {
    AnalyticsRecordsFactory recordsFactory = AnalyticsRecordsFactory.single(Events.CONFIGURE_REQUIRED_LIBRARY, muleProject);
    addBaseEventData(action, node, requirement, data, recordsFactory).track();
  }

  private void trackActionEnd(Action action, IMuleProject muleProject, IMessageFlowNode node, Requirement requirement,
                              Optional<String> data, Optional<MavenDependency> actionedDependency) {
    AnalyticsRecordsFactory baseEvent =
        actionedDependency
            .map(dependency -> AnalyticsRecordsFactory.single(Events.CONFIGURE_REQUIRED_LIBRARY_FINISH, muleProject)
                .addMetadata(EVENT_KEY_ACTIONED_DEP, MavenUtils.getGavString(dependency)))
            .orElseGet(() -> AnalyticsRecordsFactory.single(Events.CONFIGURE_REQUIRED_LIBRARY_ABANDON, muleProject));
    addBaseEventData(action, node, requirement, data, baseEvent);
    baseEvent.track();
  }

  private AnalyticsRecordsFactory addBaseEventData(Action action, IMessageFlowNode node, Requirement requirement,
                                                   Optional<String> data, AnalyticsRecordsFactory recordsFactory) {
    // A missing node or node type does not stop tracking: a warning with a fresh stack trace is
    // logged and a marker value is recorded instead.
    if (node == null) {
      MuleCorePlugin.logWarning("Unexpected missing node", new IllegalArgumentException().fillInStackTrace());
      recordsFactory.addMetadata(EVENT_KEY_NODE, "NODE_MISSING");
    } else if (node.getType() == null) {
      MuleCorePlugin.logWarning("Unexpected missing node type", new IllegalArgumentException().fillInStackTrace());
      recordsFactory.addMetadata(EVENT_KEY_NODE, "NODE_TYPE_MISSING");
    } else {
      recordsFactory.addMetadata(EVENT_KEY_NODE, node.getType());
    }
    // The id comes from the wrapped manager; with the add-suggested manager, ADD gives
    // ADD_RECOMMENDED.
    recordsFactory.addMetadata(EVENT_KEY_ACTION, decorated.getActionId(action));
    describe(requirement, recordsFactory);
    // The previous value is recorded only when the caller supplied one.
    data.ifPresent(d -> recordsFactory.addMetadata(EVENT_KEY_PREVIOUS_VALUE, d));
    return recordsFactory;
  }

  private void describe(Requirement requirement, AnalyticsRecordsFactory recordsFactory) {
    recordsFactory.addMetadata(EVENT_KEY_REQ_TYPE, requirement.getTypeId());
    recordsFactory.addMetadata(EVENT_KEY_REQ_NAME, requirement.getName());
    // Per-kind details: native libraries add nothing, jars add their class and file name, and
    // alternatives add their names.
    requirement.accept(new RequirementVisitor() {

      @Override
      public void visitRequiredNativeLib(RequiredNativeLibrary requiredNativeLibrary) {
      }

      @Override
      public void visitRequiredJar(RequiredJar requiredJar) {
        recordsFactory.addMetadata(EVENT_KEY_REQ_CLASSNAME, requiredJar.getClassName());
        recordsFactory.addMetadata(EVENT_KEY_REQ_FILENAME, requiredJar.getFileName());
      }

      @Override
      public void visitRequiredAlternatives(RequiredAlternatives requiredAlternatives) {
        List<? extends Requirement> alternatives = requiredAlternatives.getAlternatives();
        if (alternatives != null) {
          // Example: alternatives named a and b give "a,b"; a null list skips this key.
          recordsFactory.addMetadata(EVENT_KEY_REQ_ALTERNATIVES,
                                     alternatives.stream().map(Requirement::getName).collect(Collectors.joining(",")));
          // The re-dispatch sits inside the null check, so nothing further is visited when the
          // list is null.
          requiredAlternatives.accept(this);
        }

      }
    });
  }

  /**
   * The remaining methods forward to the wrapped manager, so the decorator's priority and sort
   * position match those of the manager it wraps.
   */
  @Override
  public String getActionId(Action action) {
    return decorated.getActionId(action);
  }

  @Override
  public String getLabel(Action action) {
    return decorated.getLabel(action);
  }

  @Override
  public boolean applies(Action action, IMuleProject muleProject, Requirement requirement) {
    return decorated.applies(action, muleProject, requirement);
  }

  @Override
  public void setPriority(int priority) {
    decorated.setPriority(priority);
  }

  @Override
  public int getPriority() {
    return decorated.getPriority();
  }

  @Override
  public int compareTo(RequirementDependencyManager o) {
    return decorated.compareTo(o);
  }

}
