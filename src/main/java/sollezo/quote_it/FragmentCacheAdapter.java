package sollezo.quote_it;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Keeps a position-to-fragment map of the pages currently held. An entry is added when a page is
 * created.
 */
public abstract class FragmentCacheAdapter extends FragmentStatePagerAdapter {

	private SparseArray<Fragment> pages = new SparseArray<Fragment>();

	public FragmentCacheAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	/** Creates the page fragment, keeps a reference to it and returns it. */
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		pages.put(position, fragment);
		return fragment;
	}

	@Override
	/** Removes reference to fragment, then destroys resources.*/
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The entry is dropped before the superclass call, so the map never holds a page that is
		// being destroyed.
		pages.remove(position);
		super.destroyItem(container, position, object);
	}

}
