/*
 * Holds three training sketches for each of AND, OR and NOT as public fields, each filled in
 * separately.
 */
package brametro.visual;

import java.util.ArrayList;

import brametro.SketchEvent;

//Small data container class for training sketches
public class TrainingData 
{
		public ArrayList<SketchEvent> AndData1;
		public ArrayList<SketchEvent> AndData2;
		public ArrayList<SketchEvent> AndData3;
		public ArrayList<SketchEvent> OrData1;
		public ArrayList<SketchEvent> OrData2;
		public ArrayList<SketchEvent> OrData3;
		public ArrayList<SketchEvent> NotData1;
		public ArrayList<SketchEvent> NotData2;
		public ArrayList<SketchEvent> NotData3;
		/**
		 * Returns true only when every one of the nine sketch lists has been set, without checking
		 * whether any of them is empty.
		 */
		public boolean Check() 
		{
			if(AndData1 == null || AndData2 == null || AndData3==null ||
			   OrData1 == null || OrData2 == null || OrData3==null ||
			   NotData1 == null || NotData2 == null || NotData3==null)
			{
				return false;
			}
			
			return true;
		}
}
