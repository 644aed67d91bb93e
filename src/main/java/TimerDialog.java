/*
 * Modal dialog that asks how many seconds to wait before a screenshot and whether to beep, and
 * then runs the countdown. show() loads the fields from the shared WaitTimer, blocks until OK,
 * Cancel or Escape hides the dialog, and after OK runs WtTmr.Wait before returning. The OK handler
 * checks the text through GetValues and copies accepted values into WtTmr, so they persist to the
 * next show; Cancel and Escape leave WtTmr as it was. IsOK carries the outcome from the button
 * handlers back to show.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

class TimerDialog
{
  /**
   * Holds the settings kept between uses; its defaults (3 seconds, sounds on) fill the first
   * showing.
   */
  WaitTimer WtTmr = new WaitTimer();
  /**
   * Longer waits are allowed after the user confirms them; they are not refused.
   */
  int MaxWaitTime = 10;
  private JDialog Dlg;
  private JTextField WaitText;
  private JCheckBox UseSounds, UseCtdwnSounds;
  private boolean IsOK = false;
  /**
   * Scratch value parsed by GetValues; it reaches WtTmr only when OK is accepted.
   */
  private int WaitTime = 0;

  TimerDialog()
  {
    // Modal and without an owner, so setVisible(true) in show blocks until a handler hides the
    // dialog.
    Dlg = new JDialog((JFrame)null, "Screenshot Wait Time", true);
    Dlg.setResizable(false);

    Container CPn = Dlg.getContentPane();

    JPanel Ctnts = new JPanel();
    CPn.add(Ctnts);
    Ctnts.setLayout(new BoxLayout(Ctnts, BoxLayout.Y_AXIS));
    int BSize = 8;
    Ctnts.setBorder(BorderFactory.createEmptyBorder(BSize, BSize, BSize, BSize));

    JPanel WaitPane = new JPanel();
    WaitPane.setLayout(new BoxLayout(WaitPane, BoxLayout.Y_AXIS));
    WaitPane.setBorder(BorderFactory.createTitledBorder("Wait Time"));
    WaitPane.add(new JLabel("How many seconds before taking the screenshot?"));
    WaitText = new JTextField(12);
    // Caps the field at its preferred size so BoxLayout doesn't stretch it to the panel's width.
    WaitText.setMaximumSize(WaitText.getPreferredSize());
    WaitPane.add(WaitText);
    Ctnts.add(WaitPane);

    JPanel SoundsPane = new JPanel();
    SoundsPane.setLayout(new BoxLayout(SoundsPane, BoxLayout.Y_AXIS));
    SoundsPane.setBorder(BorderFactory.createTitledBorder("Sounds"));
    UseSounds = new JCheckBox("Use them: System Beeps");
    SoundsPane.add(UseSounds);
    UseCtdwnSounds = new JCheckBox("During Countdown");
    SoundsPane.add(UseCtdwnSounds);
    Ctnts.add(SoundsPane);

    JPanel ButtonsPane = new JPanel();
    ButtonsPane.setLayout(new BoxLayout(ButtonsPane, BoxLayout.X_AXIS));
    ButtonsPane.add(Box.createHorizontalGlue());
    JButton CancelButton = new JButton("Cancel");
    CancelButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          Dlg.setVisible(false);
          IsOK = false;
        }
      });
    ButtonsPane.add(CancelButton);
    JButton OK_Button = new JButton("OK");
    OK_Button.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Invalid input keeps the dialog open so the user can correct it.
          if (!GetValues()) return;
          WtTmr.WaitTime = WaitTime;
          WtTmr.UseSounds = UseSounds.isSelected();
          WtTmr.UseCtdwnSounds = UseCtdwnSounds.isSelected();
          Dlg.setVisible(false);
          IsOK = true;
        }
      });
    ButtonsPane.add(OK_Button);
    Ctnts.add(ButtonsPane);

    JRootPane RtPn = Dlg.getRootPane();
    // Enter presses OK.
    RtPn.setDefaultButton(OK_Button);
    //Escape key closes the dialog:
    KeyStroke EscapeKeystroke =
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    RtPn.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(EscapeKeystroke, "ESCAPE");
    RtPn.getActionMap().put("ESCAPE",
      new AbstractAction()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Escape hides the dialog without setting IsOK, so show returns false.
          Dlg.setVisible(false);
        }
      });

    Dlg.pack();
    // Sized now, then released until shown, so that a hidden dialog doesn't keep the program
    // running after its last window closes.
    Dlg.dispose();
  }

  boolean show()
  {
    // Reset first, so closing the dialog any way other than OK counts as a cancel.
    IsOK = false;
    WaitTime = WtTmr.WaitTime;
    UseSounds.setSelected(WtTmr.UseSounds);
    UseCtdwnSounds.setSelected(WtTmr.UseCtdwnSounds);
    WaitText.setText(String.valueOf(WaitTime));
    Dlg.setVisible(true);
    // Releases the window's resources until the next show; a disposed dialog can be shown again.
    Dlg.dispose();
    // The countdown runs on the calling thread; from a menu action that is the event thread, so
    // the windows don't repaint until it ends.
    if (IsOK) WtTmr.Wait();
    return IsOK;
  }

  ////////////////////////////////////////////////////////

  private boolean GetValues()
  {
    String WtTxtVal = WaitText.getText();
    // Text that isn't an integer is reported and keeps the dialog open.
    try { WaitTime = Integer.parseInt(WtTxtVal); }
    catch (Exception ex)
    {
      ShowError(String.format("Not an integer: %s", WtTxtVal));
      return false;
    }

    // A negative entry is reset to 0 in the field so the user can try again.
    if (WaitTime < 0)
    {
      ShowError(String.format("Can't do time travel; should be nonnegative: %d", WaitTime));
      WaitTime = 0;
      WaitText.setText(String.valueOf(WaitTime));
      return false;
    }

    // E.g. entering 30 with the limit at 10 asks for confirmation; answering No keeps the dialog
    // open.
    if (WaitTime > MaxWaitTime)
    {
      String Msg = String.format("Wait time %d > %d seconds; continue anyway?",
        WaitTime, MaxWaitTime);
      int rc = JOptionPane.showConfirmDialog(null, Msg, "CBSim Message",
        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (rc != JOptionPane.YES_OPTION) return false;
    }

    return true;
  }

  static ///////////////////////
  //Could be generalized to accept a parent for the error dialog:
  void ShowError(String ErrStr)
  {
    JOptionPane.showMessageDialog(null, ErrStr, "CBSim Message", JOptionPane.ERROR_MESSAGE);
  }

}
