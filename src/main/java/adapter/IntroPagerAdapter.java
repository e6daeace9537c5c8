/*
 * Drives the intro pager: the adapter maps each position to a page code from the list it was
 * given, and each Page fragment reads that code back from its arguments. The code picks the page's
 * title and text from two string arrays and, once, starts the permission or settings step tied to
 * that code. The code travels only through the "code" argument, so pages that
 * FragmentStatePagerAdapter rebuilds after a state restore still know what to show.
 */
package adapter;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import louis.second.R;
import louis.second.enceinttromper.AppUtils;

/**
 * Pages of the intro, one per page code: 0 welcome, 1 location, 2 phone state, 3 overlay,
 * 4 autostart, 5 Xiaomi, 6 last.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Page codes in display order; the list is kept as given, not copied, and getCount and getItem
	 * read it on every call.
	 */
	private final List<Integer> pages;

	/** Pages in the order of the given codes. */
	public IntroPagerAdapter(FragmentManager fm, int behavior, List<Integer> pages) {
		super(fm, behavior);
		this.pages = pages;
	}

	/** A new page for the code at that position. */
	@Override
	public Fragment getItem(int position) {
		Page page = new Page();
		Bundle args = new Bundle();
		// Stored in the arguments rather than in a field, so the fragment still finds its code
		// after the system recreates it.
		args.putInt("code", pages.get(position));
		page.setArguments(args);
		return page;
	}

	/** Number of pages. */
	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * One intro page: a title and a text. The first time a permission page is shown it asks
	 * for its permission or opens the settings screen that grants it.
	 */
	public static class Page extends Fragment {

		private boolean asked;

		/** Fills the title and text of the page code. */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The code indexes both string arrays directly, so each array needs an entry for every
			// code in use, and an index past an array's end throws.
			int code = requireArguments().getInt("code");
			View view = inflater.inflate(R.layout.views_intro_page, container, false);
			((TextView) view.findViewById(R.id.views_intro_title)).setText(getResources().getStringArray(R.array.views_intro_titles)[code]);
			((TextView) view.findViewById(R.id.views_intro_text)).setText(getResources().getStringArray(R.array.views_intro_texts)[code]);
			return view;
		}

		/** The pager resumes only the page on screen, so this runs when the page is shown. */
		@Override
		public void onResume() {
			super.onResume();
			// asked is not saved with the instance state, so a recreated page asks again; within
			// one instance, coming back from a settings screen resumes the page but asks nothing.
			if (asked) return;
			asked = true;
			int code = requireArguments().getInt("code");
			if (code == 1) {
				// The page code doubles as the permission request code, 1 here and 2 below.
				requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, code);
			} else if (code == 2) {
				requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, code);
			} else if (code == 3) {
				startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + requireContext().getPackageName())));
			} else if (code == 4) {
				// Opens the first vendor auto-start screen that resolves on this device; when none
				// resolves, nothing opens and the page only shows its text.
				for (Intent intent : AppUtils.INSTANCE.chineseIntents) {
					if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
						startActivity(intent);
						break;
					}
				}
			} else if (code == 5) {
				Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR")
						.putExtra("extra_pkgname", requireContext().getPackageName());
				// resolveActivity guards startActivity, which throws ActivityNotFoundException on
				// devices without that screen.
				if (intent.resolveActivity(requireContext().getPackageManager()) != null) startActivity(intent);
			}
		}
	}
}
