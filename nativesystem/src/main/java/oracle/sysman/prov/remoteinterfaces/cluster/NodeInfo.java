/*
 * Holds a node's name together with the session id and native system it is reached through; all
 * three are set by the constructor, and the class offers only getters, so they never change
 * afterwards.
 */
package oracle.sysman.prov.remoteinterfaces.cluster;

import oracle.sysman.prov.remoteinterfaces.nativesystem.NativeSystem;
import oracle.sysman.prov.remoteinterfaces.nativesystem.SessionId;

/**
 * A node of a session.
 */
public class NodeInfo
{
  private String m_name = null;
  private SessionId m_sessionId = null;
  private NativeSystem m_nativeSystem = null;

  public NodeInfo(String name, SessionId sessionId, NativeSystem nativeSystem)
  {
    m_name = name;
    m_sessionId = sessionId;
    m_nativeSystem = nativeSystem;
  }

  public String getNodeName()
  {
    return m_name;
  }

  public SessionId getSessionId()
  {
    return m_sessionId;
  }

  public NativeSystem getNativeSystem()
  {
    return m_nativeSystem;
  }
}
