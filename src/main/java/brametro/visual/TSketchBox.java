/*
 * Builds a small panel that groups a sketch area, a ready light and a clear button, and reports
 * changes to a DNotifiable parent. The clear button's action command "c" routes to Clear, which
 * empties the sketch, turns the light gray and notifies the parent. DataReady notifies the parent
 * and turns the light green. HasData and GetData pass straight through to the inner
 * SmallSketchPanel.
 */
package brametro.visual;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import brametro.SketchEvent;

//TSketchBox represents a small sketchbox with a ready light and a clear button
public class TSketchBox extends JPanel implements ActionListener
{
	
	private DNotifiable Parent;
	
	private JPanel LayoutFrame;
	private SmallSketchPanel SketchBox;
	private JButton ClearButton;
	private LightPanel ReadyLight;
	
	/**
	 * Draws a round indicator in PColor and draws nothing at all when the colour is null.
	 */
	private class LightPanel extends JPanel
	{
		private Color PColor;
		
		LightPanel()
		{
			PColor = Color.GRAY;
		}
		
		public void SetColor(Color c)
		{
			PColor = c;
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			
			if(PColor!=null)
			{
				Graphics2D g2 = (Graphics2D)g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(PColor);
				// The fill is inset by one pixel on each side so that the outline drawn next
				// frames it.
				g2.fillOval(1, 1, getWidth()-2, getHeight()-2);  
				
				g2.setStroke(new BasicStroke(2.0f));
				g2.setColor(Color.BLACK);
				
				// The outline is one pixel narrower than the fill so that the 2-pixel stroke stays
				// inside the component.
				g2.drawOval(1, 1, getWidth()-3, getHeight()-3);
			}
		}
	}
	
	public TSketchBox(DNotifiable parent)
	{
		Parent = parent;
		
		ClearButton = new JButton("X");
		LayoutFrame = new JPanel(new GridBagLayout());
		
		// The sketch panel is given this box so that it can call back into it.
		SketchBox = new SmallSketchPanel(this);
		
		ReadyLight = new LightPanel();
		
		GridBagConstraints c = new GridBagConstraints();

		ClearButton.addActionListener(this);
		ClearButton.setActionCommand("c");
		
		ReadyLight.setPreferredSize(new Dimension(20, 30));
		ClearButton.setPreferredSize(new Dimension(32, 40));
		ClearButton.setMargin(new Insets(0, 0, 0, 0));	//Room for the X
		SketchBox.setPreferredSize(new Dimension(165, 175));
		SketchBox.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		
		// Column 0 holds the light above the button, and ipadx widens both cells by 10 pixels.
		c.weightx = 0.2; c.weighty = 0.5;
		c.gridx = 0; c.gridy = 0;
		c.gridheight = 1; c.gridwidth = 1;
		c.ipadx = 10;
		LayoutFrame.add(ReadyLight, c);
		
		c.weightx = 0.2; c.weighty = 0.5;
		c.gridx = 0; c.gridy = 1;
		c.gridheight = 1; c.gridwidth = 1;
		c.ipadx = 10;
		LayoutFrame.add(ClearButton, c);
		
		// An empty panel spanning both rows in column 1 acts as a spacer between the controls and
		// the sketch.
		c.weightx = 0.1; c.weighty = 1;
		c.gridx = 1; c.gridy = 0;
		c.gridheight = 2; c.gridwidth = 1;
		c.ipadx = 0;
		LayoutFrame.add(new JPanel(), c);
		
		// The sketch takes the largest horizontal weight and spans both rows, so it gets most of
		// any extra space.
		c.weightx = 0.8; c.weighty = 1;
		c.gridx = 2; c.gridy = 0;
		c.gridheight = 2; c.gridwidth = 1; c.ipadx = 0;
		LayoutFrame.add(SketchBox, c);
		
		add(LayoutFrame);
		
		setSize(215, 190);
		setMaximumSize(new Dimension(225, 175));

	}
	
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		
		if(command.equals("c")) {Clear();}
	}
	
	public void Clear()
	{
		SketchBox.Clear();
		ReadyLight.SetColor(Color.GRAY);
		// The parent is told after the sketch is emptied, so any check it makes sees no data.
		Parent.NotifyChanged();
		
		this.repaint();
	}
	
	public void DataReady()
	{
		Parent.NotifyChanged();
		ReadyLight.SetColor(Color.GREEN);
		this.repaint();
	}

	public boolean HasData() 
	{
		return SketchBox.HasTrainingData();
	}
	
	public ArrayList<SketchEvent> GetData()
	{
		return SketchBox.GetData();
	}
}
