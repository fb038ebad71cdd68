/*
 * Sets up the keyboard app once per main process: it saves a static context, registers broadcast
 * receivers, and initializes preferences, Parse, the job creators, Fresco, Adjust and many
 * singleton managers in a fixed order. Two tasks are posted to the main looper so they run after
 * onCreate returns: loading the idioms repository and seeding the user dictionary. A readiness
 * signal is shared with callers through an InitListener. notifyReady fires it at most once per
 * process and records a preference so later launches skip the SIM country check. Activity
 * lifecycle callbacks count started activities to start and stop RewardStore on foreground and
 * background changes.
 */
package com.zenrelio.keyboard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.UserDictionary;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.android.inputmethod.compat.UserDictionaryCompatUtils;
import com.android.inputmethod.dictionarypack.EventHandler;
import com.android.inputmethod.dictionarypack.e;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.tracking.EventTracker;
import com.zenrelio.keyboard.managers.CloudSyncManager;
import com.zenrelio.keyboard.managers.IdiomsRepository;
import com.zenrelio.keyboard.font.FontManager;
import com.zenrelio.keyboard.inputmethod.SettingsAdapter;
import com.zenrelio.keyboard.signin.JobCreatorImpl;
import com.zenrelio.keyboard.language.LanguageManager;
import com.zenrelio.keyboard.sound.SoundManager;
import com.zenrelio.keyboard.sync.CloudSync;
import com.zenrelio.keyboard.sync.RewardStore;
import com.zenrelio.keyboard.analytics.ReferralReceiver;
import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;
import com.zenrelio.keyboard.app.main.ConnectivityChangeReceiver;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeStore;
import com.zenrelio.keyboard.o.WallpaperManager;

public class RedrawApplication extends HiltBaseApplication
        implements Thread.UncaughtExceptionHandler {

    /**
     * Assigned at the very start of onCreate, before the process check, so getContext returns the
     * application in every process; it is null until then.
     */
    private static Context appContext;

    /**
     * UserDictionary.Words.SHORTCUT exists only from API 16, so this flag decides whether that
     * column is queried and read.
     */
    public static final boolean sdkAtLeast16 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    private static final String[] PERSONAL_DICT_PROJECTION_BASIC =
            new String[] { UserDictionary.Words._ID, UserDictionary.Words.WORD };

    private static final String[] PERSONAL_DICT_PROJECTION_FULL =
            new String[] { UserDictionary.Words._ID, UserDictionary.Words.WORD,
                    UserDictionary.Words.SHORTCUT };

    /**
     * Picked once at class load, so the query projection and getShortcutAt always agree on whether
     * the shortcut column is present.
     */
    private static final String[] PERSONAL_DICT_PROJECTION = sdkAtLeast16 ?
            PERSONAL_DICT_PROJECTION_FULL : PERSONAL_DICT_PROJECTION_BASIC;

    private static final String TAG = RedrawApplication.class.getSimpleName();

    /**
     * Created on the main thread in checkSimCountry so the background SIM check can post
     * notifyReady back to that thread.
     */
    private Handler handler;
    /**
     * Receives the single onInitialized call made by notifyReady; it is replaced by
     * setInitListener and cleared by clearInitListener or 50 ms after checkSimCountry starts.
     */
    private InitListener initListener;
    /**
     * Once true, notifyReady and markInitDone return at once, so the listener is called and the
     * preference written at most once per process.
     */
    private boolean initDone;
    private boolean initialized;
    /**
     * uncaughtException forwards only when this is non-null; while it is null the call does
     * nothing.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private LifecycleCallbacks lifecycleCallbacks;

    public static Context getContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Passes the base context through LocaleHelper.setLocale with the fixed tag "tr" before
        // attaching it, so everything built on this context uses the returned one.
        super.attachBaseContext(LocaleHelper.setLocale(base, "tr"));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;

        // Any process whose name differs from the package name stops here, so none of the SDKs or
        // managers below are initialized in it.
        if (!isMainProcess()) {
            return;
        }

        // From Android O, most implicit broadcasts no longer reach manifest-declared receivers, so
        // these are registered in code and live as long as this process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceivers();
        }

        // Must come before every AppPreferences.getInstance call below, including the settings
        // adapter and the readiness check.
        AppPreferences.init(this);

        // static adapter
        com.android.inputmethod.latin.d.a_2.b(new SettingsAdapter(AppPreferences.getInstance()));

        // On the first launch, or on any launch where readiness was never signalled, the SIM check
        // runs and may call notifyReady later. Otherwise readiness is signalled here during
        // onCreate.
        if (!AppPreferences.getInstance().isDataLibsInit()) {
            checkSimCountry();
        } else {
            notifyReady();
        }

        // Parse first: CloudSyncManager.init already syncs the signed-in user
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getResources().getString(R.string.custom_app_id))
                .clientKey(getResources().getString(R.string.custom_client_key))
                .server(getResources().getString(R.string.custom_server))
                .build()
        );
        ParseInstallation.getCurrentInstallation().saveInBackground();
        ParseUser.enableRevocableSessionInBackground();

        CloudSync.init(this);
        GoogleApiHelper.initialize(this);
        CloudSyncManager.init(this);
        AnalyticsTracker.init(this);
        EventTracker.init(this);
        // Two creators are registered. The anonymous one handles only the "dictionary_job" tag and
        // returns null for any other tag, which leaves that tag to the other registered creator.
        JobManager.create(this).addJobCreator(new JobCreatorImpl());
        JobManager.create(this).addJobCreator(new JobCreator() {
            @Nullable
            @Override
            public Job create(@NonNull String tag) {
                switch (tag) {
                    case "dictionary_job":
                        return new e();
                    default:
                        return null;
                }
            }
        });
        // Only posts work to the main looper, so IdiomsRepository.init runs after onCreate
        // returns, not at this point.
        initModule(this);
        // RemoteConfigManager.init throws IllegalStateException on a second call, so it must stay
        // in this once-per-process path.
        RemoteConfigManager.init(this);

        // Downsampling is enabled only on Lollipop and later; older releases get Fresco's default
        // configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fresco.initialize(this, ImagePipelineConfig
                    .newBuilder(this)
                    .setDownsampleEnabled(true)
                    .build());
        } else {
            Fresco.initialize(this);
        }

        SoundManager.initialize(this);
        CustomThemeStore.init(this);
        CustomThemeManager.init(this);
        ThemeManager.init(this);
        LanguageManager.init(this);
        RewardStore.init();
        FontManager.init(this);
        WallpaperManager.init(this);

        // Only activities started after this registration are counted.
        lifecycleCallbacks = new LifecycleCallbacks();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        String yourAppToken = getResources().getString(R.string.adjust_app_token);
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        // Adjust is configured for the production environment; session resume and pause are
        // reported by LifecycleCallbacks for each activity.
        AdjustConfig config = new AdjustConfig(this, yourAppToken, environment);
        Adjust.onCreate(config);

        initialized = true;

        // Posted to the main looper, so the dictionary seeding runs after every initializer above
        // has finished.
        addPersonalDictWords();

        createNotificationChannel2(this);
    }

    /**
     * Reads the SIM country code off the main thread and stores whether the country needs GDPR
     * handling. If the code matches an entry in nonGdprCountryCodes, the flag is set false and
     * notifyReady is posted to the main thread. Any other non-empty code sets the flag true
     * without signalling readiness. An empty or missing code stores nothing and signals nothing.
     * In both of those last cases markDataLibsInit is not written, so the check runs again on the
     * next launch.
     */
    private void checkSimCountry() {
        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        handler = new Handler();

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String simCountryIso = null;
                if (telephonyManager != null) {
                    simCountryIso = telephonyManager.getSimCountryIso();
                    if (simCountryIso != null) Log.d("country ISO", simCountryIso);
                }
                // TextUtils.isEmpty covers both null and "", so a device with no readable SIM
                // leaves the GDPR flag untouched.
                if (TextUtils.isEmpty(simCountryIso)) return;

                final String[] nonGdprCountryCodes = getResources().getStringArray(R.array.nonGdprCountryCodes);
                for (String code : nonGdprCountryCodes) {
                    // An exact, case-sensitive match against each array entry; the first match
                    // wins and ends the task.
                    if (simCountryIso.equals(code)) {
                        AppPreferences.getInstance().setCountryGdpr(false);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyReady();
                            }
                        });
                        return;
                    }
                }
                AppPreferences.getInstance().setCountryGdpr(true);
            }
        });

        // A separate timer drops the registered listener 50 ms after the check starts, so a
        // notifyReady posted later reaches only a listener set after that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initListener = null;
            }
        }, 50L);
    }

    /**
     * The first call invokes the current listener, if any, and marks initDone. It then persists
     * markDataLibsInit so onCreate signals readiness directly on later launches. Every call after
     * that returns immediately.
     */
    public void notifyReady() {
        if (initDone) {
            return;
        }

        if (initListener != null) {
            initListener.onInitialized();
        }
        markInitDone();

        AppPreferences.getInstance().markDataLibsInit();
    }

    private void registerReceivers() {
        // connectivity change monitor
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new ConnectivityChangeReceiver(), filter);

        // installation referrer
        filter = new IntentFilter("com.android.vending.INSTALL_REFERRER");
        registerReceiver(new ReferralReceiver(), filter);

        // dictionary service
        filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction("com.android.inputmethod.dictionarypack.aosp.UPDATE_NOW");
        filter.addAction("com.android.inputmethod.dictionarypack.aosp.INIT_AND_UPDATE_NOW");
        // One EventHandler instance receives download completion, date change and the two
        // dictionary-pack update actions.
        registerReceiver(new EventHandler(), filter);
    }

    public void markInitDone() {
        if (initDone) {
            return;
        }

        initDone = true;
    }

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    public void clearInitListener() {
        this.initListener = null;
    }

    public interface InitListener {
        void onInitialized();
    }

    /**
     * Moves the shared cursor to position and returns that row's shortcut. It returns null below
     * API 16, where the column is absent from the projection, for a null cursor, or when position
     * is past the last row. getColumnIndexOrThrow throws IllegalArgumentException if the column is
     * missing.
     */
    private String getShortcutAt(Cursor cursor, int position) {
        if (!sdkAtLeast16) {
            return null;
        }
            if (null == cursor) return null;
            cursor.moveToPosition(position);
            if (cursor.isAfterLast()) return null;
            return cursor.getString(cursor.getColumnIndexOrThrow(UserDictionary.Words.SHORTCUT));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (null != defaultExceptionHandler) {
            defaultExceptionHandler.uncaughtException(t, e);
        }
    }

    private void onForeground() {
        RewardStore.getInstance().onStart();
    }

    private void onBackground() {
        RewardStore.getInstance().onStop();
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Number of activities started but not yet stopped. For example, A starts (1, onForeground
         * runs), B starts (2), A stops (1), B stops (0, onBackground runs).
         */
        private int activityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // ignore
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            if (activityCount == 1) {
                onForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Clamped at zero so a stop without a counted start cannot make the count negative and
            // skip a later foreground transition.
            activityCount = Math.max(activityCount - 1, 0);
            if (activityCount == 0) {
                onBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * The main process is named after the package. When the name lookup fails it returns "", so
     * the result is false and onCreate skips initialization.
     */
    private boolean isMainProcess() {
        String processName = getCurrentProcessName();
        String packageName = getPackageName();
        return processName.equals(packageName);
    }

    /**
     * Scans the running processes for this process's pid. It returns "" when the ActivityManager
     * is null or no entry matches.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        }
        return "";
    }

    /**
     * Runs on the main looper after onCreate, once per install, guarded by the isPersonalDictInit
     * preference. The parallel arrays pair shortcut j with word j, so the word array must be at
     * least as long as the shortcut array. Each pair whose shortcut is not already in the
     * locale-free user dictionary entries is added with frequency 250. If the dictionary query
     * returns no rows, every pair is added.
     */
    private void addPersonalDictWords() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!AppPreferences.getInstance().isPersonalDictInit()) {
                    final ContentResolver resolver = getContentResolver();
                    final Cursor cursor = resolver.query(
                            UserDictionary.Words.CONTENT_URI, PERSONAL_DICT_PROJECTION,
                            "locale is null", null,
                            "UPPER(" + UserDictionary.Words.WORD + ")");
                    String[] shotcutArr = getResources().getStringArray(R.array.personalDictShotcut);
                    String[] personalDicWordA = getResources().getStringArray(R.array.personalDictWord);
                    String word;
                    boolean wordExistFlag;

                    if (cursor != null && cursor.getCount() > 0) {
                        for (int j = 0; j < shotcutArr.length; j++) {
                            wordExistFlag = false;
                            // Each shortcut is compared with every row, so the cost is shortcuts
                            // times rows cursor reads.
                            for (int i = 0; i < cursor.getCount(); i++) {
                                // Below API 16 getShortcutAt always returns null, so no shortcut
                                // counts as present and every pair is added.
                                word = getShortcutAt(cursor, i);
                                if (word != null && word.equals(shotcutArr[j])) {
                                    wordExistFlag = true;
                                    break;
                                }
                            }
                            if (!wordExistFlag) {

                                try {
                                    UserDictionaryCompatUtils.addWord(getApplicationContext(), personalDicWordA[j], 250, shotcutArr[j], null);
                                } catch (IllegalArgumentException e) {
                                    Log.w(TAG, "add word to personal dictionary error", e);
                                    // The first IllegalArgumentException stops adding any later
                                    // pairs, but the init flag is still set below, so the skipped
                                    // pairs are not retried.
                                    break;
                                }

                            }
                        }
                    } else {
                        for (int j = 0; j < shotcutArr.length; j++) {

                            try {
                                UserDictionaryCompatUtils.addWord(getApplicationContext(), personalDicWordA[j], 250, shotcutArr[j], null);
                            } catch (IllegalArgumentException e) {
                                Log.w(TAG, "add word to personal dictionary error", e);
                                break;
                            }
                        }
                    }

                    try {
                        AppPreferences.getInstance().setPersonalDictInit(true);
                        // Stores the full shortcut array length, not the number actually added.
                        // With 3 pairs of which 1 already existed, 2 are added and 3 is stored.
                        AppPreferences.getInstance().setPersonalDictCount(shotcutArr.length);
                    } catch (Exception e) {
                        // preference write failures are ignored
                    }
                }
            }
        });

    }

    private void initModule(final Context context) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                IdiomsRepository.init(context);
            }
        });
    }

    /**
     * Only on O and later, where notification channels exist. Calling this on every launch is
     * allowed, because creating a channel with an existing id only updates its name and
     * description.
     */
    private void createNotificationChannel2(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Journey";
            String description = "journey levels";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("JourneyChannel", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }

}
