package oracle.sysman.assistants.util.hasi;

import java.util.HashMap;

import oracle.sysman.assistants.util.NetworkUtils;

/**
 * The high-availability stack's view of the listeners: the default listener, LISTENER, of the
 * home that the oracle.home system property names.
 */
public class HAUtils
{
  private static final String DEFAULT_LISTENER = "LISTENER";
  private static HAUtils s_instance = null;

  public static synchronized HAUtils getInstance()
  {
    if (s_instance == null)
      s_instance = new HAUtils();
    return s_instance;
  }

  /** LISTENER and PORT of the default listener; empty when there is none. */
  public HashMap getDefaultListenerProperties()
  {
    HashMap props = new HashMap();
    String home = System.getProperty("oracle.home");
    String port = (home == null) ? null : NetworkUtils.getListenerValue(home, DEFAULT_LISTENER, "PORT");
    if (port != null)
    {
      props.put("LISTENER", DEFAULT_LISTENER);
      props.put("PORT", port);
    }
    return props;
  }
}
