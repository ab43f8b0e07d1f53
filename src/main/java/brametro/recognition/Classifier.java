/*
 * Recognises gate sketches by shape. A candidate's strokes are resampled into evenly spaced
 * points, each point is described by its scaled distances to the other points, and these
 * descriptions are matched against labelled GateDescriptor samples. Samples are stored one per
 * line in trainingData.txt in the working directory. The constructor loads them into trainingData,
 * and writeTrainingData appends new ones to both the list and the file. classify scores each
 * sample with compare and returns copies sorted by error, while compare2 and getMatchingPoints
 * align individual points so a sample's input indexes can be mapped onto the candidate.
 */
package brametro.recognition;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import brametro.Vector2;
import brametro.fragments.Fragment;

/** Contains methods necessary for classifying possible gates. */
public class Classifier {
  
  /** Contains possible gates' distances and a label signifying the gate type */
  private ArrayList<GateDescriptor> trainingData = new ArrayList<GateDescriptor>();
  /**
   * Reopened in append mode for each write and closed afterwards.
   */
  private BufferedWriter out;
  /**
   * Used only by the constructor's initial read.
   */
  private BufferedReader in;
  /**
   * Target number of intervals when resampling; getCandidatePoints returns about NUMBEROFPOINTS+1
   * points.
   */
  private int NUMBEROFPOINTS = 50;
  
  public Classifier() {
    // initialises file for writing and reading training data.
    try {
      // Opening in append mode and closing at once creates the file if it is absent, so the
      // FileReader below can open it.
      out = new BufferedWriter(new FileWriter("trainingData.txt",true));
      out.close();
    } catch (IOException e) { e.printStackTrace(); }
    try {
      in = new BufferedReader(new FileReader("trainingData.txt"));
    } catch (FileNotFoundException e) { e.printStackTrace(); }
    try {
      // Exceptions are only printed, so a malformed line leaves trainingData holding the samples
      // read before it.
      readTrainingData();
      in.close();
    } catch (IOException e) { e.printStackTrace(); }
  }
  
  /**
   * Classifies a potential gate. Returns an arraylist of all trained gate types, sorted by how
   * well they fit the given candidate.
   */
  public ArrayList<GateDescriptor> classify(ArrayList<Fragment> candidate) {
    // With 50 points and 10 check points, the check positions are 0, 5, 10, ..., 45.
    int noOfCheckPoints = 10;
    int[] points = new int[noOfCheckPoints];
    for(int i = 0; i < noOfCheckPoints; i++)
      points[i] = NUMBEROFPOINTS/noOfCheckPoints*i;
    ArrayList<GateDescriptor> possibleGates = new ArrayList<GateDescriptor>();
    ArrayList<Vector2> candidatePoints = getCandidatePoints(candidate);
    double[] errors = new double[noOfCheckPoints];
    double error1 = 0, error2 = 0;
    ArrayList<ArrayList<Double>> pointDistances = new ArrayList<ArrayList<Double>>();
    for(int i = 0; i < noOfCheckPoints; i++) {
      // One distance profile per check point of the candidate.
      ArrayList<Double> pointDist = new ArrayList<Double>(calculatePointDistances(points[i], candidatePoints));
      pointDistances.add(pointDist);
    }
    for(GateDescriptor descriptor : trainingData) {
      error1 = 0;
      error2 = 0;
      for(int i = 0; i < noOfCheckPoints; i++) {
        // error1 averages, over the check points, the best match of each profile against any of
        // the sample's point profiles.
        errors[i] = compare(pointDistances.get(i), descriptor);
        error1 += errors[i];
      }
      error1 /= noOfCheckPoints;
      for(int i = 0; i < noOfCheckPoints; i++) {
        // error2 repeats this with each profile reversed, which covers a candidate drawn in the
        // opposite direction. The lower of the two scores is kept.
        errors[i] = compare(reverse(pointDistances.get(i)), descriptor);
        error2 += errors[i];
      }
      error2 /= noOfCheckPoints;
      // A fresh descriptor carries the error, so setError does not change the stored sample.
      GateDescriptor possibleGate = new GateDescriptor(descriptor.label, descriptor.distances, descriptor.inputIndexes);
      possibleGate.setError(Math.min(error1, error2));
      possibleGates.add(possibleGate);
    }
    possibleGates = sortByError(possibleGates);
    return possibleGates;
  }

  /**
   * Insertion sort into ascending error order.
   */
  public ArrayList<GateDescriptor> sortByError(ArrayList<GateDescriptor> possibleGates) {
    ArrayList<GateDescriptor> sortedGates = new ArrayList<GateDescriptor>();
    for(GateDescriptor d : possibleGates) {
      boolean added = false;
      for(int i = 0; i < sortedGates.size(); i++) {
        // A strict comparison keeps equal errors in their input order.
        if(d.error < sortedGates.get(i).error) {
          sortedGates.add(i, d);
          added = true;
          break;
        }
      }
      if(!added)
        sortedGates.add(d);
    }
    return sortedGates;
  }
  
  /**
   * Adds the descriptors for a gate to a file for future reference and use.
   */
  public void writeTrainingData(String label, ArrayList<Fragment> candidate, int[] indexes) {
    ArrayList<Vector2> candidatePoints = getCandidatePoints(candidate);
    ArrayList<ArrayList<Double>> distances = calculateDistances(candidatePoints);
    GateDescriptor newGateDescriptor = new GateDescriptor(label, distances,indexes);
    trainingData.add(newGateDescriptor);
    try {
      out = new BufferedWriter(new FileWriter("trainingData.txt",true));
      // Line format is label-index0-index1 followed by one dash-separated group per point, each
      // holding comma-separated distances with four decimals. inputIndexes needs at least two
      // entries.
      out.write(newGateDescriptor.label); out.write("-");
      out.write(Integer.toString(newGateDescriptor.inputIndexes[0])); out.write("-");
      out.write(Integer.toString(newGateDescriptor.inputIndexes[1]));
      for(ArrayList<Double> dist : newGateDescriptor.distances) {
        out.write("-");
        for(int i = 0; i < dist.size(); i++) {
          if(i > 0)
            out.write(",");
          out.write(String.format(java.util.Locale.ROOT, "%.4f", dist.get(i)));
        }
      }
      out.write(System.getProperty("line.separator"));
      out.close();
    }
    catch (IOException e) {System.out.println("Error while writing output file.");
      e.printStackTrace();
    }
  }
  
  /**
   *  Reads training data and keeps the descriptors in an array.
   */
  public void readTrainingData() throws IOException {
    String trainingSample;
    String[] splitSample = null;
    String[] splitInner = null;
    int[] inputIndexes;
    // Loads only into an empty list, so a second call leaves the data untouched.
    if(trainingData.size() > 0)
      return;
    trainingSample = in.readLine();

    while(trainingSample != null) {
      inputIndexes = new int[2];
      ArrayList<ArrayList<Double>> distances = new ArrayList<ArrayList<Double>>();
      // Splits on dashes to recover the label, the two input indexes and then each point's
      // distance list.
      splitSample = trainingSample.split("-");
      // Labels are uppercased on load, so matching is case-insensitive relative to what was
      // written.
      String label = splitSample[0].toUpperCase();
      inputIndexes[0] = Integer.parseInt(splitSample[1]);
      inputIndexes[1] = Integer.parseInt(splitSample[2]);
      for(int i = 3; i < splitSample.length; i++) {
        ArrayList<Double> pointDistances = new ArrayList<Double>();
        splitInner = splitSample[i].split(",");
        for(int j = 0; j < splitInner.length; j++) {
          pointDistances.add(Double.valueOf(splitInner[j].trim()));
        }
        distances.add(pointDistances);
      }
      GateDescriptor newGateDescriptor = new GateDescriptor(label, distances, inputIndexes);
      trainingData.add(newGateDescriptor);
      trainingSample = in.readLine();
    }
  }
  
  /**
   * Returns a set number of points on the potential gate's fragments to be used to calculate distances.
   */
  public ArrayList<Vector2> getCandidatePoints(ArrayList<Fragment> candidate) {
    // Joins the raw points of all fragments into one polyline and resamples it at equal arc-length
    // spacing.
    ArrayList<Vector2> candidatePoints = new ArrayList<Vector2>();
    ArrayList<Vector2> currentPoints = new ArrayList<Vector2>();
    float length = 0;
    float distance = 0;
    for(int i = 0; i < candidate.size(); i++) {
      for(Vector2 v : candidate.get(i).GetRawPoints()) {
        // Consecutive repeated points are skipped, so no segment has zero length and the
        // unit-vector division below never divides by zero.
        if(currentPoints.size() == 0 || v.DistanceFrom(currentPoints.get(currentPoints.size()-1)) != 0)
          currentPoints.add(v);
      }
    }
    for(int i = 0; i < currentPoints.size()-1; i++)
      length += currentPoints.get(i).DistanceFrom(currentPoints.get(i+1));
    // Spacing is the total polyline length divided by NUMBEROFPOINTS.
    float distBetweenPoints = length / NUMBEROFPOINTS;
    float addDistance = distBetweenPoints;
    // An empty candidate makes get(0) throw.
    candidatePoints.add(currentPoints.get(0));
    for(int i = 0; i < currentPoints.size()-1; i++) {
      // Carries the unused remainder of the previous segment. For spacing 10 and segments of
      // length 25 and 12, points land at 10 and 20 in the first segment, then 5 into the second,
      // because addDistance becomes 10-5.
      addDistance -= distance;
      Vector2 currentPoint = currentPoints.get(i);
      distance = currentPoint.DistanceFrom(currentPoints.get(i+1));
      Vector2 unitVec = currentPoints.get(i+1).Subtract(currentPoint).Divide(distance);
      // A strict comparison means a point falling exactly at a segment end is placed at the start
      // of the next segment.
      while(distance > addDistance) {
        currentPoint = currentPoint.Add(unitVec.Multiply(addDistance));
        candidatePoints.add(currentPoint);
        distance -= addDistance;
        addDistance = distBetweenPoints;
      }
    }
    return candidatePoints;
  }
  
  /**
   * Returns an arraylist containing the distances between all points on the candidate gate.
   */
  public ArrayList<ArrayList<Double>> calculateDistances(ArrayList<Vector2> points) {
    ArrayList<ArrayList<Double>> distances = new ArrayList<ArrayList<Double>>();
    for(int i = 0; i < points.size(); i++) {
      distances.add(calculatePointDistances(i, points));
    }
    return distances;
  }
  
  /**
   * Returns an arraylist containing the distances between the point at pointPosition and every
   * other point.
   */
  public ArrayList<Double> calculatePointDistances(int pointPosition, ArrayList<Vector2> points) {
    ArrayList<Double> pointDistances = new ArrayList<Double>();
    Vector2 from = points.get(pointPosition);
    double totalDistances = 0;
    // Walks the points circularly from the one after pointPosition, so for 4 points and position 2
    // the order is 3, 0, 1. This yields size-1 distances whose order depends on the starting
    // point.
    for(int index = (pointPosition+1)%points.size(); index != pointPosition; index = (index+1)%points.size()) {
      Vector2 to = points.get(index);
      double distance = from.DistanceFrom(to);
      totalDistances += distance;
      pointDistances.add(distance);
    }
    // Dividing by points.size() scales the profile so its values sum to the point count, which
    // makes it independent of drawing size.
    double meanDistance = totalDistances/points.size();
    for(int i = 0; i < pointDistances.size(); i++) {
      double distance = pointDistances.get(i);
      distance = distance/meanDistance;
      // Each value is replaced in place, keeping positions aligned.
      pointDistances.remove(i);
      pointDistances.add(i, distance);
    }
    return pointDistances;
  }
  
  /**
   * Returns the smallest sum of absolute differences between the candidate profile and any one of
   * the sample's profiles, comparing only up to the shorter length. A sample with no profiles
   * returns Double.MAX_VALUE.
   */
  public double  compare(ArrayList<Double> candidatePointDistances, GateDescriptor possibleGate) {
    double leastError = Double.MAX_VALUE;
    double error = 0;
    for(ArrayList<Double> pointDistances : possibleGate.distances) {
      int noOfPoints = Math.min(pointDistances.size(), candidatePointDistances.size());
      for(int i = 0; i < noOfPoints; i++) {
        error +=  Math.abs(pointDistances.get(i) - candidatePointDistances.get(i));
      }
      if(error < leastError)
        leastError = error;
      error = 0;
    }
    return leastError;
  }
  
  /**
   * Tries every rotation k of the sample's profiles against the candidate's check-point profiles,
   * both forwards and reversed. It returns a descriptor with the lowest total error and the
   * sample's input indexes shifted by the best rotation.
   */
  public GateDescriptor compare2(int noOfCheckPoints, ArrayList<ArrayList<Double>> candidateDistances, GateDescriptor possibleGate) {
    int[] points = new int[noOfCheckPoints];
    for(int i = 0; i < noOfCheckPoints; i++)
      points[i] = NUMBEROFPOINTS/noOfCheckPoints*i;
    double leastError = Double.MAX_VALUE;
    double error = 0;
    double totalError1 = 0;
    double totalError2 = 0;
    int indexOfFirst = -1;
    boolean reverse = false;
    for(int k = 0; k < possibleGate.distances.size(); k++) {
      for(int j = 0; j < noOfCheckPoints; j++) {
        // Candidate check point j is paired with sample profile j+k, wrapping around.
        ArrayList<Double> pointDistances = possibleGate.distances.get((j+k)%possibleGate.distances.size());
        ArrayList<Double> candidatePointDistances = candidateDistances.get(j);
        int noOfPoints = Math.min(pointDistances.size(), candidatePointDistances.size());
        for(int i = 0; i < noOfPoints; i++) {
          error +=  Math.abs(pointDistances.get(i) - candidatePointDistances.get(i));
        }
        totalError1 += error;
        error = 0;
      }
      for(int j = 0; j < noOfCheckPoints; j++) {
        ArrayList<Double> pointDistances = possibleGate.distances.get((j+k)%possibleGate.distances.size());
        // The reverse pass walks candidate profiles backwards from index 0 and reverses each one.
        ArrayList<Double> candidatePointDistances = reverse(candidateDistances.get((candidateDistances.size()-j)%candidateDistances.size()));
        int noOfPoints = Math.min(pointDistances.size(), candidatePointDistances.size());
        for(int i = 0; i < noOfPoints; i++) {
          error +=  Math.abs(pointDistances.get(i) - candidatePointDistances.get(i));
        }
        totalError2 += error;
        error = 0;
      }
      // A strict comparison keeps the earliest rotation on ties and prefers the forward direction
      // over the reverse one.
      if(totalError1 < leastError) {
        leastError = totalError1;
        reverse = false;
        indexOfFirst = k;
      }
      if(totalError2 < leastError) {
        leastError = totalError2;
        reverse = true;
        indexOfFirst = k;
      }
      totalError1 = 0;
      totalError2 = 0;
    }
    int[] indexes = new int[2];
    int n = candidateDistances.size();
    if(!reverse) {
      // floorMod keeps the result non-negative. For example, input index 1, rotation 3 and 10
      // profiles give 8.
      indexes[0] = Math.floorMod(possibleGate.inputIndexes[0] - indexOfFirst, n);
      indexes[1] = Math.floorMod(possibleGate.inputIndexes[1] - indexOfFirst, n);
    }
    else {
      indexes[0] = (possibleGate.inputIndexes[0] + indexOfFirst) % n;
      indexes[1] = (possibleGate.inputIndexes[1] + indexOfFirst) % n;
    }
    GateDescriptor descriptor = new GateDescriptor(possibleGate.label, possibleGate.distances, indexes);
    descriptor.setError(leastError);
    return descriptor;
  }
  
  /**
   * For each sample input index, finds the candidate profile with the lowest forward error. Each
   * candidate profile is chosen at most once. indexes may hold at most three entries, and slots
   * with no match stay -1.
   */
  public int[] getMatchingPoints(ArrayList<ArrayList<Double>> trainingDistances, int[] indexes, ArrayList<ArrayList<Double>> candidateDistances) {
    int index = -1;
    int indexReverse = -1;
    double error = 0, errorReverse = 0, leastError = Double.MAX_VALUE, leastErrorReverse = Double.MAX_VALUE;
    int[] indexReturn = new int[3];
    indexReturn[0] = -1; indexReturn[1] = -1; indexReturn[2] = -1;
    for(int i = 0; i < indexes.length; i++) {
      leastError = Double.MAX_VALUE;
      ArrayList<Double> pointDistances = trainingDistances.get(indexes[i]);
      for(int j = 0; j < candidateDistances.size(); j++) {
        error = 0; errorReverse = 0;
        ArrayList<Double> gatePointDistances = candidateDistances.get(j);
        int noOfPoints = Math.min(pointDistances.size(), gatePointDistances.size());
        for(int k = 0; k < noOfPoints; k++) {
          error +=  Math.abs(pointDistances.get(k) - gatePointDistances.get(k));
          errorReverse += Math.abs(pointDistances.get(k) - gatePointDistances.get(noOfPoints-1-k));
        }
        // Profiles already taken by earlier input indexes are excluded, so two inputs never map to
        // the same point.
        if(error < leastError && indexReturn[0] != j && indexReturn[1] != j && indexReturn[2] != j) {
          leastError = error;
          index = j;
        }
        if(errorReverse < leastErrorReverse) {
          leastErrorReverse = errorReverse;
          indexReverse = j;
        }
      }
      indexReturn[i] = index;
    }
    return indexReturn;
  }
  
  /**
   * Returns the index of the profile that best matches pointDistances when that profile is read
   * backwards, or -1 if distances is empty.
   */
  public int getMatchingPointIndex(ArrayList<Double> pointDistances, ArrayList<ArrayList<Double>> distances) {
    int index = -1;
    int indexReverse = -1;
    double error = 0, errorReverse = 0, leastError = Double.MAX_VALUE, leastErrorReverse = Double.MAX_VALUE;
    for(int i = 0; i < distances.size(); i++) {
      error = 0; errorReverse = 0;
      ArrayList<Double> gatePointDistances = distances.get(i);
      int noOfPoints = Math.min(pointDistances.size(), gatePointDistances.size());
      for(int j = 0; j < noOfPoints; j++) {
        error +=  Math.abs(pointDistances.get(j) - gatePointDistances.get(j));
        errorReverse += Math.abs(pointDistances.get(j) - gatePointDistances.get(noOfPoints-1-j));
      }
      if(error < leastError) {
        leastError = error;
        index = i;
      }
      if(errorReverse < leastErrorReverse) {
        leastErrorReverse = errorReverse;
        indexReverse = i;
      }
    }
    return indexReverse;
  }
  
  /**
   * Returns the live list, so callers' changes affect later classification.
   */
  public ArrayList<GateDescriptor> getTrainingData() {
    return trainingData;
  }

  /**
   * Builds a new list in reverse order, leaving the argument unchanged.
   */
  public ArrayList<Double> reverse(ArrayList<Double> pointDistances) {
    ArrayList<Double>   reverse = new ArrayList<>();
    for(int i = pointDistances.size()-1; i >= 0; i--) {
      reverse.add(pointDistances.get(i));
    }
    return reverse;
  }
}
