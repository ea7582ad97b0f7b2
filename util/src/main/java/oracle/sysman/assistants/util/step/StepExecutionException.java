/*
 * A checked exception through which a step reports failure, with the reason in its message.
 */
package oracle.sysman.assistants.util.step;

/**
 * A step failed.
 */
public class StepExecutionException extends Exception
{
  public StepExecutionException(String message)
  {
    super(message);
  }
}
