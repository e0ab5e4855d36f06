package oracle.opensync.osp;

/**
 * The PluginException class handles exceptional situations that may occur in a plugin.
 */
public class PluginException extends Exception
{
  /**
   * Constuctor for PluginException.
   */
  public PluginException()
  {
  }

  /**
   * Constuctor for PluginException with a message describing the PluginException Instance.
   * @param message  A string describing the Exception instance.
   */
  public PluginException(String message)
  {
    super(message);
  }

  /**
   * Keeps the cause in cs rather than in Throwable's own field; getCause and initCause are
   * overridden to match.
   */
  public PluginException(String message, Throwable t)
  {
    super(message);
    cs = t;
  }

  /**
   * The message stays null, so toString shows the class name, then " <- " and the cause.
   */
  public PluginException(Throwable t)
  {
    cs = t;
  }

  /**
   * Gets the Throwable that caused the PluginException to be thrown.
   * @return A Throwable which caused the PluginException to be thrown.
   */
  public Throwable getCause()
  {
    return cs;
  }

  /**
   * Changes the initial Throwable that caused the Exception to be thrown.
   * @param t  A Throwable which cause the Exception to be thrown.
   */
  public Throwable initCause(Throwable t)
  {
    // Unlike Throwable.initCause, this can replace the cause any number of times and never throws.
    cs = t;
    return this;
  }

  /**
   * Creates a simple verbose description of the instance of the PluginException.
   * @return  A string describing the PluginException instance.
   */
  public String toString()
  {
    return  (cs == null)
            ? super.toString()
            : (super.toString() + " <- " + cs.toString());
  }

  /** The base-class initial Throwable. */
  protected Throwable cs;
}
