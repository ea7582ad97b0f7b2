package oracle.sysman.assistants.util.attributes;

/**
 * Attributes of the database being configured.
 */
public class CommonAttributes
{
  /** The directory integration user that label security is provisioned through. */
  public static final String OLS_DIP_USER_NAME = "LBAC_DIP";
  public static final String OLS_DIP_USER_PASSWORD = "LBAC_DIP";

  private String m_dbUniqueName;
  private boolean m_ops;

  public CommonAttributes(String dbUniqueName, boolean ops)
  {
    m_dbUniqueName = dbUniqueName;
    m_ops = ops;
  }

  public String getDBUniqueName()
  {
    return m_dbUniqueName;
  }

  /** Whether the database is a cluster database. */
  public boolean isOPS()
  {
    return m_ops;
  }
}
