package sollezo.quote_it.ui;

import android.text.Editable;

// Helper class used to filter out malicious SQL attempts and escape quotes
public class SqlUtil {

  private static String TAG = "StringHelper";

  // Checks if the EditText contains only the letter O and nothing else
  public static boolean isOnlyLetterO(Editable text) {
    // The match is case-sensitive and needs length exactly 1, so "o" and "OO" both return false.
    return (text.length() == 1 && text.subSequence(text.length()-1, text.length()).toString().equals("O"));
  }

  // Checks if the user tries to stick a fast one on us with malicious SQL code
  public static boolean isSafeInput(String text) {

    boolean test1 = false, test2 = false, test3 = false, test4 = false, test5 = false;
    boolean result = true;

    // Make sure String is long enough to use substring
    if (text.length() > 1) {

      // Only the last one or two characters are checked, and "OR" is matched case-sensitively.
      // "abc;" fails, while "a;b" and "or" pass.
      test1 = text.substring(text.length() - 2, text.length()).equals("OR");

      // Google "SQL injection arbitrary string check" for technical details why this is bad
      test2 = text.substring(text.length() - 2, text.length()).equals(" '");

      test3 = text.substring(text.length() - 2, text.length()).equals("'\"");
      test4 = text.substring(text.length() - 1, text.length()).equals(";");
      test5 = text.substring(text.length() - 1, text.length()).equals("-");

      if (test5 | test1 | test2 | test3 | test4) result = false; // Then it failed the SQL Injection attempt test

    }

    return result;

  }

  // Escapes quote characters for use inside a SQL string
  public static String escapeQuotes(String input) {

    // Double any ' char  (ex. O'Reily turns into O''Reily )
    return input.replace("'","''");

  }

}
