package examples;

import java.io.File;
import java.nio.file.Files;

import oracle.sysman.prov.ssh.SSHSetup;

/**
 * The Tectia flavour on the stand-ins of stubs/tectia (start them with stubs/tectia/start-server):
 * the paths there make the local client a Tectia one, so SSHSetup runs TectiaSSHSetup.
 * Usage: TectiaExample <remote user> <password> <scratch home>
 */
public class TectiaExample
{
  public static void main(String[] args) throws Exception
  {
    System.setProperty("oracle.sysman.prov.PathsPropertiesLoc", "/var/tmp/tectia-standin");
    System.setProperty("oracle.installer.oui_loc", args[2] + "/oui");
    File home = new File(args[2]);
    // the remote user's scp2, run on this host, reads the keys from here
    home.setReadable(true, false);
    home.setExecutable(true, false);
    SSHSetup setup = new SSHSetup(args[1], false, args[2] + "/log/tectia.log");
    setup.setHomeDir(args[2]);

    setup.setupConnectivity(true, new String[] { "localhost" }, args[0], false);
    setup.setupConnectivity(true, new String[] { "127.0.0.1" }, args[0], false);
    File ssh2 = new File(home, ".ssh2");
    System.out.println(Files.readString(new File(ssh2, "identity.pub").toPath()));
    System.out.println("identification: " + Files.readString(new File(ssh2, "identification").toPath()));
    System.out.println("authorization:\n" + Files.readString(new File(ssh2, "authorization").toPath()));
    System.out.println("hostkeys: " + String.join(" ", new File(ssh2, "hostkeys").list()));
  }
}
