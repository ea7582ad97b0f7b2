package oracle.sysman.prov.remoteinterfaces.exception;

/**
 * A command that could not be run on a node.
 */
public class CommandException extends Exception
{
  public CommandException(String node, String message)
  {
    super(message);
  }

  public CommandException(String node, String id, String message)
  {
    super(id + ": " + message);
  }

  public CommandException(String node, String message, Throwable cause)
  {
    super(message, cause);
  }
}
