package oracle.sysman.prov.ssh;

import static oracle.sysman.prov.ssh.SSHTestAccount.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** One host that is not the local full name is set up node to node. */
public class NodeToNodeTest
{
  @Test
  public void remoteKeysAreGatheredHereAndPushedBack() throws Exception
  {
    File home = newHome();
    newSetup(home).setupConnectivity(true, new String[] { "127.0.0.1" }, USER, false);

    String remotePub = read(new File(REMOTE_SSH, "id_rsa.pub")).trim();
    String localAuth = read(new File(home, ".ssh/authorized_keys"));
    assertTrue(localAuth.contains(remotePub));
    assertEquals(localAuth, read(new File(REMOTE_SSH, "authorized_keys")));
    assertEquals(read(new File(home, ".ssh/known_hosts")), read(new File(REMOTE_SSH, "known_hosts")));
    assertTrue(read(new File(REMOTE_SSH, "known_hosts")).contains(",127.0.0.1 ssh-rsa "));
  }
}
