package sollezo.quote_it.ui;

/*
 Enum type that identifies the "type" of quote being retrieved.
 Types include RANDOM, FAVORITE, AUTHOR, and SEARCH.
*/

public enum QuoteType {
  /**
   * There are nine values. Reordering them changes ordinal() and compareTo results.
   */
  RANDOM, AUTHOR, SEARCH, CREATE, FAVORITE, SOLLEZO, HELP, QUOTEOFDAY, NONE
}
