package oracle.sysman.prov.remoteinterfaces.exception;

/**
 * An error reported under a message id (PROV-nnnnn); the message carries the text.
 */
public class FatalException extends Exception
{
  public FatalException(String id, String message)
  {
    super(message);
  }

  public FatalException(Throwable cause)
  {
    super(cause);
  }
}
