package oracle.sysman.assistants.util.step;

import oracle.ops.mgmt.trace.Trace;

/**
 * A step of the assistant. execute runs the step's work and marks it done.
 */
public abstract class BasicStep
{
  private final StepID m_stepID;
  private boolean m_done = false;

  protected BasicStep(StepID stepID)
  {
    m_stepID = stepID;
  }

  /** Runs the step with the assistant's context; the step is done once it returns. */
  public void execute(StepContext context) throws StepExecutionException, InterruptedException
  {
    Trace.out("executing step " + m_stepID);
    executeImpl(context);
    m_done = true;
  }

  public boolean isDone()
  {
    return m_done;
  }

  /** Runs another step from within this one. */
  protected void callStep(BasicStep step, StepContext context, int progressUnit)
      throws StepExecutionException, InterruptedException
  {
    Trace.out("step " + m_stepID + " calls step " + step.m_stepID + ", progress unit " + progressUnit);
    step.execute(context);
  }

  protected abstract void executeImpl(StepContext context) throws StepExecutionException, InterruptedException;

  public abstract void cancel(StepContext context) throws StepExecutionException;

  public abstract String getStepLogFileName();
}
