package org.mule.tooling.ui.contribution.apigateway.client;

/**
 * The platform's answer to "who am I" (accounts/api/me): the user the client credentials act for and the
 * organization it belongs to. Read by Gson, so the fields carry the JSON names.
 */
public class Me {

    private User user;

    public User getUser() {
        return user;
    }

    public static class User {

        private Organization organization;

        public Organization getOrganization() {
            return organization;
        }
    }

    public static class Organization {

        private String name;

        public String getName() {
            return name;
        }
    }
}
