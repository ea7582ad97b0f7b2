/*
 * Builds two DescriptiveLWCheckbox instances and prints what their accessible contexts report. The
 * first has no group and a description label; it is read, set through its AccessibleValue, and its
 * checkbox state is read back. The second is given an LWCheckboxGroup and no description.
 */
package examples;

import javax.accessibility.AccessibleContext;

import oracle.ewt.lwAWT.LWCheckboxGroup;
import oracle.sysman.assistants.util.ConstrainedMultiLineLabel;
import oracle.sysman.assistants.util.wizard.DescriptiveLWCheckbox;

/**
 * The accessible checkbox: name "label. description", role, and value read and set.
 */
public class CheckboxExample
{
  public static void main(String[] args)
  {
    DescriptiveLWCheckbox box = new DescriptiveLWCheckbox("Sample Schemas", null,
                                                          new ConstrainedMultiLineLabel("Adds the sample tables"), false);
    AccessibleContext ac = box.getAccessibleContext();
    System.out.println(ac.getAccessibleName() + " / " + ac.getAccessibleRole() + " / value "
                       + ac.getAccessibleValue().getCurrentAccessibleValue());
    // Integer 1 is written through the accessible value, and getState on the next line shows
    // whether that reached the box's own checked state.
    ac.getAccessibleValue().setCurrentAccessibleValue(Integer.valueOf(1));
    System.out.println("after setting 1: checked " + box.getState());

    LWCheckboxGroup group = new LWCheckboxGroup();
    DescriptiveLWCheckbox radio = new DescriptiveLWCheckbox("Dedicated", group, null, true);
    System.out.println(radio.getAccessibleContext().getAccessibleName() + " / "
                       + radio.getAccessibleContext().getAccessibleRole());
  }
}
