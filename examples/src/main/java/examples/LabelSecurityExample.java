/*
 * Starts an in-memory LDAP directory, writes a scratch home whose network/admin files point at it,
 * builds a StepContext for label-security directory configuration, and runs the OLS_OID_CONFIG
 * step twice on that context. Only the registration flags change between the runs, and after each
 * run the database and provisioning-profile entries are read back from the directory to show what
 * the step did.
 */
package examples;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.nio.file.Files;

import ldapstub.DirectoryLauncher;
import oracle.sysman.assistants.util.attributes.CommonAttributes;
import oracle.sysman.assistants.util.attributes.InitParamAttributes;
import oracle.sysman.assistants.util.step.BasicStep;
import oracle.sysman.assistants.util.step.StepContext;
import oracle.sysman.assistants.util.step.StepFactory;
import oracle.sysman.assistants.util.step.StepID;

/**
 * The assistant's part for label-security registration in the directory: a home whose ldap.ora
 * and listener.ora point at the directory and a listener, a filled-in StepContext, then the step
 * registers and unregisters the database.
 */
public class LabelSecurityExample
{
  public static void main(String[] args) throws Exception
  {
    InMemoryDirectoryServer directory = DirectoryLauncher.start(0, "welcome1");
    File home = Files.createTempDirectory("home").toFile();
    // The port passed to writeHome is read back from the running server, so ldap.ora names the
    // port it actually listens on.
    writeHome(home, directory.getListenPort());

    StepContext context = newContext(home.getPath());
    BasicStep step = StepFactory.getBasicStep(StepID.OLS_OID_CONFIG);

    context.setDSRegistration(false, true);
    step.execute(context);
    System.out.println("database entry " + directory.getEntry(DATABASE).getDN() + ", proxy permission "
                       + directory.getEntry(DATABASE).getAttributeValue("proxyPermission"));
    System.out.println("profile interface " + directory.getEntry(PROFILE).getAttributeValue("interfaceName"));

    // The same step object runs again with the first registration flag set; the prints below
    // report the two entries as unregistered and ask whether the OMS step counts as done.
    context.setDSRegistration(true, true);
    step.execute(context);
    System.out.println("OMS step done first: " + StepFactory.getBasicStep(StepID.OMS).isDone());
    System.out.println("unregistered: database entry " + directory.getEntry(DATABASE) + ", profile " + directory.getEntry(PROFILE));
    directory.shutDown(true);
  }

  public static final String DATABASE = "cn=orcl,cn=OracleContext,dc=example,dc=com";

  /**
   * The profile's RDN value is the whole DATABASE DN with its equals signs and commas escaped, so
   * cn=orcl,cn=OracleContext,... becomes one value cn\=orcl\,cn\=OracleContext\,... under
   * cn=Provisioning Profiles.
   */
  public static final String PROFILE =
    "cn=cn\\=orcl\\,cn\\=OracleContext\\,dc\\=example\\,dc\\=com,cn=Provisioning Profiles,cn=OracleContext,dc=example,dc=com";

  /** network/admin/ldap.ora naming the directory and listener.ora with the listener LISTENER. */
  public static void writeHome(File home, int ldapPort) throws Exception
  {
    File admin = new File(home, "network/admin");
    admin.mkdirs();
    // DIRECTORY_SERVERS lists host:port:second port, with the second port set to ldapPort + 1; for
    // a listen port of 1389 the line reads (localhost:1389:1390).
    Files.writeString(new File(admin, "ldap.ora").toPath(),
                      "DIRECTORY_SERVERS=(localhost:" + ldapPort + ":" + (ldapPort + 1) + ")\n"
                      + "DEFAULT_ADMIN_CONTEXT=\"dc=example,dc=com\"\nDIRECTORY_SERVER_TYPE=OID\n");
    Files.writeString(new File(admin, "listener.ora").toPath(),
                      "LISTENER =\n  (DESCRIPTION_LIST =\n    (DESCRIPTION =\n"
                      + "      (ADDRESS = (PROTOCOL = TCP)(HOST = localhost)(PORT = 1521))\n    )\n  )\n");
  }

  /** Label security in the directory chosen, as the directory administrator. */
  public static StepContext newContext(String home)
  {
    StepContext context = new StepContext(home, new CommonAttributes("orcl", false), new InitParamAttributes("orcl.example.com"));
    context.setConfigureOLSOID(true);
    context.setDirService(DirectoryLauncher.ADMIN_DN, "welcome1");
    context.setListenersToUpdate(new String[] { "LISTENER" }, false);
    return context;
  }
}
