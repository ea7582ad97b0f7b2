/*
 * Checks that Commands.replaceErrString drops ssh host-key and stty noise lines while keeping
 * other output, blank lines included, and that createInstance refuses an unknown platform with a
 * PROV-16003 error.
 */
package oracle.sysman.prov.remoteinterfaces.nativesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.sysman.prov.remoteinterfaces.exception.FatalException;

import org.junit.Test;

public class CommandsTest
{
  @Test
  public void noiseLinesAreDroppedAndCleanOutputKept() throws Exception
  {
    Commands c = new Commands();
    assertEquals("/home/u\n", c.replaceErrString("Warning: Permanently added 'h' (ED25519) to the list of known hosts.\n"
                                                + "stty: 'standard input': Inappropriate ioctl for device\n/home/u\n"));
    assertEquals("a\n\nb", c.replaceErrString("a\n\nb"));
  }

  @Test
  public void aPlatformOutsideTheUnixGroupHasNoPaths()
  {
    try
    {
      // An id outside the Unix group must make createInstance throw, not return paths.
      new Commands().createInstance(999);
      fail();
    }
    catch (FatalException e)
    {
      assertTrue(e.getMessage(), e.getMessage().startsWith("PROV-16003"));
    }
  }
}
