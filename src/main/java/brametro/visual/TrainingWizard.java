/*
 * Runs a modal three-step dialog that collects three hand-drawn samples each of AND, OR and NOT
 * gates and feeds them to the parent frame's classifier. Only one WizardPanel is attached to the
 * dialog at a time. The Next and Back buttons reach actionPerformed, which matches their action
 * commands and swaps panels in and out. Each panel enables its Next button only once all three of
 * its sketch boxes hold data. Finish runs every sample through a Recognizer and writes the
 * resulting fragments as labelled training data. It then sets Complete, so the caller can check
 * HasTrainingData after the modal dialog returns.
 */
package brametro.visual;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import brametro.SketchEvent;
import brametro.SketchFrame;
import brametro.gates.Gate;
import brametro.gates.Recognizer;

/**
 * Dialog used to produce the data for recognizing the AND, OR and NOT gates
 * on a given user's handwriting style.
 */
public class TrainingWizard extends JDialog implements ActionListener
{
    /**
     * There is one panel per gate type, and all three are built up front. The steps swap these
     * same instances rather than recreating them, so each keeps its sketch boxes while detached.
     */
    private WizardPanel AndPanel;
    private WizardPanel OrPanel;
    private WizardPanel NotPanel;
    /**
     * True only after Finish has written all nine samples; Cancel resets it to false.
     */
    private boolean Complete;
    /**
     * The owning frame, cast from the constructor's argument; Finish reaches the classifier
     * through it.
     */
    private SketchFrame Parent;

    public static final String DIALOG_TITLE = "Training Wizard";
    /**
     * Action commands that actionPerformed matches to choose a step; all three Cancel buttons
     * share AC_CANCEL.
     */
    public static final String AC_CANCEL = "c";
    public static final String AC_ANDNEXT = "an";
    public static final String AC_ORBACK = "ob";
    public static final String AC_ORNEXT = "on";
    public static final String AC_NOTBACK = "nb";
    public static final String AC_FINISH = "f";

    /**
     * One wizard step: three sketch boxes in a titled row beside a column of Next, Back and Cancel
     * buttons.
     */
    private class WizardPanel extends JPanel implements DNotifiable
    {
        private TSketchBox DataBox1;
        private TSketchBox DataBox2;
        private TSketchBox DataBox3;

        private JPanel BoxPanel;
        private JPanel ButtonPanel;
        private JButton NextButton;
        private JButton PrevButton;
        private JButton CancelButton;

        /**
         * Prepare a panel for use.
         */
        public WizardPanel( String title )
        {
            assert(title != null);
            // Each box is handed this panel as its DNotifiable.
            DataBox1 = new TSketchBox(this);
            DataBox2 = new TSketchBox(this);
            DataBox3 = new TSketchBox(this);

            BoxPanel = new JPanel( new GridBagLayout() );
            ButtonPanel = new JPanel( new GridBagLayout() );

            NextButton = new JButton("Next");
            PrevButton = new JButton("Back");
            CancelButton = new JButton("Cancel");

            // Next starts disabled and is turned on only by NotifyChanged once all three boxes
            // have data. This gates progress through every step, including the Finish button on
            // the last one.
            NextButton.setEnabled(false);
            
            BoxPanel.setBorder( new TitledBorder(title) );

            // A single constraints object is reused for every add, so each setting stays in force
            // until changed. The outer layout below therefore inherits fill HORIZONTAL, weighty
            // 0.5 and ipady 5 from the button column.
            GridBagConstraints c = new GridBagConstraints();
                c.ipadx = 8;
                c.ipady = 5;
                c.weightx = 1;
                c.weighty = 1;
                c.gridx = 0;
                c.gridy = 0;
                BoxPanel.add( DataBox1, c );
                c.ipadx = 0;
                c.ipady = 5;
                c.gridx = 1;
                BoxPanel.add( DataBox2, c );
                c.ipadx = 5;
                c.ipady = 5;
                c.gridx = 2;
                BoxPanel.add( DataBox3, c );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.ipadx = 0;
                c.gridx = 0;
                c.gridy = 0;
                ButtonPanel.add( NextButton, c );
                c.gridy = 1;
                ButtonPanel.add( PrevButton, c );
                c.weighty = 1;
                c.gridy = 2;
                // An empty filler row with vertical weight, pushing Cancel down away from Next and
                // Back.
                ButtonPanel.add( new JPanel(), c );
                c.weighty = .5f;                
                c.gridy = 3;
                ButtonPanel.add( CancelButton, c );

            // In the outer row, empty spacer panels at columns 0, 2 and 4 surround the boxes at
            // column 1 and the buttons at column 3.
            setLayout( new GridBagLayout() );
            c.gridx = 0;
            c.gridy = 0;
            add( new JPanel(), c);
            c.gridx = 1;
            add( BoxPanel, c );
            c.gridx = 2;
            add( new JPanel(), c);
            c.gridx = 3;
            c.gridy = 0;
            add( ButtonPanel, c );
            c.gridx = 4;            
            add( new JPanel(), c);
        }

        public JButton GetNextButton() { return NextButton; }
        public JButton GetPrevButton() { return PrevButton; }
        public JButton GetCancelButton() { return CancelButton; }

        /**
         * Recomputes Next's enabled state from scratch on each call, so a box that no longer has
         * data disables it again.
         */
        public void NotifyChanged()
        {
            /** If sketching has taken place, enable the next button. */
            if(DataBox1.HasData() &&
               DataBox2.HasData() &&
               DataBox3.HasData()    )
                NextButton.setEnabled(true);
            else 
                NextButton.setEnabled(false);
            repaint();
        }

        /**
         * The same three-box test as NotifyChanged, used by Finish to check every panel at once.
         */
        public boolean HasAllData()
        {
            if(DataBox1.HasData() &&
               DataBox2.HasData() &&
               DataBox3.HasData())
                return true;
            else return false;
        }

        public ArrayList<SketchEvent> GetData1() { return DataBox1.GetData(); }
        public ArrayList<SketchEvent> GetData2() { return DataBox2.GetData(); }
        public ArrayList<SketchEvent> GetData3() { return DataBox3.GetData(); }
    }

    /**
     * Constructor
     */
    public TrainingWizard( Frame parent )
    {
        // Modal: setVisible(true) on this dialog blocks the caller until Cancel or Finish hides
        // it.
        super( parent, true );
        setTitle( DIALOG_TITLE );

        Complete = false;

        AndPanel = new WizardPanel("Step 1 of 3: Draw 3 AND Gates");
        OrPanel = new WizardPanel("Step 2 of 3: Draw 3 OR Gates");
        NotPanel = new WizardPanel("Step 3 of 3: Draw 3 NOT Gates ( Triangle Part Only )");

        // The parent must be a SketchFrame, or this cast throws ClassCastException.
        Parent = (SketchFrame) parent;

        /** Assemble the wizard from the panels. */
        AndPanel.GetPrevButton().setVisible(false);
        // Step 1 has no Back button, since it is hidden just above. The last step's Next button
        // serves as Finish and sends AC_FINISH instead of a next-step command.
        NotPanel.GetNextButton().setText("Finish");
        AndPanel.GetNextButton().addActionListener(this);
        AndPanel.GetNextButton().setActionCommand(AC_ANDNEXT);
        OrPanel.GetPrevButton().addActionListener(this);
        OrPanel.GetPrevButton().setActionCommand(AC_ORBACK);
        OrPanel.GetNextButton().addActionListener(this);
        OrPanel.GetNextButton().setActionCommand(AC_ORNEXT);
        NotPanel.GetPrevButton().addActionListener(this);
        NotPanel.GetPrevButton().setActionCommand(AC_NOTBACK);
        NotPanel.GetNextButton().addActionListener(this);
        NotPanel.GetNextButton().setActionCommand(AC_FINISH);

        AndPanel.GetCancelButton().addActionListener(this);
        AndPanel.GetCancelButton().setActionCommand(AC_CANCEL);
        OrPanel.GetCancelButton().addActionListener(this);
        OrPanel.GetCancelButton().setActionCommand(AC_CANCEL);
        NotPanel.GetCancelButton().addActionListener(this);
        NotPanel.GetCancelButton().setActionCommand(AC_CANCEL);

        // Only the first step is attached at the start. pack sizes the dialog to its preferred
        // size, overriding the setSize call before it.
        add(AndPanel);
        setSize(840, 260);
        pack();
        setResizable(false);
    }

    /**
     * Reports whether Finish completed; it is false after Cancel and before Finish has run.
     */
    public boolean HasTrainingData()
    {
        return Complete;
    }

    /**
     * Copies the nine sketch lists, three per gate, into a new TrainingData. If its Check fails,
     * this shows a warning popup and returns null.
     */
    public TrainingData GetTrainingData()
    {
        TrainingData td = new TrainingData();        
        td.AndData1 = AndPanel.GetData1();
        td.AndData2 = AndPanel.GetData2();
        td.AndData3 = AndPanel.GetData3();
        td.OrData1 = OrPanel.GetData1();
        td.OrData2 = OrPanel.GetData2();
        td.OrData3 = OrPanel.GetData3();
        td.NotData1 = NotPanel.GetData1();
        td.NotData2 = NotPanel.GetData2();
        td.NotData3 = NotPanel.GetData3();
        
        if(!td.Check())
        {
            JOptionPane.showMessageDialog( this,
                                           "Error - Couldn't get Training Data for some reason.",
                                           "Error",
                                           JOptionPane.WARNING_MESSAGE );
            return null;
        }

        return td;
    }


    /**
     * Dispatches by action command string; a command matching none of the constants is ignored.
     */
    public void actionPerformed( ActionEvent e )
    {
        String command = e.getActionCommand();

        if( command.equals(AC_CANCEL) )         Cancel();
        else if( command.equals(AC_ANDNEXT) )   AndNext();
        else if( command.equals(AC_ORBACK) )    OrBack();
        else if( command.equals(AC_ORNEXT) )    OrNext();
        else if( command.equals(AC_NOTBACK) )   NotBack();
        else if( command.equals(AC_FINISH) )    Finish();
    }

    /**
     * User has chosen to cancel the wizard, close the window.
     */
    public void Cancel()
    {
        Complete = false;
        setVisible(false);
    }

    /**
     * User has chosen to move into the second step of the wizard.
     */
    public void AndNext()
    {
        // Each step switch removes the current panel before adding the next one, so only one is
        // shown. pack then resizes the dialog to fit the new panel.
        this.remove(AndPanel);
        this.add(OrPanel);
        pack();
        repaint();
    }

    /**
     * User has chosen to go back to the first step of the wizard.
     */
    public void OrBack()
    {
        this.remove(OrPanel);
        this.add(AndPanel);
        pack();
        repaint();
    }

    /**
     * User has chosen to move into the third step of the wizard.
     */
    public void OrNext()
    {
        this.remove(OrPanel);
        this.add(NotPanel);
        pack();
        repaint();
    }

    /**
     * User has chosen to go back to the second step of the wizard.
     */
    public void NotBack()
    {
        this.remove(NotPanel);
        this.add(OrPanel);
        pack();
        repaint();
    }

    /**
     * Rechecks every panel before training, because the enabled Finish button only shows that the
     * last step is filled.
     */
    public void Finish()
    {
        boolean allDataPresent = AndPanel.HasAllData() &&
                OrPanel.HasAllData() &&
                NotPanel.HasAllData();
        if(!allDataPresent)
        {
            JOptionPane.showMessageDialog( this,
                                           "Can't finish wizard - all boxes have not been drawn in!\n" +
                                           "( This popup dialog really shouldn't be seen then! )",
                                           "Error",
                                           JOptionPane.WARNING_MESSAGE );
            return;
        }

        /** Feed the training data into the gate recognizer. */        
        Recognizer r = new Recognizer( Parent.getSPanel().getClassifier() );
        TrainingData td = GetTrainingData();
        // The same two-element index array, both zero, is passed to every writeTrainingData call.
        int[] indexes = new int[2];
        indexes[0] = 0; indexes[1] = 0;
        // Each sample is turned into a Gate by the recognizer. Its fragments are written under the
        // label of the panel it came from: three AND, then three OR, then three NOT.
        Gate gate = r.searchForGate( td.AndData1, false );
        Parent.getSPanel().getClassifier().writeTrainingData("AND", gate.getFragments(), indexes);
        gate = r.searchForGate( td.AndData2, false );
        Parent.getSPanel().getClassifier().writeTrainingData("AND", gate.getFragments(), indexes);
        gate = r.searchForGate( td.AndData3, false );
        Parent.getSPanel().getClassifier().writeTrainingData("AND", gate.getFragments(), indexes);
        gate = r.searchForGate( td.OrData1, false );
        Parent.getSPanel().getClassifier().writeTrainingData("OR", gate.getFragments(), indexes);
        gate = r.searchForGate( td.OrData2, false );
        Parent.getSPanel().getClassifier().writeTrainingData("OR", gate.getFragments(), indexes);
        gate = r.searchForGate( td.OrData3, false );
        Parent.getSPanel().getClassifier().writeTrainingData("OR", gate.getFragments(), indexes);
        gate = r.searchForGate( td.NotData1, false );
        Parent.getSPanel().getClassifier().writeTrainingData("NOT", gate.getFragments(), indexes);
        gate = r.searchForGate( td.NotData2, false );
        Parent.getSPanel().getClassifier().writeTrainingData("NOT", gate.getFragments(), indexes);
        gate = r.searchForGate( td.NotData3, false );
        Parent.getSPanel().getClassifier().writeTrainingData("NOT", gate.getFragments(), indexes);

        // Complete is set only after all nine writes, just before hiding, so the modal caller sees
        // true only on a full run.
        Complete = true;
        setVisible(false);
    }
}
