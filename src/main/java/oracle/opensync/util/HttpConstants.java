package oracle.opensync.util;

/**
 * Marks the classes that speak HTTP: HttpConnection and the transports and managers built on it.
 */
public interface HttpConstants
{
}
