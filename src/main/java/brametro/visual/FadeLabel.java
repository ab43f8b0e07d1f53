/*
 * Keeps a timed label that steps through fade-in, on, fade-out and off, driven by the elapsed time
 * passed to Update. It paints a soft grey halo with centred black text whose opacity follows the
 * current state. Update must be called each frame for the state to advance, Draw reads the state
 * and counter, and IsAlive reports false once the label is off. Reset swaps the message and
 * restarts the on phase if the label is fully shown or fading out.
 */
package brametro.visual;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import brametro.SketchEvent;
import brametro.Vector2;
import brametro.gates.Gate;
import brametro.util.AABB;

//Label that fades in, stays on for a while and fades out
public class FadeLabel 
{
	/*The class is responsible for displaying a highlight circle around its position
	 * with a message label on top of it*/
	
	private enum LabelStatus {LS_FADEIN,
							  LS_ON,
							  LS_FADEOUT,
							  LS_OFF};
	
	private LabelStatus LStatus;
	/**
	 * Seconds spent in the current state. Each transition subtracts the finished state's duration
	 * instead of zeroing it, so leftover time carries into the next state.
	 */
	private float Counter;
	private String MessageString;
	private AABB Bounds;
	private Vector2 Position;
	private Gate ParentGate;
	
	private static Image BKGFadeImage;
	
	//Fade label constants
	public static final float FLABEL_FADE_IN_TIME = 0.5f;
	public static final float FLABEL_ON_TIME = 1.0f;
	public static final float FLABEL_FADE_OUT_TIME = 0.75f;
	public static final float FLABEL_MAX_BKG_ALPHA = 0.15f;
	public static final float FLABEL_MAX_TEXT_ALPHA = 1.0f;
	public static final float FLABEL_BKG_COLOR_R = 0.88f; 
	public static final float FLABEL_BKG_COLOR_G = 0.88f; 
	public static final float FLABEL_BKG_COLOR_B = 0.88f; 
	public static final int FLABEL_RADIUS = 25;
	public static final int FLABEL_BKG_INNER_RADIUS = 7;
	public static final int FLABEL_RAD_STEPS = 18;
	
	/**
	 * 
	 * @param str The message to be displayed by the tool
	 * @param pos The center of the label.
	 * @param g The gate the label belongs to
	 */
	public FadeLabel(String str, Vector2 pos, Gate g)
	{
		ParentGate = g;
		
		MessageString = str;
		Counter = 0;
		
		LStatus = LabelStatus.LS_FADEIN;
		
		Position = pos.clone();
		// Square of side 2*FLABEL_RADIUS (50) centred on the label position, used by IsTapped.
		Bounds = new AABB(pos.Add(new Vector2(-FLABEL_RADIUS, -FLABEL_RADIUS)),
						  pos.Add(new Vector2(FLABEL_RADIUS, FLABEL_RADIUS)));
		
		LoadImage();
	}
	
	public void LoadImage()
	{
		
	}
	
	public boolean IsAlive()
	{
		if(LStatus!=LabelStatus.LS_OFF) return true;
		return false;
	}
	
	public void Update(float deltaTime)
	{	
		Counter+=deltaTime;
		
		// The checks are not else-chained, so one large delta can pass several states in a single
		// call. Starting at Counter 0 in fade-in, a delta of 1.6 becomes 1.1 in on, then 0.1 in
		// fade-out.
		if(LStatus==LabelStatus.LS_FADEIN && Counter >= FLABEL_FADE_IN_TIME)
		{
			Counter-=FLABEL_FADE_IN_TIME;
			LStatus = LabelStatus.LS_ON;
		}
		if(LStatus==LabelStatus.LS_ON && Counter >= FLABEL_ON_TIME)
		{
			Counter-=FLABEL_ON_TIME;
			LStatus = LabelStatus.LS_FADEOUT;
		}
		if(LStatus==LabelStatus.LS_FADEOUT && Counter >= FLABEL_FADE_OUT_TIME)
		{
			Counter-=FLABEL_FADE_OUT_TIME;
			LStatus = LabelStatus.LS_OFF;
		}
	}
	
	public void Draw(Graphics2D g2)
	{
		float alpha = 0;
		// Alpha rises from 0 to 1 during fade-in and falls from 1 to 0 during fade-out, and stays
		// 0 when off; 0.25 s into fade-in gives 0.5.
		if(LStatus==LabelStatus.LS_ON) alpha = 1;
		else if(LStatus==LabelStatus.LS_FADEIN) alpha = Counter/FLABEL_FADE_IN_TIME;
		else if(LStatus==LabelStatus.LS_FADEOUT) alpha = 1 - Counter/FLABEL_FADE_OUT_TIME;
		
		float bkgAlpha = alpha*FLABEL_MAX_BKG_ALPHA;
		
		int posX = (int)Position.x, posY = (int)Position.y;
		
		// Paints 18 concentric discs from radius 25 down to radius 8. The outermost disc gets
		// alpha 0, and overlapping inner discs add up, so the halo brightens toward the centre.
		for(int r=FLABEL_RAD_STEPS;r>=1;r--)
		{
			int rad = r + FLABEL_BKG_INNER_RADIUS;
			float a = bkgAlpha*(1-(float)r/FLABEL_RAD_STEPS);
			g2.setColor(new Color(FLABEL_BKG_COLOR_R,
					    		  FLABEL_BKG_COLOR_G,
					    		  FLABEL_BKG_COLOR_B,
					    		  a));
			
			g2.fillOval(posX - rad, posY - rad, rad*2, rad*2);
		}
		
		float textAlpha = alpha*FLABEL_MAX_TEXT_ALPHA;
		g2.setColor(new Color(0,0,0,textAlpha));
		FontRenderContext FRC = g2.getFontRenderContext();
		Font f = g2.getFont();
		Rectangle2D sSize = f.getStringBounds(MessageString, FRC);
		// Centres the text horizontally on the position and lowers the baseline by a quarter of
		// the string height to roughly centre it vertically.
		g2.drawString(MessageString, (int)(Position.x-sSize.getWidth()/2),
				  (int)(Position.y+sSize.getHeight()/4));
	}

	public AABB GetBounds() 
	{
		return null;
	}
	
	public boolean IsTapped(SketchEvent e)
	{
		return Bounds.Contains(e.GetBounds());
	}
	
	public void Reset(String str)
	{
		MessageString = str;
		// A label still fading in keeps its progress; only the on and fade-out states jump back to
		// the start of the on phase.
		if(LStatus==LabelStatus.LS_ON ||
		   LStatus==LabelStatus.LS_FADEOUT)
		{
			Counter = 0;	
			LStatus = LabelStatus.LS_ON;
		}
	}
	
	public String GetMessage()
	{
		return MessageString;
	}
	
	public void SetParentGate(Gate g)
	{
		assert(g!=null);
		
		ParentGate = g;
	}
	
	public Gate GetParentGate()
	{
		return ParentGate;
	}
}
