package oracle.sysman.prov.ssh;

import static oracle.sysman.prov.ssh.SSHTestAccount.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The Tectia flavour on the stand-ins that stubs/tectia/start-server puts in place: the Tectia client tools, and
 * a server on port 2222 whose banner has the Tectia mark.
 */
public class TectiaSetupTest
{
  private static final File STANDIN = new File("/var/tmp/tectia-standin");
  private static final File REMOTE_SSH2 = new File("/home/" + USER + "/.ssh2");

  /** A home the remote user's scp2, run on this host, can read the keys from. */
  private static File readableHome() throws Exception
  {
    File home = newHome();
    home.setReadable(true, false);
    home.setExecutable(true, false);
    return home;
  }

  @Test
  public void localHostThenNodeToNode() throws Exception
  {
    System.setProperty("oracle.sysman.prov.PathsPropertiesLoc", STANDIN.getPath());
    File home = readableHome();
    File ssh2 = new File(home, ".ssh2");
    SSHSetup setup = newSetup(home);
    setup.setupConnectivity(true, new String[] { "localhost" }, USER, false);

    assertTrue(read(new File(ssh2, "identity.pub")).startsWith("---- BEGIN SSH2 PUBLIC KEY ----"));
    assertTrue(new File(ssh2, "identity").exists());
    assertEquals("IdKey identity\n", read(new File(ssh2, "identification")));
    String hostkey = read(new File(STANDIN, "hostkey.pub")).trim();
    assertEquals(hostkey, read(new File(ssh2, "hostkeys/key_2222_localhost.pub")).trim());

    setup.setupConnectivity(true, new String[] { "127.0.0.1" }, USER, false);
    assertEquals("IdKey identity\n", read(new File(REMOTE_SSH2, "identification")));
    String authorization = read(new File(ssh2, "authorization"));
    assertEquals("Key identity.pub\nKey identity.127.0.0.1.ssh2.pub\n", authorization);
    assertEquals(authorization, read(new File(REMOTE_SSH2, "authorization")));
    assertEquals(read(new File(REMOTE_SSH2, "identity.pub")).trim(),
                 read(new File(REMOTE_SSH2, "identity.127.0.0.1.ssh2.pub")).trim());
    assertEquals(hostkey, read(new File(REMOTE_SSH2, "hostkeys/key_2222_127.0.0.1.pub")).trim());

    // from the local host again, with the home said to be shared: the remote keys are added to
    setup.setupConnectivity(true, new String[] { "127.0.0.1", "localhost" }, USER, true);
    assertEquals("Key identity.pub\n", read(new File(ssh2, "authorization")));
    assertEquals(authorization + "Key identity.localhost.ssh2.pub\n", read(new File(REMOTE_SSH2, "authorization")));
  }
}
