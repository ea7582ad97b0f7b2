// Stand-in for the UI library's lightweight button: a label, and an accessible context whose
// name is that label.
package oracle.ewt.lwAWT;

import java.awt.Component;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleStateSet;

public abstract class AbstractButton extends Component
{
  private String m_label;

  protected AbstractButton(String label)
  {
    m_label = label;
  }

  public String getLabel()
  {
    return m_label;
  }

  public static class AccessibleAbstractButton extends AccessibleContext
  {
    private AbstractButton m_button;

    public AccessibleAbstractButton(AbstractButton button)
    {
      m_button = button;
    }

    public String getAccessibleName()
    {
      return accessibleName != null ? accessibleName : m_button.getLabel();
    }

    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.PUSH_BUTTON;
    }

    public AccessibleStateSet getAccessibleStateSet()
    {
      return new AccessibleStateSet();
    }

    public int getAccessibleIndexInParent()
    {
      return -1;
    }

    public int getAccessibleChildrenCount()
    {
      return 0;
    }

    public Accessible getAccessibleChild(int i)
    {
      return null;
    }

    public Locale getLocale()
    {
      return Locale.getDefault();
    }
  }
}
