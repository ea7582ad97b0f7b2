// Stand-in for the directory's provisioning tool: creates or deletes the provisioning profile
// entry of an application, from key=value arguments, over JNDI.
package oracle.ldap.util.provisioning;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

public class ProvisioningProfile
{
  /** Container of the profiles, under the organization. */
  public static final String PROFILES = "cn=Provisioning Profiles,cn=OracleContext,";

  /**
   * operation=create binds as ldap_user_dn and adds the profile of application_dn with its
   * interface name, connect info and event subscriptions; operation=delete removes it.
   */
  public static void ProfileHandler(String[] args) throws NamingException
  {
    Hashtable values = new Hashtable();
    List events = new ArrayList();
    for (int i = 0; i < args.length; i++)
    {
      int eq = args[i].indexOf('=');
      String key = args[i].substring(0, eq);
      if (key.equals("event_subscription"))
        events.add(args[i].substring(eq + 1));
      else
        values.put(key, args[i].substring(eq + 1));
    }
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, "ldap://" + values.get("ldap_host") + ":" + values.get("ldap_port"));
    env.put(Context.SECURITY_PRINCIPAL, values.get("ldap_user_dn"));
    env.put(Context.SECURITY_CREDENTIALS, values.get("ldap_user_password"));
    DirContext ctx = new InitialDirContext(env);
    try
    {
      String dn = "cn=" + Rdn.escapeValue(values.get("application_dn")) + "," + PROFILES + values.get("organization_dn");
      if ("create".equals(values.get("operation")))
      {
        BasicAttributes attrs = new BasicAttributes(true);
        attrs.put("objectClass", "provisioningProfile");
        attrs.put("applicationDN", values.get("application_dn"));
        attrs.put("interfaceName", values.get("interface_name"));
        attrs.put("interfaceConnectInfo", values.get("interface_connect_info"));
        BasicAttribute subscriptions = new BasicAttribute("eventSubscription");
        for (int i = 0; i < events.size(); i++)
          subscriptions.add(events.get(i));
        attrs.put(subscriptions);
        ctx.createSubcontext(dn, attrs).close();
      }
      else if ("delete".equals(values.get("operation")))
        ctx.destroySubcontext(dn);
      else
        throw new NamingException("unknown operation: " + values.get("operation"));
    }
    finally
    {
      ctx.close();
    }
  }
}
