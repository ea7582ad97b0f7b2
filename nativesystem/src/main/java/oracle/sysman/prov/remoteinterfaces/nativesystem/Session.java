package oracle.sysman.prov.remoteinterfaces.nativesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.sysman.oii.oiix.OiixNetOps;
import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;

/**
 * A set of nodes to run commands on, with the preferences that choose how. A new session is put
 * into NativeSystem.getSessions() under its SessionId.
 */
public class Session implements UserPreferences
{
  private SessionId m_id = new SessionId();
  private NativeSystem m_nativeSystem = new NativeSystem();
  private Properties m_prefs = null;
  private Map m_nodes = new HashMap();
  private NodeInfo m_localNode = null;

  /**
   * @param nodes the remote nodes of this session
   * @param prefs the session's preferences, e.g. REMOTE_COMMAND_PLUGIN_NAME; may be null
   */
  public Session(String[] nodes, Properties prefs)
  {
    m_prefs = (prefs == null) ? new Properties() : prefs;
    for (int i = 0; i < nodes.length; i++)
    {
      m_nodes.put(nodes[i], new NodeInfo(nodes[i], m_id, m_nativeSystem));
    }
    m_localNode = new NodeInfo(OiixNetOps.getFullHostName(), m_id, m_nativeSystem);
    NativeSystem.getSessions().put(m_id, this);
  }

  public String getPreference(String name)
  {
    return m_prefs.getProperty(name);
  }

  /** The node of that name, or null when it is not in this session. */
  public NodeInfo getNodeInfo(String node)
  {
    return (NodeInfo) m_nodes.get(node);
  }

  public NodeInfo getLocalNodeInfo()
  {
    return m_localNode;
  }
}
