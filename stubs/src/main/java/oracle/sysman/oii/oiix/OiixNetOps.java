// Stand-in for the installer library's host names.
package oracle.sysman.oii.oiix;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class OiixNetOps
{
  /** This host's full name; "localhost" where this host's own name resolves to loopback. */
  public static String getFullHostName()
  {
    try
    {
      InetAddress local = InetAddress.getLocalHost();
      return local.isLoopbackAddress() ? "localhost" : local.getCanonicalHostName();
    }
    catch (UnknownHostException e)
    {
      return "localhost";
    }
  }

  /** The short name: the full name up to its first dot. */
  public static String getMachineName(String fullName)
  {
    int dot = fullName.indexOf('.');
    return dot == -1 ? fullName : fullName.substring(0, dot);
  }
}
