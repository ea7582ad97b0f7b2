// Stand-in for the label-security bootstrap library: registers the database entry in the
// directory. sync stands in for the database side, which can't run here: it checks its keys only.
package oracle.security.ols.policy;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

public class Bootstrap
{
  private static final String[] SYNC_KEYS = { "dbuser", "dbuserpassword", "dbconnectstring", "tnsport", "ldaphost",
                                              "ldapport", "ldapbinddn", "bindpassword", "admincontext" };

  /** Adds the database entry under the Oracle context. */
  public void registerDB(DirContext ctx, String oracleContext, String databaseDN) throws NamingException
  {
    BasicAttributes attrs = new BasicAttributes(true);
    attrs.put("objectClass", "orclDBServer");
    attrs.put("orclOracleContext", oracleContext);
    ctx.createSubcontext(databaseDN, attrs).close();
  }

  /** Records on the database entry that the label-security user may act as proxy. */
  public void addProxyPermission(DirContext ctx, String databaseDN) throws NamingException
  {
    ModificationItem[] mods = { new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("proxyPermission", "LBACSYS")) };
    ctx.modifyAttributes(databaseDN, mods);
  }

  public void unregisterDB(DirContext ctx, String oracleContext, String databaseDN) throws NamingException
  {
    ctx.destroySubcontext(databaseDN);
  }

  /** Checks that every key the database side needs is given. */
  public void sync(Hashtable info) throws SQLException
  {
    for (int i = 0; i < SYNC_KEYS.length; i++)
      if (info.get(SYNC_KEYS[i]) == null)
        throw new SQLException("missing " + SYNC_KEYS[i]);
  }
}
