package oracle.sysman.assistants.util.step;

import java.util.HashMap;
import java.util.Map;

import oracle.sysman.assistants.util.step.dboption.OLSOIDConfigStep;

/**
 * Gives one shared step per id, so that isDone() tells whether that step has run.
 */
public class StepFactory
{
  private static final Map s_steps = new HashMap();

  public static synchronized BasicStep getBasicStep(StepID id)
  {
    BasicStep step = (BasicStep) s_steps.get(id);
    if (step == null)
    {
      step = (id == StepID.OLS_OID_CONFIG) ? (BasicStep) new OLSOIDConfigStep() : new OMSStep();
      s_steps.put(id, step);
    }
    return step;
  }
}
