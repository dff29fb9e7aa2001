package sollezo.quote_it.ui;

import java.util.Random;

// Helper class used for choosing random database entries for the SQL query.
public class RandomUtil {

  static String TAG = "RandomHelper";
  static Random random = new Random();

  /**
   * poolSize must be positive, or nextInt throws IllegalArgumentException. The result is in
   * 0..poolSize-1.
   */
  public static int nextIndex(int poolSize) {
    return random.nextInt(poolSize);
  }

  // Passed an int of how many array entries to put in the SQL WHERE clause
  // and an int of the size of the array to retrieve the entry from
  public static String randomOrClause(int numToPick, int arraySize) {

    // This will hold all of the new SQL requests
    String randomClause = "";

    // Create the appropriate size rand pick and add " OR "
    for (int i=0; i < numToPick; i++) {

      // Add integer and " OR " to the end of the existing random clause
      // Unless this is the last pick for the List, then don't add OR afterwards

      if (i < (numToPick - 1)) randomClause = randomClause + (random.nextInt(arraySize - numToPick)) + " OR ";
      else randomClause = randomClause + (random.nextInt(arraySize - numToPick));

    }

    return randomClause;

  }

}
