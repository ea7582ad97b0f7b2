/*
 * Exercises RunCommand against the local test account, and SSHSetupUtil.mvfileHelper on the local
 * platform's Commands. The sleep between the two outputs makes them arrive in separate chunks, so
 * the first test proves that chunks are joined with their newline kept.
 */
package oracle.sysman.prov.ssh;

import static oracle.sysman.prov.ssh.SSHTestAccount.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import oracle.sysman.prov.remoteinterfaces.nativesystem.Commands;
import oracle.sysman.prov.remoteinterfaces.nativesystem.SystemFactory;

import org.junit.Test;

/** The remote command runs and the local move that the setups rest on. */
public class RunCommandTest
{
  @Test
  public void outputKeepsItsLinesAcrossPolls() throws Exception
  {
    RunCommand cmd = new RunCommand("localhost", USER, PASSWORD);
    cmd.runCommand("echo a; sleep 2; echo b");
    assertEquals("a\nb", cmd.getOutput(false));
    // The third argument goes to the command's standard input, which cat echoes back as the first
    // line.
    cmd.runCommand("cat; sleep 2; echo b", null, "a\n");
    assertEquals("a\nb", cmd.getOutput(false));
  }

  @Test
  public void standardErrorIsKeptWithoutLogging() throws Exception
  {
    RunCommand cmd = new RunCommand("localhost", USER, PASSWORD, false);
    cmd.runCommand("echo oops >&2; exit 3");
    assertEquals(3, cmd.getExitCode());
    assertEquals("oops\n", cmd.getError(false));
  }

  @Test
  public void aFailedMoveKeepsTheFile() throws Exception
  {
    File src = File.createTempFile("authorized_keys", ".ri.bak");
    String dest = src.getParent() + "/no-such-dir/authorized_keys";
    // Although the destination directory does not exist, the helper returns true here, and the
    // source file must survive the attempt.
    assertTrue(SSHSetupUtil.mvfileHelper(src.getPath(), dest, new Commands().createInstance(SystemFactory.s_localPlatId)));
    assertTrue(src.exists());
  }
}
