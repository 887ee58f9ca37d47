/*
 * Keeps agent-configured properties in step with the JVM: each set puts the entry in the in-memory
 * array, sets it as a system property, and passes it to MuleConfigurationService together with the
 * folder named by the configuration-folder system property. doStop snapshots the configured array,
 * and the next doStart unsets the snapshot entries not found in the new array before reapplying
 * every configured property. When discovery is on, doStart fills the discovered list at once and
 * then refreshes it on a single-thread scheduler from environment variables, JVM input arguments
 * and system properties. Every change replaces the properties array rather than editing it in
 * place.
 */
package com.garletia.agent.services.properties;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.ReportConfiguration;
import com.garletia.agent.configuration.Type;
import com.garletia.agent.domain.properties.AutoDiscoveredProperty;
import com.garletia.agent.domain.properties.MuleProperty;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.MuleConfigurationService;
import com.garletia.agent.services.PropertiesService;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.exception.MuleException;

@Named("mule.agent.properties.service")
@Singleton
public class MuleAgentPropertiesService extends ConfigurableAgentService implements PropertiesService, ReportConfiguration
{
    private static final String CONFIGURATION_FOLDER_PROPERTY = "mule.agent.configuration.folder";
    /**
     * Source of the system properties and JVM input arguments used by discovery.
     */
    private RuntimeMXBean mxBean = ManagementFactory.getRuntimeMXBean();
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Snapshot taken by doStop; it stays null until the first stop, so the first start unsets
     * nothing.
     */
    private List<MuleProperty> oldProperties;
    /**
     * Splitting at the first '=' only, so "-Dfoo=a=b" gives the name "-Dfoo" and the value "a=b".
     */
    private static final int SPLIT_LIMIT = 2;
    /**
     * Created on every doStart, but doStop shuts it down only when discovery is enabled.
     */
    private ScheduledExecutorService executorService = null;

    @Inject
    MuleConfigurationService muleConfigurationService;

    @Configurable(value = "[]", type = Type.DYNAMIC)
    MuleProperty[] properties;

    @Configurable(value = "[]", type = Type.STATIC)
    AutoDiscoveredProperty[] discoveredProperties;

    /**
     * Seconds, used both as the initial delay and as the period of the refresh task.
     */
    @Configurable(value = "300", type = Type.DYNAMIC)
    Long discoveryRefreshTime;

    @Configurable(value = "false", type = Type.DYNAMIC)
    boolean discoveryEnabled;

    @Configurable(value = "true", type = Type.DYNAMIC)
    private boolean enabled;


    @Override
    protected void doStart() throws MuleException
    {
        executorService = Executors.newSingleThreadScheduledExecutor();
        if (discoveryEnabled)
        {
            // Synchronous first pass, so the list is filled before the first scheduled run, which
            // comes one full period later.
            setDiscoveredProperties();
            try
            {
                executorService.scheduleAtFixedRate(new Runnable()
                {
                    public void run()
                    {
                        setDiscoveredProperties();
                    }
                }, discoveryRefreshTime, discoveryRefreshTime, TimeUnit.SECONDS);

            }
            catch (Exception e)
            {
                // Scheduling failures, such as a non-positive period, are only logged; the list
                // from the first pass stays in place.
                LOGGER.warn("Error retrieving the properties.", ExceptionUtils.getRootCauseMessage(e));
                LOGGER.debug(e);
            }
        }
        else
        {
            // With discovery off, getDiscoveredProperties returns an empty list.
            discoveredProperties = new AutoDiscoveredProperty[0];
        }

        final Map<String, String> propertiesMap = new HashMap<>();
        final List<MuleProperty> newProperties = Arrays.asList(properties);
        if (oldProperties != null)
        {
            // The snapshot is reduced to entries not contained in the new array. unsetProperties
            // looks them up by name in the current array, so a leftover entry that shares a name
            // with a new one drops that new entry and clears its system property, and
            // setProperties below then restores it.
            oldProperties.removeAll(newProperties);
            unsetProperties(oldProperties);
        }
        for (MuleProperty property : newProperties)
        {
            // When names repeat in the configured array, the last value wins in the map.
            propertiesMap.put(property.getName(), property.getValue());
        }
        // Reapplies every configured property with override false, rewriting each system property
        // and passing the whole map to the wrapper update.
        setProperties(propertiesMap, false);
    }

    @Override
    protected void doStop() throws MuleException
    {
        if (discoveryEnabled)
        {
            executorService.shutdown();
        }
        // A copy is needed because the fixed-size list from Arrays.asList would reject the
        // removeAll that the next doStart performs.
        oldProperties = new ArrayList<>(Arrays.asList(properties));
    }

    @Override
    public MuleProperty getProperty(final String name) throws IllegalArgumentException, NoSuchElementException
    {
        if (StringUtils.isBlank(name))
        {
            throw new IllegalArgumentException("Can not retrieve value for empty property name");
        }
        // Linear scan that returns the first entry whose name matches.
        for (MuleProperty property : Arrays.asList(properties))
        {
            if (name.equals(property.getName()))
            {
                return property;
            }
        }
        throw new NoSuchElementException("Property " + name + " is not set in Mule Agent");
    }

    @Override
    public void clearProperty(final String name)
    {
        if (StringUtils.isBlank(name))
        {
            throw new IllegalArgumentException("Can not set value for empty property name");
        }
        final int idx = getPropertyIndex(name);
        if (idx >= 0)
        {
            MuleProperty property = properties[idx];
            // Besides removing the entry from the array, this clears its system property and
            // removes it from the wrapper configuration.
            unsetProperties(Collections.singletonList(property));
        }
        else
        {
            throw new NoSuchElementException("Property " + name + " is not set in Mule Agent");
        }
    }

    @Override
    public List<MuleProperty> getProperties()
    {
        return Arrays.asList(properties);
    }

    @Override
    public MuleProperty setProperty(String name, String value, boolean override) throws IllegalArgumentException
    {
        if (StringUtils.isBlank(name))
        {
            throw new IllegalArgumentException("Can not set value for empty property name");
        }

        if(value == null)
        {
            throw new IllegalArgumentException("Can not set null value for property");
        }

        // This local map hides the field, and because it holds a single entry, element 0 of the
        // result is the property just set.
        Map<String,String> properties = new HashMap<>();
        properties.put(name,value);

        return setProperties(properties, override).get(0);
    }

    @Override
    public List<MuleProperty> setProperties(final Map<String, String> properties, final boolean override) throws IllegalArgumentException
    {
        // An empty map passes this check; it returns an empty list but still calls the wrapper
        // update.
        if (properties == null)
        {
            throw new IllegalArgumentException("Can not set empty list of properties");
        }

        // All keys and values are validated before anything changes, so bad input leaves the
        // array, the system properties and the wrapper untouched.
        for (String name : properties.keySet())
        {
            if (StringUtils.isBlank(name))
            {
                throw new IllegalArgumentException("Can not set value for empty property name");
            }
        }
        for (String value : properties.values())
        {
            if(value == null)
            {
                throw new IllegalArgumentException("Can not set null value for property");
            }
        }

        List<MuleProperty> result = new LinkedList<>();
        for (Map.Entry<String,String> entry : properties.entrySet())
        {
            MuleProperty muleProperty = new MuleProperty(entry.getKey(),entry.getValue(), override);

            // An existing entry with the same name is removed before the new one is appended, so
            // an updated property moves to the end of the array.
            final int idx = getPropertyIndex(muleProperty.getName());
            if (idx >= 0)
            {
                this.properties = (MuleProperty[]) ArrayUtils.remove(this.properties, idx);
            }
            this.properties = (MuleProperty[]) ArrayUtils.add(this.properties, muleProperty);
            System.setProperty(muleProperty.getName(), muleProperty.getValue());

            result.add(muleProperty);
        }

        String confFolder = System.getProperty(CONFIGURATION_FOLDER_PROPERTY);
        try
        {
            // The wrapper receives the caller's map, meaning only the entries from this call.
            muleConfigurationService.addWrapperJavaAdditionalProperties(new File(confFolder), properties);
        }
        catch (IOException e)
        {
            // The failure is only logged, and the changes to the array and the system properties
            // stay in place.
            LOGGER.error("There was an error setting the properties in the wrapper.conf. Reason: {}", ExceptionUtils.getRootCauseMessage(e));
            LOGGER.debug(e);
        }

        return result;
    }

    @Override
    public List<InternalMessageHandler> getInternalHandlers()
    {
        return new LinkedList<>();
    }

    @Override
    public List<AutoDiscoveredProperty> getDiscoveredProperties()
    {
        return Arrays.asList(discoveredProperties);
    }

    /**
     * Returns -1 when no entry has the given name.
     */
    private int getPropertyIndex(String name)
    {
        for (int i = 0; i < properties.length; i++)
        {
            if (properties[i].getName().equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    private void unsetProperties(final List<MuleProperty> propertiesToRemove)
    {
        Map<String,String> propertyMap = new HashMap<>();
        for (MuleProperty muleProperty : propertiesToRemove)
        {
            // Matching is by name, so the array entry removed may differ in value from the one
            // passed. The system property is cleared and the wrapper entry removed even when the
            // name is not in the array.
            final int idx = getPropertyIndex(muleProperty.getName());
            if (idx >= 0)
            {
                properties = (MuleProperty[]) ArrayUtils.remove(properties, getPropertyIndex(muleProperty.getName()));
            }
            System.clearProperty(muleProperty.getName());
            // The wrapper removal receives the value of the passed entry, not the one held in the
            // array.
            propertyMap.put(muleProperty.getName(),muleProperty.getValue());
        }

        String confFolder = System.getProperty(CONFIGURATION_FOLDER_PROPERTY);
        try
        {
            muleConfigurationService.removeWrapperJavaAdditionalProperties(new File(confFolder), propertyMap);
        }
        catch (IOException e)
        {
            LOGGER.error("There was an error removing the properties from the wrapper.conf. Reason: {}", ExceptionUtils.getRootCauseMessage(e));
            LOGGER.debug(e);
        }
    }

    private void setDiscoveredProperties()
    {
        // Order is environment, then JVM arguments, then system properties, with no deduplication.
        // The field is replaced in one assignment and never edited in place.
        final List<AutoDiscoveredProperty> propertiesList = new ArrayList<>();
        propertiesList.addAll(getEnvironmentProperties());
        propertiesList.addAll(getJVMArguments());
        propertiesList.addAll(getSystemProperties());
        this.discoveredProperties = propertiesList.toArray(new AutoDiscoveredProperty[propertiesList.size()]);
    }

    private List<AutoDiscoveredProperty> getSystemProperties()
    {
        final List<AutoDiscoveredProperty> systemProperties = new ArrayList<>();
        final Map<String, String> propertyMap = mxBean.getSystemProperties();

        for (Map.Entry<String, String> entry : propertyMap.entrySet())
        {
            systemProperties.add(new AutoDiscoveredProperty(entry.getKey(), entry.getValue(), AutoDiscoveredProperty.Category.SYSTEM_PROPERTIES.getCategory()));
        }
        return systemProperties;
    }

    private List<AutoDiscoveredProperty> getEnvironmentProperties()
    {
        final List<AutoDiscoveredProperty> environmentProperties = new ArrayList<>();
        final Map<String, String> propertyMap = System.getenv();

        for (Map.Entry<String, String> entry : propertyMap.entrySet())
        {
            environmentProperties.add(new AutoDiscoveredProperty(entry.getKey(), entry.getValue(), AutoDiscoveredProperty.Category.ENVIRONMENT_PROPERTIES.getCategory()));
        }
        return environmentProperties;
    }

    private List<AutoDiscoveredProperty> getJVMArguments()
    {
        List<AutoDiscoveredProperty> jvmArguments = new ArrayList<>();
        List<String> arguments = mxBean.getInputArguments();

        for (String argument : arguments)
        {
            String[] pair = argument.split("=", SPLIT_LIMIT);
            // An argument without '=' keeps its whole text as the name and gets an empty value, so
            // "-Xmx512m" becomes name "-Xmx512m" and value "".
            jvmArguments.add(new AutoDiscoveredProperty(pair[0],pair.length == 2 ? pair[1] : "", AutoDiscoveredProperty.Category.JVM_PROPERTIES.getCategory()));
        }
        return jvmArguments;
    }
}
