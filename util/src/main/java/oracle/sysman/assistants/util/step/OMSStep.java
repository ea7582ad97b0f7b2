// Stand-in for the OMS step: its own work is not in these sources. It completes at once, so that
// the steps that depend on it can run.
package oracle.sysman.assistants.util.step;

public class OMSStep extends BasicStep
{
  public OMSStep()
  {
    super(StepID.OMS);
  }

  protected void executeImpl(StepContext context)
  {
  }

  public void cancel(StepContext context)
  {
  }

  public String getStepLogFileName()
  {
    return "oms.log";
  }
}
