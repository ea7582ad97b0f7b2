// Stand-in for the UI library's checkbox group: at most one of its boxes is checked.
package oracle.ewt.lwAWT;

public class LWCheckboxGroup
{
  private LWCheckbox m_selected;

  void select(LWCheckbox box)
  {
    if (m_selected != null && m_selected != box)
      m_selected.setState(false);
    m_selected = box;
  }
}
