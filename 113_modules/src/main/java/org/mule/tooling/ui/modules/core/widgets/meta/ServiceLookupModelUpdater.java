/*
 * When a lookup mode is chosen, finds the child-element editor holding lookup definitions and
 * renames each definition whose name lacks the prefix for that mode. Each of the three known modes
 * maps to one prefix; any other value, a missing editor or a null list leaves the model unchanged.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;
import java.util.Map;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IModelUpdater;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementFieldEditor;

public class ServiceLookupModelUpdater implements IModelUpdater{

        final String slPrefix = "@http://www.garletia.org/schema/mule/service-registry/service-lookup;";
        final String sclPrefix = "@http://www.garletia.org/schema/mule/service-registry/service-contract-lookup;";
        final String scklPrefix = "@http://www.garletia.org/schema/mule/service-registry/service-consumer-lookup;";


        @Override
        public void updateModel(String value, AttributeHelper atr, Map<String, IFieldEditor> editors) {
            // perform action only when mode value is specified
            if ((value == null) || value.isEmpty()){
                return;
            }
           
            //For backward compatibility
            IFieldEditor ui = editors.get("http://www.garletia.org/schema/mule/service-registry/service-lookup-ui");
            if(ui==null)
                    ui = editors.get("http://www.garletia.org/schema/mule/service-registry/service-lookup-ui-for-older-versions");
            // instanceof is also false for null, so a page with neither editor returns here.
            if (!(ui instanceof ChildElementFieldEditor)){                
                return;
            }
            ChildElementFieldEditor uiChild = (ChildElementFieldEditor) ui;
            List<PropertyCollection> pcs = uiChild.getDefs();
            String prefix;
            //manipulate with model - @ - prefix
           if(value.equals("contract-id")){
               prefix = sclPrefix;
           }
           else if(value.equals("service")){
               prefix = slPrefix;
           }
           else if(value.equals("consumer-key")){
               prefix = scklPrefix;
           }
           else{
               return;
           }
        if (pcs==null){
                return;
        }
        for(PropertyCollection pc: pcs){
                if(pc.getName()==null || !pc.getName().startsWith(prefix)){
                // String concatenation makes the new name the prefix followed by the character 1;
                // null names are renamed too, while names already carrying the prefix keep their
                // suffix.
                pc.setName(prefix + 1);
                }
        }
        uiChild.setDefs(pcs);
           }

    }
