/*
 * Builder-style holder of optional project settings: each setter wraps its argument, null
 * included, so passing null resets that value to absent. Each getter returns the stored value or
 * the caller's fallback. Instances come only from create, since the constructor is private.
 */
package org.mule.tooling.core.impl.model;

import com.google.common.base.Optional;

public class DefaultInitializationData implements ProjectInitializationData
{
    public static DefaultInitializationData create()
    {
        return new DefaultInitializationData();
    }

    /**
     * Every field starts absent, so a getter called before its setter returns the default
     * argument.
     */
    private Optional<String> name = Optional.absent();
    private Optional<String> runtimeId = Optional.absent();
    private Optional<String> description = Optional.absent();
    private Optional<String> domainName = Optional.absent();
    private Optional<String> policyName = Optional.absent();

    private DefaultInitializationData()
    {
    }

    public DefaultInitializationData setName(String name)
    {
        this.name = Optional.fromNullable(name);
        return this;
    }

    public DefaultInitializationData setRuntimeId(String runtimeId)
    {
        this.runtimeId = Optional.fromNullable(runtimeId);
        return this;
    }

    public DefaultInitializationData setDescription(String description)
    {
        this.description = Optional.fromNullable(description);
        return this;
    }

    public DefaultInitializationData setDomainName(String domainName)
    {
        this.domainName = Optional.fromNullable(domainName);
        return this;
    }

    public DefaultInitializationData setPolicyName(String policyName)
    {
        this.policyName = Optional.fromNullable(policyName);
        return this;
    }

    @Override
    public String getName(String defaultValue)
    {
        // Example: with no call or after setName(null), getName("proj") returns "proj"; after
        // setName("a") it returns "a". Guava's or rejects a null default, so callers pass a
        // non-null fallback.
        return this.name.or(defaultValue);
    }

    @Override
    public String getRuntimeId(String defaultValue)
    {
        return this.runtimeId.or(defaultValue);
    }

    @Override
    public String getDescription(String defaultValue)
    {
        return this.description.or(defaultValue);
    }

    @Override
    public String getDomainName(String defaultValue)
    {
        return this.domainName.or(defaultValue);
    }

    @Override
    public String getPolicyName(String defaultValue)
    {
        return this.policyName.or(defaultValue);
    }
}
