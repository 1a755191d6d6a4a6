package pac1.Bean;

/**
 * Stand-in (debug levels of the load-test product's modules, not rebuilt): the level the packet
 * cache logs at.
 */
public class ModuleDebugLevel
{
  public static int cacheLog = 0;
}
