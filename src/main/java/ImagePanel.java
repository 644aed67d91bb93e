import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;

class ImagePanel extends JPanel
	{
	BufferedImage OrigImg;
	BufferedImage ResImg;

	private JLabel TitleDisplay;
	
	static final String[] OptionNames = new String[]
		{
		"Normal",
		"No L (Red) - Protanopia",
		"No M (Green) - Deuteranopia",
		"No S (Blue) - Tritanopia",
		"Dog Vision",
		"Gray - Brightness",
		"Gray - L (Red)",
		"Gray - M (Green)",
		"Gray - S (Blue)",
		};
	/**
	 * 9 types. Index 0 is Normal, 1 to 4 use the color filters, and 5 to 8 use the grayscale
	 * filter.
	 */
	static final int NumTypes = OptionNames.length;
	
	private JLabel ImageDisplay;
	private ListenerSetType TypeListener;
	/**
	 * The button index equals the type index used by GetType, SetType and UpdateImage.
	 */
	private JToggleButton[] TypeButtons = new JToggleButton[NumTypes];

	private final ImageExtrasDialog Extras = new ImageExtrasDialog();

	private static final String Lbl_Colors = "Colors";
	private static final String Lbl_Grays = "Grays";

	ImagePanel(BufferedImage Img,ListenerSetType TypeListener_,String Title)
		{
		OrigImg = Img;
		// Starts unfiltered, matching the Normal button selected below.
		ResImg = Img;
		TypeListener = TypeListener_;

		setLayout(new BorderLayout());

		JPanel Toolbar = new JPanel();

		// Make a card-layout set for the color-types and grays buttons.

		JPanel TypeButtonPaneSet = new JPanel(new CardLayout());

		JPanel ColorPane = new JPanel(); // This needs no special layout, since it will hold only a simple FlowLayout set of buttons.
		TypeButtonPaneSet.add(ColorPane,Lbl_Colors);

		JPanel GrayPane = new JPanel(); // This needs no special layout, since it will hold only a simple FlowLayout set of buttons.
		TypeButtonPaneSet.add(GrayPane,Lbl_Grays);

		// Radio buttons to select which pane to use.
		
		JRadioButton ColorButton = new JRadioButton(Lbl_Colors);
		ColorButton.setActionCommand(Lbl_Colors);
		ColorButton.setSelected(true);

		JRadioButton GrayButton = new JRadioButton(Lbl_Grays);
		GrayButton.setActionCommand(Lbl_Grays);
		
		ButtonGroup CGButtonLinking = new ButtonGroup();
		CGButtonLinking.add(ColorButton);
		CGButtonLinking.add(GrayButton);

		// Make the chooser button pane.
		
		JPanel CGButtonSet = new JPanel(new GridLayout(0,1));
		CGButtonSet.add(ColorButton);
		CGButtonSet.add(GrayButton);

		// Actions for chooser buttons.
		
		ActionListener CGSel = new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				CardLayout cl = (CardLayout)(TypeButtonPaneSet.getLayout());
				// The action command equals the card name each pane was added under.
				cl.show(TypeButtonPaneSet,e.getActionCommand());
				}
			};
		ColorButton.addActionListener(CGSel);
		GrayButton.addActionListener(CGSel);

		// Place the buttons.
		
		Toolbar.add(CGButtonSet);		
		Toolbar.add(TypeButtonPaneSet);		

		// Type buttons and their toggle group.
		
		ButtonGroup grp = new ButtonGroup();
		
		ActionListener BL = new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				TypeButtonPressed();
				}
			};
			
		Class cls = getClass();
		// Reused for every type; each button keeps its own icons once they are set.
		ImageIcon[] TypeIcons = new ImageIcon[2];

		for (int it=0; it<NumTypes; it++)
			{
			for (int isl=0; isl<2; isl++)
				{
				// Each type needs two resource icons: _0 for unselected and _1 for selected.
				String filename = String.format("TypeIcon_%d_%d.png",it,isl);
				ImageIcon TypeIcon = new ImageIcon(cls.getResource(filename));
				TypeIcons[isl] = TypeIcon;
				}
			
			JToggleButton TypeButton = new JToggleButton(TypeIcons[0]);
			TypeButton.setSelectedIcon(TypeIcons[1]);
			TypeButton.setToolTipText(OptionNames[it]);

			if (it == 0)
				{
				TypeButton.setSelected(true);
				}

			TypeButton.addActionListener(BL);

			TypeButtons[it] = TypeButton;
			grp.add(TypeButton);

			JPanel Dest = null;
			// This split at 5 must match UpdateImage, which treats types up to 4 as color filters
			// and subtracts 5 for grays.
			if (it < 5)
				{
				Dest = ColorPane;
				}
			else
				{
				Dest = GrayPane;
				}
			Dest.add(TypeButton);
			}
		
		// "Extras" button.
		
		JButton ExtrasButton = new JButton("Extras");
		ExtrasButton.addActionListener(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					ShowExtrasDialog();
					}
				}
			);

		Toolbar.add(ExtrasButton);

		// Label to show the image title.
		
		TitleDisplay = new JLabel(Title);
		TitleDisplay.setToolTipText("Full title (filename or URL)");
		TitleDisplay.setAlignmentX(CENTER_ALIGNMENT);

		// Container for the title and tools.
		
		JPanel TitleToolbar = new JPanel();
		TitleToolbar.setLayout(new BoxLayout(TitleToolbar,BoxLayout.Y_AXIS));
		TitleToolbar.add(TitleDisplay);
		TitleToolbar.add(Toolbar);

		// Title label and tools.
		
		add(TitleToolbar,BorderLayout.NORTH);
		
		ImageDisplay = new JLabel(new ImageIcon(ResImg));
		final JScrollPane ImageScroller = new JScrollPane(ImageDisplay,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(ImageScroller,BorderLayout.CENTER);
		}

	String GetTitle()
		{
		return TitleDisplay.getText();
		}
	
	private void TypeButtonPressed()
		{
		UpdateImage(GetType());
		}

	/**
	 * This also reports the type to TypeListener, so every caller of GetType notifies it.
	 */
	int GetType()
		{
		int whch = 0;
		for (int it=0; it<NumTypes; it++)
			{
			JToggleButton TypeButton = TypeButtons[it];

			if (TypeButton.isSelected())
				{
				whch = it;
				}
			}
		
		TypeListener.SetType(whch);
		
		return whch;
		}
	
	/**
	 * setSelected fires no ActionEvent, so the image is redrawn here, and only if the selection
	 * actually changed. TypeListener is notified, as GetType does for the buttons.
	 */
	void SetType(int whch)
		{
		boolean oldsel = TypeButtons[whch].isSelected();
		
		TypeButtons[whch].setSelected(true);
		if (!oldsel)
			{
			UpdateImage(whch);
			}
		TypeListener.SetType(whch);
		}

	void UpdateImage(int whch)
		{
		// Create a filter to produce the image for the new selection.

		CB_Filter fltr = null;
		if (whch == 0)
			{
			// Normal shows the original image; the Extras settings are not applied.
			ResImg = OrigImg;
			}
		else if (whch <= 4)
			{
			// Linear, Brettel etc.
			switch (Extras.algo)
				{
				case 0:
					fltr = new CB_Filter_Linear();
					break;
				case 1:
					fltr = new CB_Filter_BVM();
					break;
				case 2:
					fltr = new CB_Filter_MGWW();
					break;
				}
			// Maps types 1 to 4 onto filter types 0 to 3.
			fltr.setType(whch-1);
			}
		else
			{
			// Grays
			fltr = new CB_Filter_Grayscale();
			// Maps types 5 to 8 onto grayscale types 0 to 3.
			fltr.setType(whch-5);
			}
		
		if (whch != 0)
			{
			// Set parameters in the filter from the "Extras" dialog.
			fltr.fraction = Extras.fraction;
			fltr.setGamma(Extras.gamma);
			fltr.off_edge = Extras.off_edge;

			// Filter the image.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			ResImg = fltr.filter(OrigImg);
			setCursor(null);
			}
		
		// Update the display.
		
		ImageDisplay.setIcon(new ImageIcon(ResImg));
		}
	
	void ShowExtrasDialog()
		{
		// Re-filters only when OK accepted new values.
		if (Extras.show())
			{
			UpdateImage(GetType());
			}
		}
	}
