/*
 * Implements the remote-command plugin by running every command line as a process on this host: a
 * remote node is reached through the ssh or rsh client named at the start of the array, and copies
 * go through a local scp given host:path names. All five array-returning formulateCmd overloads
 * end in the nine-argument builder, which takes the shell path and arguments from a Paths object.
 * The local forms wrap the command in SH_PATH instead. runcmd gathers exit status, standard output
 * and standard error into a CommandResult, and copyFile calls runcmd, so a subclass that overrides
 * runcmd also sees copies.
 */
package oracle.sysman.prov.remoteinterfaces.plugins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.sysman.oii.oiix.OiixNetOps;
import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.logger.ClusterLogger;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Commands;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Paths;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Session;
import oracle.sysman.prov.remoteinterfaces.nativesystem.SystemFactory;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * The default plugin: runs formulated command lines on this host, where ssh (or rsh) reaches the
 * remote node, and copies files with scp.
 */
public class RemoteCommandSSH implements RemoteCommand
{
  public RemoteCommandSSH()
  {
  }

  /** Runs the command line, feeding input to its standard input; env replaces the environment when given. */
  public CommandResult runcmd(NodeInfo nodeinfo, String[] cmdarr, String[] input, String[] env, boolean bSsh)
  {
    try
    {
      // A null env inherits this process's environment; a non-null env replaces it whole, so any
      // PATH the command needs must be in it.
      Process p = Runtime.getRuntime().exec(cmdarr, env);
      ByteArrayOutputStream err = new ByteArrayOutputStream();
      // Standard error is drained on its own thread so that a child filling its error pipe cannot
      // stall while this thread reads standard output.
      Thread errReader = copyInBackground(p.getErrorStream(), err);
      OutputStream in = p.getOutputStream();
      for (int i = 0; input != null && i < input.length; i++)
      {
        // Each input line gets a newline and is encoded with the platform default charset; null or
        // empty input writes nothing.
        in.write((input[i] + "\n").getBytes());
      }
      // Closing stdin gives the child end-of-file, so commands such as cat that read to the end
      // can exit.
      in.close();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Standard output is read to end-of-stream before waitFor, so its pipe never fills and
      // blocks the child.
      p.getInputStream().transferTo(out);
      int status = p.waitFor();
      // Joining the reader makes sure err holds all error output before it is turned into a
      // string.
      errReader.join();
      return new CommandResult(status, out.toString(), err.toString());
    }
    catch (Exception e)
    {
      ClusterLogger.log(e);
      // Any failure to start or talk to the process gives status -1, null output and the exception
      // message as the error.
      return new CommandResult(-1, null, e.getMessage());
    }
  }

  private static Thread copyInBackground(final InputStream from, final OutputStream to)
  {
    Thread t = new Thread()
    {
      public void run()
      {
        try
        {
          // An IOException is logged and ends the copy; the caller still joins the thread.
          from.transferTo(to);
        }
        catch (IOException e)
        {
          ClusterLogger.log(e);
        }
      }
    };
    t.start();
    return t;
  }

  /** Starts the command line and returns at once; its output is discarded. */
  public CommandResult runCmdWithoutWait(NodeInfo nodeinfo, String[] cmdArr, boolean bSsh)
  {
    try
    {
      // Both output streams go to the discard sink, so nothing needs to read them; status 0 only
      // means the process started.
      new ProcessBuilder(cmdArr).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
      return new CommandResult(0, null, null);
    }
    catch (IOException e)
    {
      ClusterLogger.log(e);
      return new CommandResult(-1, null, e.getMessage());
    }
  }

  /** Copies file1 on node1 to file2 on node2 with scp; a remote file is host:path. */
  public CommandResult copyFile(NodeInfo nodeinfo1, String file1, NodeInfo nodeinfo2, String file2)
  {
    // SCP_PATH comes from this host's paths because scp runs here; nodeinfo1 is passed to runcmd
    // only to fill its signature.
    String[] cmd = { localPaths().getValue("SCP_PATH"), scpName(nodeinfo1, file1), scpName(nodeinfo2, file2) };
    return runcmd(nodeinfo1, cmd, null, null, true);
  }

  private static String scpName(NodeInfo node, String file)
  {
    String local = OiixNetOps.getFullHostName();
    // A node whose name equals this host's full name gets a plain path; e.g. otherhost and /tmp/a
    // give otherhost:/tmp/a.
    return node.getNodeName().equals(local) ? file : node.getNodeName() + ":" + file;
  }

  private static Paths localPaths()
  {
    try
    {
      // Paths are built anew on each call for the platform this process runs on; a FatalException
      // is logged and null is returned.
      return new Commands().createInstance(SystemFactory.s_localPlatId);
    }
    catch (FatalException e)
    {
      ClusterLogger.log(e);
      return null;
    }
  }

  public String[] formulateCmd(boolean bSsh, Session sess, String node, Paths paths, String cmd,
                               String cmdArgs, String nodePrefix)
  {
    return formulateCmd(bSsh, node, paths, null, null, cmd, cmdArgs, nodePrefix, null);
  }

  public String[] formulateCmd(String key, boolean bSsh, Session sess, String node, Paths paths,
                               String cmd, String cmdArgs)
  {
    return formulateCmd(key, bSsh, sess, node, paths, cmd, cmdArgs, null);
  }

  public String[] formulateCmd(String key, Session sess, String node, Paths paths, String cmd,
                               String cmdArgs, String sudoPath, String sudoArgs)
  {
    ClusterLogger.log("formulateCmd " + key + " with sudo on " + node);
    // The sudo form always uses ssh: the sudo invocation is the command and the real command line
    // its arguments, e.g. /usr/bin/sudo, -n, id and -u give /usr/bin/sudo -n id -u. key only feeds
    // the log line.
    return formulateCmd(true, node, paths, null, null, join(sudoPath, sudoArgs), join(cmd, cmdArgs), null, null);
  }

  public String[] formulateCmd(boolean bSsh, String node, Paths paths, String remoteShellPath,
                               String remoteShellArgs, String cmd, String cmdArgs, String nodePrefix)
  {
    return formulateCmd(bSsh, node, paths, remoteShellPath, remoteShellArgs, cmd, cmdArgs, nodePrefix, null);
  }

  /**
   * The builder of every remote form: the remote shell (SSH_PATH and SSH_ARGS when bSsh, RSH_PATH
   * and RSH_ARGS otherwise, unless given), [nodePrefix]node or username@node, then the command.
   */
  public String[] formulateCmd(boolean bSsh, String node, Paths paths, String remoteShellPath,
                               String remoteShellArgs, String cmd, String cmdArgs, String nodePrefix,
                               String username)
  {
    // The shell arguments come from paths only when no shell path is given; an explicit path keeps
    // the given arguments, which may be null.
    if (remoteShellPath == null)
    {
      remoteShellPath = paths.getValue(bSsh ? "SSH_PATH" : "RSH_PATH");
      remoteShellArgs = paths.getValue(bSsh ? "SSH_ARGS" : "RSH_ARGS");
    }
    List line = new ArrayList();
    line.add(remoteShellPath);
    // The arguments are split on whitespace into separate elements, so -o BatchMode=yes becomes
    // two; quotes are not honoured.
    addTokens(line, remoteShellArgs);
    String target = (nodePrefix == null ? "" : nodePrefix) + node;
    line.add(username == null ? target : username + "@" + target);
    // The remote command stays one element for the far side's shell to parse, e.g. ls and -l give
    // ls -l.
    line.add(join(cmd, cmdArgs));
    return (String[]) line.toArray(new String[0]);
  }

  /** Fills the pattern under key: {1} the path, {4} the flag. */
  public String formulateCmd(Paths paths, String key, String dirpath, String flag)
  {
    // Placeholders 0 to 4 are filled in order, and slots 0, 2 and 3 get empty strings; the pattern
    // follows MessageFormat quoting, so a literal single quote must be doubled.
    return MessageFormat.format(paths.getValue(key), "", dirpath, "", "", flag);
  }

  public String[] formulateCmd(String key, boolean bSsh, Session sess, String node, Paths paths,
                               String cmd, String cmdArgs, String username)
  {
    ClusterLogger.log("formulateCmd " + key + " on " + node);
    return formulateCmd(bSsh, node, paths, null, null, cmd, cmdArgs, null, username);
  }

  public String[] formulateLocalCmd(String key, String node, String cmd, String cmdArgs)
  {
    ClusterLogger.log("formulateLocalCmd " + key + " for " + node);
    // node appears only in the log; the line is built from this host's own paths.
    return formulateLocalCmd(localPaths(), cmd, cmdArgs);
  }

  /** The command line for this host: SH_PATH SH_ARGS "cmd cmdArgs". */
  public String[] formulateLocalCmd(Paths paths, String cmd, String cmdArgs)
  {
    List line = new ArrayList();
    line.add(paths.getValue("SH_PATH"));
    addTokens(line, paths.getValue("SH_ARGS"));
    line.add(join(cmd, cmdArgs));
    return (String[]) line.toArray(new String[0]);
  }

  private static void addTokens(List line, String args)
  {
    // A null argument string adds no elements.
    for (StringTokenizer st = new StringTokenizer(args == null ? "" : args); st.hasMoreTokens();)
    {
      line.add(st.nextToken());
    }
  }

  private static String join(String cmd, String args)
  {
    // Null or blank arguments leave the command as it is, so no trailing space is added.
    return (args == null || args.trim().length() == 0) ? cmd : cmd + " " + args;
  }
}
