/*
 * Registers or unregisters a database for label security in an LDAP directory, as one assistant
 * step. executeImpl reads the context flags to choose create or delete, may first run the OMS
 * step, and then calls doOLSOIDSetup. That method collects the directory and listener details and
 * builds a DIP connect string. It then updates the provisioning profile through
 * updateProvisioningProfile, binds to the directory over JNDI, and either registers and syncs the
 * database or unregisters it. getConnectString supplies host, port and service name for both the
 * profile and the sync data.
 */
package oracle.sysman.assistants.util.step.dboption;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import oracle.ldap.util.provisioning.ProvisioningProfile;
import oracle.net.config.Config;
import oracle.net.config.DirectoryService;
import oracle.ops.mgmt.trace.Trace;
import oracle.security.ols.policy.Bootstrap;
import oracle.sysman.assistants.util.NetAPIException;
import oracle.sysman.assistants.util.NetworkUtils;
import oracle.sysman.assistants.util.attributes.CommonAttributes;
import oracle.sysman.assistants.util.hasi.HAUtils;
import oracle.sysman.assistants.util.step.BasicStep;
import oracle.sysman.assistants.util.step.StepContext;
import oracle.sysman.assistants.util.step.StepExecutionException;
import oracle.sysman.assistants.util.step.StepFactory;
import oracle.sysman.assistants.util.step.StepID;

/**
 * This step creates DB entry if selected and also configures OLS in OID if OLS is selected else unconfigures it.
 * 
 */

public final class OLSOIDConfigStep extends BasicStep
{
  protected static final int PROGRESS_UNIT=10;
  private static final String LOG_FILE_NAME="olsOIDConfig.log";

  /**
   * Creates instance of OLSOIDConfigStep.
   */

  public OLSOIDConfigStep()
  {
    super(StepID.OLS_OID_CONFIG);
  }

  /**
   * Does nothing unless OLS configuration is requested and the directory service is either already
   * registered or selected for registration.
   */
  protected void executeImpl(StepContext context) throws StepExecutionException, InterruptedException
  {

    if(context.isConfigureOLSOID() &&(context.isDSRegistered()|| context.isDSRegistrationSelected()))
    {
      // Inside the outer check this is true only when exactly one of registered and
      // registration-selected holds; for example, registered and not selected gives true, while
      // both true gives false and the delete path runs.
      boolean bToRegister=(!context.isDSRegistered())&&context.isDSRegistrationSelected()&& context.isConfigureOLSOID() || context.isDSRegistered() &&(!context.isDSRegistrationSelected()) &&context.isConfigureOLSOID();
      BasicStep preStep = StepFactory.getBasicStep(StepID.OMS);
      // The OMS step runs first only on the delete path, and only if it has not already completed.
      if(!bToRegister && !preStep.isDone())
        callStep(preStep, context, PROGRESS_UNIT);

      try
      {
        doOLSOIDSetup(context, bToRegister);

      }
      catch (Exception e)
      {
         // Any failure from setup, including NamingException and SQLException, surfaces as a step
         // failure carrying only its message.
         throw new StepExecutionException(e.getMessage());
      }
    }
  }

  /**
   * Cancelling this step has no effect.
   * 
   * @param stepCtxt The context.
   */
  public void cancel(StepContext stepCtxt) throws StepExecutionException
  {

  }

  /**
   * Returns the name of the log file.
   * 
   * @return the name of the log file
   */
  public String getStepLogFileName()
  {
    return LOG_FILE_NAME;
  }

  
  private void doOLSOIDSetup(StepContext context, boolean bCreate) throws NetAPIException, NamingException, SQLException {
    NetworkUtils netUtils = context.getNetworkUtil();
    Config netConfig = netUtils.getNetConfig();
    CommonAttributes comnAtr= context.getCommonAttributes();
    netConfig.getDS();
    // Only the first configured directory server is used; an empty array would throw here.
    String[] dsAddr = netConfig.getDirectoryServers();
    String ldapHost=DirectoryService.getHostFromDSAddr(dsAddr[0]);
    String ldapPort=DirectoryService.getPortFromDSAddr(dsAddr[0], false);
    String ldapUserDN=context.getDirServiceUserName();
    String ldapUserPassword=context.getDirServicePassword();
    String defaultContext=netConfig.getDefaultOracleContext(true);
    String hostName=netUtils.getHostName(context.getListenersToUpdate());
    String portNum=netUtils.getPortNum(context.getListenersToUpdate());

    // For an HA listener or OPS setup, a non-empty set of default-listener properties replaces the
    // port and host; if that listener's host can't be resolved, the local host name is used.
    if (context.registerWithHAListener()|| comnAtr.isOPS())
    {
       HAUtils haUtils=HAUtils.getInstance();
       HashMap prop=haUtils.getDefaultListenerProperties();
       Trace.out("Listener Properties size : "+prop.size());
       if(!prop.isEmpty())
       {
          // Use the port and host of the default listener
          portNum=(String)prop.get("PORT");
          String listener = (String)prop.get("LISTENER");
          String[] defLsnr = {listener};
          hostName = netUtils.getHostName(defLsnr);
          if(hostName == null)
          {
            hostName = netUtils.getHostName();
          }
     
       }
    }

    String dipUser= CommonAttributes.OLS_DIP_USER_NAME;
    String dipUserPassword=CommonAttributes.OLS_DIP_USER_PASSWORD;
    // Profile connect info has the form host:port:service:user:password, with the DIP user and
    // password appended after the service name.
    String connectString =  getConnectString(context,hostName,portNum,":")+":"+dipUser+":"+dipUserPassword;
    // log the connect string without the trailing password
    Trace.out("connectString  "+connectString.substring(0, connectString.length() - String.valueOf(dipUserPassword).length())+"****");
    String databaseDN=netUtils.getDBDistinguishedName(comnAtr.getDBUniqueName());

    context.getOracleHome();
    
    Trace.out("updating provisioning profile");
    // The profile changes before the directory bind; if that update fails, a NetAPIException is
    // thrown and no registration or unregistration happens.
    updateProvisioningProfile(ldapHost, ldapPort,  ldapUserDN,   ldapUserPassword,  defaultContext, 
        connectString,  databaseDN, bCreate);
    
    DirContext dirContext = null;
    try
    {
      Hashtable env = new Hashtable();
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
      env.put(Context.PROVIDER_URL, "ldap://"+ldapHost+":"+ldapPort);
      env.put(Context.SECURITY_PRINCIPAL, ldapUserDN);
      env.put(Context.SECURITY_CREDENTIALS, ldapUserPassword);
      Trace.out("initialize dirContext");
      dirContext = new InitialDirContext(env);
      Trace.out("initialized dirContext");
      Bootstrap boot = new Bootstrap();

      // The create path registers the database, grants proxy permission, then syncs label security
      // data from the info map; the delete path only unregisters.
      if(bCreate) 
      {
        Trace.out("before registerDB");
        boot.registerDB(dirContext, defaultContext, databaseDN);
        Trace.out("after registerDB");
        boot.addProxyPermission(dirContext, databaseDN);
        Trace.out("after addProxyPermission");
        Hashtable info = new Hashtable();
        info.put("dbuser","LBACSYS");
        // The label-security account's password is a setting; LBACSYS when it is not set.
        info.put("dbuserpassword",System.getProperty("oracle.assistants.ols.lbacsys_password", "LBACSYS"));
        // Here the separator is '/', so the value reads host:port/service, unlike the colon form
        // used in the profile.
        info.put("dbconnectstring", getConnectString(context,hostName,portNum,"/"));
        info.put("tnsport",portNum);
        info.put("ldaphost",ldapHost);
        info.put("ldapport", ldapPort);
        info.put("ldapbinddn", ldapUserDN);
        info.put("bindpassword", ldapUserPassword);
        info.put("admincontext", defaultContext);
        Trace.out("Before boot sync");
        boot.sync(info);
        Trace.out("after boot sync");
      } 
      else 
      {
         Trace.out("before unregisterDB");
         boot.unregisterDB(dirContext, defaultContext, databaseDN);
         Trace.out("after unregisterDB");
      }
    }
    catch (Exception e )
    {
      // Any failure in the bind or the bootstrap calls is traced and rethrown as a NetAPIException
      // with its message.
      Trace.out(e);
      throw new NetAPIException("Error configuring OLS in OID -"+e.getMessage());
    }
    finally
    {
      // The context is closed whether or not registration succeeded; a NamingException from close
      // propagates to the caller.
      if (dirContext != null)
        dirContext.close();
    }
  }
  
  /**
   * Builds the twelve name=value arguments for the provisioning profile handler, with the
   * operation set to create or delete by bCreate.
   */
  private void updateProvisioningProfile(String ldapHost, String ldapPort, String ldapUser, 
      String ldapPassword, String defaultContext, String connectString, String databaseDN, boolean bCreate) throws NetAPIException {
    String olsDN="cn=LabelSecurity,cn=Products,"+defaultContext;
    int index;
    String orgDN="";
    // The organization DN is the default context minus its first RDN, so
    // cn=OracleContext,dc=ex,dc=com gives dc=ex,dc=com; with no comma it stays empty.
    index = defaultContext.indexOf(",");
    if (index != -1)
    {
      orgDN=defaultContext.substring(index + 1);
    }
    
    // Order matters: entry 4 holds the LDAP password and entry 8 the connect info containing the
    // DIP password, and the trace loop skips exactly those indexes.
    String[] argList = new String[12];
    if(bCreate) argList[0] = "operation=create";
    else argList[0] = "operation=delete";
    argList[1]  = "ldap_host=" + ldapHost;
    argList[2]  = "ldap_port=" + ldapPort;
    argList[3]  = "ldap_user_dn=" + ldapUser;
    argList[4]  = "ldap_user_password=" + ldapPassword;
    argList[5]  = "application_dn=" + databaseDN; 
    argList[6]  = "organization_dn=" + orgDN;
    argList[7]  = "interface_name=LBACSYS.ols_dip_ntfy";
    argList[8]  = "interface_connect_info=" + connectString;
    // Three subscriptions cover add, modify and delete events for entries under the LabelSecurity
    // product DN.
    argList[9]  = "event_subscription=" + "ENTRY:"+ olsDN+":ADD(*)";
    argList[10] = "event_subscription=" + "ENTRY:"+ olsDN+":MODIFY(*)";
    argList[11] = "event_subscription=" + "ENTRY:"+ olsDN+":DELETE(*)";

    int i=0;

    try
    {
     for(i=0; i<argList.length; i++)
     {
       if(i==4 || i==8) continue;  // don't print passwords
       Trace.out("argList["+i+"] " + argList[i]);
     }
     Trace.out("Before ProvisioningProfile");
     ProvisioningProfile.ProfileHandler(argList);
     Trace.out("after ProvisioningProfile");
   }
   catch (Exception e )
   {
     Trace.out(e);
     throw new NetAPIException("Error updating provisioning profile -"+e.getMessage());
   }
  }
  
  /**
   * Joins host and port with a colon, then appends the separator and the database service name
   * taken from the init parameters.
   */
  private String getConnectString(StepContext context, String hostName, String portNum, String separator)
  {
      String serviceName=null;
      serviceName = context.getInitParamAttributes().getDBServiceName();
      String connectString = hostName+":"+portNum+separator+serviceName;
      Trace.out("connect String"+connectString);
      return connectString;
  } 
}
