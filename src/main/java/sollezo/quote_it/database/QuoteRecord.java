/*
 * Plain holder for one quote row, with public mutable fields and no behavior.
 */
package sollezo.quote_it.database;

public class QuoteRecord {

    public int id;
    public int position;
    public String author;
    public String profession;
    public String nationality;
    public String quote;
    public int     count;


}
