package javax.jnlp;

/**
 * Stand-in of Java Web Start's basic service (not served since Java 11, not on Maven Central).
 * NVGeoMap only keeps the reference, so the type has no members here.
 */
public interface BasicService
{
}
