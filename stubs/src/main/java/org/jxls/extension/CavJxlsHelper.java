package org.jxls.extension;

import org.jxls.util.JxlsHelper;

/**
 * Stand-in for the larger program's helper over jxls: jxls's own JxlsHelper does the work
 * (processTemplate(InputStream, OutputStream, Context) is inherited).
 */
public class CavJxlsHelper extends JxlsHelper
{
  public static CavJxlsHelper getInstance()
  {
    return new CavJxlsHelper();
  }
}
