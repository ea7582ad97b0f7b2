// Stand-in for the UI library's lightweight checkbox: a label, a state and an optional group in
// which one box at a time is checked.
package oracle.ewt.lwAWT;

import javax.accessibility.AccessibleContext;

public class LWCheckbox extends AbstractButton
{
  private boolean m_state;
  private LWCheckboxGroup m_group;

  public LWCheckbox()
  {
    this(null);
  }

  public LWCheckbox(String label)
  {
    this(label, null, false);
  }

  public LWCheckbox(String label, LWCheckboxGroup group, boolean state)
  {
    super(label);
    m_group = group;
    setState(state);
  }

  public LWCheckboxGroup getCheckboxGroup()
  {
    return m_group;
  }

  public boolean getState()
  {
    return m_state;
  }

  /** Checking a box of a group unchecks the group's other box. */
  public void setState(boolean state)
  {
    m_state = state;
    if (state && m_group != null)
      m_group.select(this);
  }

  public AccessibleContext getAccessibleContext()
  {
    if (accessibleContext == null)
      accessibleContext = createAccessibleContext();
    return accessibleContext;
  }

  protected AccessibleContext createAccessibleContext()
  {
    return new AccessibleAbstractButton(this);
  }
}
