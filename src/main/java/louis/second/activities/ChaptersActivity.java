/*
 * Shows the chapters of one book as a grid that a CursorLoader fills from a content URI, and opens
 * the reader on the chapter the user taps. The last chapter read is kept in shared preferences
 * under "last" plus the book name; it is used to highlight and scroll to that cell and is updated
 * on each tap. On first creation it may also show a rating dialog or create a shortcut, depending
 * on the run count. The options menu either starts another screen through one shared startActivity
 * call or handles the item directly: night-mode toggle, rating, store and video. Returning to the
 * screen finishes it and relaunches it with the same intent.
 */
package louis.second.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.MenuCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.HolderCursorAdapter;

import bookinfo.BookInfoHelper;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;

import louis.second.BaseActivity;
import louis.second.BibleApplication;
import louis.second.LumiereCoucher;
import louis.second.R;
import louis.second.anglesferaije.AfyreJourd;
import louis.second.anglesferaije.BenjamApproch;
import louis.second.anglesferaije.PoursuiLimite;
import louis.second.anglesferaije.SembrasTemoign;
import louis.second.anglesferaije.SenflamSenti;
import louis.second.anglesferaije.TellesBreche;
import louis.second.enceinttromper.BibleUris;
import louis.second.enceinttromper.PossessEntou;

public class ChaptersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The cursor column "capitulo" is bound to the chapter_number text view in each cell.
     */
    String[] columns = new String[]{"capitulo"};
    int[] viewIds = new int[]{R.id.chapter_number};
    private HolderCursorAdapter adapter;
    private GridView gridView;
    private Dialog dialog;
    private TextView selectedChapterView, headerTitle;
    /**
     * bookId, bookName and dailyFlag come from the intent extras; chapterCount stays null until
     * the loader delivers its cursor. A nonzero dailyFlag makes this screen finish when a chapter
     * is opened.
     */
    private Integer bookId, chapterCount, dailyFlag;
    private String bookName, lastChapter;
    private int fontSize;
    private int modType;
    /**
     * Set once the book-info helper has been shown, so onStop and onDestroy release it.
     */
    private boolean needsRelease;
    private HolderCursorAdapter.ViewHolder viewHolder;
    private AppCompatActivity activity;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter's cursor and closes it when the loader's data becomes invalid.
        if (adapter != null) {
            Cursor swapCursor = adapter.swapCursor(null);
            if (swapCursor != null) {
                swapCursor.close();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each row is one chapter, so the row count becomes the chapter count passed to the
        // reader.
        if (cursor != null && !cursor.isClosed()) {
            adapter.swapCursor(cursor);
            chapterCount = cursor.getCount();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chapters);
        activity = this;

        appUtils.setupWindow(context, getWindow());
        // Resets the shared chapterPage counter each time this screen is created.
        BibleApplication.chapterPage = 0;

        ActionBar actionBar = getSupportActionBar();

        if (analytics != null) analytics.trackScreen(this, "Chapters");

        Bundle b = getIntent().getExtras();

        if (b != null) {
            // Bundle.getInt gives 0 for a missing key, so a missing "Daily" extra means the screen
            // stays open after a tap.
            bookId = b.getInt("Book");
            bookName = b.getString("BookName");
            dailyFlag = b.getInt("Daily");
            // forceLoad starts the query at once instead of waiting for the loader to start on its
            // own.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
            lastChapter = appUtils.getLastChapter(context, bookName);
            modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.sschobaiElevere)));

            //Dialog
            int sc = prefs.getInt("ShorcutInstalled", 0);
            int total_runs = prefs.getInt("numRun", 0);
            int rateCall = prefs.getInt("rateMeCall", 0);
            if (total_runs >= 2) {
                if (total_runs % 2 == 0 && rateCall == 0) {
                    dialog = appUtils.showRateDialog(context, "dial");
                } else {
                    if ((sc != appUtils.getShortcutVersion(context)) && appUtils.canCreateShortcut(context)) {
                        appUtils.createShortcut(context);
                    }
                }
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // A custom header replaces the action bar title so the book name can be tapped for
                // book information.
                View custom_view = LayoutInflater.from(this).inflate(R.layout.neanmoi_holoca, null);
                headerTitle = custom_view.findViewById(R.id.jfixeeGrand);
                actionBar.setCustomView(custom_view);
                actionBar.setDisplayShowCustomEnabled(true);
                headerTitle.setText(bookName);
            }

            gridView = findViewById(R.id.chapters_grid);
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            // The adapter starts with no cursor and gets one in onLoadFinished.
            adapter = new HolderCursorAdapter(this, R.layout.item_chapter, null, columns, viewIds, 2) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    viewHolder = (HolderCursorAdapter.ViewHolder) v.getTag();

                    if (viewHolder != null) {
                        TextView tv = viewHolder.textView;
                        // A cell is highlighted when its text equals the stored last chapter;
                        // recycled cells fall to the else branch, which restores the normal style.
                        if (tv.getText().toString().equals(lastChapter)) {
                            gridView.setItemChecked(position, true);
                            tv.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.chapter_current_background));
                            tv.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            tv.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.chapter_background));
                            tv.setTextColor(getResources().getColor(R.color.chapter_text));
                        }
                    }
                    return v;
                }
            };

            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedChapterView = view.findViewById(R.id.chapter_number);
                    // The chapter number comes from the cell's text, not from the position or the
                    // row id.
                    Integer selectedChapter = Integer.valueOf(selectedChapterView.getText().toString());
                    view.setSelected(true);
                    selectedChapterView.setBackgroundResource(R.drawable.chapter_selected_background);
                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));

                    SharedPreferences.Editor editor = prefs.edit();
                    // The tapped chapter is saved as text under "last" plus the book name, and the
                    // cell is styled as selected before the reader opens.
                    editor.putString("last" + bookName, String.valueOf(selectedChapter));
                    editor.apply();

                    Intent intent = new Intent(ChaptersActivity.this, AfyreJourd.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", selectedChapter);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);

                    // From the daily flow this screen finishes before the reader starts, so it is
                    // not left on the back stack.
                    if (dailyFlag != 0) finish();
                    startActivity(intent);
                }
            });

        }

        // The header title exists only when the screen had extras and an action bar.
        if (headerTitle != null) {
            // headerTitle is null when the screen had no extras or no action bar.
            headerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookInfoHelper.INSTANCE.showBookInfo(context, bookId);
                    needsRelease = true;
                }
            });
        }

        if (lastChapter != null) {
            // Posted so the selection runs after the grid has laid out. The chapter number itself
            // is used as the position, so "5" selects position 5; the parse throws if the stored
            // text is not a number.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(lastChapter));
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Home is always visible, store and video are hidden unless their features are enabled,
        // and the night item's title changes while night mode is on.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.couch_infamie, menu);

        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem home = menu.findItem(R.id.menu_home);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        home.setVisible(true);
        if (!appUtils.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }
        if (!appUtils.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            night.setTitle(getResources().getString(R.string.getaienInfami));
        }
        return true;
    }

    /**
     * Clears the adapter and grid references, releases the book-info helper if it was used, and
     * closes any rating dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter.swapCursor(null);
        }

        if (gridView != null) {
            gridView.setAdapter(null);
        }

        if (this.viewHolder != null) {
            this.viewHolder = null;
        }

        if (needsRelease)
            BookInfoHelper.INSTANCE.release();

        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.menu_home) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Home");
            intent = new Intent(this, LumiereCoucher.class);
        } else if (id == R.id.menu_fav) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Favorites");
            intent = new Intent(this, BenjamApproch.class);
        } else if (id == R.id.menu_notes) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Notes");
            intent = new Intent(this, PoursuiLimite.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Marked");
            intent = new Intent(this, SembrasTemoign.class);
        } else if (id == R.id.menu_daily) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Daily");

            intent = new Intent(this, TellesBreche.class);

            // Daily verse data is loaded only for the menu_daily item.
            ArrayList<String> values = appUtils.getDailyVerse(context);

            // The daily verse list is read by position: 0 chapter count, 1 text, 2 book id, 3 book
            // name, 4 verse number, 5 chapter number, 7 background image; index 6 is not used. A
            // non-empty list needs at least 8 entries, and an empty one opens TellesBreche with
            // no extras.
            if (values.size() > 0) {
                int num = Integer.parseInt(values.get(0));
                String s = values.get(1);
                int b = Integer.parseInt(values.get(2));
                String bookName = values.get(3);
                int vn = Integer.parseInt(values.get(4));
                int cn = Integer.parseInt(values.get(5));
                int im = Integer.parseInt(values.get(7));

                intent.putExtra("ChapQuant", num);
                intent.putExtra("v_text", s);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", vn);
                intent.putExtra("c_number", cn);
                intent.putExtra("b_id", b);
                intent.putExtra("imgBg", im);
                intent.putExtra("from", "daily");
            }
        } else if (id == R.id.menu_random) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Random");
            intent = new Intent(this, TellesBreche.class);
        } else if (id == R.id.menu_night) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Night");

            // Any mode other than MODE_NIGHT_NO, including follow-system, switches to
            // MODE_NIGHT_NO. The new mode is saved under "modType", which onCreate reads, and the
            // activity is recreated to apply it.
            if (modType == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            }
            prefs.edit().putInt("modType", modType).apply();

            Activity act = activity;
            if (act != null && !act.isFinishing()) {
                act.recreate();
            }
            return true;
        } else if (id == R.id.menu_rateus) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Rate Us");
            appUtils.openRateApp(context);
            return true;
        } else if (id == R.id.menu_more) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.usadressResolu)));
        } else if (id == R.id.menu_feedback) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Feedback");
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    getResources().getString(R.string.forpheRfpdg)
            });
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iecritMouri) + ": " + getPackageName());
            i.setType("message/rfc822");
            intent = Intent.createChooser(i, getResources().getString(R.string.xseptenHonore));
        } else if (id == R.id.menu_settings) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Settings");
            intent = new Intent(this, PossessEntou.class);
        } else if (id == R.id.menu_ads) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Remove ads");

            // The remove-ads screen opens only when both string resources are non-empty; otherwise
            // the tap does nothing.
            if (context.getResources().getString(R.string.zmaigreVenant).equals("")) {
                return true;
            }
            if (context.getResources().getString(R.string.aboucliDuquel).equals("")) {
                return true;
            }

            intent = new Intent(this, SenflamSenti.class);

        } else if (id == R.id.menu_share) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Share app");
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.laudessVivan));
            // The share text ends with a Play Store link built from this app's package name.
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.hchefBetes) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            i.setType("text/plain");
            intent = Intent.createChooser(i, getResources().getString(R.string.itaureaFabriqu));
        } else if (id == R.id.menu_store) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Store");
            appUtils.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null)
                analytics.trackEvent(context, "Chapter menu", "Click", "Video");
            appUtils.openFeature(context, "vid");
            return true;
        } else if (id == android.R.id.home) {
            // Goes back through onBackPressed and then also lets the superclass handle the home
            // item.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Each return to this screen relaunches it with the original intent, so onCreate runs
        // again and reads the last chapter and preferences anew.
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        //apply font size
        String fontScaleText = "1." + fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScaleText));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Released here as well as in onDestroy, so the helper is freed as soon as the screen
        // stops.
        if (needsRelease)
            BookInfoHelper.INSTANCE.release();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the chapters URI with no projection or selection and passes the book id as the
        // sort-order argument.
        Uri bookUri = BibleUris.getInstance().chapsUri;
        return new CursorLoader(this, bookUri, null, null, null, String.valueOf(bookId));
    }
}
