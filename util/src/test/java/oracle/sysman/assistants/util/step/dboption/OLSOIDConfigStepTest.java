/*
 * Runs the label security directory step against an in-memory directory server and a temporary
 * home. That home's ldap.ora points at the server, and its listener.ora defines two listeners. One
 * test registers and then unregisters through the factory's shared step, checking the database
 * entry and its provisioning profile. Fresh steps show two more cases: with the option off nothing
 * is written, and a refused bind fails the step.
 */
package oracle.sysman.assistants.util.step.dboption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.nio.file.Files;

import ldapstub.DirectoryLauncher;
import oracle.sysman.assistants.util.attributes.CommonAttributes;
import oracle.sysman.assistants.util.attributes.InitParamAttributes;
import oracle.sysman.assistants.util.step.BasicStep;
import oracle.sysman.assistants.util.step.StepContext;
import oracle.sysman.assistants.util.step.StepExecutionException;
import oracle.sysman.assistants.util.step.StepFactory;
import oracle.sysman.assistants.util.step.StepID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The step registers and unregisters the database in the directory. */
public class OLSOIDConfigStepTest
{
  /**
   * This is cn= plus the unique name "orcl", under the default Oracle context, as
   * NetworkUtils.getDBDistinguishedName builds it from the admin context in ldap.ora.
   */
  private static final String DATABASE = "cn=orcl,cn=OracleContext,dc=example,dc=com";
  /**
   * The profile's naming value is the database DN with every "=" and "," escaped by a backslash,
   * under the Provisioning Profiles container.
   */
  private static final String PROFILE =
    "cn=cn\\=orcl\\,cn\\=OracleContext\\,dc\\=example\\,dc\\=com,cn=Provisioning Profiles,cn=OracleContext,dc=example,dc=com";

  private static InMemoryDirectoryServer s_directory;
  private static File s_home;

  @BeforeClass
  public static void startDirectory() throws Exception
  {
    s_directory = DirectoryLauncher.start(0, "welcome1");
    s_home = Files.createTempDirectory("home").toFile();
    File admin = new File(s_home, "network/admin");
    admin.mkdirs();
    // DIRECTORY_SERVERS carries the port the server actually listens on, which is read back after
    // start.
    Files.writeString(new File(admin, "ldap.ora").toPath(), "DIRECTORY_SERVERS=(localhost:" + s_directory.getListenPort()
                      + ":636)\nDEFAULT_ADMIN_CONTEXT=\"dc=example,dc=com\"\n");
    // OTHER comes first with other values, so the expected dbhost and 1522 show that the lookup
    // picks the entry named LISTENER rather than the first one in the file.
    Files.writeString(new File(admin, "listener.ora").toPath(), "OTHER = (ADDRESS = (HOST = elsewhere)(PORT = 1))\n"
                      + "LISTENER =\n  (DESCRIPTION =\n    (ADDRESS = (PROTOCOL = TCP)(HOST = dbhost)(PORT = 1522))\n  )\n");
  }

  @AfterClass
  public static void stopDirectory()
  {
    s_directory.shutDown(true);
  }

  /**
   * Builds a context for the unique name orcl and the service orcl.example.com, bound as the
   * launcher's admin DN with the given password. Only LISTENER is to be updated, and HA
   * registration is off.
   */
  private static StepContext context(boolean configure, String password)
  {
    StepContext context = new StepContext(s_home.getPath(), new CommonAttributes("orcl", false), new InitParamAttributes("orcl.example.com"));
    context.setConfigureOLSOID(configure);
    context.setDirService(DirectoryLauncher.ADMIN_DN, password);
    context.setListenersToUpdate(new String[] { "LISTENER" }, false);
    return context;
  }

  @Test
  public void registersThenUnregisters() throws Exception
  {
    BasicStep step = StepFactory.getBasicStep(StepID.OLS_OID_CONFIG);
    StepContext context = context(true, "welcome1");
    context.setDSRegistration(false, true);
    step.execute(context);
    assertTrue(step.isDone());
    assertEquals("LBACSYS", s_directory.getEntry(DATABASE).getAttributeValue("proxyPermission"));
    // The expected value is host:port:service:user:password. Here that is dbhost and 1522 from
    // LISTENER, the service name, then the LBAC_DIP user and password from CommonAttributes.
    assertEquals("dbhost:1522:orcl.example.com:LBAC_DIP:LBAC_DIP",
                 s_directory.getEntry(PROFILE).getAttributeValue("interfaceConnectInfo"));
    assertEquals(3, s_directory.getEntry(PROFILE).getAttributeValues("eventSubscription").length);
    // Registering leaves the shared OMS step unrun, while unregistering below runs it.
    assertFalse(StepFactory.getBasicStep(StepID.OMS).isDone());

    context.setDSRegistration(true, true);
    step.execute(context);
    assertTrue(StepFactory.getBasicStep(StepID.OMS).isDone());
    assertNull(s_directory.getEntry(DATABASE));
    assertNull(s_directory.getEntry(PROFILE));
  }

  @Test
  public void nothingHappensWithoutOLSInTheDirectory() throws Exception
  {
    StepContext context = context(false, "welcome1");
    context.setDSRegistration(false, true);
    new OLSOIDConfigStep().execute(context);
    assertNull(s_directory.getEntry(PROFILE));
    // The Oracle context is present, yet no profile was written.
    assertNotNull(s_directory.getEntry("cn=OracleContext,dc=example,dc=com"));
  }

  @Test
  public void aRefusedBindFailsTheStep() throws Exception
  {
    StepContext context = context(true, "wrong");
    context.setDSRegistration(false, true);
    try
    {
      new OLSOIDConfigStep().execute(context);
      fail();
    }
    catch (StepExecutionException e)
    {
      // The message argument prints the actual text whenever the prefix does not match.
      assertTrue(e.getMessage(), e.getMessage().startsWith("Error updating provisioning profile -"));
    }
    // The failed bind leaves no database entry behind.
    assertNull(s_directory.getEntry(DATABASE));
  }
}
