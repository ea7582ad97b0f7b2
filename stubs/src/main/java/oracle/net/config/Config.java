// Stand-in for the network configuration library: the directory settings of a home, read from
// its ldap.ora (DIRECTORY_SERVERS=(host:port:sslport, ...), DEFAULT_ADMIN_CONTEXT="dc=...").
package oracle.net.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Config
{
  private Properties m_ldapOra = new Properties();

  /** Reads the ldap.ora file at that path. */
  public Config(String ldapOra) throws IOException
  {
    FileInputStream in = new FileInputStream(ldapOra);
    m_ldapOra.load(in);
    in.close();
  }

  public DirectoryService getDS()
  {
    return new DirectoryService();
  }

  /** The host:port:sslport addresses, in the order given. */
  public String[] getDirectoryServers()
  {
    String list = m_ldapOra.getProperty("DIRECTORY_SERVERS", "").replaceAll("[()\\s]", "");
    return list.length() == 0 ? new String[0] : list.split(",");
  }

  /** The Oracle context under the default administrative context. */
  public String getDefaultOracleContext(boolean fullDN)
  {
    String admin = m_ldapOra.getProperty("DEFAULT_ADMIN_CONTEXT", "").replace("\"", "").trim();
    return fullDN && admin.length() > 0 ? "cn=OracleContext," + admin : "cn=OracleContext";
  }
}
