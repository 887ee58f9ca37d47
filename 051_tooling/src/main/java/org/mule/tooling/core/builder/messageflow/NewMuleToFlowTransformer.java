/*
 * Reads a wrapped Mule XML document into a MuleConfiguration built from that document.
 * GlobalsProcessor then walks the root's direct children. It passes over flow and sub-flow
 * elements and prints the rest to standard output, so the result holds only what the
 * MuleConfiguration constructor sets up.
 */
package org.mule.tooling.core.builder.messageflow;

import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class NewMuleToFlowTransformer implements IMuleToFlowTransformer {

    public MuleConfiguration transform(Document document, String muleVersion) throws CoreException {
        // Only the IDocumentWrapper overload is supported; callers with a plain dom4j Document get
        // an exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public MuleConfiguration transform(IDocumentWrapper document, String muleVersion) throws CoreException {
        MuleConfiguration muleConfiguration = new MuleConfiguration(document);

        GlobalsProcessor globals = new GlobalsProcessor();
        globals.process(document, muleConfiguration, muleVersion);

        return muleConfiguration;
    }

    private static final class GlobalsProcessor {

        private final static List<String> IGNORED_GLOBALS = Arrays.asList("flow", "sub-flow");

        public void process(IDocumentWrapper document, MuleConfiguration muleConfiguration, String muleVersion) throws CoreException {
            for (IElementWrapper element : document.getRootElement().getChildElements()) {
                if (mustIgnoreElement(element, muleVersion))
                    continue;

                System.out.println(element);
            }

        }

        /**
         * Decides by exact element name alone; muleVersion is not consulted.
         */
        private boolean mustIgnoreElement(IElementWrapper element, String muleVersion) {
            boolean knownFlows = IGNORED_GLOBALS.contains(element.getName());
            return knownFlows;
        }
    }
}
