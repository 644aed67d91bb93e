/*
 * Holds the screenshot countdown settings and blocks for WaitTime seconds, beeping each second and
 * once more at the end when sounds are on.
 */
import java.awt.Toolkit;

class WaitTimer
{
  int WaitTime = 3;
  boolean UseSounds = true, UseCtdwnSounds = true;

  void Wait()
  {
    for (int t = 0; t < WaitTime; ++t)
    {
      if (UseCtdwnSounds) Beep();
      try { Thread.sleep(1000); } catch (Exception ex) {}
    }
    Beep();
  }

  void Beep()
  {
    if (UseSounds) Toolkit.getDefaultToolkit().beep();
  }
}
