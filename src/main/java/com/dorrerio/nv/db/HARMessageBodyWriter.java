/*
 * JAX-RS picks this writer for any HAR entity on a JSON route; isWriteable accepts the type and
 * writeTo streams HAR.toString as the response body.
 */
package com.dorrerio.nv.db;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes a HAR that a route answers with (/webapi/nvresourceTiming) in its own JSON form,
 * HAR.toString, the form /UserService/api/waterfall/raw embeds: HAR and its har* parts hold plain
 * fields, which a getter-based JSON provider finds no properties in.
 */
@Provider
@Produces(MediaType.APPLICATION_JSON)
public class HARMessageBodyWriter implements MessageBodyWriter<HAR>
{
  @Override
  public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType)
  {
    // isAssignableFrom also accepts subclasses of HAR, so they too are written through their
    // toString.
    return HAR.class.isAssignableFrom(type);
  }

  @Override
  public void writeTo(HAR har, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
      MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException
  {
    // Encodes as UTF-8 whatever charset mediaType names; the stream is left open for the container
    // to finish.
    entityStream.write(har.toString().getBytes(StandardCharsets.UTF_8));
  }
}
