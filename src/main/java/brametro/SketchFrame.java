package brametro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.filechooser.FileFilter;

import brametro.visual.TrainingWizard;

/**
 * <h2>CircuitBoard - SketchFrame</h2>
 * <b>Class File</b><br>
 * Main GUI for CircuitBoard. Holds the SketchPanel.
 */
@SuppressWarnings("serial")
public class SketchFrame extends JFrame implements ActionListener, KeyListener
{
	private SketchPanel SPanel;						//The drawing panel
	private JMenuBar MenuBar_MenuBar;					//The menu bar of CircuitBoard
	private JMenu Menu_File, Menu_View, Menu_Options, Menu_Help, Menu_Mode;//Menus
	private JMenuItem MenuItem_New, MenuItem_Open, MenuItem_Save, MenuItem_SaveAs, MenuItem_Export, MenuItem_Exit;//File Menu
	private JRadioButtonMenuItem MenuItem_NormalMode;	//Tracks what mode is selected.
	private JMenuItem MenuItem_GateMode, MenuItem_SimulationMode, MenuItem_TrainingMode, MenuItem_TemplateMode;//ViewMenu
	private JMenuItem MenuItem_Training, MenuItem_Help, MenuItem_About;		//Options and Help menu
	private JDialog Popup_TrainingDialog;				//Subdialog for the TrainingWizard
	
	/**
	 * Events that drive the mode-control DFA of the CircuitBoard application.
	 */
	public enum ModeControlEvent	{
						MCE_GATEBUTTON		( 0 ),		//Gate mode button - toggle (?) gate rec mode
						MCE_NORMALBUTTON	( 1 ),		//Normal mode button
						MCE_SIMBUTTON		( 2 ),		//Sim mode button - one-way
						MCE_CTRL_UP		( 3 ),		//Ctrl button, not held down
						MCE_CTRL_DOWN		( 4 ),		//Ctrl button held down
						MCE_SHIFT_UP		( 5 ),		//Shift button, not held down
						MCE_SHIFT_DOWN		( 6 ),		//Shift button held down
						MCE_CAPS_ON		( 7 ),		//CAPS LOCK ON
						MCE_CAPS_OFF		( 8 ),		//CAPS LOCK OFF
						MCE_TRAINBUTTON		( 9 ),		//Training mode button - one-way
						MCE_TEMPLATEBUTTON	( 10);		//Template mode button - one-way
					
						
						/**
						 * This is the event's column in ModeControlDFA. Values must stay
						 * contiguous from 0 and match the table's column order.
						 */
						public final int value;				//The value associated with each event
						ModeControlEvent (int v) {value = v;};
					};
	
	/**
	 * Modes that the SketchFrame will follow and control the CircuitBoard application.
	 */
	public enum ModeControlState	{
						MCS_N			,		//Normal mode / Start mode
						MCS_G			,		//Gate mode
						MCS_S			,		//Simulation mode
						MCS_CN			,		//Normal mode while Caps Lock is on
						MCS_CG			,		//Gate mode while Caps Lock is on
						MCS_CS			,		//Sim mode while Caps Lock is on
						MCS_T			,		//Training mode
						MCS_CT			,		//Training mode while Caps Lock is on
						MCS_TMPLT		,		//Template mode
						MCS_CTMPLT		,		//Template mode while Caps Lock is on
					};
	
	/**
	 * null means the circuit has no file yet, and Save then prompts for one.
	 */
	private File SavePath = null;				//Path to the current saved file
	private ModeControlState CurrentModeState;		//Current state in the mode-control scheme.
	
	private JPanel SidePanel;			//The panel for the buttons on the side of the frame
	private JButton Button_GateButton, Button_SimButton;	//Buttons to control the mode of the SketchFrame.
	
	private boolean ShiftDown, CtrlDown, CapsLockDown;	//Variables to keep track of the events.
	
	/**
	 * Contains the Mode Control DFA, indexed by [state][event].
	 */
	private static int[][] ModeControlDFA;
	
	/**
	 * Set to true to try to set look-and-feel to be same as OS.
	 */
	public static final boolean B_SETSYSTEMLOOKFEEL = false;		//Set true to try to set L&F to OS
	
	public static final long serialVersionUID 	= 213543534L;	//So the compiler doesn't yell at me.
	/**
	 * Letters separated by <br> stack the label vertically to fit the narrow side panel.
	 */
	public static final String GATE_BUTTON_TEXT	= "<html><center>G<br>a<br>t<br>e</center></html>";		//Text for Gate Button
	public static final String NORMAL_BUTTON_TEXT= "<html><center>N<br>o<br>r<br>m<br>a<br>l</center></html>";	//Text for Normal Button
	public static final String SIM_BUTTON_TEXT	= "<html><center>S<br>i<br>m</center></html>";			//Text for Simulate Button
	public static final String PROGRAM_TITLE 	= "CircuitBoard";					//Name of this program
	public static final String DIALOG_TITLE		= "Gate-Trainer";					//TrainingWizard dialog
	public static final int WINDOW_WIDTH 		= 640;						//window width
	public static final int WINDOW_HEIGHT 		= 480;						//window height
	public static final double VERSION_NUMBER	= 1.15;						
	
	 //Our action listener commands for the menu
	private static final String AC_NEW		= "n";
	private static final String AC_OPEN		= "o";
	private static final String AC_SAVE		= "s";
	private static final String AC_SAVEAS		= "sa";
	private static final String AC_EXPORT		= "e";
	private static final String AC_EXIT		= "x";
	private static final String AC_NORMAL_M	= "nm";
	private static final String AC_GATE_M		= "gm";
	private static final String AC_SIM_M		= "sm";
	private static final String AC_TRAIN_M	= "tm";
	private static final String AC_TEMPLT_M	= "em";
	private static final String AC_TRAINING	= "t";
	private static final String AC_HELP		= "h";
	private static final String AC_ABOUT		= "a";
	private static final String AB_GATE_B		= "gb";
	private static final String AB_SIM_B		= "sb";
	
	/**
	 * Contructor. Creates GUI
	 */
	public SketchFrame()
	{
		super(PROGRAM_TITLE);
		
		SPanel 		= new SketchPanel(this);		
		MenuBar_MenuBar 	= new JMenuBar();
		Menu_File		= new JMenu("File");
		Menu_View		= new JMenu("View");
		Menu_Options 	= new JMenu("Options");
		Menu_Help		= new JMenu("Help");
		MenuItem_New 	= new JMenuItem("New");
		MenuItem_Open 	= new JMenuItem("Open...");
		MenuItem_Save	= new JMenuItem("Save");
		MenuItem_SaveAs 	= new JMenuItem("Save As...");
		MenuItem_Export 	= new JMenuItem("Export...");
		MenuItem_Exit 	= new JMenuItem("Exit");
		MenuItem_NormalMode		= new JRadioButtonMenuItem( "Normal Mode" );
		MenuItem_GateMode 		= new JRadioButtonMenuItem( "Gate Mode" );
		MenuItem_SimulationMode	= new JRadioButtonMenuItem( "Simulation Mode" );
		MenuItem_TrainingMode 	= new JRadioButtonMenuItem( "Training Mode" );
		MenuItem_TemplateMode	= new JRadioButtonMenuItem("Template Mode");
		MenuItem_Training 	= new JMenuItem("Training...");
		MenuItem_Help		= new JMenuItem("Help");
		MenuItem_About		= new JMenuItem("About");
		
		SidePanel = new JPanel();
		Button_GateButton = new JButton("Gate");
		Button_SimButton = new JButton("Sim");
		
		Popup_TrainingDialog = new JDialog(this, DIALOG_TITLE );
		
		SavePath 			= null;
		
		ShiftDown = false;
		CtrlDown = false;
		CapsLockDown = false;
		
		
		//Initial state
		//Begin in normal mode. If CapsLock is on at startup, then set to Simulation mode.
		if( Toolkit.getDefaultToolkit().getLockingKeyState( KeyEvent.VK_CAPS_LOCK ) )	//Capslock check and message
		{
			// With Caps Lock on at startup, the state and the panel both start in simulation.
			// Otherwise the panel's mode is not set here.
			CurrentModeState = ModeControlState.MCS_CS;
			SPanel.SetMode( SketchPanel.CircuitMode.CM_SIMULATION );
		}
		else	CurrentModeState = ModeControlState.MCS_N;
		
		//Listen for modifier keys on every component that may hold the focus
		addKeyListener( this );
		// Key events go to whichever component has the focus, so each one that can hold it reports
		// to this frame.
		SPanel.addKeyListener( this );
		Button_GateButton.addKeyListener( this );
		Button_SimButton.addKeyListener( this );
		
		// Sets the button labels for the initial state.
		UpdateButtons();
		
		// The group keeps at most one mode item selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add( MenuItem_NormalMode );
		bg.add( MenuItem_GateMode );
		bg.add( MenuItem_SimulationMode );
		bg.add( MenuItem_TrainingMode );
		bg.add( MenuItem_TemplateMode );
		MenuItem_NormalMode.setSelected( true );
		
		MenuItem_New.addActionListener( this );
		MenuItem_New.setActionCommand( AC_NEW );
		MenuItem_Open.addActionListener( this );
		MenuItem_Open.setActionCommand( AC_OPEN );
		MenuItem_Save.addActionListener( this );
		MenuItem_Save.setActionCommand( AC_SAVE );
		MenuItem_SaveAs.addActionListener( this );
		MenuItem_SaveAs.setActionCommand( AC_SAVEAS );
		MenuItem_Export.addActionListener( this );
		MenuItem_Export.setActionCommand( AC_EXPORT );
		MenuItem_Exit.addActionListener( this );
		MenuItem_Exit.setActionCommand( AC_EXIT );
		
		MenuItem_NormalMode.addActionListener( this );
		MenuItem_NormalMode.setActionCommand( AC_NORMAL_M );
		MenuItem_GateMode.addActionListener( this );
		MenuItem_GateMode.setActionCommand( AC_GATE_M );
		MenuItem_SimulationMode.addActionListener( this );
		MenuItem_SimulationMode.setActionCommand( AC_SIM_M );
		MenuItem_TrainingMode.addActionListener( this );
		MenuItem_TrainingMode.setActionCommand( AC_TRAIN_M );
		MenuItem_TemplateMode.addActionListener( this );
		MenuItem_TemplateMode.setActionCommand( AC_TEMPLT_M );
		
		MenuItem_Training.addActionListener( this );
		MenuItem_Training.setActionCommand( AC_TRAINING );
		MenuItem_Help.addActionListener( this );
		MenuItem_Help.setActionCommand( AC_HELP );
		MenuItem_About.addActionListener( this );
		MenuItem_About.setActionCommand( AC_ABOUT );
		
		Button_GateButton.addActionListener( this );
		Button_GateButton.setActionCommand( AB_GATE_B );
		Button_SimButton.addActionListener( this );
		Button_SimButton.setActionCommand( AB_SIM_B );
		
		Menu_File.add( MenuItem_New );
		Menu_File.add( MenuItem_Open );
		Menu_File.addSeparator();
		Menu_File.add( MenuItem_Save );
		Menu_File.add( MenuItem_SaveAs );
		Menu_File.addSeparator();
		Menu_File.add( MenuItem_Exit );
		
		Menu_View.add( MenuItem_NormalMode );
		Menu_View.add( MenuItem_GateMode );
		Menu_View.add( MenuItem_SimulationMode );
		Menu_View.add( MenuItem_TrainingMode );
		Menu_View.add( MenuItem_TemplateMode );
		
		Menu_Options.add( MenuItem_Training );
		
		Menu_Help.add( MenuItem_About );

		MenuBar_MenuBar.add( Menu_File );
		MenuBar_MenuBar.add( Menu_View );
		MenuBar_MenuBar.add( Menu_Options );
		MenuBar_MenuBar.add( Menu_Help );
		
		setJMenuBar( MenuBar_MenuBar );
		
		//Side panel - contains simulation/gate buttons
		SidePanel.setLayout( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		// Both buttons have weighty 0.5, so they split the side panel's height equally.
		gbc.weighty = 0.5;
		SidePanel.add( Button_GateButton, gbc );
		
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0.5;
		SidePanel.add( Button_SimButton, gbc );
		
		setLayout( new BorderLayout() );
		add( SPanel, BorderLayout.CENTER );
		add( SidePanel, BorderLayout.WEST );
		
		//Window stuff
		setSize( new Dimension( WINDOW_WIDTH, WINDOW_HEIGHT ));
		setDefaultCloseOperation( EXIT_ON_CLOSE );
		return;	
	}
	
	/**
	 * Clears everything from the frame.
	 */
	public void Clear()
	{
		SPanel.Clear();
		SPanel.repaint();
		return;	
	}
	
	/**
	 * Event handler for menu items and side buttons.
	 */
	public void actionPerformed( ActionEvent e )
	{
		// Commands are compared whole, so "n" and "nm" do not clash. An unknown command is
		// ignored.
		String command = e.getActionCommand();
		if( command.equals( AC_NEW ) )		New();
		else if( command.equals( AC_OPEN ) )	Open();
		else if( command.equals( AC_SAVE ) )		Save();
		else if( command.equals( AC_SAVEAS ) )	SaveAs();
		else if( command.equals( AC_EXPORT ) )	Export();
		else if( command.equals( AC_EXIT ))	Exit();
		else if( command.equals( AC_NORMAL_M ))	ChangeState( ModeControlEvent.MCE_NORMALBUTTON );
		else if( command.equals( AC_GATE_M  ))	ChangeState( ModeControlEvent.MCE_GATEBUTTON );
		else if( command.equals( AC_SIM_M ))	ChangeState( ModeControlEvent.MCE_SIMBUTTON );
		else if( command.equals( AC_TRAIN_M ))	ChangeState( ModeControlEvent.MCE_TRAINBUTTON );
		else if( command.equals( AC_TEMPLT_M ))	ChangeState( ModeControlEvent.MCE_TEMPLATEBUTTON );
		else if( command.equals( AC_TRAINING ))	TrainingWizard();
		else if( command.equals( AC_HELP ) )	Help();
		else if( command.equals( AC_ABOUT ))	About();
		else if( command.equals( AB_GATE_B ))	GateButton();
		else if( command.equals( AB_SIM_B ))	SimButton();
	}
	
	/**
	 * Event handler for keys pressed.
	 */
	public void keyPressed( KeyEvent e )	
	{
		switch( e.getKeyCode() )
		{
		case KeyEvent.VK_CONTROL:
			// Holding a key repeats keyPressed, and the flag lets only the first press reach the
			// DFA.
			if( !CtrlDown )
			{
				CtrlDown = true;
				ChangeState( ModeControlEvent.MCE_CTRL_DOWN );
			}
			break;
		case KeyEvent.VK_SHIFT:
			if( !ShiftDown )
			{
				ShiftDown = true;
				ChangeState( ModeControlEvent.MCE_SHIFT_DOWN );
			}
			break;
		}
		return;
	}
	
	/**
	 * Event handler for keys released
	 */
	public void keyReleased( KeyEvent e )	
	{ 
		switch( e.getKeyCode() )
		{
		case KeyEvent.VK_CONTROL:
			ChangeState( ModeControlEvent.MCE_CTRL_UP );
			// Clearing the flag on release lets the next press be sent again.
			CtrlDown = false;
			break;
		case KeyEvent.VK_SHIFT:
			ChangeState( ModeControlEvent.MCE_SHIFT_UP );
			ShiftDown = false;
			break;
		// Caps Lock is handled on release and reads the toolkit's locking state instead of
		// toggling a flag. The DFA then follows the real lock state even if an event was missed.
		case KeyEvent.VK_CAPS_LOCK:	//Capslock check
			CapsLockDown = true;
			boolean capsValue = Toolkit.getDefaultToolkit().getLockingKeyState( KeyEvent.VK_CAPS_LOCK );
			if( capsValue ) 
			{
				ChangeState(ModeControlEvent.MCE_CAPS_ON );
			}
			else	
			{
				ChangeState(ModeControlEvent.MCE_CAPS_OFF );
			}
			break;
		}
	}
	
	
	/**
	 * Event handler for keys 'typed'
	 */
	@Override
	public void keyTyped( KeyEvent e ) {}
	
	/**
	 * Updates the title of the SketchFrame with the current filename, if any.
	 */
	public void UpdateTitle()
	{
		// Only the file name, not its folder, appears in the title.
		if( SavePath == null )	setTitle( PROGRAM_TITLE );
		else				setTitle( PROGRAM_TITLE + " - " + SavePath.getName() );
		return;
	}
	
	/**
	 * Creates a New, empty circuit.
	 */
	public void New()
	{	SavePath = null;
		SPanel.Clear();
		UpdateTitle();
		return;
	}
	
	/**
	 * Opens a file from disk.
	 */
	public void Open()
	{	
		//WE WILL BE USING JAVAX.SWING.FILECHOOSER
		JFileChooser jfc = new JFileChooser();
		
		// Starts the chooser in the folder of the last saved or opened file.
		if( SavePath != null ) 	jfc.setCurrentDirectory( SavePath.getParentFile() );
		
		jfc.setDialogTitle( "Load Circuit..." );
		jfc.setFileFilter( new FileFilter()
		{
			//Our filter contructor. We are accepting only 1 file extension for now. Directories as well.
			public boolean accept ( File f )
			{
				// Directories must pass the filter so the user can move through folders.
				if( f.isDirectory() || f.getAbsolutePath().toLowerCase().endsWith( ".cbxml" ))	return true;	
				return false;
			}		
			public String getDescription()	{	return "CircuitBoard XML Data (*.cbxml)";	}
		});
		jfc.setFileSelectionMode( JFileChooser.FILES_ONLY );
		jfc.setMultiSelectionEnabled(false);
		if( jfc.showOpenDialog( this ) != JFileChooser.APPROVE_OPTION )	return;

		File tFile = jfc.getSelectedFile();
		if( tFile == null )	return;

		try
		{	SPanel.LoadFrom( tFile ); }
		catch ( Exception e )
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog( this, "Error loading circuit data from file.", "IO Error" , JOptionPane.WARNING_MESSAGE  );
			return;
		}
		// SavePath changes only after a successful load. A failed load leaves the title and the
		// Save target as they were.
		SavePath = tFile;
		UpdateTitle();
		return;
	}
	
	/**
	 * Saves a file to disk with the filename sPath. Does not prompt user.
	 * @param sPath	the filename of the saved file.
	 */
	public void PerformSave( File sPath )
	{	try
		{	SPanel.SaveTo( sPath );	}
		catch ( Exception e )
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog( this, "Error saving circuit data to file.", "IO Error" , JOptionPane.WARNING_MESSAGE  );
			return;
		}
		// Only a successful write becomes the target of later plain Saves.
		SavePath = sPath;
		UpdateTitle();
		return;
	}
	
	/**
	 * Saves the SketchPanel's circuit to disk. If previously wasn't saved or loaded, prompts user for a filename
	 */
	public void Save()
	{	if( SavePath == null )	SaveAs();
		else PerformSave( SavePath );
		return;
	}
	
	/**
	 * Prompts the user for a file path and saves the current SketchPanel circuit to disk.
	 */
	public void SaveAs()
	{
		//WE WILL BE USING JAVAX.SWING.FILECHOOSER
		JFileChooser jfc = new JFileChooser();
		
		if( SavePath != null )	jfc.setCurrentDirectory( SavePath.getParentFile() );	
		jfc.setDialogTitle( "Save Circuit..." );
		jfc.setFileFilter( new FileFilter()
		{
			//Our filter contructor. We are accepting only 1 file extension for now. Directories as well.
			public boolean accept ( File f )
			{
				if( f.isDirectory() || f.getAbsolutePath().toLowerCase().endsWith( ".cbxml" ))	return true;	
				return false;
			}		
			public String getDescription()	{	return "CircuitBoard XML Data (*.cbxml)";	}
		});
		jfc.setFileSelectionMode( JFileChooser.FILES_ONLY );
		jfc.setMultiSelectionEnabled(false);
		if( jfc.showSaveDialog( this ) != JFileChooser.APPROVE_OPTION )	return;

		File tFile = jfc.getSelectedFile();
		if( tFile == null )	return;
		
		//Make sure the filename is correct.
		if( !tFile.getAbsolutePath().toLowerCase().endsWith( ".cbxml" ))	tFile = new File( tFile.getAbsolutePath() + ".cbxml" );
		
		if( tFile.exists() )
		{
			int retval = JOptionPane.showConfirmDialog( this, "File exists. Overwrite?", "Save Circuit...", JOptionPane.OK_CANCEL_OPTION );
			// 0 is OK_OPTION, and Cancel or closing the dialog abandons the save.
			if( retval != 0 )	return;
		}
		assert( tFile.isDirectory() == false );
		PerformSave( tFile );
		return;
	}
	

	/**
	 * Exports the circuit. Not implemented.
	 */
	public void Export()
	{
		return;
	}
	
	/**
	 * Exits the program. No prompt for unsaved work, just exits.
	 */
	public void Exit()
	{
		System.exit( 0 );
		return;
	}
	
	/**
	 * Shows help. Not implemented.
	 */
	public void Help()
	{
		return;
	}
	
	/**
	 * Prints information about the program, developers, and version to a popup.
	 */
	public void About()
	{
		JOptionPane.showMessageDialog( null, "<html><h2>CircuitBoard v" + VERSION_NUMBER + "</h2>\n" +
							"Developed by:\n" + 
							"<html><b>- Alex Carter</b>\n" + 
							"<html><b>- Jordan Blake</b>\n" + 
							"\nVersion " + VERSION_NUMBER + ", February 2009\n" + 
							"University of California, Santa Barbara\n" +
							"Department of Computer Science", 
							"CircuitBoard " + VERSION_NUMBER, JOptionPane.PLAIN_MESSAGE );
		return;
	}
	
	/**
	 * Creates a modal dialog box with a wizard structure.
	 * Pushes itself to top, waits till done, then continues
	 */
	public void TrainingWizard()
	{
		final TrainingWizard tw = new TrainingWizard( this );
		
		// The data check below relies on setVisible returning only after the wizard has closed.
		tw.setVisible( true );
		if( !tw.HasTrainingData() )	return;
		tw.GetTrainingData();
		return;
	}
	
	/**
	 * Handler for Gate Button - Toggles on/off gate mode
	 */
	public void GateButton()
	{	if( CurrentModeState == ModeControlState.MCS_G || CurrentModeState == ModeControlState.MCS_CG )	ChangeState( ModeControlEvent.MCE_NORMALBUTTON );
		else	ChangeState( ModeControlEvent.MCE_GATEBUTTON );
		return;
	}
	
	/**
	 * Handler for Sim Button - Toggles on/off simulation mode
	 */
	public void SimButton()
	{	if( CurrentModeState == ModeControlState.MCS_S || CurrentModeState == ModeControlState.MCS_CS )	ChangeState( ModeControlEvent.MCE_NORMALBUTTON );
		else	ChangeState( ModeControlEvent.MCE_SIMBUTTON );
		return;
	}
	
	/**
	 * Updates the buttons on the momentary button menu 
	 */
	public void UpdateButtons()
	{
		// Training and template states match no branch here, so the labels keep whatever the last
		// matching state set.
		if(( CurrentModeState == ModeControlState.MCS_N )||( CurrentModeState == ModeControlState.MCS_CN ))	//Normal mode
		{
			Button_GateButton.setText( GATE_BUTTON_TEXT );
			Button_SimButton.setText( SIM_BUTTON_TEXT );
		}
		else if( (CurrentModeState == ModeControlState.MCS_S) || ( CurrentModeState == ModeControlState.MCS_CS ))
		{
			Button_GateButton.setText( GATE_BUTTON_TEXT );
			Button_SimButton.setText( NORMAL_BUTTON_TEXT );
		}
		else if( (CurrentModeState == ModeControlState.MCS_G) || ( CurrentModeState == ModeControlState.MCS_CG ))
		{
			Button_GateButton.setText( NORMAL_BUTTON_TEXT );
			Button_SimButton.setText( SIM_BUTTON_TEXT );
		}
		return;
	}
	
	
	/**
	 * DFA for mode control
	 */
	public void ChangeState( ModeControlEvent e )
	{
		// Builds the shared table on first use only, and later calls return at once.
		CreateDFA();
		// Row is the state's ordinal and column is the event's value. From MCS_CN (3) with
		// MCE_CAPS_OFF (8), cell [3][8] is 0, so the new state is MCS_N.
		int newState = ModeControlDFA[ CurrentModeState.ordinal() ][ e.value ];
		CurrentModeState = ModeControlState.values()[newState];
		// Every transition is written to standard output.
		System.out.println("New State: " + CurrentModeState );
		UpdateButtons();
		//Update which circuit mode we are in
		if(( CurrentModeState == ModeControlState.MCS_N )||( CurrentModeState == ModeControlState.MCS_CN ))	//Normal mode
		{	SPanel.SetMode( SketchPanel.CircuitMode.CM_NORMAL );	}
		else if( (CurrentModeState == ModeControlState.MCS_S) || ( CurrentModeState == ModeControlState.MCS_CS ))
		{	SPanel.SetMode( SketchPanel.CircuitMode.CM_SIMULATION );	}
		else if( (CurrentModeState == ModeControlState.MCS_G) || ( CurrentModeState == ModeControlState.MCS_CG ))
		{	SPanel.SetMode( SketchPanel.CircuitMode.CM_GATE );	}
		else if( (CurrentModeState == ModeControlState.MCS_T) || ( CurrentModeState == ModeControlState.MCS_CT ))
		{	SPanel.SetMode( SketchPanel.CircuitMode.CM_TRAINING );	}
		else if( (CurrentModeState == ModeControlState.MCS_TMPLT) || ( CurrentModeState == ModeControlState.MCS_CTMPLT ))
		{
			SPanel.SetMode( SketchPanel.CircuitMode.CM_TEMPLATE );	
		}
		return;
	}
	
	public static void CreateDFA()
	{
		// The table is static, so it is built once and shared by every SketchFrame.
		if( ModeControlDFA != null )	return;	//Already created DFA
		
		// The inner arrays allocated here are all replaced below, so each row ends up with eleven
		// columns, one per ModeControlEvent value 0 to 10. A new event needs a new column in every
		// row.
		ModeControlDFA = new int[10][10];
		
		//One row per state, one column per event
		ModeControlDFA[0] = new int[]{ 1, 0, 2, 0, 1, 0, 2, 5, 0, 6, 8 };		//MCS_N
		ModeControlDFA[1] = new int[]{ 1, 0, 2, 0, 1, 1, 2, 4, 1, 6, 8 };		//MCS_G
		ModeControlDFA[2] = new int[]{ 1, 0, 2, 2, 1, 0, 2, 5, 2, 6, 8 };		//MCS_S
		// The Caps Lock rows mirror the first three. MCE_CAPS_ON (column 7) maps N, G and S to 5,
		// 4 and 5. MCE_CAPS_OFF (column 8) maps CN, CG and CS back to 0, 1 and 0.
		ModeControlDFA[3] = new int[]{ 4, 3, 5, 3, 4, 5, 3, 3, 0, 7, 9 };		//MCS_CN
		ModeControlDFA[4] = new int[]{ 4, 3, 5, 5, 4, 4, 4, 4, 1, 7, 9 };		//MCS_CG
		ModeControlDFA[5] = new int[]{ 4, 3, 5, 5, 4, 5, 3, 5, 0, 7, 9 };		//MCS_CS
		// Training rows ignore every modifier and Caps Lock event. Only the three mode buttons
		// (columns 0 to 2) and the template button (column 10) leave them.
		ModeControlDFA[6] = new int[]{ 1, 0, 2, 6, 6, 6, 6, 6, 6, 6, 8 };	 	//MCS_T
		ModeControlDFA[7] = new int[]{ 4, 3, 5, 7, 7, 7, 7, 7, 7, 7, 9 };	 	//MCS_CT
		// Template rows also ignore the training button. From either template row the mode buttons
		// go to 1, 0 and 2, the states without Caps Lock.
		ModeControlDFA[8] = new int[]{ 1, 0, 2, 8, 8, 8, 8, 8, 8, 8, 8 };	 	//MCS_TMPLT
		ModeControlDFA[9] = new int[]{ 1, 0, 2, 9, 9, 9, 9, 9, 9, 9, 9 };		//MCS_CTMPLT
		return;
	}



	public SketchPanel getSPanel() { return SPanel; }
}
