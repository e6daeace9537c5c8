/*
 * Runs the launch screen: it records launch counters and device traits, then loads a remote JSON
 * config over the network and folds its values into the shared preferences and into the fields
 * that steer navigation. A handler-posted check waits until a readiness preference or premium
 * status is set, then decides between the two next screens based on the find and state modes and
 * the permission flags. The next screen is opened directly or after an app-open ad, and always
 * receives the permission flags as extras. Lifecycle callbacks pause and re-post that check, end
 * the referrer connection, cancel the network request and may start an immediate in-app update.
 */
package louis.second.anglesferaije;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Window;

import androidx.core.os.HandlerCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import background.BackgroundTask;

import louis.second.BaseActivity;
import louis.second.BibleApplication;
import louis.second.LumiereCoucher;
import louis.second.R;
import louis.second.jecoliadelie.CallWatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen: loads the remote config, then opens the next screen.
 */
public class LeuphVille extends BaseActivity implements InstallReferrerStateListener, InstallStateUpdatedListener {
	/**
	 * Set in onCreate when a Chinese ROM intent resolves; any true value here keeps
	 * allPermissionsGranted false in scheduleCheck.
	 */
	private boolean isChineseDevice 	= false;
	private boolean isXiaomiDevice 		= false;
	/**
	 * The five perm flags start false and are only filled by updatePermissionStates, which
	 * onCreate calls just when the modes or device checks need it.
	 */
	private boolean permLocation;
	private boolean permState;
	private boolean permOverlay;
	private boolean permChinese;
	private boolean permXiaomi;

	/**
	 * Persisted as "timesPerm"; once it reaches 2, scheduleCheck always takes target 1.
	 */
	private int permissionPromptCount;
	/**
	 * Mode read from the "find" preference with a numeric string resource as default;
	 * applyRemoteConfig can replace it before the check runs.
	 */
	private int findMode;
	private int stateMode;
	private int fontSize;
	/**
	 * Value 1 lets showAdThenNavigate try the app-open ad first; the remote "splash" key updates
	 * it for the current launch.
	 */
	private int splashMode;

	private boolean neverPermissions;
	private boolean referrerRequested;
	/**
	 * Becomes true only once startUpdate has launched the immediate update flow; onResume then
	 * skips the screen ad.
	 */
	private boolean updateFlowStarted;

	private InstallReferrerClient referrerClient;
	private RequestQueue requestQueue;
	/**
	 * Created during construction on the main thread, so posted checks run on the main thread.
	 */
	private final SplashHandler handler						= new SplashHandler(this);
	/**
	 * Holds the last posted check while it waits; it is nulled once the check decides, which stops
	 * onResume from posting it again.
	 */
	private Runnable pendingCheck;

	private AppUpdateManager appUpdateManager;

	/**
	 * Re-checks every 3 seconds until ready, then opens the next screen.
	 */
	private void scheduleCheck(int delay) {
		// The lambda is stored before posting so onPause and onDestroy can remove exactly this
		// callback.
		handler.postDelayed(pendingCheck = () -> {
			boolean ready = prefs.getBoolean("rinsenseEcuby", false)
					|| BibleApplication.premiumUser;

			if (!ready) {
				// Not ready: each retry is posted again with a 3 s delay, replacing pendingCheck
				// with a new lambda.
				scheduleCheck(3000);
				return;
			}
			// Nothing is pending any more, so onResume does not post the check again.
			pendingCheck = null;

			// Requires a non-Chinese, non-Xiaomi device; on such devices only the last
			// canSkipPermissions clause can accept all flags.
			boolean allPermissionsGranted = permLocation && permState && permOverlay
					&& !isChineseDevice && !isXiaomiDevice;

			// Example: findMode 1, stateMode 0 and permLocation true take the third mode clause,
			// so target 1 opens even with permState false.
			boolean canSkipPermissions =
					neverPermissions ||
					permissionPromptCount >= 2 ||
					(findMode == 0 && stateMode == 0) ||
					(findMode == 0 && stateMode == 1 && permState && permOverlay) ||
					(findMode == 1 && stateMode == 0 && permLocation) ||
					(permLocation && permState && permOverlay && permChinese && permXiaomi);

			if (allPermissionsGranted || canSkipPermissions) {
				showAdThenNavigate(1);
			} else {
				// Target 2 opens the permission screen; the count is incremented and saved even
				// though launchTarget has already called finish.
				showAdThenNavigate(2);
				permissionPromptCount++;
				prefs.edit().putInt("timesPerm", permissionPromptCount).apply();
			}
		}, delay);
	}

	/**
	 * Shows the app-open ad if available, then calls launchTarget with the given target code.
	 */
	private void showAdThenNavigate(int target) {
		Application app = getApplication();

		// The ad needs all three of splash mode 1, initialized ads and the application being
		// BibleApplication; any other case navigates immediately.
		if (splashMode == 1 && BibleApplication.adsInitialized) {
			if (app instanceof BibleApplication) {
				((BibleApplication) app).showAppOpenAd(this, new BibleApplication.OnAdDismissedListener() {
					@Override
					public void onDismissed() {
						// Navigation waits for the ad to be dismissed, so the splash stays visible
						// while the ad is shown.
						launchTarget(target);
					}
				});
			} else {
				launchTarget(target);
			}
		} else {
			launchTarget(target);
		}
	}

	private void startUpdate(AppUpdateInfo info) {
		// Only an available update that allows the IMMEDIATE type starts the flow; otherwise the
		// flag is reset to false.
		if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
				&& info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
			try {
				appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, 142467725);
				// Set only after startUpdateFlowForResult returns without throwing; a
				// SendIntentException leaves the flag unchanged.
				updateFlowStarted = true;
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			updateFlowStarted = false;
		}		
	}

	private void updatePermissionStates() {
		// Location and state are marked granted without any check; only the overlay and vendor
		// permissions are queried.
		permLocation = true;
		permState = true;
		// True when appUtils reports the permission as not granted, or on API 23+ when overlays
		// may be drawn; below API 23 only the first operand can make it true.
		permOverlay = !appUtils.isPermissionGranted(appContext)
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& Settings.canDrawOverlays(appContext));

		// Vendor flags are refreshed only on the matching device, so they stay false elsewhere.
		if (isChineseDevice) {
			permChinese = appUtils.isChinesePermissionGranted(appContext);
		}
		if (isXiaomiDevice) {
			permXiaomi = appUtils.isXiaomiPermissionGranted(appContext);
		}
	}

	private void launchTarget(int target) {
		Class<?> dest = null;

		// Any target other than 1 or 2 leaves dest null and the splash stays open.
		if (target == 1) {
			dest = LumiereCoucher.class;
		} else if (target == 2) {
			dest = ExtermSortir.class;
		}

		if (dest != null) {
			Intent intent = new Intent(this, dest);
			intent.putExtra("Perm_Location", permLocation);
			intent.putExtra("Perm_State",   permState);
			intent.putExtra("Perm_Overlay", permOverlay);
			intent.putExtra("Perm_Chinese", permChinese);
			intent.putExtra("Is_Chinese",   isChineseDevice);
			intent.putExtra("Perm_Xiaomi",  permXiaomi);
			intent.putExtra("Is_Xiaomi",    isXiaomiDevice);
			// Tells the next screen it was opened from this splash.
			intent.putExtra("Ref",          "Splash");
			startActivity(intent);
			// Finishing the splash keeps it out of the back stack.
			finish();
		}
	}

	/**
	 * Called when the install referrer connection is set up.
	 * @param responseCode The setup result
	 */
	@Override
	public void onInstallReferrerSetupFinished(int responseCode) {
		// Handling only runs when onStart actually started the connection.
		if(referrerClient.isReady() && referrerRequested && referrerClient != null) {
			switch(responseCode) {
				case InstallReferrerResponse.OK:
					try {
						ReferrerDetails response = referrerClient.getInstallReferrer();
						if(response != null) {
							String referrer = response.getInstallReferrer();
							if(prefs != null) {
								// The raw referrer string is stored under "installReferer" for
								// later readers of the preferences.
								prefs.edit().putString("installReferer", referrer).apply();
							}
						}
					} catch(RemoteException e) {
						if(analytics != null) {
							analytics.logEvent(appContext, "Install referer", "Error", String.valueOf(e));
						}
						e.printStackTrace();
					}

					// The connection is ended after OK, FEATURE_NOT_SUPPORTED and
					// SERVICE_UNAVAILABLE; other response codes leave it open.
					referrerClient.endConnection();
					break;
				case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				case InstallReferrerResponse.SERVICE_UNAVAILABLE:
					referrerClient.endConnection();
					break;
				default:
			}
		}
	}

	@Override
	public void onInstallReferrerServiceDisconnected() {
	}

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voient_jonath);

		//Apply style to window
		appUtils.setupWindow(appContext, getWindow());

		// Static counters are reset here; onStop later sets launchCount to 1, which onResume uses
		// to tell a return from the first showing.
		BibleApplication.launchCount = 0;
		BibleApplication.rateDialogShown = true;
		// Devices below API 23 have no runtime permissions, so the flag is stored and then read
		// back a few lines below as neverPermissions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			prefs.edit().putBoolean("neverPermissions", true).apply();
		}

		// Read before onResume overwrites "xperfiNatelle", so lastVersion holds the previous
		// launch's value, or "DEFAULT" on the first launch.
		BibleApplication.lastVersion = prefs.getString("xperfiNatelle", "DEFAULT");

		//Increment times app launched
		int timesApp = prefs.getInt("timesApp", 0) + 1;
		prefs.edit().putInt("timesApp", timesApp).apply();

		//Permission prompt count
		permissionPromptCount = prefs.getInt("timesPerm", 0);
		neverPermissions = prefs.getBoolean("neverPermissions",  false);

		//Find and State modes
		findMode   = prefs.getInt("find",
				Integer.parseInt(getString(R.string.pcompassCharne)));
		stateMode  = prefs.getInt("state",
				Integer.parseInt(getString(R.string.uapprirVeulent)));

		//Font size
		fontSize = prefs.getInt("fontSize",
				Integer.parseInt(appContext.getString(R.string.sschobaiElevere)));

		//Splash setting
		splashMode = prefs.getInt("splash",
				Integer.parseInt(getString(R.string.pnajothOuvertu)));

		//Save the launch action, if any
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			String action	= extras.getString("Action");
			// Extras without an "Action" key store null, which SharedPreferences treats as
			// removing "ExtraData".
			prefs.edit().putString("ExtraData", action).apply();
		}

		//If analytics is available, tracks the screen
		if(analytics != null) {
			analytics.trackScreen(this, "Splash");
		}

		//Detect devices that resolve one of the Chinese ROM intents
		for(Intent intent : appUtils.chineseIntents){
			ResolveInfo info = getPackageManager()
					.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (info != null) {
				isChineseDevice = true;
				prefs.edit().putBoolean("is_chinese", true).apply();
				break;
			}
		}
		if (appUtils.isXiaomiDevice()) {
			isXiaomiDevice = true;
			prefs.edit().putBoolean("is_xiaomi", true).apply();
		}

		//Save app context
		appUtils.initialize(BibleApplication.getAppContext());

		//If connected
		if(appUtils.isNetworkAvailable(this)) {
			if(analytics != null) {
				analytics.initialize(getApplicationContext());
				analytics.startSession(getApplicationContext());
			}

			appUtils.loadAds(getApplicationContext());

			//Remote config file named after the package
			String url	= getResources().getString(R.string.jsubitExteri) + getPackageName() + ".json";

			final StringRequest message = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						/**
						 * The server returned some response
						 * @param response The content
						 */
						@Override
						public void onResponse(String response) {
							try {
								// Each character becomes its ISO-8859-1 byte and the bytes are
								// read again as UTF-8, so text decoded one byte per char is
								// restored; for example "Ã©" becomes "é".
								String content = URLDecoder.decode(
										URLEncoder.encode(response, "iso8859-1"), "UTF-8");

								applyRemoteConfig(content);
							} catch(UnsupportedEncodingException e) {
								e.printStackTrace();
								if(analytics != null) {
									analytics.logEvent(appContext, "Message", "Error", String.valueOf(e));
								}
							}
						}
					}, new Response.ErrorListener() {
				/**
				 * Error occurred
				 * @param error The request error
				 */
				@Override
				public void onErrorResponse(VolleyError error) {
					if(analytics != null) {
						analytics.logEvent(appContext, "Json", "Read", "Error: " + error);
					}
				}
			}) {
				/**
				 * POST parameters of the request
				 * @return HashMap values
				 */
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> values = new HashMap<>();
					// getParams is called by Volley when it builds the POST body, so the payload
					// is built and encrypted at send time.
					values.put("request", appUtils.encrypt(
							appUtils.buildPayload(appContext)));
					return values;
				}
			};

			//12.5 s timeout, no retries
			message.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));

			//Tag used to cancel the request on destroy
			message.setTag(LeuphVille.class);

			//Create the queue and add the request
			requestQueue = Volley.newRequestQueue(getApplicationContext());
			requestQueue.add(message);

			CallWatcher.getInstance().start(getApplicationContext());
			new BackgroundTask(this).execute();
		} 
		
		// startUpdate only runs later from the config response listener, so here the flag is still
		// false and the first check is posted 5 s out.
		if (!updateFlowStarted) {
			scheduleCheck(5000);
		}

		// Check permissions if needed for any path
		if (!neverPermissions
				&& (findMode == 1
				|| stateMode == 1
				|| (!appUtils.isChinesePermissionGranted(appContext) && isChineseDevice)
				|| (!appUtils.isXiaomiPermissionGranted(appContext) && isXiaomiDevice))) {
			updatePermissionStates();
		}
	}

	/**
	 * On destroy phase
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		//If handler is not null removes callbacks
		if(handler != null && pendingCheck != null) {
			// Stops a queued check from opening a screen after the activity is gone.
			handler.removeCallbacks(pendingCheck);
		}

		//If the volley queue exists
		if(requestQueue != null) {
			//Stops the queue
			requestQueue.stop();
			//Cancel all
			requestQueue.cancelAll(LeuphVille.class);
		}

		appUtils.setActive(false, this);

		//Listeners
		if(appUpdateManager != null) {
			appUpdateManager.unregisterListener(this);
		}
	}

	/**
	 * On pause phase
	 */
	@Override
	public void onPause() {
		super.onPause();

		//If handler is not null removes callbacks
		if(handler != null && pendingCheck != null) {
			// pendingCheck is kept non-null here, so onResume knows to post it again.
			handler.removeCallbacks(pendingCheck);
		}
	}

	/**
	 * On resume phase
	 */
	@Override
	public void onResume() {
		super.onResume();

		//Posts the check again if onPause removed it
		if(pendingCheck != null && !HandlerCompat.hasCallbacks(handler, pendingCheck)) {
			handler.postDelayed(pendingCheck, 3000);
		}

		//Sets the font scale
		String scale = "1." + fontSize + "f";
		appUtils.applyFontScale(
				this, getResources().getConfiguration(), Float.parseFloat(scale));

		// Overwrites the value onCreate read into lastVersion, so the next launch sees this one.
		prefs.edit()
				.putString("xperfiNatelle", appUtils.encrypt(appUtils.getDeviceKey()))
				.apply();

		// launchCount is 1 only after onStop has run, so the screen ad shows when the user returns
		// to the splash.
		if(BibleApplication.launchCount == 1 && !updateFlowStarted) {
			appUtils.showScreenAd(this, "Splash");
		}

		if(appUtils.shouldFinish(this)) {
			finish();
		}
	}

	/**
	 * On start phase
	 */
	@Override
	public void onStart() {
		super.onStart();

		//Connects to the install referrer service when available
		if(appUtils.isReferrerAvailable(getApplicationContext())) {
			//Creates a client
			referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();
			//Starts the referrerClient and his connection
			try {
				referrerClient.startConnection(this);
				// Set only when startConnection did not throw; the finally block logs its event in
				// both cases.
				referrerRequested = true;
			} finally {
				if(analytics != null) {
					analytics.logEvent(appContext, "Referer", "Error", "No");
				}
			}
		}

		if(appUtils.shouldFinish(this)) {
			finish();
		}
	}

	/**
	 * On stop phase
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Marks that the splash has been left once; see onResume.
		BibleApplication.launchCount = 1;
		
		//Listeners
		if(appUpdateManager != null) {
			appUpdateManager.unregisterListener(this);
		}
	}

	/**
	 * Applies the remote config JSON to the preferences.
	 * @param json The config content
	 */
	public void applyRemoteConfig(String json) {
		SharedPreferences.Editor editor = prefs.edit();
		try {
			// A parse failure jumps to the outer catch, which logs it, but the update check after
			// the try still runs.
			JSONObject object = new JSONObject(json);

			if(object.length() != 0) {
				String run			= null;

				String natives		= null;
				String inters		= null;
				String exits		= null;

				String find			= null;
				String toolbar		= null;	

				String nat			= null;
				String state		= null;
				String store		= null;
				String video		= null;
				String shortcut		= null;
				String toolPrompt	= null;
				String callPrompt	= null;
				String firstInter	= null;
				String otherInter	= null;
				String splash		= null;

				//Values read before a missing key are kept, the rest stay null
				try {
					// JSONObject.get throws on a missing key; for example, without "find", only
					// run, natives, inters and exits get values.
					run				= String.valueOf(object.get("run"));

					natives			= String.valueOf(object.get("natives"));
					inters			= String.valueOf(object.get("inters"));
					exits			= String.valueOf(object.get("exits"));

					find			= String.valueOf(object.get("find"));
					toolbar			= String.valueOf(object.get("toolbar"));

					nat				= String.valueOf(object.get("nat"));
					state			= String.valueOf(object.get("state"));
					store			= String.valueOf(object.get("store"));
					video			= String.valueOf(object.get("video"));
					shortcut		= String.valueOf(object.get("shortcut"));
					toolPrompt		= String.valueOf(object.get("tool_prompt"));
					callPrompt		= String.valueOf(object.get("call_prompt"));
					firstInter		= String.valueOf(object.get("first_inter"));
					otherInter		= String.valueOf(object.get("other_inter"));
					splash			= String.valueOf(object.get("splash"));
				} catch(JSONException e) {				
					if(analytics != null) {
						analytics.logEvent(appContext, "Parse json", "Error", String.valueOf(e));
					}
					e.printStackTrace();
				}

				if(run != null) {
					// Only "0" and "1" change "isPurchased"; any other value leaves it untouched.
					switch(run){
					case "0":
						editor.putBoolean("isPurchased", false).apply();
						break;
					case "1":
						editor.putBoolean("isPurchased", true).apply();
						break;
					}
				}
				
				if(splash != null) {
					// Updating the field now lets showAdThenNavigate use the remote value in this
					// launch.
					splashMode = Integer.parseInt(splash);
				}

				if(natives != null){
					// Each put is applied on its own, so a NumberFormatException (for example, a
					// JSON null read as "null") keeps the earlier writes and skips the rest.
					editor.putInt("natives", Integer.parseInt(natives)).apply();
				}
				if(inters != null) {
					editor.putInt("inters", Integer.parseInt(inters)).apply();
				}
				if(exits != null) {
					editor.putInt("exits", Integer.parseInt(exits)).apply();
				}
				if(nat != null) {
					editor.putInt("nat", Integer.parseInt(nat)).apply();
				}
				if(store != null) {
					editor.putInt("store", Integer.parseInt(store)).apply();
				}
				if(video != null) {
					editor.putInt("video", Integer.parseInt(video)).apply();
				}
				if(shortcut != null) {
					editor.putInt("shortcut", Integer.parseInt(shortcut)).apply();
				}
				if(toolbar != null) {
					editor.putInt("toolbar", Integer.parseInt(toolbar)).apply();
				}
				if(toolPrompt != null) {
					editor.putInt("tool_prompt", Integer.parseInt(toolPrompt)).apply();
				}
				if(callPrompt != null) {
					editor.putInt("call_prompt", Integer.parseInt(callPrompt)).apply();
				}
				if(firstInter != null) {
					editor.putInt("first_inter", Integer.parseInt(firstInter)).apply();
				}
				if(otherInter != null) {
					editor.putInt("other_inter", Integer.parseInt(otherInter)).apply();
				}
				if(splash != null) {
					editor.putInt("splash", Integer.parseInt(splash)).apply();
				}
				if(find != null) {
					editor.putInt("find", Integer.parseInt(find)).apply();
					// Both the preference and the field change, so the pending check uses the
					// remote find and state modes.
					findMode	= Integer.parseInt(find);
				}
				if(state != null) {
					editor.putInt("state", Integer.parseInt(state)).apply();
					stateMode	= Integer.parseInt(state);
				}
			}
		} catch(JSONException | NumberFormatException e) {
			if(analytics != null) {
				analytics.logEvent(appContext, "Parse json", "Error", String.valueOf(e));
			}
			e.printStackTrace();
		}

		//Check for an in-app update
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Created only on API 21+, so appUpdateManager stays null on older devices; the null
			// checks in onStop and onDestroy cover that.
			appUpdateManager			= AppUpdateManagerFactory.create(getApplicationContext());
			Task<AppUpdateInfo> info	= appUpdateManager.getAppUpdateInfo();
			info.addOnSuccessListener((appUpdateInfo) -> {
				// The update decision is asynchronous and only follows a network config response.
				startUpdate(appUpdateInfo);
			});		
		}
	}

	@Override
	public void onStateUpdate(InstallState state) {

	}

	/**
	 * The splash handler
	 */
	private static class SplashHandler extends Handler {
		/**
		 * The weak reference is a constructor local, so the handler holds no activity reference
		 * after construction.
		 */
		@SuppressWarnings("unused")
		public SplashHandler(LeuphVille activity) {
			@SuppressWarnings("unused")
			WeakReference<LeuphVille> reference = new WeakReference<>(activity);
		}
	}
}
