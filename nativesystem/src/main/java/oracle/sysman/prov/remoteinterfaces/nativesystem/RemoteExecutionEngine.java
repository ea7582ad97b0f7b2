package oracle.sysman.prov.remoteinterfaces.nativesystem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.exception.PluginException;
import oracle.sysman.prov.remoteinterfaces.logger.ClusterLogger;
import oracle.sysman.prov.remoteinterfaces.plugins.RemoteCommand;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Keeps a static registry of remote-command plugins by class name and picks a plugin per call from
 * the session preference. Registration state is shared by every instance, and each call gets a new
 * plugin object.
 */
public class RemoteExecutionEngine
{
  /**
   * List of all registered plugins
   */
  private static LinkedList plugins_list = new LinkedList();

  /**
   * Default plugin name
   */
  private static String DEFAULT_PLUGIN = "oracle.sysman.prov.remoteinterfaces.plugins.RemoteCommandSSH";

  /**
   * Hash map for the all plugin names and associated class objects
   */

  private static Map plugins_class_map = new HashMap();

  /**
   * Plugin needs to implement RemoteCommand Interface
   */

  private boolean checkPluginCompatibility(String pluginName) throws PluginException
  {
    // Compatible means an instance can be created and cast to RemoteCommand. This method returns
    // true or throws; it never returns false.
    try
    {
      // Precondition: the class must already be in plugins_class_map, which
      // checkPluginAvailability fills.
      getPluginObject(pluginName);
    }
    catch (ClassCastException cce)
    {
      ClusterLogger.log(cce, ClusterLogger.LOG_INFO);
      ClusterLogger.log("Plugin : " + pluginName + " is not compatible with Remote Interfaces",
                        ClusterLogger.LOG_INFO, true);
      // wrapPluginException always throws, so the return below is reached only when the instance
      // was created.
      wrapPluginException(pluginName, "PROV-16050");
    }
    return true;
  }

  /**
   * Creates an instance of a plugin whose class is in the class map.
   * 
   * @param pluginName
   * @return
   * @throws PluginException
   */

  private RemoteCommand getPluginObject(String pluginName) throws PluginException
  {
    RemoteCommand rc = null;

    // The class comes from the map, not from Class.forName, so only names that passed
    // checkPluginAvailability resolve here. No instance is cached; each call creates a new one.
    Class cl = null;
    synchronized (RemoteExecutionEngine.class)
    {
      cl = (Class) plugins_class_map.get(pluginName);
    }
    // A plugin unregistered by another thread since it was found is not available any more.
    if (cl == null)
      wrapPluginException(pluginName, "PROV-16051");
    try
    {
      // The plugin class needs an accessible no-argument constructor; if construction fails, the
      // error becomes PROV-16050.
      rc = (RemoteCommand) cl.newInstance();
    }
    catch (InstantiationException ie)
    {
      ClusterLogger.log(ie, ClusterLogger.LOG_INFO);
      wrapPluginException(pluginName, "PROV-16050");
    }
    catch (IllegalAccessException iae)
    {
      ClusterLogger.log(iae, ClusterLogger.LOG_INFO);
      wrapPluginException(pluginName, "PROV-16050");
    }
    return rc;
  }

  /**
   * Creates an instance of the default plugin.
   * 
   * @return
   */

  private RemoteCommand getDefaultPluginObject()
  {
    Class cl = null;
    try
    {
      // The default is loaded by name on each call, so a change made by setDefaultPlugin applies
      // to the next call. The default does not have to be registered.
      cl = Class.forName(getDefaultPlugin());
    }
    catch (ClassNotFoundException cne)
    {
      ClusterLogger.log(cne, ClusterLogger.LOG_INFO);
      ClusterLogger.log("Default plugin  not found in class path ", ClusterLogger.LOG_INFO, true);
    }

    RemoteCommand rc = null;
    try
    {
      // Instantiation failures are only logged here, so the result is null when construction
      // fails.
      rc = (RemoteCommand) cl.newInstance();
    }
    catch (InstantiationException ie)
    {
      ClusterLogger.log(ie, ClusterLogger.LOG_INFO);
    }
    catch (IllegalAccessException iae)
    {
      ClusterLogger.log(iae, ClusterLogger.LOG_INFO);
    }
    return rc;
  }

  /**
   * 
   * @param pluginName
   * @param exceptionType
   * @throws PluginException
   */

  private String wrapPluginException(String pluginName, String exceptionType) throws PluginException
  {
    // The plugin name is the single argument substituted into the message for the given key.
    String args[] =
    { pluginName };

    String errorMessage = OiixResourceBundle.getString("oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
                                                       exceptionType, args);

    // This method never returns normally; callers rely on that to end their control flow.
    throw new PluginException(exceptionType, errorMessage);

  }

  /**
   * check the plugin availability in the class Path
   * 
   */
  private static synchronized boolean checkPluginAvailability(String pluginName)
      throws PluginException
  {
    Class cl = null;

    try
    {
      // A missing class returns false rather than throwing, so each caller picks its own error.
      cl = Class.forName(pluginName);
    }
    catch (ClassNotFoundException cne)
    {
      ClusterLogger.log(cne, ClusterLogger.LOG_INFO);
      ClusterLogger.log("Plugin : " + pluginName + " not found in class path ",
                        ClusterLogger.LOG_INFO, true);
      return false;
    }
    ClusterLogger.log("Plugin : " + pluginName + " found in class path ", ClusterLogger.LOG_INFO,
                      true);
    // The class is stored even if the compatibility check later fails. It is also stored by
    // setDefaultPlugin, so the map can hold classes that are not in plugins_list.
    plugins_class_map.put(pluginName, cl);
    return true;
  }

  /**
   * register the plugin to remote execution engine
   * 
   */
  public static synchronized void registerPlugin(String pluginName) throws PluginException,
      FatalException
  {
    // An unknown class gives PROV-16051. A class that is not a RemoteCommand gives PROV-16050.
    Assertions.assertName(pluginName);

    // The instance is needed only because the compatibility and exception helpers are instance
    // methods.
    RemoteExecutionEngine r_eng = new RemoteExecutionEngine();

    // A name that is already registered is a no-op: nothing is checked again and no error is
    // raised.
    if (plugins_list.contains(pluginName))
    {
    }
    else if (checkPluginAvailability(pluginName) == true)
    {
      if (r_eng.checkPluginCompatibility(pluginName) == true)
      {
        ClusterLogger.log("Registering Plugin : " + pluginName, ClusterLogger.LOG_INFO, true);
        // Registration order is kept, and getAllRegisteredPlugins returns names in this order.
        plugins_list.addLast(pluginName);
      }
      else
      {
        r_eng.wrapPluginException(pluginName, "PROV-16050");
      }
    }
    else
    {
      r_eng.wrapPluginException(pluginName, "PROV-16051");
    }

  }

  /**
   * unregister the plugin to remote execution engine
   * 
   */
  public static synchronized void unRegisterPlugin(String pluginName) throws FatalException
  {
    Assertions.assertName(pluginName);

    // Unknown names are ignored. The class map entry is removed only for registered names.
    if (plugins_list.contains(pluginName))
    {
      ClusterLogger.log("UnRegistering Plugin : " + pluginName, ClusterLogger.LOG_INFO, true);
      plugins_list.remove(pluginName);
      if (plugins_class_map.containsKey(pluginName))
      {
        plugins_class_map.remove(pluginName);
      }
    }
  }

  /**
   * return all of the registered plugins
   * 
   * @return
   */
  public static synchronized String[] getAllRegisteredPlugins()
  {
    String[] s_plugins_list = null;

    // Returns null, not an empty array, when nothing is registered, so callers must check for
    // null.
    if (plugins_list.size() > 0)
    {
      s_plugins_list = (String[]) plugins_list.toArray(new String[0]);
    }
    return s_plugins_list;
  }

  /**
   * check whether plugin is registered.
   * 
   * @return
   */
  public static synchronized boolean isRegistered(String pluginName)
  {
    boolean bret = false;

    if (pluginName == null)
    {
      return bret;
    }

    if (plugins_list != null && plugins_list.size() > 0)
    {
      // The match is exact; unlike isDefaultPlugin, surrounding whitespace is not trimmed.
      if (plugins_list.contains(pluginName))
      {
        bret = true;
      }
    }
    return bret;
  }

  /**
   * set the default plugin to remote execution engine
   * 
   */
  public static void setDefaultPlugin(String pluginName) throws PluginException, FatalException
  {
    Assertions.assertName(pluginName);

    RemoteExecutionEngine r_eng = new RemoteExecutionEngine();

    // An unavailable class is ignored without an exception and the previous default stays. An
    // incompatible class throws PROV-16050. The new default is not added to plugins_list.
    if (checkPluginAvailability(pluginName) == true)
    {
      if (r_eng.checkPluginCompatibility(pluginName) == true)
      {
        ClusterLogger.log(" Changing Default Plugin from  : " + DEFAULT_PLUGIN + " to : "
                          + pluginName, ClusterLogger.LOG_INFO, true);
        DEFAULT_PLUGIN = pluginName;

      }
    }

  }

  /**
   * get the default plugin from remote execution engine
   * 
   * @return
   */
  public static String getDefaultPlugin()
  {
    return DEFAULT_PLUGIN;
  }

  /**
   * check whether plugin is the default plugin of remote execution engine
   * 
   * @return
   */
  public static boolean isDefaultPlugin(String pluginName)
  {
    boolean bret = false;

    if (pluginName == null)
    {
      return bret;
    }

    // Both sides are trimmed, so " a.B " matches a default of "a.B".
    if (pluginName.trim().equals(DEFAULT_PLUGIN.trim()))
    {
      bret = true;
    }
    return bret;
  }

  /**
   * find the plugin to remote execution engine
   * 
   * 1. get the current session; get the session preferences 2. get the current plugin from session
   * preferences i.e REMOTE_COMMAND_PLUGIN_NAME 3. if plugin is registered, get the plugin object
   * from remote execution engine 4. if plugin is default, get the plugin object from remote
   * execution engine
   * 
   * @param nodeinfo
   * @throws PluginException
   */
  private RemoteCommand findPlugin(NodeInfo nodeinfo) throws PluginException
  {
    // Lookup order: the session preference REMOTE_COMMAND_PLUGIN_NAME, then registered plugins,
    // then the default. With no preference, the default is used.
    if (nodeinfo == null)
    {
      ClusterLogger.log("nodeinfo is null", ClusterLogger.LOG_INFO, true);
    }
    if (nodeinfo.getSessionId() == null)
    {
      ClusterLogger.log("find Plugin nodeinfo.getSessionid() is null", ClusterLogger.LOG_INFO, true);
    }
    SessionId sess_id = nodeinfo.getSessionId();

    Session sess = null;
    RemoteCommand rce = null;

    nodeinfo.getNativeSystem();

    // The session is found by the node's session id in the shared session map from NativeSystem.
    Map sessions = NativeSystem.getSessions();

    sess = (Session) sessions.get(sess_id);

    // A node with no known session has no preference, so the default plugin is used.
    String pluginName = (sess == null) ? null : sess.getPreference("REMOTE_COMMAND_PLUGIN_NAME");

    if (pluginName != null)
    {
      ClusterLogger.log(" Session Preferences pluginName value  : " + pluginName,
                        ClusterLogger.LOG_INFO, false);

      // The registered check comes first, so a name that is both registered and the default is
      // created through the class map.
      if (isRegistered(pluginName) == true)
      {
        ClusterLogger.log(" Plugin  : " + pluginName + " is Registered Plugin for current session ",
                          ClusterLogger.LOG_INFO, false);
        rce = getPluginObject(pluginName);
      }
      else if (isDefaultPlugin(pluginName) == true)
      {
        ClusterLogger.log(" Plugin  : " + pluginName + " is default Plugin for current session : ",
                          ClusterLogger.LOG_INFO, false);
        rce = getDefaultPluginObject();
      }
      else
      // Plugin is neither registered plugin nor Default Plugin
      {
        ClusterLogger.log(" Plugin  : " + pluginName
                          + " is neither a Registered Plugin nor Default Plugin",
                          ClusterLogger.LOG_INFO, true);
        // A preference naming an unknown plugin throws here; the public callers catch this and
        // fall back to the default plugin.
        wrapPluginException(pluginName, "PROV-16050");
      }
    }
    else
    {
      // get the default plugin object
      ClusterLogger.log(" Plugin  : " + pluginName
                        + " is not found in session; using default plugin :" + getDefaultPlugin(),
                        ClusterLogger.LOG_INFO, true);
      rce = getDefaultPluginObject();
    }

    // return the plugin object
    return rce;
  }

  /**
   * get the remote command plugin object and call it's corresponding function
   * 
   * @param nodeinfo
   * @param cmdarr
   * @param input
   * @param env
   * @param bSsh
   */
  public CommandResult runcmd(NodeInfo nodeinfo, String[] cmdarr, String[] input, String[] env,
                              boolean bSsh)
  {
    RemoteCommand rc = null;

    try
    {
      if (nodeinfo == null)
      {
        ClusterLogger.log("runcmd nodeinfo is null", ClusterLogger.LOG_INFO, true);
      }
      // Any PluginException from the lookup is logged and replaced by the default plugin, so
      // callers never see plugin errors from this method.
      rc = findPlugin(nodeinfo);
    }
    catch (PluginException pe)
    {
      ClusterLogger.log(" Plugin  : " + " is a Bad Plugin for Remote Interfaces ", ClusterLogger.LOG_INFO, true);
      ClusterLogger.log(" Using default plugin", ClusterLogger.LOG_INFO, true);
      rc = getDefaultPluginObject();
    }

    return rc.runcmd(nodeinfo, cmdarr, input, env, bSsh);
  }

  /**
   * get the remote command plugin object and call it's corresponding function
   * 
   * @param nodeinfo1
   * @param file1
   * @param nodeinfo2
   * @param file2
   */

  public CommandResult copyFile(NodeInfo nodeinfo1, String file1, NodeInfo nodeinfo2, String file2)
  {
    RemoteCommand rc = null;

    try
    {
      // Only the first node's session chooses the plugin, and that plugin handles both ends of the
      // copy.
      rc = findPlugin(nodeinfo1);
    }
    catch (PluginException pe)
    {
      ClusterLogger.log(" Plugin  : is a Bad Plugin for Remote Interfaces ", ClusterLogger.LOG_INFO, true);
      ClusterLogger.log(" Using default plugin", ClusterLogger.LOG_INFO, true);
      rc = getDefaultPluginObject();
    }

    return rc.copyFile(nodeinfo1, file1, nodeinfo2, file2);
  }

  /**
   * get the remote command plugin object and call its corresponding function
   * 
   * @param nodeinfo
   * @param cmdArr
   * @param bSsh
   */
  public CommandResult runCmdWithoutWait(NodeInfo nodeinfo, String[] cmdArr, boolean bSsh)
  {
    RemoteCommand rc = null;

    try
    {
      rc = findPlugin(nodeinfo);
    }
    catch (PluginException pe)
    {
      ClusterLogger.log(" Plugin  : is a Bad Plugin for Remote Interfaces ", ClusterLogger.LOG_INFO, true);
      ClusterLogger.log(" Using default plugin", ClusterLogger.LOG_INFO, true);
      rc = getDefaultPluginObject();
    }

    return rc.runCmdWithoutWait(nodeinfo, cmdArr, bSsh);
  }

  /**
   * Finds the plugin for the node, falling back to the default plugin.
   * 
   * @param nodeinfo
   * @return
   */
  private RemoteCommand findPluginForNode(NodeInfo nodeinfo)
  {
    // This is the shared lookup-with-fallback used by the formulateCmd methods.
    RemoteCommand rc = null;
    try
    {
      rc = findPlugin(nodeinfo);
    }
    catch (PluginException pe)
    {
      ClusterLogger.log(" Plugin  : " + " is a Bad Plugin for Remote Interfaces ", ClusterLogger.LOG_INFO, true);
      ClusterLogger.log(" Using default plugin", ClusterLogger.LOG_INFO, true);
      rc = getDefaultPluginObject();
    }
    return rc;
  }

  /**
   * Finds the plugin for the named node, using the local node if the session does not know it.
   * 
   * @param sess
   * @param node
   * @return
   */
  private RemoteCommand findPluginForNode(Session sess, String node)
  {
    // A node the session does not know is treated as the local node, so the plugin then follows
    // the local node's session.
    NodeInfo nodeinfo = sess.getNodeInfo(node);
    if (nodeinfo == null)
    {
      nodeinfo = sess.getLocalNodeInfo();
    }
    return findPluginForNode(nodeinfo);

  }

  /**
   * Formulate the command using the plugin of the node
   * 
   * @param bsSh
   * @param sess
   * @param node
   * @param paths
   * @param cmd
   * @param cmdArgs
   * @param nodePrefix
   * @return
   */

  public String[] formulateCmd(boolean bsSh, Session sess, String node, Paths paths, String cmd,
                               String cmdArgs, String nodePrefix)
  {
    RemoteCommand rc = null;

    rc = findPluginForNode(sess, node);

    return rc.formulateCmd(bsSh, sess, node, paths, cmd, cmdArgs, nodePrefix);
  }

  public String[] formulateCmd(String key, boolean bsSh, Session sess, String node, Paths paths,
                               String cmd, String cmdArgs)
  {
    RemoteCommand rc = null;

    rc = findPluginForNode(sess, node);

    return rc.formulateCmd(key, bsSh, sess, node, paths, cmd, cmdArgs);
  }

  /**
   * 
   * @param key
   * @param sess
   * @param node
   * @param paths
   * @param cmd
   * @param cmdArgs
   * @param sudoPath
   * @param sudoArgs
   * @return
   */
  public String[] formulateCmd(String key, Session sess, String node, Paths paths, String cmd,
                               String cmdArgs, String sudoPath, String sudoArgs)
  {
    RemoteCommand rc = null;

    rc = findPluginForNode(sess, node);

    return rc.formulateCmd(key, sess, node, paths, cmd, cmdArgs, sudoPath, sudoArgs);
  }

  /**
   * Formulate the command using the plugin of the node
   * 
   * @param sess
   * @param bSsh
   * @param node
   * @param paths
   * @param remoteShellPath
   * @param remoteShellArgs
   * @param cmd
   * @param cmdArgs
   * @param nodePrefix
   * @return
   */

  public String[] formulateCmd(Session sess, boolean bSsh, String node, Paths paths,
                               String remoteShellPath, String remoteShellArgs, String cmd, String cmdArgs,
                               String nodePrefix)
  {
    RemoteCommand rc = null;

    rc = findPluginForNode(sess, node);

    // The session is used only to choose the plugin; it is not passed to the plugin.
    return rc.formulateCmd(bSsh, node, paths, remoteShellPath, remoteShellArgs, cmd, cmdArgs,
                           nodePrefix);
  }

  /**
   * Formulate the command using the plugin of the node
   * 
   * @param sess
   * @param bSsh
   * @param node
   * @param paths
   * @param remoteShellPath
   * @param remoteShellArgs
   * @param cmd
   * @param cmdArgs
   * @param nodePrefix
   * @param username
   *          - name of the user who has to run this command
   * @return
   */

  public String[] formulateCmd(Session sess, boolean bSsh, String node, Paths paths,
                               String remoteShellPath, String remoteShellArgs, String cmd, String cmdArgs,
                               String nodePrefix, String username)
  {
    RemoteCommand rc = null;

    rc = findPluginForNode(sess, node);

    // The session is used only to choose the plugin; it is not passed to the plugin.
    return rc.formulateCmd(bSsh, node, paths, remoteShellPath, remoteShellArgs, cmd, cmdArgs,
                           nodePrefix, username);
  }

  public String formulateCmd(Session sess, NodeInfo nodeinfo, String key, String dirpath,
                             String flag, Paths paths)
  {
    RemoteCommand rc = null;
    // The plugin is chosen from nodeinfo; sess is not used here.
    rc = findPluginForNode(nodeinfo);
    return rc.formulateCmd(paths, key, dirpath, flag);

  }

  /**
   * Formulate the command using the plugin of the node
   * 
   * @param key
   * @param bsSh
   * @param sess
   * @param node
   * @param paths
   * @param cmd
   * @param cmdArgs
   * @param username
   * @return
   */

  public String[] formulateCmd(String key, boolean bsSh, Session sess, String node, Paths paths,
                               String cmd, String cmdArgs, String username)
  {
    RemoteCommand rc = null;

    rc = findPluginForNode(sess, node);

    return rc.formulateCmd(key, bsSh, sess, node, paths, cmd, cmdArgs, username);
  }

  public String[] formulateLocalCmd(Session sess, String key, String node, String cmd,
                                    String cmdArgs)
  {
    RemoteCommand rc = null;

    if (sess == null)
    {
      ClusterLogger.log("Session is null", ClusterLogger.LOG_INFO, true);
    }
    ClusterLogger.log("formulateLocalCmd " + node + cmd + cmdArgs, ClusterLogger.LOG_INFO, true);
    rc = findPluginForNode(sess, node);

    return rc.formulateLocalCmd(key, node, cmd, cmdArgs);

  }

  /**
   * formulate the command to be run locally on the node .
   * 
   * @param sess -
   *          session that has host context etc.
   * @param paths
   * @param node -
   *          node on which call is to be made.
   * @param cmd -
   *          cmd to be run on the local
   * @param cmdArgs
   *          cmd line args.
   * @return arg list of the command.
   */
  public String[] formulateLocalCmd(Session sess, Paths paths, NodeInfo node, String cmd,
                                    String cmdArgs)
  {
    RemoteCommand rc = null;
    if (sess == null)
    {
      ClusterLogger.log("Session is null");
    }

    // The plugin is chosen from node; sess is only checked for null and is not passed on.
    rc = findPluginForNode(node);

    return rc.formulateLocalCmd(paths, cmd, cmdArgs);

  }

}
