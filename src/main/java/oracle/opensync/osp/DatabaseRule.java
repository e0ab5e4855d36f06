/*
 * Rule handle: evaluate yields an int result, and close releases it.
 */
package oracle.opensync.osp;

/**
 * The DatabaseRule object.
 */
public interface DatabaseRule
{
  public void close() throws PluginException;

  public int evaluate() throws PluginException;
}
