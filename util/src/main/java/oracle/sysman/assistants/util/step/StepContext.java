/*
 * Holds the home, the database attributes and the directory and listener choices that steps read
 * through its getters. The assistant fills it in with the setters before a step's execute runs,
 * and any field never set stays false or null. Each setter stores values that belong together: the
 * registration state with the selection, the user with the password, and the listeners with the
 * HA-listener flag.
 */
package oracle.sysman.assistants.util.step;

import oracle.sysman.assistants.util.NetworkUtils;
import oracle.sysman.assistants.util.attributes.CommonAttributes;
import oracle.sysman.assistants.util.attributes.InitParamAttributes;

/**
 * The assistant's choices that the steps read, filled in by the assistant before they run.
 */
public class StepContext
{
  private String m_oracleHome;
  private CommonAttributes m_commonAttributes;
  private InitParamAttributes m_initParamAttributes;
  private boolean m_configureOLSOID;
  private boolean m_dsRegistered;
  private boolean m_dsRegistrationSelected;
  private String m_dirServiceUserName;
  private String m_dirServicePassword;
  /**
   * NetworkUtils' host and port lookups read only the first entry of such an array, and give null
   * for a null or empty one.
   */
  private String[] m_listenersToUpdate;
  private boolean m_registerWithHAListener;

  /**
   * Values are kept as given, with no check. With a null home, new File(null, child) resolves the
   * network/admin files against the working directory.
   */
  public StepContext(String oracleHome, CommonAttributes commonAttributes, InitParamAttributes initParamAttributes)
  {
    m_oracleHome = oracleHome;
    m_commonAttributes = commonAttributes;
    m_initParamAttributes = initParamAttributes;
  }

  /** Label security is to be configured in the directory. */
  public void setConfigureOLSOID(boolean configure)
  {
    m_configureOLSOID = configure;
  }

  /** Whether the database is already registered in the directory, and whether registration is selected. */
  public void setDSRegistration(boolean registered, boolean selected)
  {
    // The tests register with (false, true), then unregister the same database with (true, true).
    m_dsRegistered = registered;
    m_dsRegistrationSelected = selected;
  }

  public void setDirService(String userName, String password)
  {
    m_dirServiceUserName = userName;
    m_dirServicePassword = password;
  }

  public void setListenersToUpdate(String[] listeners, boolean registerWithHAListener)
  {
    // The caller's array is kept by reference, so later changes to it show through
    // getListenersToUpdate.
    m_listenersToUpdate = listeners;
    m_registerWithHAListener = registerWithHAListener;
  }

  public String getOracleHome()
  {
    return m_oracleHome;
  }

  public NetworkUtils getNetworkUtil()
  {
    // A new NetworkUtils over the same home is built on each call, so no network state is shared
    // between callers.
    return new NetworkUtils(m_oracleHome);
  }

  public CommonAttributes getCommonAttributes()
  {
    return m_commonAttributes;
  }

  public InitParamAttributes getInitParamAttributes()
  {
    return m_initParamAttributes;
  }

  public boolean isConfigureOLSOID()
  {
    return m_configureOLSOID;
  }

  public boolean isDSRegistered()
  {
    return m_dsRegistered;
  }

  public boolean isDSRegistrationSelected()
  {
    return m_dsRegistrationSelected;
  }

  public String getDirServiceUserName()
  {
    return m_dirServiceUserName;
  }

  public String getDirServicePassword()
  {
    return m_dirServicePassword;
  }

  public String[] getListenersToUpdate()
  {
    return m_listenersToUpdate;
  }

  public boolean registerWithHAListener()
  {
    return m_registerWithHAListener;
  }
}
