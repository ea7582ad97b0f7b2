/*
 * Runs the setup to localhost with a separate key directory. It then checks that each of the five
 * files made in the scratch home's .ssh has an identical copy there, and that the home's private
 * key belongs to the test account.
 */
package oracle.sysman.prov.ssh;

import static oracle.sysman.prov.ssh.SSHTestAccount.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Equivalence for another user. */
public class AsUserTest
{
  @Test
  public void keysAreCopiedToTheLocalDirAndHandedOver() throws Exception
  {
    File home = newHome();
    // The keys subdirectory is not created here, so the test passes only if the setup makes it.
    File keys = new File(Files.createTempDirectory("other").toFile(), "keys");
    newSetup(home).setupConnectivity(true, new String[] { "localhost" }, USER, false, USER, null, keys.getPath());

    String[] copied = { "id_rsa", "id_rsa.pub", "authorized_keys", "known_hosts", "config" };
    for (int i = 0; i < copied.length; i++)
      assertEquals(read(new File(home, ".ssh/" + copied[i])), read(new File(keys, copied[i])));
    assertEquals(USER, Files.getOwner(new File(home, ".ssh/id_rsa").toPath()).getName());
  }
}
