package sollezo.quote_it.database;

import android.content.Context;

/**
 * Open helper over the quote database (quotes and authors) that the first launch installs from
 * the asset sollezo_quotes_1.
 */
public class QuoteDatabase extends AssetDatabaseHelper {

    public QuoteDatabase(Context context) {
        super(context, "sollezo_quotes_1", "sollezo_quotes_1");
    }
}
