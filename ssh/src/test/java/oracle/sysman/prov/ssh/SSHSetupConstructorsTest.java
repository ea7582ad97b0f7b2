/*
 * Checks the SSHSetup constructors' argument validation and the error code each failure carries,
 * and dropSSHSetup's rejection of an empty node list or a null user. It also covers setup runs
 * that hinge on configuration: a missing installer location, an unrecognised preferred remote
 * platform, and preferences that supply the platform and a paths location alongside a hex-encoded
 * password.
 */
package oracle.sysman.prov.ssh;

import static oracle.sysman.prov.ssh.SSHTestAccount.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HexFormat;
import java.util.Properties;

import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.nativesystem.SystemFactory;
import oracle.sysman.prov.remoteinterfaces.nativesystem.UserPreferences;

import org.junit.Test;

/** The constructors and their argument checks, and dropSSHSetup's check. */
public class SSHSetupConstructorsTest
{
  @Test
  public void logFileNameAndPasswordAreChecked() throws Exception
  {
    // A null argument must fail with PROV-16001 and a blank one with PROV-16048; startsWith checks
    // only the code at the head of each message.
    String[][] cases = { { null, "PROV-16001" }, { " ", "PROV-16048" } };
    for (int i = 0; i < cases.length; i++)
    {
      try
      {
        new SSHSetup(cases[i][0]);
        fail();
      }
      catch (FatalException e)
      {
        assertTrue(e.getMessage(), e.getMessage().startsWith(cases[i][1]));
      }
    }
    try
    {
      // The true second argument marks the password as hex-encoded, as in the last test, so text
      // that is not hex must fail with PROV-16044.
      new SSHSetup("not hex", true, "/tmp/ssh.log");
      fail();
    }
    catch (FatalException e)
    {
      assertTrue(e.getMessage(), e.getMessage().startsWith("PROV-16044"));
    }
  }

  @Test
  public void dropChecksItsArguments() throws Exception
  {
    // Paired by index with users: an empty node list with a valid user, then one node with a null
    // user; both must give the same PROV-16001 message.
    String[][] nodes = { {}, { "localhost" } };
    String[] users = { USER, null };
    for (int i = 0; i < nodes.length; i++)
    {
      try
      {
        new SSHSetup().dropSSHSetup(nodes[i], users[i]);
        fail();
      }
      catch (FatalException e)
      {
        assertEquals("PROV-16001: Invalid argument: no remote nodes or no user name", e.getMessage());
      }
    }
    // With a node and a user both given, the drop must return without an exception.
    new SSHSetup().dropSSHSetup(new String[] { "localhost" }, USER);
  }

  @Test
  public void withoutTheInstallerLocationSetupStops() throws Exception
  {
    // Both installer location properties are cleared, and newHome is not used because it would set
    // oui_loc again.
    System.clearProperty("oracle.installer.oui_loc");
    System.clearProperty("oracle.installer.library_loc");
    File home = java.nio.file.Files.createTempDirectory("home").toFile();
    try
    {
      new SSHSetup(PASSWORD, false, home + "/ssh.log").setupConnectivity(true, new String[] { "localhost" }, USER, false);
      fail();
    }
    catch (SSHSetupException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("PROV-16043"));
    }
  }

  @Test
  public void thePreferredRemotePlatformIsKept() throws Exception
  {
    File home = newHome();
    UserPreferences userPrefs = new UserPreferences()
    {
      public String getPreference(String name)
      {
        // Only the platform preference is answered, with 9999, so a PROV-16003 failure shows that
        // the preference was used rather than the local platform.
        return "REMOTENODES_PLATFORM".equals(name) ? "9999" : null;
      }
    };
    try
    {
      new SSHSetup(PASSWORD, false, home + "/log/ssh.log", userPrefs).setupConnectivity(true, new String[] { "localhost" }, USER, false);
      fail();
    }
    catch (SSHSetupException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("PROV-16003"));
    }
  }

  @Test
  public void preferencesObfuscatedPasswordAndPassphrase() throws Exception
  {
    File home = newHome();
    final Properties prefs = new Properties();
    prefs.setProperty("REMOTENODES_PLATFORM", String.valueOf(SystemFactory.s_localPlatId));
    prefs.setProperty("REMOTE_PATH_PROPERTIES_LOC", home.getPath());
    UserPreferences userPrefs = new UserPreferences()
    {
      public String getPreference(String name)
      {
        return prefs.getProperty(name);
      }
    };
    // Hex of the password's UTF-8 bytes, which the constructor decodes back because of the true
    // flag.
    String obfuscated = HexFormat.of().formatHex(PASSWORD.getBytes("UTF8"));
    SSHSetup setup = new SSHSetup(obfuscated, true, home + "/log/ssh.log", userPrefs);
    setup.setHomeDir(home.getPath());
    setup.setupConnectivity(true, new String[] { "localhost" }, USER, false);
    assertEquals(0, batchSsh(home));
    String[] logs = new File(home, "log").list();
    // Only one log file may exist: the given name becomes ssh-yyyy-MM-dd_HH-mm-ss.log in the same
    // directory.
    assertEquals(1, logs.length);
    assertTrue(logs[0], logs[0].matches("ssh-\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.log"));

    new SSHSetup(PASSWORD, "a passphrase", false, home + "/log/ssh.log");
    setup.setupConnectivity(true, new String[] { "localhost" }, USER, false);
    assertTrue(read(new File(home, ".ssh/id_rsa")).contains("ENCRYPTED"));
  }
}
