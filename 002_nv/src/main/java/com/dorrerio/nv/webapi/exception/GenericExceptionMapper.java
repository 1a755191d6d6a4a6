package com.dorrerio.nv.webapi.exception;

import com.dorrerio.nv.webapi.model.ErrorMessage;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class GenericExceptionMapper implements ExceptionMapper<Throwable>
{

        public Response toResponse(Throwable e)
        {
            // Every Throwable becomes status 500, and a message-less exception passes null as the
            // text.
            ErrorMessage errorMessage = new ErrorMessage(500,e.getMessage(), "");
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                .entity(errorMessage).build();
        }

}
