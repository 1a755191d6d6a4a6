package pac1.Bean;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in (scenario settings of a load test, not rebuilt): keyword values from the run folder's
 * scenario.conf (format in TestRunData).
 */
public class Scenario
{
  /** The values after the keyword's last line; none when the keyword or the file is missing. */
  public static String[] getKeywordValues(String keyword, int testRun)
  {
    File file = new File(TestRunData.runDir(testRun), "scenario.conf");
    String[] values = new String[0];
    if(!file.exists())
      return values;
    try
    {
      for(String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
      {
        String[] tokens = line.trim().split("\\s+");
        if(tokens[0].equals(keyword))
          values = java.util.Arrays.copyOfRange(tokens, 1, tokens.length);
      }
    }
    catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
    return values;
  }
}
