import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

// ImageExtrasDialog.java.  Dialog box for "Extras" button in each per-image window.

class ImageExtrasDialog
	{
	// Initial default values.  When the dialog is constructed, these are also the values that the fraction and gamma text fields will display.
	double fraction = 1;
	double gamma = 1;
	/**
	 * algo and off_edge are indices into Algorithms and OffEdgeActions; 0 selects "Linear" and
	 * "Clamp Individually".
	 */
	int algo = 0;
	int off_edge = 0;
	
	private JDialog Dlg;
	
	// The "Partial Color Blindness" text field, with label and containing pane.
	private static String PartialTextTitle = "Partial Color Blindness";
	private static String[] PartialTextLabels =
		{
		"None: 0, Complete: 1",
		};
	private TextFieldPane PartialText = new TextFieldPane(PartialTextTitle,PartialTextLabels);

	// The "Gamma Correction" text field, with label and containing pane.
	private static String GammaTextTitle = "Gamma Correction";
	private static String[] GammaTextLabels =
		{
		"(Stored value) = (True value)^(1/gamma)",
		"(True value) = (Stored value)^(gamma)",
		"No correction: gamma = 1",
		};
	private TextFieldPane GammaText = new TextFieldPane(GammaTextTitle,GammaTextLabels);

	// The 'algorithm' selection, with radio buttons.
	private static String AlgoPaneTitle = "Simulation Algorithm";
	private static final String[] Algorithms =
		{
		"Linear",
		"Brettel-Vienot-Mollon",
		"Meyer-Greenberg-Wolfmaier-Wickline",
		};
	/**
	 * Field initializers run in declaration order, so algo and off_edge must be declared above
	 * these panes to give their initial selection.
	 */
	private RadioButtonPane AlgoRBs = new RadioButtonPane(AlgoPaneTitle,Algorithms,algo);

	// The 'off-edge' modes, with radio buttons.
	private static final String OffEdgePaneTitle = "Off-Edge Colors";
	private static final String[] OffEdgeActions =
		{
		"Clamp Individually",
		"Push to Gray Value",
		};
	private RadioButtonPane OffEdgeRBs = new RadioButtonPane(OffEdgePaneTitle,OffEdgeActions,off_edge);

	private boolean IsOK = false;

	// Local copies of the two real-number values from the text fields.  These are copied into the real class variables only on pressing OK.
	private double fraction_ = fraction;
	private double gamma_ = gamma;

	private NumberChecker NumChk = new NumberChecker();
	private RangeChecker RngChk = new RangeChecker();
	private NR_Checker NR_Chk = new NR_Checker();

	ImageExtrasDialog()
		{
		// Modal with no owner frame, so Dlg.setVisible(true) in show() blocks until one of the
		// handlers hides the dialog.
		Dlg = new JDialog((JFrame)null,"Extras",true);
		Dlg.setResizable(false);
		
		// Main constructed items go in a JPanel.
		Container CPn = Dlg.getContentPane();
		JPanel Ctnts = new JPanel();
		CPn.add(Ctnts);
		int BSize = 8;
		Ctnts.setLayout(new BoxLayout(Ctnts,BoxLayout.Y_AXIS));
		Ctnts.setBorder(BorderFactory.createEmptyBorder(BSize,BSize,BSize,BSize));

		// Add the two text panes, the algorithm thing, the off-edge stuff.
		Ctnts.add(PartialText);
		Ctnts.add(GammaText);
		Ctnts.add(AlgoRBs);
		Ctnts.add(OffEdgeRBs);
		
		// The buttons.  The OK button will be made the "DefaultButton".
		
		JPanel ButtonsPane = new JPanel();
		ButtonsPane.setLayout(new BoxLayout(ButtonsPane,BoxLayout.X_AXIS));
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
				}
			);
		ButtonsPane.add(CancelButton);
		
		JButton OK_Button = new JButton("OK");
		OK_Button.addActionListener(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					// Get values and check validity of fraction and gamma.
					if (!GetValues())
						{
						// On bad input the dialog stays open and the stored values stay unchanged;
						// out-of-range text has already been replaced with the clamped value.
						return;
						}

					// If still here: accept all new values.
					fraction = fraction_;
					gamma = gamma_;
					algo = AlgoRBs.getSelected();
					off_edge = OffEdgeRBs.getSelected();
					
					Dlg.setVisible(false);
					IsOK = true;
					}
				}
			);
		ButtonsPane.add(OK_Button);
		
		Ctnts.add(ButtonsPane);
		
		// Set up the JRootPane.
		
		JRootPane RtPn = Dlg.getRootPane();
		RtPn.setDefaultButton(OK_Button);

		// Escape to cancel.
		KeyStroke EscapeKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false);
		RtPn.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(EscapeKeystroke,"ESCAPE");
		RtPn.getActionMap().put("ESCAPE",
			new AbstractAction()
				{
				public void actionPerformed(ActionEvent e)
					{
					// Escape only hides the dialog; IsOK keeps the false that show() set, so
					// Escape acts like Cancel.
					Dlg.setVisible(false);
					}
				}
			);

		Dlg.pack();
		// Sized now, then released until shown, so that a hidden dialog doesn't keep the program
		// running after its last window closes.
		Dlg.dispose();
		}

	// Called from the "Extras" button.
	boolean show()
		{
		// Reset first so that closing by Escape or the window frame reports no change.
		IsOK = false;
		
		// Copy values into text fields.
		fraction_ = fraction;
		gamma_ = gamma;
		PartialText.setText(String.valueOf(fraction_));
		GammaText.setText(String.valueOf(gamma_));
		
		AlgoRBs.setSelected(algo);
		OffEdgeRBs.setSelected(off_edge);
		
		Dlg.setVisible(true);
		Dlg.dispose();
		return IsOK;
		}

	// This is called from the 'OK' button to get the values from text fields, check for validity of numerical content and ranges.
	// The values are put into the local private numbers.  The ones from the interface are copied into the real ones on success.
	private boolean GetValues()
		{
		boolean AllOK = true;

		// Both fields are checked even if the first fails, so every bad field gets its message and
		// correction in one press of OK.
		if (NR_Chk.Get(PartialText,0,1,"color-blindness fraction"))
			{
			fraction_ = NR_Chk.value;
			}
		else
			{
			AllOK = false;
			}
		
		// Ranges are inclusive: fraction 0 to 1, gamma 1 to 2.5. Entering 3 for gamma rewrites the
		// field to 2.5 and rejects this OK.
		if (NR_Chk.Get(GammaText,1,2.5,"gamma"))
			{
			gamma_ = NR_Chk.value;
			}
		else
			{
			AllOK = false;
			}

		return AllOK;
		}

	/**
	 * Static so the inner checker classes can report errors.
	 */
	static void ShowError(String ErrStr)
		{
		JOptionPane.showMessageDialog(null,ErrStr,"CBSim Message",JOptionPane.ERROR_MESSAGE);
		}

	// Checker for a valid number.
	private class NumberChecker
		{
		double value = 0;
		NumberChecker() {}
		/**
		 * Parses Input as a double; on failure it reports the raw text and leaves value as it was.
		 */
		boolean Get(String Input,String WhatKind)
			{
			try
				{
				value = Double.parseDouble(Input);
				return true;
				}
			catch (Exception ex)
				{
				ShowError(String.format("Bad numerical value for %s: %s",WhatKind,Input));
				return false;
				}
			}
		}

	// Checker for a number in range.
	private class RangeChecker
		{
		double value = 0;

		RangeChecker() {}
		
		/**
		 * Clamps inpval into [minval,maxval] and returns false if clamping was needed. With bounds
		 * 0 and 1, an input of -0.5 gives value 0.
		 */
		boolean Get(double inpval,double minval,double maxval,String WhatKind)
			{
			boolean IsOK = true;

			value = inpval;
			if (value < minval)
				{
				value = minval;
				IsOK = false;
				}
			if (value > maxval)
				{
				value = maxval;
				IsOK = false;
				}

			if (!IsOK)
				{
				ShowError(String.format("Value of %s is out of range (%s,%s): %s",WhatKind,String.valueOf(minval),String.valueOf(maxval),String.valueOf(inpval)));
				}

			return IsOK;
			}
		}

	// Checker for a number read from text field.
	private class NR_Checker
		{
		double value = 0;

		NR_Checker() {}
		
		/**
		 * Parse, then range-check. Only a range failure writes the clamped number back into the
		 * text field; unparsable text is left for the user to edit.
		 */
		boolean Get(TextFieldPane TxtFld,double minval,double maxval,String WhatKind)
			{
			if (NumChk.Get(TxtFld.getText(),WhatKind))
				{
				value = NumChk.value;
				if (RngChk.Get(value,minval,maxval,WhatKind))
					{
					return true;
					}
				else
					{
					value = RngChk.value;
					TxtFld.setText(String.valueOf(value));
					return false;
					}
				}
			else
				{
				return false;
				}
			}
		}

	/**
	 * Left alignment keeps all panes lined up inside the dialog's vertical BoxLayout.
	 */
	private class TitledPane extends JPanel
		{
		TitledPane(String Title)
			{
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			setBorder(BorderFactory.createTitledBorder(Title));
			setAlignmentX(LEFT_ALIGNMENT);
			}
		}
	
	// A pane with zero or more labels and a text field.
	private class TextFieldPane extends TitledPane
		{
		private JTextField txtfld;

		TextFieldPane(String Title,String[] Labels)
			{
			super(Title);
			for (String lbl : Labels)
				{
				add(new JLabel(lbl));
				}
			txtfld = new JTextField(12);
			// Capping the maximum size at the preferred size stops BoxLayout stretching the
			// 12-column field across the pane.
			txtfld.setMaximumSize(txtfld.getPreferredSize());
			add(txtfld);
			}
		String getText()
			{
			return txtfld.getText();
			}
		void setText(String text)
			{
			txtfld.setText(text);
			}
		}

	// A pane with some radio buttons.
	private class RadioButtonPane extends TitledPane
		{
		private JRadioButton[] buttons;

		/**
		 * If selected is outside 0..Labels.length-1, no button starts selected.
		 */
		RadioButtonPane(String Title,final String[] Labels,int selected)
			{
			super(Title);
			
			ButtonGroup radiogrp = new ButtonGroup();
			
			buttons = new JRadioButton[Labels.length];
			for (int k=0; k<Labels.length; k++)
				{
				JRadioButton btn = new JRadioButton(Labels[k]);
				
				if (k==selected)
					{
					btn.setSelected(true);
					}
				
				buttons[k] = btn;

				radiogrp.add(btn);
				
				add(btn);
				}
			}

		int getSelected()
			{
			for (int k=0; k<buttons.length; k++)
				{
				if (buttons[k].isSelected())
					{
					return k;
					}
				}

			// -1 only when no button in the group is selected.
			return -1;
			}
		void setSelected(int which)
			{
			// which must be a valid index into buttons.
			buttons[which].setSelected(true);
			}
		}
	}
