/*
 * Tests that the touchpoint action installing a runtime succeeds and does nothing when there is
 * nothing new to install. Units are built from real p2 metadata. The profile is a mock that runs
 * any query over a fixed collection, except the user-visible-root query, which always gets an
 * empty result. Each test hands the action a parameter map keyed "agent", "profile", "context" and
 * "operand", then checks the returned status and which profile calls took place.
 */
package org.mule.tooling.p2.touchpoints.installruntime;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.engine.query.UserVisibleRootQuery;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.CollectionResult;
import org.eclipse.equinox.p2.query.IQuery;
import org.junit.jupiter.api.Test;

@SuppressWarnings({"restriction", "unchecked"})
class InstallRuntimeActionTest {

    // Builds a unit at version 1.0.0 with the given id. Each unit in requires becomes a
    // requirement on its id, and property, when not null, is set to "true"; the tests pass the p2
    // group and product type properties.
    private static IInstallableUnit unit(String id, String property, IInstallableUnit... requires) {
        InstallableUnitDescription description = new InstallableUnitDescription();
        IRequirement[] requirements = new IRequirement[requires.length];
        for (int i = 0; i < requires.length; i++) {
            // A requirement in the unit-id namespace with an empty version range, no filter, and
            // neither optional nor multiple.
            requirements[i] = MetadataFactory.createRequirement(IInstallableUnit.NAMESPACE_IU_ID, requires[i].getId(), VersionRange.emptyRange, null, false, false);
        }
        description.setRequirements(requirements);
        description.setId(id);
        description.setVersion(Version.create("1.0.0"));
        if (property != null) {
            description.setProperty(property, "true");
        }
        return MetadataFactory.createInstallableUnit(description);
    }

    /** A profile answering queries from the given units, none of them installed as a root. */
    private static IProfile profile(Collection<IInstallableUnit> units) {
        IProfile profile = mock(IProfile.class);
        CollectionResult<IInstallableUnit> all = new CollectionResult<>(units);
        // The root query gets an empty answer, so no unit counts as an installed root. Any other
        // query is evaluated over the given units through CollectionResult.query.
        when(profile.query(any(IQuery.class), any())).thenAnswer(call -> call.getArgument(0) instanceof UserVisibleRootQuery
                ? new CollectionResult<>(Collections.emptySet()) : all.query(call.getArgument(0), null));
        // A fixed profile id; the upgrade test checks that this getter is never called.
        when(profile.getProfileId()).thenReturn("studio");
        return profile;
    }

    // The operand pairs two units that both have the id studio.product, which makes this an
    // upgrade; a fresh install passes null as the first unit.
    private static Map<String, Object> upgrade(IProfile profile, IProvisioningAgent agent) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("agent", agent);
        parameters.put("profile", profile);
        parameters.put("context", new ProvisioningContext(agent));
        parameters.put("operand", new InstallableUnitOperand(unit("studio.product", null), unit("studio.product", null)));
        return parameters;
    }

    @Test
    void freshInstallDoesNothing() {
        // A bare mock with no stubbing, so any call the action made on it would fail
        // verifyNoInteractions.
        IProfile profile = mock(IProfile.class);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("profile", profile);
        // A null first unit makes the operand an install rather than an upgrade.
        parameters.put("operand", new InstallableUnitOperand(null, unit("studio.product", null)));
        assertTrue(new InstallRuntimeAction().execute(parameters).isOK());
        verifyNoInteractions(profile);
    }

    @Test
    void upgradeWithoutANewServerFeatureQueuesNothing() {
        IProvisioningAgent agent = mock(IProvisioningAgent.class);
        // a product whose feature ids are too long or already installed as roots
        IInstallableUnit tooLong = unit("org.mule.tooling.extension.server.4.10.0-rc1.ee.feature.group", "org.eclipse.equinox.p2.type.group");
        // Both feature units carry the group type property and are required by the product unit,
        // which alone has the product type property.
        IInstallableUnit community = unit("org.mule.tooling.extension.server.4.4.0.ce.feature.group", "org.eclipse.equinox.p2.type.group");
        IInstallableUnit product = unit("studio.product", "org.eclipse.equinox.p2.type.product", tooLong, community);
        // The profile holds the product and both features, and its root query returns none of
        // them.
        IProfile profile = profile(Arrays.asList(product, tooLong, community));

        assertTrue(new InstallRuntimeAction().execute(upgrade(profile, agent)).isOK());
        // no install operation was built for the profile
        verify(profile, never()).getProfileId();
    }
}
