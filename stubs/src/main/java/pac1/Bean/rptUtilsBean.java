package pac1.Bean;

import java.util.regex.Pattern;

/**
 * Stand-in (utility of the load-test product, not rebuilt): the one string helper the code calls.
 */
public class rptUtilsBean
{
  /** Splits at each occurrence of the separator (taken literally), keeping empty fields. */
  public static String[] strToArrayData(String str, String separator)
  {
    return str.split(Pattern.quote(separator), -1);
  }
}
