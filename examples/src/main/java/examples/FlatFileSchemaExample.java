/*
 * Builds a flat-file metadata type from the command-line arguments and prints it as an indented
 * tree. main turns each segment argument into a Segment of ElementComponents, wraps it in a
 * ReferenceComponent and collects these as the heading of a Structure under an EDIFACT form.
 * StructureHandler.buildStructure then builds the type from that Structure. seq converts the Java
 * lists into the Scala lists that the schema model constructors take, and print walks the
 * resulting type recursively.
 */
package examples;

import com.garletia.flatfile.lexical.TypeFormat;
import com.garletia.flatfile.lexical.TypeFormatConstants.GenericType;
import com.garletia.flatfile.schema.model.EdiForm;
import com.garletia.flatfile.schema.model.EdiSchemaVersion;
import com.garletia.flatfile.schema.model.Element;
import com.garletia.flatfile.schema.model.ElementComponent;
import com.garletia.flatfile.schema.model.MandatoryUsage$;
import com.garletia.flatfile.schema.model.ReferenceComponent;
import com.garletia.flatfile.schema.model.SchemaLayout;
import com.garletia.flatfile.schema.model.Segment;
import com.garletia.flatfile.schema.model.SegmentComponent;
import com.garletia.flatfile.schema.model.Structure;
import com.garletia.flatfile.schema.model.StructureComponent;
import com.garletia.flatfile.schema.model.StructureSequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mule.flatfile.metadata.schema.StructureHandler;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * 045: the metadata type of an EDIFACT message structure, as a flat-file module asks for it: the structure is made
 * from the arguments, one mandatory segment per argument in its heading, each with mandatory elements of the given
 * types (STRING, INTEGER, REAL, DATE, DATETIME, BOOLEAN). Usage: FlatFileSchemaExample &lt;message id&gt;
 * [&lt;segment tag&gt;=&lt;element&gt;:&lt;type&gt;[,&lt;element&gt;:&lt;type&gt;...]]...
 */
public class FlatFileSchemaExample {

  public static void main(String[] args) {
    // With no arguments there is no message id, so the usage goes to standard error with exit code
    // 2, which keeps it apart from the 1 used for errors the schema code raises.
    if (args.length == 0) {
      System.err.println("usage: FlatFileSchemaExample <message id> [<segment tag>=<element>:<type>[,<element>:<type>...]]...");
      System.exit(2);
    }
    try {
      List<StructureComponent> heading = new ArrayList<>();
      for (int i = 1; i < args.length; i++) {
        // The tag is everything before the first '=' and the element list is everything after it,
        // so BGM=Name:STRING,Count:INTEGER gives tag BGM and two elements.
        String tag = args[i].substring(0, args[i].indexOf('='));
        List<SegmentComponent> elements = new ArrayList<>();
        for (String element : args[i].substring(args[i].indexOf('=') + 1).split(",")) {
          String[] nameAndType = element.split(":");
          // Element keys number the elements of one segment from 01 in argument order: in the
          // example above, Name becomes BGM01 and Count becomes BGM02.
          String key = tag + String.format("%02d", elements.size() + 1);
          // GenericType.valueOf throws IllegalArgumentException for a type name outside the enum,
          // and the catch below reports it with exit code 1.
          elements.add(new ElementComponent(new Element(key, nameAndType[0],
              new TypeFormat(GenericType.valueOf(nameAndType[1]), 1, 35)), key, nameAndType[0], MandatoryUsage$.MODULE$, 1));
        }
        // Segment positions go up by ten from the first segment argument: i = 1 gives 0020 and i =
        // 2 gives 0030.
        heading.add(new ReferenceComponent(new Segment(tag, tag, seq(elements)), String.format("%04d", 10 * (i + 1)),
                                           MandatoryUsage$.MODULE$, 1));
      }
      EdiForm form = new EdiForm("EDIFACT", new SchemaLayout(false), false,
          JavaConverters.asScalaSetConverter(Collections.singleton("UNH")).asScala().<String>toSet());
      Structure structure = new Structure(args[0], args[0], new EdiSchemaVersion(form, "D96A"),
          heading.isEmpty() ? Option.empty() : Option.apply(new StructureSequence(seq(heading))), Option.empty(), Option.empty());

      MetadataType type = new StructureHandler(MetadataFormat.JAVA, form, Collections.emptyMap())
          .buildStructure(structure, true, new BaseTypeBuilder(MetadataFormat.JAVA).objectType());
      print(args[0], type, "");
    } catch (IllegalArgumentException | IllegalStateException e) {
      System.out.println(Errors.describe(e));
      System.exit(1);
    }
  }

  private static <T> scala.collection.Seq<T> seq(List<T> items) {
    return JavaConverters.asScalaBufferConverter(items).asScala().toList();
  }

  private static void print(String name, MetadataType type, String indent) {
    if (type instanceof ArrayType) {
      print(name + "[]", ((ArrayType) type).getType(), indent);
    } else if (type instanceof ObjectType) {
      System.out.println(indent + name + ":");
      for (ObjectFieldType field : ((ObjectType) type).getFields()) {
        print(field.getKeyName() + (field.isRequired() ? " (required)" : ""), field.getValue(), indent + "  ");
      }
    } else {
      System.out.println(indent + name + ": " + type);
    }
  }
}
