/*
 * Runs the intro pager: builds an ordered list of page ids from permission flags in the intent
 * extras and from the "find" and "state" preferences, then hands it to the pager adapter with a
 * tab indicator. The Next button advances one page and, on the last page, ends the intro through
 * appUtils. The button label follows page selection, and the click handler reads that label to
 * detect the final page. On resume the stored font size is applied as a font scale.
 */
package louis.second.anglesferaije;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import adapter.IntroPagerAdapter;
import louis.second.BaseActivity;
import louis.second.R;

public class ExtermSortir extends BaseActivity {

	private int pageCount;
	private ViewPager pager;
	private Button nextButton;
	private int fontSize;

	private boolean isChinese = false;
	private boolean hasChinesePerm;
	private boolean isXiaomi = false;
	private boolean hasXiaomiPerm;
	private boolean hasLocationPerm1;
	private boolean hasStatePerm1;
	private boolean hasOverlayPerm;
	/**
	 * Both come from preferences; a value of 1 enables the matching permission page. If prefs is
	 * null they stay 0 and pages 1 to 3 are skipped.
	 */
	private int findValue;
	private int stateValue;
	private List<Integer> pages = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_marchan);

		appUtils.setupWindow(activity, getWindow());

		if (analytics != null)
			analytics.trackScreen(this, "Intro");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && !bundle.isEmpty()) {
			hasLocationPerm1 = bundle.getBoolean("Perm_Location");
			hasStatePerm1 = bundle.getBoolean("Perm_State");
			hasOverlayPerm = bundle.getBoolean("Perm_Overlay");
			hasChinesePerm = bundle.getBoolean("Perm_Chinese");
			hasXiaomiPerm = bundle.getBoolean("Perm_Xiaomi");
			isChinese = bundle.getBoolean("Is_Chinese");
			isXiaomi = bundle.getBoolean("Is_Xiaomi");
		}
		if (prefs != null) {
			// Defaults are parsed from string resources, so each must hold an integer or parseInt
			// throws.
			findValue = prefs.getInt("find", Integer.parseInt(getString(R.string.pcompassCharne)));
			stateValue = prefs.getInt("state", Integer.parseInt(getString(R.string.uapprirVeulent)));
			fontSize = prefs.getInt("fontSize", Integer.parseInt(activity.getString(R.string.sschobaiElevere)));
		}
		// Intro pages: first and last always, the others only while the matching permission is missing
		pages.add(0);
		// For example, missing location permission with find set to 1, state 0 and neither vendor
		// flag gives pages [0, 1, 6].
		if (!hasLocationPerm1 && findValue == 1) {
			pages.add(1);
		}
		if (!hasStatePerm1 && stateValue == 1) {
			pages.add(2);
		}
		// The overlay page is gated by the same "state" preference as page 2.
		if (!hasOverlayPerm && stateValue == 1) {
			pages.add(3);
		}
		if (isChinese) {
			if (!hasChinesePerm) {
				pages.add(4);
			}
		}
		if (isXiaomi) {
			if (!hasXiaomiPerm) {
				pages.add(5);
			}
		}
		pages.add(6);
		pager = findViewById(R.id.wleuphrRecule);
		TabLayout indicator = findViewById(R.id.tabs);
		nextButton = findViewById(R.id.button);

		final IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager(), 1, pages);

		pager.setAdapter(adapter);

		indicator.setupWithViewPager(pager);

		// Read once; the page list does not change after this point.
		pageCount = adapter.getCount();

		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Finishing requires both the last-page label and the pager actually sitting on
				// the last index.
				if (nextButton.getText().toString().equals(getResources().getString(R.string.dlauteLintel))) {
					if ((pager.getCurrentItem() + 1) == pageCount) {
						appUtils.finishIntro(activity, "IntroActivity");
					}
				}

				// On the last page the requested index is past the end and ViewPager keeps it on
				// the last page.
				if (pager.getCurrentItem() < pageCount) {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
			}
		});

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// With three pages, position 2 is last. The list always holds pages 0 and 6, so
				// there are at least two pages.
				boolean lastPage = (position == pageCount - 1);
				nextButton.setText(lastPage ? R.string.dlauteLintel : R.string.uvouluLancent);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// fontSize 2 gives "1.2f", parsed as 1.2; fontSize 15 gives "1.15f", parsed as 1.15, a
		// smaller scale.
		String sizeInFloat = "1." + fontSize + "f";
		appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(sizeInFloat));
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
