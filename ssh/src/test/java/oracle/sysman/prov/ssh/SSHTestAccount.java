package oracle.sysman.prov.ssh;

import java.io.File;
import java.nio.file.Files;

/** The local SSH server's test account that .ci/test creates, and scratch homes for root. */
public class SSHTestAccount
{
  public static final String USER = "sshtest";
  public static final String PASSWORD = "Equiv-Test-1";
  public static final File REMOTE_SSH = new File("/home/" + USER + "/.ssh");

  public static File newHome() throws Exception
  {
    System.setProperty("oracle.installer.oui_loc", "/tmp/oui");
    return Files.createTempDirectory("home").toFile();
  }

  public static SSHSetup newSetup(File home) throws Exception
  {
    SSHSetup setup = new SSHSetup(PASSWORD, false, new File(home, "log/ssh.log").getPath());
    setup.setHomeDir(home.getPath());
    return setup;
  }

  public static String read(File f) throws Exception
  {
    return Files.readString(f.toPath());
  }

  /** Exit status of "ssh -o BatchMode=yes" to the account with the key and known_hosts in home. */
  public static int batchSsh(File home) throws Exception
  {
    return new ProcessBuilder("ssh", "-o", "BatchMode=yes", "-o", "UserKnownHostsFile=" + home + "/.ssh/known_hosts",
                              "-i", home + "/.ssh/id_rsa", USER + "@localhost", "true").inheritIO().start().waitFor();
  }
}
