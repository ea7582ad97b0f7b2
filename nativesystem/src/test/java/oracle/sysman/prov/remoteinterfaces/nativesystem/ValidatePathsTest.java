/*
 * Starts ValidatePaths as its own java process on this JVM's class path, captures its exit code
 * and merged output, and checks its messages in three cases: shipped paths only, a
 * userPaths.properties directory given by -dirloc, and bad arguments.
 */
package oracle.sysman.prov.remoteinterfaces.nativesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** ValidatePaths run as its users start it, in a JVM of its own. */
public class ValidatePathsTest
{
  private static String[] run(String... args) throws Exception
  {
    // Four fixed elements come before the arguments: the java binary, -cp, the class path and the
    // main class.
    String[] cmd = new String[4 + args.length];
    cmd[0] = System.getProperty("java.home") + "/bin/java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = ValidatePaths.class.getName();
    System.arraycopy(args, 0, cmd, 4, args.length);
    // Error output is merged into standard output so the checks see both, and it is read before
    // waitFor so the pipe cannot fill.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    return new String[] { String.valueOf(p.waitFor()), out };
  }

  /** A userPaths.properties naming /bin/true for every key, and other for one of them. */
  private static File userPaths(String key, String other) throws Exception
  {
    File dir = Files.createTempDirectory("paths").toFile();
    StringBuffer props = new StringBuffer();
    String[] keys = { "PING_PATH", "RSH_PATH", "RCP_PATH", "SUDO_PATH", "UNZIP_PATH", "ZIP_PATH" };
    for (int i = 0; i < keys.length; i++)
      props.append(keys[i]).append('=').append(keys[i].equals(key) ? other : "/bin/true").append('\n');
    Files.writeString(new File(dir, "userPaths.properties").toPath(), props.toString());
    return dir;
  }

  @Test
  public void shippedPathsAreCheckedFromTheJar() throws Exception
  {
    String[] r = run();
    assertEquals("0", r[0]);
    assertTrue(r[1], r[1].contains("Verify paths"));
    // Either message passes, since the shipped paths may or may not exist on the test host.
    assertTrue(r[1], r[1].contains("Verification completed successfully.") || r[1].contains("were not found"));
  }

  @Test
  public void userPathsInTheDirectoryOverrideTheShippedOnes() throws Exception
  {
    String[] ok = run("-dirloc", userPaths(null, null).getPath());
    assertTrue(ok[1], ok[1].contains("Verification completed successfully."));

    String[] missing = run("-dirloc", userPaths("SUDO_PATH", "/no/such/sudo").getPath());
    assertTrue(missing[1], missing[1].contains("SUDO_PATH=/no/such/sudo"));
    // Only the failing entry is listed, as KEY=value; PING_PATH, which exists, is absent.
    assertTrue(missing[1], !missing[1].contains("PING_PATH="));
  }

  @Test
  public void badArgumentsPrintTheUsageAndExit1() throws Exception
  {
    String[] r = run("-x");
    assertEquals("1", r[0]);
    assertTrue(r[1], r[1].contains("-dirloc"));
    // -dirloc without a directory is a usage error too.
    assertEquals("1", run("-dirloc")[0]);
  }
}
