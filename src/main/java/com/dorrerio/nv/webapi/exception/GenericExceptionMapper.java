package com.dorrerio.nv.webapi.exception;

import com.dorrerio.nv.webapi.model.ErrorMessage;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class GenericExceptionMapper implements ExceptionMapper<Throwable>
{

        public Response toResponse(Throwable e)
        {
            // A WebApplicationException keeps its own status, any other Throwable becomes status 500,
            // and a message-less exception passes null as the text.
            int status = (e instanceof WebApplicationException)
                ? ((WebApplicationException) e).getResponse().getStatus()
                : Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
            ErrorMessage errorMessage = new ErrorMessage(status,e.getMessage(), "");
            return Response.status(status)
                .entity(errorMessage).build();
        }

}
