// Stand-in for outside code: org.mule.metadata.xml.api.schema.SchemaFetcher, with the members its callers use.
package org.mule.metadata.xml.api.schema;

import java.net.URL;

/** Fetches the schemas an XML schema depends on. */
public final class SchemaFetcher {

  private SchemaFetcher() {
  }

  /** A schema that another schema imports, includes or redefines. */
  public static class XsdDependency {

    private final URL dependency;

    public XsdDependency(URL dependency) {
      this.dependency = dependency;
    }

    public URL getDependency() {
      return dependency;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof XsdDependency && ((XsdDependency) obj).dependency.toString().equals(dependency.toString());
    }

    @Override
    public int hashCode() {
      return dependency.toString().hashCode();
    }
  }
}
