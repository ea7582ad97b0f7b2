// Stand-in for the LDAP directory: an in-memory UnboundID directory on a loopback port, with the
// base entries that the label-security registration uses and its administrator bind.
package ldapstub;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

public class DirectoryLauncher
{
  public static final String BASE = "dc=example,dc=com";
  public static final String ADMIN_DN = "cn=orcladmin";

  /** Starts the directory on 127.0.0.1:port (0: any free port); the administrator binds with password. */
  public static InMemoryDirectoryServer start(int port, String password) throws Exception
  {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
    config.addAdditionalBindCredentials(ADMIN_DN, password);
    config.setSchema(null);
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    server.add("dn: " + BASE, "objectClass: domain", "dc: example");
    server.add("dn: cn=OracleContext," + BASE, "objectClass: orclContext", "cn: OracleContext");
    server.add("dn: cn=Products,cn=OracleContext," + BASE, "objectClass: orclContainer", "cn: Products");
    server.add("dn: cn=LabelSecurity,cn=Products,cn=OracleContext," + BASE, "objectClass: orclContainer", "cn: LabelSecurity");
    server.add("dn: cn=Provisioning Profiles,cn=OracleContext," + BASE, "objectClass: orclContainer", "cn: Provisioning Profiles");
    server.startListening();
    return server;
  }

  /** Usage: DirectoryLauncher <port> <administrator password>; runs until stopped. */
  public static void main(String[] args) throws Exception
  {
    InMemoryDirectoryServer server = start(Integer.parseInt(args[0]), args[1]);
    System.out.println("directory " + BASE + " on 127.0.0.1:" + server.getListenPort() + ", administrator " + ADMIN_DN);
  }
}
