// Stand-in for the network configuration library's directory address: host:port:sslport.
package oracle.net.config;

public class DirectoryService
{
  public static String getHostFromDSAddr(String addr)
  {
    return addr.split(":")[0];
  }

  /** The SSL port when ssl is true, else the plain port. */
  public static String getPortFromDSAddr(String addr, boolean ssl)
  {
    return addr.split(":")[ssl ? 2 : 1];
  }
}
