package oracle.sysman.prov.remoteinterfaces.nativesystem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The native system that sessions run commands on; holds every open session by its SessionId.
 */
public class NativeSystem
{
  private static Map s_sessions = Collections.synchronizedMap(new HashMap());

  public static Map getSessions()
  {
    return s_sessions;
  }
}
