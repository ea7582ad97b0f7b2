/*
 * Puts a lock file into a fresh home's .ssh before the setup runs, with the lock retry count and
 * sleep time lowered through system properties. It expects the setup to give up with a PROV-16046
 * error and to leave that lock file where it was.
 */
package oracle.sysman.prov.ssh;

import static oracle.sysman.prov.ssh.SSHTestAccount.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

/** A lock held on the .ssh directory. */
public class LockTest
{
  @Test
  public void aHeldLockMakesSetupWaitAndFail() throws Exception
  {
    File home = newHome();
    new File(home, ".ssh").mkdirs();
    new File(home, ".ssh/lock").createNewFile();
    System.setProperty("oracle.sysman.prov.ssh.lock_retry_count", "2");
    System.setProperty("oracle.sysman.prov.ssh.lock_sleep_time", "1");
    try
    {
      newSetup(home).setupConnectivity(true, new String[] { "localhost" }, USER, false);
      fail();
    }
    catch (SSHSetupException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("PROV-16046"));
    }
    finally
    {
      System.clearProperty("oracle.sysman.prov.ssh.lock_retry_count");
    }
    // the other holder's lock stays
    assertTrue(new File(home, ".ssh/lock").exists());
  }
}
