package oracle.sysman.assistants.util.attributes;

/**
 * Initialization parameters of the database being configured.
 */
public class InitParamAttributes
{
  private String m_dbServiceName;

  public InitParamAttributes(String dbServiceName)
  {
    m_dbServiceName = dbServiceName;
  }

  public String getDBServiceName()
  {
    return m_dbServiceName;
  }
}
