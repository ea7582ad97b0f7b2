/*
 * Tests the engine's static plugin registry and default plugin, then runs, copies and formulates
 * commands through sessions whose REMOTE_COMMAND_PLUGIN_NAME preference picks a plugin. Commands
 * really run on this host: a shell reading stdin, a local scp copy, a background sleep, and, in
 * the last test, an ssh login to localhost as the sshtest account with a freshly made key. Because
 * the registry is static, each test removes the plugins it registers. Expected arrays assume the
 * shipped Linux paths, such as /usr/bin/ssh with -o BatchMode=yes.
 */
package oracle.sysman.prov.remoteinterfaces.nativesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.exception.PluginException;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

import org.junit.Test;

/** The plugin registry, and commands run and formulated through the session's plugin. */
public class RemoteExecutionEngineTest
{
  private static final String SSH = "oracle.sysman.prov.remoteinterfaces.plugins.RemoteCommandSSH";
  private static final String RECORDING = RecordingPlugin.class.getName();

  private final RemoteExecutionEngine m_engine = new RemoteExecutionEngine();

  private static Session session(String plugin)
  {
    Properties prefs = new Properties();
    if (plugin != null)
      prefs.setProperty("REMOTE_COMMAND_PLUGIN_NAME", plugin);
    // Both named nodes are in every session; the local node is this host's full name, which is
    // kept apart from localhost.
    return new Session(new String[] { "localhost", "otherhost" }, prefs);
  }

  private static Paths paths() throws Exception
  {
    return new Commands().createInstance(SystemFactory.s_localPlatId);
  }

  @Test
  public void registryKeepsPluginsAndTheDefault() throws Exception
  {
    // Registration order is kept, as the array comparison shows.
    RemoteExecutionEngine.registerPlugin(SSH);
    RemoteExecutionEngine.registerPlugin(RECORDING);
    assertArrayEquals(new String[] { SSH, RECORDING }, RemoteExecutionEngine.getAllRegisteredPlugins());
    assertTrue(RemoteExecutionEngine.isRegistered(RECORDING));
    RemoteExecutionEngine.unRegisterPlugin(RECORDING);
    assertFalse(RemoteExecutionEngine.isRegistered(RECORDING));

    // Spaces around the name are ignored when asking whether a plugin is the default.
    assertTrue(RemoteExecutionEngine.isDefaultPlugin(" " + SSH + " "));
    RemoteExecutionEngine.setDefaultPlugin(RECORDING);
    assertEquals(RECORDING, RemoteExecutionEngine.getDefaultPlugin());
    RemoteExecutionEngine.setDefaultPlugin(SSH);
    RemoteExecutionEngine.unRegisterPlugin(SSH);
    // Once the last plugin is removed the listing is null, not an empty array.
    assertNull(RemoteExecutionEngine.getAllRegisteredPlugins());
  }

  @Test
  public void unknownAndIncompatibleClassesAreRefused() throws Exception
  {
    try
    {
      RemoteExecutionEngine.registerPlugin("no.such.Plugin");
      fail();
    }
    catch (PluginException e)
    {
      assertEquals("PROV-16051: Plugin no.such.Plugin was not found in the class path", e.getMessage());
    }
    try
    {
      // java.lang.String exists but is not a RemoteCommand, so it gets the incompatibility error,
      // not the not-found one.
      RemoteExecutionEngine.registerPlugin("java.lang.String");
      fail();
    }
    catch (PluginException e)
    {
      assertEquals("PROV-16050: Plugin java.lang.String is not compatible with the remote interfaces", e.getMessage());
    }
  }

  @Test
  public void theSessionPreferenceChoosesThePluginElseTheDefault() throws Exception
  {
    RemoteExecutionEngine.registerPlugin(RECORDING);
    int before = RecordingPlugin.s_calls;
    Session chosen = session(RECORDING);
    // With no arguments the local shell line is SH_PATH, SH_ARGS and cat on its own.
    String[] cmd = m_engine.formulateLocalCmd(chosen, paths(), chosen.getLocalNodeInfo(), "cat", null);
    CommandResult r = m_engine.runcmd(chosen.getLocalNodeInfo(), cmd, new String[] { "a", "b" }, null, false);
    // The two input lines reach cat's stdin, each with a newline, and cat echoes them back.
    assertEquals("a\nb\n", r.getOutput());
    // Exactly one more call shows that runcmd went to the plugin named in the session preference.
    assertEquals(before + 1, RecordingPlugin.s_calls);

    // an unknown preference and no preference both fall back to the default plugin
    Session[] others = { session("no.such.Plugin"), session(null) };
    for (int i = 0; i < others.length; i++)
    {
      // otherhost is only the node argument; the shell runs on this host. The env array replaces
      // the environment, so X reads env given, and exit 3 shows the status is passed through.
      r = m_engine.runcmd(others[i].getNodeInfo("otherhost"), new String[] { "/bin/sh", "-c", "echo $X; exit 3" },
                          null, new String[] { "X=env given" }, false);
      assertEquals(3, r.getStatus());
      assertEquals("env given\n", r.getOutput());
    }
    // The count has not moved, so neither fallback session used the recording plugin.
    assertEquals(before + 1, RecordingPlugin.s_calls);
    RemoteExecutionEngine.unRegisterPlugin(RECORDING);
  }

  @Test
  public void copiesAndStartsWithoutWaiting() throws Exception
  {
    Session s = session(null);
    NodeInfo local = s.getLocalNodeInfo();
    File from = File.createTempFile("from", ".txt");
    Files.writeString(from.toPath(), "payload");
    File to = new File(from.getPath() + ".to");
    // Both ends are the local node, so plain paths are passed and scp copies on this host.
    assertEquals(0, m_engine.copyFile(local, from.getPath(), local, to.getPath()).getStatus());
    assertEquals("payload", Files.readString(to.toPath()));

    File marker = new File(from.getPath() + ".started");
    long start = System.currentTimeMillis();
    m_engine.runCmdWithoutWait(local, new String[] { "/bin/sh", "-c", "sleep 2; touch " + marker }, false);
    // The call must return well before the 2-second sleep ends; 1500 ms leaves a margin.
    assertTrue(System.currentTimeMillis() - start < 1500);
    assertFalse(marker.exists());
    // 4000 ms gives the background shell time to finish its sleep and create the marker.
    Thread.sleep(4000);
    assertTrue(marker.exists());
  }

  @Test
  public void formulatesEachForm() throws Exception
  {
    Session s = session(null);
    Paths p = paths();
    // The shipped SSH_ARGS split into two elements, while ls and -l are joined into one.
    assertArrayEquals(new String[] { "/usr/bin/ssh", "-o", "BatchMode=yes", "localhost", "ls -l" },
                      m_engine.formulateCmd(true, s, "localhost", p, "ls", "-l", null));
    assertArrayEquals(new String[] { "/usr/bin/rsh", "u@otherhost", "ls" },
                      m_engine.formulateCmd("LS", false, s, "otherhost", p, "ls", null, "u"));
    assertArrayEquals(new String[] { "/usr/bin/ssh", "-o", "BatchMode=yes", "otherhost", "/usr/bin/sudo -n id -u" },
                      m_engine.formulateCmd("ID", s, "otherhost", p, "id", "-u", "/usr/bin/sudo", "-n"));
    // An explicit shell path and arguments override paths, empty cmdArgs add nothing, and the
    // prefix n- joins the node.
    assertArrayEquals(new String[] { "/bin/rsh", "-x", "n-otherhost", "ls" },
                      m_engine.formulateCmd(s, false, "otherhost", p, "/bin/rsh", "-x", "ls", "", "n-"));
    assertEquals("test -x /usr/bin/scp", m_engine.formulateCmd(s, s.getLocalNodeInfo(), "CMD2", "/usr/bin/scp", "-x", p));
    // localhost only reaches the log; the line uses SH_PATH and SH_ARGS from the local paths.
    assertArrayEquals(new String[] { "/bin/sh", "-c", "echo hi" }, m_engine.formulateLocalCmd(s, "ECHO", "localhost", "echo", "hi"));
  }

  /** The account's own key, in a userPaths.properties that adds it to SSH_ARGS. */
  private static Paths pathsWithTestKey() throws Exception
  {
    File dir = Files.createTempDirectory("sshkey").toFile();
    File key = new File(dir, "id");
    // A new ed25519 key with an empty passphrase is made without prompts; its public half is
    // written next to it as id.pub.
    assertEquals(0, new ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", key.getPath()).start().waitFor());
    // The public key is appended to the sshtest account's authorized_keys, so that account must
    // exist on a host running an ssh server.
    File auth = new File("/home/sshtest/.ssh/authorized_keys");
    auth.getParentFile().mkdirs();
    Files.writeString(auth.toPath(), Files.readString(new File(dir, "id.pub").toPath()),
                      java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    // chown gives the .ssh directory and its file to sshtest, whose login checks ownership of
    // these files.
    new ProcessBuilder("chown", "-R", "sshtest:", auth.getParent()).start().waitFor();
    // These SSH_ARGS replace the shipped ones: batch mode, no host-key prompt or record, and the
    // new key.
    Files.writeString(new File(dir, "userPaths.properties").toPath(),
                      "SSH_ARGS=-o BatchMode=yes -o StrictHostKeyChecking=no -o UserKnownHostsFile=/dev/null -i " + key + "\n");
    return new Commands().createInstance(SystemFactory.s_localPlatId, dir.getPath());
  }

  @Test
  public void aCommandFormulatedForLocalhostRunsOnTheSshServer() throws Exception
  {
    Session s = session(SSH);
    // The target becomes sshtest@localhost, so id -un on the far side prints sshtest.
    String[] cmd = m_engine.formulateCmd("WHOAMI", true, s, "localhost", pathsWithTestKey(), "id", "-un", "sshtest");
    CommandResult r = m_engine.runcmd(s.getNodeInfo("localhost"), cmd, null, null, true);
    // The error output is the failure message, so a failed login shows ssh's reason.
    assertEquals(r.getError(), 0, r.getStatus());
    assertEquals("sshtest\n", r.getOutput());
  }
}
