/*
 * Supplies Gson with dedicated adapters for four tooling model types (path model types, parameter
 * roles, expression support and path model locations), which Gson uses for those types in place of
 * its default handling.
 */
package org.mule.tooling.client.internal.serialization;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import org.mule.tooling.client.api.extension.model.ExpressionSupport;
import org.mule.tooling.client.api.extension.model.PathModelLocation;
import org.mule.tooling.client.api.extension.model.PathModelType;
import org.mule.tooling.client.api.extension.model.parameter.ParameterRole;

public class TypeAnnotationSerializerExtenderTypeAdapterFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)  {
    if (PathModelType.class.isAssignableFrom(type.getRawType())) {
      return (TypeAdapter<T>) new PathModelTypeTypeAdapter();
    }
    if (ParameterRole.class.isAssignableFrom(type.getRawType())) {
      return (TypeAdapter<T>) new ParameterRoleTypeAdapter();
    }
    if (ExpressionSupport.class.isAssignableFrom(type.getRawType())) {
      return (TypeAdapter<T>) new ExpressionSupportTypeAdapter();
    }
    if (PathModelLocation.class.isAssignableFrom(type.getRawType())) {
      return (TypeAdapter<T>) new PathModelLocationTypeAdapter();
    }
    // Returning null tells Gson this factory does not handle the requested type, so Gson moves on
    // to its next factory.
    return null;
  }

}
