package oracle.sysman.prov.remoteinterfaces.nativesystem;

/**
 * Identifies a session in the map of NativeSystem.getSessions().
 */
public class SessionId
{
  private static int s_next = 0;

  private int m_id;

  SessionId()
  {
    synchronized (SessionId.class)
    {
      m_id = ++s_next;
    }
  }

  public String toString()
  {
    return "session-" + m_id;
  }
}
