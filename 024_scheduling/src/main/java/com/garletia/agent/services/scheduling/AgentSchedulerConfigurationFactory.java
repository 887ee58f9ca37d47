/*
 * Builds a domain Scheduler that describes how a Mule flow is polled, from that flow's scheduler
 * message source. create first finds the source's root container, which it treats as the owning
 * flow, and rejects components that are not scheduler sources. It then branches on the kind of
 * scheduler configuration to fill either a fixed-frequency or a cron scheduler. Both kinds get the
 * same name, flow name and enabled flag, taken from the source and its flow.
 */
package com.garletia.agent.services.scheduling;

import com.garletia.agent.domain.scheduler.CronScheduler;
import com.garletia.agent.domain.scheduler.FixedFrequencyScheduler;
import com.garletia.agent.domain.scheduler.Scheduler;
import com.garletia.agent.domain.scheduler.SchedulerType;
import com.garletia.agent.services.scheduling.exception.UnsupportedSchedulerException;

import java.util.Optional;

import javax.inject.Singleton;

import org.mule.runtime.api.component.Component;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ConfigurationComponentLocator;
import org.mule.runtime.api.source.CronSchedulerConfiguration;
import org.mule.runtime.api.source.FixedFrequencySchedulerConfiguration;
import org.mule.runtime.api.source.SchedulerConfiguration;
import org.mule.runtime.api.source.SchedulerMessageSource;
import org.mule.runtime.core.api.construct.Flow;

@Singleton
public class AgentSchedulerConfigurationFactory {

  private static final String SCHEDULER_NAME_FORMAT = "polling://%s/";

  public Scheduler create(Component component, ConfigurationComponentLocator componentLocator) {
    // This lookup runs before the type check, so a component whose flow cannot be found fails with
    // IllegalArgumentException even if it is not a scheduler source.
    Component parentComponent = componentLocator.find(component.getRootContainerLocation())
        .orElseThrow(() -> new IllegalArgumentException("Could not create Scheduler Configuration. Flow not found."));

    if (!(component instanceof SchedulerMessageSource)) {
      // The identifier may be null, and "unknown" stands in for it so building the error message
      // cannot itself fail.
      String namespace = Optional.ofNullable(component.getIdentifier())
          .map(ComponentIdentifier::getNamespace)
          .orElse("unknown");
      String name = Optional.ofNullable(component.getIdentifier())
          .map(ComponentIdentifier::getName)
          .orElse("unknown");
      throw new UnsupportedSchedulerException(String.format("Component '%s' (namespace: %s, name: %s) is not a SchedulerMessageSource", component.getClass().getSimpleName(), namespace, name));
    }

    SchedulerMessageSource schedulerMessageSource = (SchedulerMessageSource) component;
    SchedulerConfiguration schedulerConfiguration = schedulerMessageSource.getConfiguration();
    // The root container is assumed to be a Flow, and any other container type throws
    // ClassCastException here.
    final String flowName = ((Flow) parentComponent).getName();

    if (schedulerConfiguration instanceof FixedFrequencySchedulerConfiguration) {
      FixedFrequencyScheduler scheduler = new FixedFrequencyScheduler();
      scheduler.setType(SchedulerType.FixedFrequencyScheduler);
      // The enabled flag is whether the source is running at the moment create is called.
      scheduler.setEnabled(schedulerMessageSource.isStarted());
      scheduler.setName(String.format(SCHEDULER_NAME_FORMAT, flowName));
      scheduler.setFlowName(flowName);
      FixedFrequencySchedulerConfiguration fixedFrequencySchedulerConfiguration = (FixedFrequencySchedulerConfiguration) schedulerConfiguration;
      // Frequency, time unit and start delay are copied as given, with no conversion between
      // units.
      scheduler.setFrequency(fixedFrequencySchedulerConfiguration.getFrequency());
      scheduler.setTimeUnit(fixedFrequencySchedulerConfiguration.getTimeUnit());
      scheduler.setStartDelay(fixedFrequencySchedulerConfiguration.getStartDelay());
      return scheduler;
    } else if (schedulerConfiguration instanceof CronSchedulerConfiguration) {
      CronScheduler scheduler = new CronScheduler();
      scheduler.setType(SchedulerType.CronScheduler);
      scheduler.setEnabled(schedulerMessageSource.isStarted());
      scheduler.setName(String.format(SCHEDULER_NAME_FORMAT, flowName));
      scheduler.setFlowName(flowName);
      CronSchedulerConfiguration cronSchedulerConfiguration = (CronSchedulerConfiguration) schedulerConfiguration;
      // A cron scheduler carries only a time zone and an expression, with no frequency fields.
      scheduler.setTimeZone(cronSchedulerConfiguration.getTimeZone());
      scheduler.setExpression(cronSchedulerConfiguration.getExpression());
      return scheduler;
    } else {
      // This is reached for any other configuration implementation, and its class is named in the
      // message.
      throw new IllegalArgumentException(String.format("Could not create Scheduler Configuration. Unknown Scheduler type: %s.", schedulerConfiguration.getClass()));
    }

  }

}
