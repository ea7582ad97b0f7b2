/*
 * Exercises the remote execution engine. It registers the SSH plugin class by name, lists the
 * registered and default plugins, and tries to register a non-plugin class. It then opens a
 * localhost session whose preferences name that plugin, runs a command formulated for the local
 * node and copies a temp file. When a user is given it also runs hostname over ssh, and it
 * unregisters the plugin at the end.
 */
package examples;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import oracle.sysman.prov.remoteinterfaces.exception.PluginException;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Commands;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Paths;
import oracle.sysman.prov.remoteinterfaces.nativesystem.RemoteExecutionEngine;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Session;
import oracle.sysman.prov.remoteinterfaces.nativesystem.SystemFactory;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * The plugin registry, then a session whose preference names the plugin: a command formulated
 * and run on this host, a file copied, and, given a user, a command run on localhost over ssh.
 * Usage: RemoteCommandExample [user with password-less ssh login to localhost]
 */
public class RemoteCommandExample
{
  public static final String SSH_PLUGIN = "oracle.sysman.prov.remoteinterfaces.plugins.RemoteCommandSSH";

  public static void main(String[] args) throws Exception
  {
    RemoteExecutionEngine.registerPlugin(SSH_PLUGIN);
    System.out.println("registered: " + Arrays.toString(RemoteExecutionEngine.getAllRegisteredPlugins())
                       + ", default: " + RemoteExecutionEngine.getDefaultPlugin());
    try
    {
      // String is not a plugin class; if the engine rejects it, the PluginException message is
      // printed and the run continues.
      RemoteExecutionEngine.registerPlugin("java.lang.String");
    }
    catch (PluginException e)
    {
      System.out.println(e.getMessage());
    }

    Properties prefs = new Properties();
    prefs.setProperty("REMOTE_COMMAND_PLUGIN_NAME", SSH_PLUGIN);
    Session session = new Session(new String[] { "localhost" }, prefs);
    RemoteExecutionEngine engine = new RemoteExecutionEngine();
    // Commands reads platformInfo.properties from the directory named by the PathsPropertiesLoc
    // system property, falling back to the jar, and fails with FatalException when no file list
    // exists for the local platform id.
    Paths paths = new Commands().createInstance(SystemFactory.s_localPlatId);

    String[] local = engine.formulateLocalCmd(session, paths, session.getLocalNodeInfo(), "echo", "hello from $0");
    CommandResult result = engine.runcmd(session.getLocalNodeInfo(), local, null, null, false);
    System.out.println(Arrays.toString(local) + " -> " + result.getStatus() + ": " + result.getOutput().trim());

    File from = File.createTempFile("copy", ".txt");
    Files.writeString(from.toPath(), "copied\n");
    // The target is the source path with .copy appended, e.g. /tmp/copy123.txt becomes
    // /tmp/copy123.txt.copy, and it is read back afterwards to show the content arrived.
    File to = new File(from.getPath() + ".copy");
    result = engine.copyFile(session.getLocalNodeInfo(), from.getPath(), session.getLocalNodeInfo(), to.getPath());
    System.out.println("copyFile -> " + result.getStatus() + ": " + Files.readString(to.toPath()).trim());

    if (args.length > 0)
    {
      String[] remote = engine.formulateCmd(session, true, "localhost", paths, null, null, "hostname", null, null, args[0]);
      result = engine.runcmd(session.getNodeInfo("localhost"), remote, null, null, true);
      System.out.println(Arrays.toString(remote) + " -> " + result.getStatus() + ": " + result.getOutput().trim());
    }
    RemoteExecutionEngine.unRegisterPlugin(SSH_PLUGIN);
  }
}
