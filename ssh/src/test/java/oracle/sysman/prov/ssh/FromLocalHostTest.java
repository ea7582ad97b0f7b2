package oracle.sysman.prov.ssh;

import static oracle.sysman.prov.ssh.SSHTestAccount.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;

/** Equivalence from the local host, for its full name and then for two hosts. */
public class FromLocalHostTest
{
  @Test
  public void keysAreMadeHereAndPushedToEachHost() throws Exception
  {
    File home = newHome();
    SSHSetup setup = newSetup(home);
    setup.setupConnectivity(true, new String[] { "localhost" }, USER, false);

    assertEquals(0, batchSsh(home));
    Process keygen = new ProcessBuilder("ssh-keygen", "-l", "-f", home + "/.ssh/id_rsa.pub").start();
    // ssh-keygen -l prints the key length first, so this requires a 3072-bit RSA key.
    assertTrue(new String(keygen.getInputStream().readAllBytes()).startsWith("3072 "));
    String pub = read(new File(home, ".ssh/id_rsa.pub")).trim();
    assertTrue(read(new File(REMOTE_SSH, "authorized_keys")).contains(pub));
    assertTrue(read(new File(home, ".ssh/authorized_keys")).contains(pub));
    assertTrue(read(new File(home, ".ssh/known_hosts")).startsWith("localhost,127.0.0.1 ssh-rsa "));
    assertEquals("Host *\nForwardX11 no\n\n", read(new File(home, ".ssh/config")));
    // the setup releases its own lock
    assertFalse(new File(home, ".ssh/lock").exists());

    setup.setupConnectivity(true, new String[] { "localhost", "127.0.0.1" }, USER, false);
    assertEquals(0, batchSsh(home));
    // two lines a host: short name with address, then full name
    assertEquals(4, read(new File(home, ".ssh/known_hosts")).trim().split("\n+").length);

    System.setProperty("oracle.sysman.prov.ssh.ssh_auth_algo", "DSA");
    setup.setupConnectivity(true, new String[] { "localhost" }, USER, false);
    // The property is cleared right after the run so that later runs fall back to the default
    // algorithm.
    System.clearProperty("oracle.sysman.prov.ssh.ssh_auth_algo");
    assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(home, ".ssh/id_dsa").toPath())));
  }
}
