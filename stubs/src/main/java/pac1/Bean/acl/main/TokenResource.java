package pac1.Bean.acl.main;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

import com.dorrerio.nv.db.Database;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

/**
 * Stand-in for the larger program's sign-in, which is not part of this tree: POST /rest/token
 * with the form fields username and password issues an access token for a user of the
 * access_control database's acluser table (user_name, password) and records it in Database, so
 * that RestAuthenticationFilter accepts it as the access_token parameter. Wrong or missing
 * credentials answer 401.
 */
@Path("/token")
public class TokenResource
{
  @POST
  @Produces("application/json")
  public Response token(@FormParam("username") String username, @FormParam("password") String password)
  {
    if(username == null || password == null || !isUser(username, password))
      return Response.status(Response.Status.UNAUTHORIZED).build();
    String token = UUID.randomUUID().toString();
    Database.addToken(token);
    JSONObject answer = new JSONObject();
    answer.put("access_token", token);
    return Response.ok(answer.toJSONString()).build();
  }

  private boolean isUser(String username, String password)
  {
    // hpd.conf DB_SERVER <host> <port> <user> [<password>], as DBConnectionManager reads it
    String[] db = Config.getHPDKeywordValue("DB_SERVER").trim().split(" ");
    String url = "jdbc:postgresql://" + db[0] + ":" + db[1] + "/access_control";
    try(Connection con = DriverManager.getConnection(url, db[2], db.length > 3 ? db[3] : "");
        PreparedStatement ps = con.prepareStatement("select 1 from acluser where user_name = ? and password = ?"))
    {
      ps.setString(1, username);
      ps.setString(2, password);
      try(ResultSet rs = ps.executeQuery())
      {
        return rs.next();
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog("TokenResource", "isUser", "", "", "Exception - ", e);
      return false;
    }
  }
}
