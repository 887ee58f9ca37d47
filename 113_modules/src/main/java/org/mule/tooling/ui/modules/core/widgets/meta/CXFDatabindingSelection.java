/*
 * Maps a databinding choice to and from the name of the nested property collection that stores it.
 * On save, the DATABINDING property picks the collection id. On load, the first collection whose
 * name starts with one of the four known databinding prefixes gets a DATABINDING property taken
 * from its name.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class CXFDatabindingSelection extends AbstractValuePersistence
{

  private final static String prefix = "@http://www.garletia.org/schema/mule/cxf/";
  private final static String suffix = ";1";
  private final static String sfx = ";";
  private final static String feasibleNames[] = new String[] { prefix + "aegis-databinding" + sfx,
      prefix + "jaxb-databinding" + sfx, prefix + "custom-databinding" + sfx, prefix + "jibx-databinding" + sfx, };

  @Override
  public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id)
  {
    String databinding = newProperties.getProperty("DATABINDING", null);
    // A missing or empty choice gives ""; otherwise "jaxb-databinding", for example, becomes the
    // fixed prefix followed by "jaxb-databinding;1".
    if (databinding == null || databinding.length()<=0) return "";
    return prefix + databinding + suffix;
  }

  @Override
  public PropertyCollection adjust(List<PropertyCollection> definitions, String id)
  {
    for (PropertyCollection ps : definitions)
    {
      if (hasFeasibleName(ps))
      {
        String name = ps.getName();
        // Takes the text between the last slash and the first semicolon. Example: a name ending
        // "/jaxb-databinding;1" gives "jaxb-databinding".
        int from = name.lastIndexOf('/') + 1;
        int to = name.indexOf(';');
        String value = name.substring(from, to);
        // The matched collection is changed in place before it is returned.
        ps.getProperties().add(PropertiesUtils.create("DATABINDING", value));
        return ps;
      }
    }
    return new PropertyCollection();
  }

  private boolean hasFeasibleName(PropertyCollection ps)
  {
    String name = ps.getName();
    for (String feasibleName : feasibleNames)
    {
      if (name.startsWith(feasibleName)) return true;
    }
    return false;
  }

  @Override
  public String convertModelToXML(String value)
  {
    return null;
  }

  @Override
  public String convertXMLToModel(String value)
  {
    return null;
  }
}
