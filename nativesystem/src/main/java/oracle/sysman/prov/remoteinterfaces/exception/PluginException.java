package oracle.sysman.prov.remoteinterfaces.exception;

/**
 * An error reported under a message id (PROV-nnnnn); the message carries the text.
 */
public class PluginException extends Exception
{
  public PluginException(String id, String message)
  {
    super(message);
  }

  public PluginException(Throwable cause)
  {
    super(cause);
  }
}
