package oracle.sysman.prov.remoteinterfaces.exception;

/**
 * A path that is not shared between the local host and the remote hosts.
 */
public class SharedDeviceException extends Exception
{
  public SharedDeviceException(String id, String message, Throwable cause)
  {
    super(message, cause);
  }

  public SharedDeviceException(Throwable cause)
  {
    super(cause);
  }
}
