/*
 * The private constructor limits instances to the constants, so identity equality and default
 * hashing suit map keys.
 */
package oracle.sysman.assistants.util.step;

/**
 * Identifies a step of the assistant.
 */
public final class StepID
{
  public static final StepID OLS_OID_CONFIG = new StepID("OLS_OID_CONFIG");
  public static final StepID OMS = new StepID("OMS");

  private final String m_name;

  private StepID(String name)
  {
    m_name = name;
  }

  public String toString()
  {
    return m_name;
  }
}
