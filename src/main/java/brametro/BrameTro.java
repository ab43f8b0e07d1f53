/*
 * Entry point that opens the sketch window.
 */
package brametro;

public class BrameTro {

	public static void main(String[] args) 
	{
		SketchFrame s = new SketchFrame();
		s.setVisible(true);
	}
}
