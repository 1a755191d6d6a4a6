package javax.jnlp;

/**
 * Stand-in of Java Web Start's service lookup. There is no Web Start here, so every lookup
 * fails; NVGeoMap catches and logs that.
 */
public final class ServiceManager
{
  private ServiceManager()
  {
  }

  /**
   * Every lookup here throws a plain Exception, unlike javax.jnlp's ServiceManager, which returns
   * the named service under Java Web Start and throws UnavailableServiceException when that
   * service is not available.
   */
  public static Object lookup(String name) throws Exception
  {
    throw new Exception("Service " + name + " is not available outside Java Web Start");
  }
}
