/*
 * Subclasses the default plugin and counts runcmd calls in a static field, so tests can tell
 * whether the engine dispatched to it; copyFile goes through runcmd and is counted too.
 */
package oracle.sysman.prov.remoteinterfaces.nativesystem;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.plugins.RemoteCommandSSH;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/** A second plugin, to show which one the engine chose. */
public class RecordingPlugin extends RemoteCommandSSH
{
  static int s_calls = 0;

  public CommandResult runcmd(NodeInfo nodeinfo, String[] cmdarr, String[] input, String[] env, boolean bSsh)
  {
    s_calls++;
    return super.runcmd(nodeinfo, cmdarr, input, env, bSsh);
  }
}
