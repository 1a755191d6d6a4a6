package pac1.Bean.AuditLog.main;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.dorrerio.nv.util.Config;

/**
 * Stand-in for the larger program's audit log: appends one line per entry,
 * "time|level|user|ip|module|action|description", to <NS_WDIR>/webapps/netvision/logs/audit.log.
 * Levels: 1 error, 2 warning, 3 info, 4 debug, 5 trace.
 */
public class CavAuditLogger
{
  private static final String[] LEVELS = {"", "ERROR", "WARN", "INFO", "DEBUG", "TRACE"};

  public static synchronized void log(int level, String user, String ip, String module, String action, String description)
  {
    File dir = new File(Config.getWorkPath() + "/webapps/netvision/logs");
    dir.mkdirs();
    String levelName = level > 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level);
    try(FileWriter out = new FileWriter(new File(dir, "audit.log"), true))
    {
      out.write(new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date()) + "|" + levelName + "|" + user + "|" + ip + "|"
          + module + "|" + action + "|" + description + System.lineSeparator());
    }
    catch(IOException e)
    {
      System.err.println("audit log: " + e);
    }
  }
}
