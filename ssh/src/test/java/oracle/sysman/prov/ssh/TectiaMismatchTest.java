/*
 * Copies the Tectia userPaths.properties into a fresh directory with the SSH port changed from
 * 2222 to 22, the local server whose banner lacks the Tectia mark. It points the setup at that
 * copy through a system property and expects the run to fail with the different-daemon message.
 */
package oracle.sysman.prov.ssh;

import static oracle.sysman.prov.ssh.SSHTestAccount.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The Tectia client with servers that lack the Tectia mark. */
public class TectiaMismatchTest
{
  @Test
  public void serversWithoutTheTectiaMarkAreRefused() throws Exception
  {
    File paths = Files.createTempDirectory("paths").toFile();
    Files.writeString(new File(paths, "userPaths.properties").toPath(),
                      read(new File("/var/tmp/tectia-standin/userPaths.properties")).replace("SSH_PORT=2222", "SSH_PORT=22"));
    System.setProperty("oracle.sysman.prov.PathsPropertiesLoc", paths.getPath());
    try
    {
      newSetup(newHome()).setupConnectivity(true, new String[] { "localhost" }, USER, false);
      fail();
    }
    catch (SSHSetupException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("Different type of ssh daemon running on the machines"));
    }
  }
}
