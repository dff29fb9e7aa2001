package sollezo.quote_it;

import android.support.v4.app.q;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Keeps a position-to-fragment map of the pages currently held. An entry is added when a page is
 * created.
 */
public abstract class FragmentCacheAdapter extends q {

	private SparseArray<android.support.v4.app.g> pages = new SparseArray<android.support.v4.app.g>();

	public FragmentCacheAdapter(android.support.v4.app.l fm) {
		super(fm);
	}

	@Override
	/** Creates the page fragment, keeps a reference to it and returns it. */
	public Object a(ViewGroup container, int position) {
		android.support.v4.app.g fragment = (android.support.v4.app.g) super.a(container, position);
		pages.put(position, fragment);
		return fragment;
	}

	@Override
	/** Removes reference to fragment, then destroys resources.*/
	public void a(ViewGroup container, int position, Object object) {
		// The entry is dropped before the superclass call, so the map never holds a page that is
		// being destroyed.
		pages.remove(position);
		super.a(container, position, object);
	}

}
