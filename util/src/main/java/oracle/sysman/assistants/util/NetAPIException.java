package oracle.sysman.assistants.util;

/**
 * A network or directory configuration failed.
 */
public class NetAPIException extends Exception
{
  public NetAPIException(String message)
  {
    super(message);
  }
}
