/*
 * Value holder for a domain and its applications, built from a JSON-decoded map. create reads the
 * name and the application list by the two key constants and turns each entry into an
 * ApplicationInfo. equals and hashCode use both fields, and the application lists are compared
 * element by element in order.
 */
package org.mule.tooling.runtime.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DomainInfo {
  
  public static final String PARAM_NAME = "name";
  public static final String PARAM_APPLICATIONS = "applications";
  private String name;
  private List<ApplicationInfo> applicationsInDomain;

  public DomainInfo(String domainName, List<ApplicationInfo> applicationsInDomain) {
    this.name = domainName;
    this.applicationsInDomain = applicationsInDomain;
  }
  
  public static DomainInfo create(Map<String, Object> domainJsonMap) {
    String domainName = (String) domainJsonMap.get(PARAM_NAME);
    // The applications value must be present: a missing key leaves null here, and size then throws
    // NullPointerException. Because the cast is unchecked, a wrong element type surfaces only as a
    // ClassCastException inside the loop.
    ArrayList<Map<String, String>> applicationsStringArray = (ArrayList<Map<String, String>>) domainJsonMap.get(PARAM_APPLICATIONS);
    List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>(applicationsStringArray.size());
    for (Map<String, String> appInfo : applicationsStringArray) {
      apps.add(ApplicationInfo.create(appInfo));
    }
    return new DomainInfo(domainName, apps);
  }

  public String getName() {
    return this.name;
  }
  
  public List<ApplicationInfo> getApplicationsInDomain() {
    return this.applicationsInDomain;
  }

  @Override
  public String toString() {
    StringBuilder toStringBuffer = new StringBuilder("[Domain Name: " + getName() + " - Applications: ");
    // Null and empty lists both print None. Otherwise each application's text is followed by ", ",
    // including the last one, e.g. "[Domain Name: d - Applications: A, B, ]".
    if (applicationsInDomain == null || applicationsInDomain.size() == 0) {
      toStringBuffer.append("None");
    } else {
      for (ApplicationInfo appInfo : this.applicationsInDomain) {
        toStringBuffer.append(appInfo.toString());
        toStringBuffer.append(", ");
      }
    }
    toStringBuffer.append("]");
    return toStringBuffer.toString();
  }

  @Override
  public int hashCode() {
    // Null fields contribute 0, so with both fields null the result is 31 * (31 * 1 + 0) + 0 =
    // 961.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((applicationsInDomain == null) ? 0 : applicationsInDomain.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Comparing exact classes means an instance of a subclass never equals a DomainInfo.
    if (getClass() != obj.getClass())
      return false;
    DomainInfo other = (DomainInfo) obj;
    if (applicationsInDomain == null) {
      if (other.applicationsInDomain != null)
        return false;
    } else if (!applicationsInDomain.equals(other.applicationsInDomain))
      return false;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    return true;
  }
}
