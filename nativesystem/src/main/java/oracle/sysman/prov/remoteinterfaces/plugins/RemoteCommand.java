/*
 * Declares what a remote-command plugin does: run a command line for a node and return its status
 * and output as a CommandResult, start one without waiting, copy a file between two nodes, and
 * build the argument arrays used for those runs. The formulateCmd overloads differ in which of
 * session, key, node prefix, user name, sudo command or explicit remote shell they take. Callers
 * build an array with one of them, then hand it to runcmd or runCmdWithoutWait.
 */
package oracle.sysman.prov.remoteinterfaces.plugins;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Paths;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Session;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * A remote-command plugin: runs and copies, and formulates the command lines that run a command on
 * a node. A plugin class needs a public no-argument constructor.
 */
public interface RemoteCommand
{
  /**
   * cmdarr is the full command line, remote shell included; the default plugin runs it locally and
   * ignores nodeinfo and bSsh.
   */
  public CommandResult runcmd(NodeInfo nodeinfo, String[] cmdarr, String[] input, String[] env, boolean bSsh);

  public CommandResult copyFile(NodeInfo nodeinfo1, String file1, NodeInfo nodeinfo2, String file2);

  public CommandResult runCmdWithoutWait(NodeInfo nodeinfo, String[] cmdArr, boolean bSsh);

  /**
   * nodePrefix goes directly before the node name, e.g. n- and otherhost give n-otherhost.
   */
  public String[] formulateCmd(boolean bSsh, Session sess, String node, Paths paths, String cmd,
                               String cmdArgs, String nodePrefix);

  public String[] formulateCmd(String key, boolean bSsh, Session sess, String node, Paths paths,
                               String cmd, String cmdArgs);

  public String[] formulateCmd(String key, Session sess, String node, Paths paths, String cmd,
                               String cmdArgs, String sudoPath, String sudoArgs);

  public String[] formulateCmd(boolean bSsh, String node, Paths paths, String remoteShellPath,
                               String remoteShellArgs, String cmd, String cmdArgs, String nodePrefix);

  public String[] formulateCmd(boolean bSsh, String node, Paths paths, String remoteShellPath,
                               String remoteShellArgs, String cmd, String cmdArgs, String nodePrefix,
                               String username);

  /**
   * This form returns a single string, filled from a pattern stored under key in paths, not an
   * argument array.
   */
  public String formulateCmd(Paths paths, String key, String dirpath, String flag);

  public String[] formulateCmd(String key, boolean bSsh, Session sess, String node, Paths paths,
                               String cmd, String cmdArgs, String username);

  /**
   * The local forms build a shell invocation for this host, with no remote shell in front.
   */
  public String[] formulateLocalCmd(String key, String node, String cmd, String cmdArgs);

  public String[] formulateLocalCmd(Paths paths, String cmd, String cmdArgs);
}
