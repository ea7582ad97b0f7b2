package oracle.sysman.assistants.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.net.config.Config;

/**
 * The network configuration of a home: its directory settings (network/admin/ldap.ora) and its
 * listeners (network/admin/listener.ora).
 */
public class NetworkUtils
{
  private String m_oracleHome;

  public NetworkUtils(String oracleHome)
  {
    m_oracleHome = oracleHome;
  }

  public Config getNetConfig() throws NetAPIException
  {
    try
    {
      return new Config(new File(m_oracleHome, "network/admin/ldap.ora").getPath());
    }
    catch (IOException e)
    {
      throw new NetAPIException("Unable to read the directory settings: " + e.getMessage());
    }
  }

  /** The host of the first of the listeners, or null when it is not configured. */
  public String getHostName(String[] listeners)
  {
    return getListenerValue(m_oracleHome, first(listeners), "HOST");
  }

  /** The port of the first of the listeners, or null when it is not configured. */
  public String getPortNum(String[] listeners)
  {
    return getListenerValue(m_oracleHome, first(listeners), "PORT");
  }

  private static String first(String[] listeners)
  {
    return (listeners == null || listeners.length == 0) ? null : listeners[0];
  }

  /** This host's name. */
  public String getHostName()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e)
    {
      return "localhost";
    }
  }

  /** The database's entry under the default Oracle context. */
  public String getDBDistinguishedName(String dbUniqueName) throws NetAPIException
  {
    return "cn=" + dbUniqueName + "," + getNetConfig().getDefaultOracleContext(true);
  }

  /**
   * The value of key, e.g. HOST or PORT, in the address of the named listener of the home's
   * listener.ora; null when the file, the listener or the key is not there.
   */
  public static String getListenerValue(String oracleHome, String listener, String key)
  {
    if (listener == null)
      return null;
    String ora;
    try
    {
      ora = Files.readString(new File(oracleHome, "network/admin/listener.ora").toPath());
    }
    catch (IOException e)
    {
      return null;
    }
    // the listener's entry runs from "NAME =" at the start of a line to the next such line
    Matcher entry = Pattern.compile("(?ms)^" + Pattern.quote(listener) + "\\s*=(.*?)(?=^\\w+\\s*=|\\z)").matcher(ora);
    if (!entry.find())
      return null;
    Matcher value = Pattern.compile("(?i)\\(\\s*" + key + "\\s*=\\s*([^)\\s]+)\\s*\\)").matcher(entry.group(1));
    return value.find() ? value.group(1) : null;
  }
}
