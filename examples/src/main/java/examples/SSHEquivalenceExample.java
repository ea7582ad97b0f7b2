package examples;

import oracle.sysman.oii.oiix.OiixNetOps;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.ssh.SSHSetup;

/**
 * SSH user equivalence from this host to an account on the local SSH server, then node to node,
 * then the argument check of dropSSHSetup.
 * Usage: SSHEquivalenceExample <remote user> <password> <scratch home>
 */
public class SSHEquivalenceExample
{
  public static void main(String[] args) throws Exception
  {
    String user = args[0];
    String home = args[2];
    // The library location is derived from the installer location; nothing needs to be there.
    System.setProperty("oracle.installer.oui_loc", home + "/oui");
    SSHSetup setup = new SSHSetup(args[1], false, home + "/log/sshsetup.log");
    setup.setHomeDir(home);

    String local = OiixNetOps.getFullHostName();
    setup.setupConnectivity(true, new String[] { local }, user, false);
    System.out.println("from the local host to " + local + ": ssh with the new key exits "
                       + batchSsh(home, user));

    setup.setupConnectivity(true, new String[] { "127.0.0.1" }, user, false);
    System.out.println("node to node with 127.0.0.1: done; " + home + "/.ssh/authorized_keys holds its key");

    try
    {
      setup.dropSSHSetup(new String[0], user);
    }
    catch (FatalException e)
    {
      System.out.println("dropSSHSetup without nodes: " + e.getMessage());
    }
  }

  /** Runs "true" on the account over ssh in batch mode with the key and known_hosts made for it. */
  public static int batchSsh(String home, String user) throws Exception
  {
    return new ProcessBuilder("ssh", "-o", "BatchMode=yes", "-o", "UserKnownHostsFile=" + home + "/.ssh/known_hosts",
                              "-i", home + "/.ssh/id_rsa", user + "@localhost", "true").inheritIO().start().waitFor();
  }
}
