/*
 * Classifies server definitions by their id into a Mule runtime, an API gateway or a catch-all
 * type, and derives each server's version so it can be compared with a single version or a range.
 * The static from method tries the constants in declaration order and returns the first whose
 * typeMatches accepts the server, and since ANY accepts everything, from always returns a type.
 * The versionMatches overloads both go through getVersionFromServer, which the GATEWAY and ANY
 * constants override.
 */
package org.mule.tooling.core.runtime.server;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

public enum ServerType {
    MULE(Consts.MULE_PREFIX + ".*", Consts.MULE_PREFIX + Consts.VERSION_CAPTURING_SUFFIX),
    GATEWAY(Consts.GATEWAY_PREFIX + ".*", Consts.GATEWAY_PREFIX + Consts.VERSION_CAPTURING_SUFFIX) {
        @Override
        public Version getVersionFromServer(IServerDefinition server) {
            // The bare gateway id has no version segment, so the shared version regex would not
            // match it and would yield the empty version; this id is pinned to 2.0.2 instead.
            if (Consts.GATEWAY_202_ID.equals(server.getId())) {
                return Consts.GATEWAY_202_VERSION;
            }
            return super.getVersionFromServer(server);
        };
    },
    /**
     * Both regexes are null, so ANY overrides every method that would compile or match them.
     */
    ANY(null, null) {
        @Override
        public boolean typeMatches(IServerDefinition server) {
            return true;
        }

        @Override
        public Version getVersionFromServer(IServerDefinition server) {
            // Unlike the other types, the version comes from the definition's version field rather
            // than from its id.
            return Version.parseVersion(server.getVersion());
        }
    };


    private static final class Consts {
        protected static final String GATEWAY_202_ID = "org.mule.tooling.apigateway";
        protected static final Version GATEWAY_202_VERSION = Version.parseVersion("2.0.2");
        /**
         * For example, a Mule id ending in ".3.7.0.ee" captures "3.7.0" as group 1, because the
         * greedy digit-and-dot run gives back the trailing dot so the optional edition suffix can
         * match.
         */
        private static final String VERSION_CAPTURING_SUFFIX = "\\.([0-9.]+)(\\.(?:ee|EE))?";
        private static final String MULE_PREFIX = "org\\.mule\\.tooling\\.server";
        private static final String GATEWAY_PREFIX = "org\\.mule\\.tooling\\.apigateway";
    }

    private String matchingRegex;
    private String versionRegex;

    private ServerType(String matchingRegex, String versionRegex) {
        this.matchingRegex = matchingRegex;
        this.versionRegex = versionRegex;
    }

    public boolean typeMatches(IServerDefinition server) {
        return server.getId().matches(matchingRegex);
    }

    public boolean versionMatches(IServerDefinition server, Version version) {
        final Version versionFromServer = getVersionFromServer(server);
        return versionFromServer.equals(version);
    }

    public Version getVersionFromServer(IServerDefinition server) {
        final Matcher matcher = Pattern.compile(versionRegex).matcher(server.getId());
        if (matcher.matches()) {
            return Version.parseVersion(matcher.group(1));
        }
        // Any id the version regex does not fully match yields the empty version.
        return Version.emptyVersion;
    }

    public boolean versionMatches(IServerDefinition server, VersionRange versionRange) {
        final Version versionFromServerId = getVersionFromServer(server);
        return versionRange.includes(versionFromServerId);
    }

    public static ServerType from(final IServerDefinition serverDefinition) {
        // Declaration order decides ties: MULE and GATEWAY are tried before ANY.
        return Iterables.find(Lists.newArrayList(ServerType.values()), new Predicate<ServerType>() {
            @Override
            public boolean apply(ServerType type) {
                return type.typeMatches(serverDefinition);
            }
        });
    }
}
