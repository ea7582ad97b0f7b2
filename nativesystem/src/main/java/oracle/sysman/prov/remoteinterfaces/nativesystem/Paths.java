package oracle.sysman.prov.remoteinterfaces.nativesystem;

import java.util.Properties;

/**
 * The executable locations and command arguments of one platform, by key.
 */
public class Paths
{
  private Properties m_props = null;

  Paths(Properties props)
  {
    m_props = props;
  }

  /** The value of the key, or null where no loaded file has it. */
  public String getValue(String key)
  {
    return m_props.getProperty(key);
  }
}
