/*
 * Holds a labelled record of nested distance lists, input indexes and an error value that callers
 * set and read, printed as label and error.
 */
package brametro.recognition;

import java.util.ArrayList;

public class GateDescriptor {
  protected String label;
  protected ArrayList<ArrayList<Double>> distances;
  protected double error = 0;
  protected int[] inputIndexes;
  
  public GateDescriptor(String label, ArrayList<ArrayList<Double>> dist, int[] input) {
    this.label = label;
    // Copies only the outer list, so the inner lists stay shared with the caller; a null argument
    // leaves distances null.
    if(dist != null)
    	distances = new ArrayList<ArrayList<Double>>(dist);
    else
      distances = null;
    // Stores the array reference itself, so later changes by the caller show here.
    inputIndexes = input;
  }
  
  public void setError(double error) {
    this.error = error;
  }
  
  public double getError() {
    return error;
  }
  
  public String getLabel() {
    return label;
  }
	
	public int[] getInputIndexes() {
		return inputIndexes;
	}
  
  public ArrayList<ArrayList<Double>> getDistances() {
    return distances;
  }
  
  /**
   * For example, label "A" with error 0.5 gives "A 0.5".
   */
  public String toString() {
    return label + " " + error;
  }
}
