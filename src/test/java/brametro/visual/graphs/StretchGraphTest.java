package brametro.visual.graphs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class StretchGraphTest
{
	@Test
	public void GraphIsDrawnWhereItsPanelSits()
	{
		StretchGraph graph = new StretchGraph(Arrays.asList(0.0, 1.0, 0.5), 1);
		graph.setSize(200, 100);
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 300);
		// 9% of 200 wide puts the axis at x = 100 + 18 = 118.
		g.translate(100, 100);		// the panel's place in its window
		graph.paint(g);

		// the y axis runs down from 9% in, 7% down the panel, and nothing is drawn outside it
		assertEquals(graph.getForeground().getRGB(), img.getRGB(118, 150));
		// (18, 40) is where the axis would fall if the shift were ignored.
		assertEquals(Color.WHITE.getRGB(), img.getRGB(18, 40));
	}
}
