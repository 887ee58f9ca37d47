package org.mule.tooling.mule.dependencies;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class MuleDependenciesPlugin implements BundleActivator {

    public void start(BundleContext context) throws Exception {
        // An XmlException from the warm-up parse propagates out of start, so the bundle then fails
        // to start.
        initializeXmlBeans();
    }

    public void stop(BundleContext context) throws Exception {
    }

    /**
     * Parses a trivial document so that XmlBeans gets initialized on bundle start.
     *
     * @throws XmlException
     */
    private void initializeXmlBeans() throws XmlException {
        XmlObject.Factory.parse("<example>data</example>");
    }
}
