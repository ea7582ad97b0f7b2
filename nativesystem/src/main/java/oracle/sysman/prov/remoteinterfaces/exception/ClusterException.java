package oracle.sysman.prov.remoteinterfaces.exception;

/**
 * An error reported under a message id (PROV-nnnnn); the message carries the text.
 */
public class ClusterException extends Exception
{
  public ClusterException(String id, String message)
  {
    super(message);
  }

  public ClusterException(Throwable cause)
  {
    super(cause);
  }
}
