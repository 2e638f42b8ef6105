/*
 * Hosts the main screen: a bottom navigation bar that swaps five tab fragments in one container, a
 * side drawer for account, messages and settings, and an audio player bar. onCreate wires the
 * views and selects the news tab, which creates the news fragment that handleIntent later relies
 * on. It then registers the login receiver and RxBus subscriptions and starts requests for update
 * checks, remote config, follow labels and verification status. The red point on the drawer button
 * is shared by hasNewsBadge and hasMessageBadge and is hidden only when both are false. Drawer
 * rows open screens with request codes 1, 1006 and 1007, which onActivityResult uses to refresh
 * the account or clear badges.
 */
package com.fentedex.news.activity;

import android.accounts.Account;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.LoginReceiver;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.base2.ResourceHolder;
import com.fentedex.news.channel.ChannelRepository;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.channel.SavedManager;
import com.fentedex.news.config.AppConfig;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.AccountInfo;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.Country;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.MessageCountResponse;
import com.fentedex.news.data.NotifyMsg;
import com.fentedex.news.data.ParticipateInfo;
import com.fentedex.news.dialog.VerifyDialog;
import com.fentedex.news.fcm.DoneCallback;
import com.fentedex.news.fcm.NotificationPermissionHelper;
import com.fentedex.news.fcm.appops.BadgeManager;
import com.fentedex.news.fcm.PushHandler;
import com.fentedex.news.football.activity.SelectTeamActivity;
import com.fentedex.news.fragment.FootballTabFragment;
import com.fentedex.news.fragment.NewsFragment;
import com.fentedex.news.history.ReadHistoryActivity;
import com.fentedex.news.listening.DurationEvent;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.fragment.ListenHomeFragment;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.widget.AudioPlayerView;
import com.fentedex.news.myfollow.MyFollowingActivity;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.offline.OfflineActivity;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.service.LoginResultListener;
import com.fentedex.news.update.DownloadCallback;
import com.fentedex.news.update.DownloadTask;
import com.fentedex.news.user.SettingActivity;
import com.fentedex.news.user.UserInfoActivity;
import com.fentedex.news.util.NotificationPrefs;
import com.fentedex.news.util2.IoIoTransformer;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.KeyboardUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.ServiceLocator;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.video.ui.VideosFragment;
import com.fentedex.news.vskit.fragment.VskitListFragment;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.CommonListView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.netease.tech.uibus.UIBusService;
import com.news.player.core.PlayerManager;
import com.transsnet.news.more.common.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own navigation listener, click listener for the drawer rows, Firebase fetch
 * listener (onComplete) and back-press reset Runnable (run).
 */
public class MainActivity extends BaseActivity2 implements
		BottomNavigationView.OnNavigationItemSelectedListener,
		View.OnClickListener,
		OnCompleteListener<Void>, Runnable {
	/**
	 * Index of the tab on screen: 0 news, 1 football, 2 vskit, 3 video, 4 listening, and -1 before
	 * the first selection; choosing the current tab again refreshes its fragment instead of
	 * switching.
	 */
	public int currentTab = -1;
	private NewsFragment newsFragment;
	private FootballTabFragment footballFragment;
	private VideosFragment videosFragment;
	private VskitListFragment vskitFragment;
	private ListenHomeFragment listenFragment;
	public ImageView logoView;
	private AppBarLayout titleBar;
	/**
	 * Kept in step with the drawer by the listener registered in onCreate.
	 */
	boolean drawerOpened;
	DrawerLayout drawerLayout;
	private View offlineView;
	private View messageContainer;
	private CircleImageView userIcon;
	private ImageView countryFlag;
	private TextView loginText, registerHintText;
	private View msgView;
	TextView msgNumText;
	/**
	 * True for two seconds after the first back press; a second press in that window finishes the
	 * activity.
	 */
	private boolean backPressedOnce;
	/**
	 * Holds the RxBus subscriptions made in onCreate so onDestroy can dispose them together.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// An empty bundle is passed, so the base class gets no saved state to restore;
		// onSaveInstanceState likewise hands super a fresh bundle.
		super.onCreate(new Bundle());
		// Starts fetching followed labels early; the result goes to FollowLabelHelper and an RxBus
		// event, not to any view here.
		loadFollowLabels();
		AnalyticsReporter.logEvent("enter_app", "id", "page_main");
		setContentView(R.layout.activity_main);
		TextView tvTest = (TextView) findViewById(R.id.test_flag);
		tvTest.setVisibility(View.GONE);
		countryFlag = (ImageView) findViewById(R.id.main_country_flag);
		Country c = CountryManager.getCurrentCountry();
		if (c != null) {
			countryFlag.setImageResource(c.roundIcon);
		}
		titleBar = (AppBarLayout) findViewById(R.id.title_bar);
		// Looked up before the tab is selected below, because the navigation listener sets its
		// image.
		logoView = (ImageView) findViewById(com.facebook.R.id.title);
		redPointView = (ImageView) findViewById(R.id.main_red_point);
		messageText = (TextView) findViewById(R.id.message_text);
		historyText = (TextView) findViewById(R.id.history_text);
		bottomNav = (BottomNavigationView) findViewById(R.id.bottom_navigation);
		// A null tint list leaves the tab icons in their own drawable colours.
		bottomNav.setItemIconTintList(null);
		findViewById(R.id.about_us_container).setOnClickListener(this);

		// The listener is set before the news tab is selected so that selection runs
		// onNavigationItemSelected and creates newsFragment, which handleIntent later calls
		// directly.
		bottomNav.setOnNavigationItemSelectedListener(this);
		bottomNav.setSelectedItemId(R.id.tab_news);

		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				drawerOpened = true;
				AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "account_center");
			}

			@Override
			public void onDrawerClosed(@NonNull View drawerView) {
				drawerOpened = false;
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});

		offlineView = findViewById(R.id.offline);
		offlineView.setOnClickListener(this);
		messageContainer = findViewById(R.id.message_container);
		meIcon = (ImageView) findViewById(R.id.me_icon);

		meContainer = findViewById(R.id.me_container);
		// Opening the drawer also dismisses any popup shown over the me button and drops the
		// reference.
		meContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(GravityCompat.START);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

			}
		});
		userIcon = (CircleImageView) findViewById(R.id.draw_user_icon);
		loginText = (TextView) findViewById(R.id.register_login);
		registerHintText = (TextView) findViewById(R.id.register_hint);
		msgNumText = (TextView) findViewById(R.id.msg_num);
		msgView = findViewById(R.id.msg);
		msgView.setOnClickListener(this);
		findViewById(R.id.ll_container).setOnClickListener(this);

		saveModeSwitch = (SwitchCompat) findViewById(R.id.save_mode_switch);
		saveModeSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteConfigManager.isFeatureDisabled();
				setSaveModeChecked(saveModeSwitch.isChecked());
				AnalyticsReporter.logEvent("save_data", "noPic", String.valueOf(saveModeSwitch.isChecked()));
			}
		});

		// The switch starts from RemoteConfigManager.isFeatureDisabled().
		setSaveModeChecked(RemoteConfigManager.isFeatureDisabled());

		CommonListView cv = (CommonListView) findViewById(R.id.country_language_container);
		cv.setLeftImg(CountryManager.getCountryFlag());
		cv.setOnClickListener(this);
		// The country and language row is hidden when only one country is listed under the
		// "common" code, leaving nothing to switch to.
		if (CountryManager.getCountriesByCode("common").size() == 1) {
			cv.setVisibility(View.GONE);
		}
		findViewById(R.id.message_container).setOnClickListener(this);
		findViewById(R.id.saved_container).setOnClickListener(this);
		// For language "sw" the following row is hidden and gets no listener; the football tab is
		// removed for the same language further down.
		if ("sw".equals(CountryManager.getLanguageCode())) {
			findViewById(R.id.following_container).setVisibility(View.GONE);
		} else {
			findViewById(R.id.following_container).setOnClickListener(this);
		}
		findViewById(R.id.setting_container).setOnClickListener(this);
		findViewById(R.id.feedback_container).setOnClickListener(this);
		findViewById(R.id.history_container).setOnClickListener(this);

		// Show the audio player bar when a listening player is already active.
		ListeningPlayer listeningPlayer = PlayerServiceManager.getInstance().player;
		if (listeningPlayer != null) {
			// The stub is inflated at most once; after that the inflated AudioPlayerView is
			// reused.
			if (audioPlayerView == null) {
				ViewStub playerViewStub = ((ViewStub) findViewById(R.id.listening_audio_player_view));
				audioPlayerView = (AudioPlayerView) playerViewStub.inflate();
			}
			audioPlayerView.setPlayer(listeningPlayer);
			AudioPlayerView.setPlayState(listeningPlayer.getNotificationPlaybackState());
			audioPlayerView.applyProgress(listeningPlayer.getProgressPercent());
			audioPlayerView.showPlayer();
			// Progress refresh starts only while the player is active; otherwise the bar shows the
			// stored percent.
			if (listeningPlayer.isActive()) {
				audioPlayerView.refreshProgress();
			}
		}

		// After a login broadcast, follow labels are reloaded and the drawer's account views
		// refreshed; the receiver is unregistered in onDestroy.
		accountReceiver = new LoginReceiver(MainActivity.this, new AccountHelper.LoginCallback() {
			@Override
			public void onSuccess2() {
				loadFollowLabels();
				refreshAccountUi();
			}

			@Override
			public void onFailure2() {

			}
		});
		LoginReceiver receiver = accountReceiver;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.transsnet.news.ACCOUNTINFO_BROADCAST");
		receiver.localBroadcastManager.registerReceiver(receiver, filter);

		// Device binding and favourites sync wait five seconds after start-up, and the runnable
		// then removes itself from the main handler.
		ThreadUtils.postToMainDelayed(new Runnable() {
			@Override
			public void run() {
				AccountHelper.getInstance().bindDevice2();
				SavedManager.getInstance().syncFavorites();
				ThreadUtils.removeFromMain(this);
			}
		}, 5000);

		// Runs after the news tab has been selected, so newsFragment exists for any channel
		// selection the intent asks for.
		handleIntent(getIntent());

		// When the task wants a toast, any earlier checking toast is cancelled first so only one
		// is shown; the new one is stored statically for the next check to cancel.
		DownloadTask downloadTask = new DownloadTask(this);
		if (downloadTask.shouldToast) {
			if (DownloadTask.checkingToast != null) {
				DownloadTask.checkingToast.cancel();
			}
			DownloadTask.checkingToast = ToastUtils.showToastRes(R.string.checking_update);
		}
		// One config query is sent: for language "en" the key becomes "app_version_common_en", and
		// the response goes to DownloadCallback together with downloadTask.
		JSONArray array = new JSONArray();
		JSONObject obl = new JSONObject();
		try {
			obl.put("appId", "common");
			obl.put("namespace", "application");
			obl.put("operId", CountryManager.getOperatorId());
			obl.put("configKey", "app_version_common_" + CountryManager.getLanguageCode());
		} catch (JSONException e) {

		}
		array.put(obl);
		ApiFactory.createService(ApiService.class).getCommonConfig(array.toString()).enqueue(new DownloadCallback(downloadTask));
		try {
			// The activity is the completion listener, so onComplete below activates the fetched
			// values; an exception thrown here is swallowed and the fetch skipped.
			FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(this);
		} catch (Exception e) {
		}

		if (NotificationPrefs.isNotificationOn()) {
			// The keep-alive starter runs 300 ms later, and only when notifications are on.
			new Handler().postDelayed(new KeepAliveStarter(this), 300);
		}
		if ("sw".equals(CountryManager.getLanguageCode())) {
			bottomNav.getMenu().removeItem(R.id.tab_football);
		}
		ChannelRepository.requestChannels();
		// The count is handed to the UI thread before updateUnreadBadge touches views.
		NotificationPermissionHelper.fetchUnreadCount(new NotificationPermissionHelper.UnreadCountCallback() {
			@Override
			public void onResult(final int count) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUnreadBadge(count);
					}
				});
			}
		});

		// The verification check runs only for the "oldpac" channel, for languages other than "fr"
		// and "sw", and until the "show_verify_dialog" preference has been set to false.
		if ("oldpac".equals(AppConfig.getOriginalChannel())
				&& !"fr".equals(CountryManager.getLanguageCode())
				&& !"sw".equals(CountryManager.getLanguageCode())
				&& SharedPrefsProvider.getMainPrefs().getBoolean("show_verify_dialog", true)) {
			ApiFactory.createService(ApiService.class).getParticipateStatus(null, "1").compose(IoMainTransformer.INSTANCE).subscribe(
					new Observer<BaseResponse<ParticipateInfo>>() {
						@Override
						public void onSubscribe(Disposable d) {
						}

						@Override
						public void onNext(BaseResponse<ParticipateInfo> value) {
							// bizCode 10000 counts as success here as in loadFollowLabels; any
							// other code, missing data or an error leaves the preference set, so
							// the check repeats on the next launch.
							if (value.bizCode != 10000 || value.data == null) {
								return;
							}
							ParticipateInfo info = value.data;
							// Only statuses 1 to 4 show the dialog; 0, 5 and above just clear the
							// flag below.
							if (info.status > 0 && info.status < 5) {
								VerifyDialog verifyDialog = new VerifyDialog(MainActivity.this, info.status);
								verifyDialog.dialog.show();
								// With a window, the dialog content is set to its root view;
								// without one, the keyboard is hidden and the dialog dismissed at
								// once.
								Window window = verifyDialog.dialog.getWindow();
								if (window != null) {
									window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
									window.setContentView(verifyDialog.rootView);
								} else {
									KeyboardUtils.hideSoftInput(verifyDialog.inputEdit);
									verifyDialog.dialog.dismiss();
								}
							}
							// Any successful response clears the flag, whether or not the dialog
							// was shown, so later launches skip this request.
							SharedPrefsProvider.getMainPrefs().edit().putBoolean("show_verify_dialog", false).apply();
						}

						@Override
						public void onError(Throwable e) {
						}

						@Override
						public void onComplete() {
						}
					}
			);
			// Under the same condition, a push handled by PushHandler turns on the unread badge by
			// passing a count of 1.
			PushHandler.InstanceHolder.getInstance().listener = new DoneCallback() {
				@Override
				public void onDone() {
					updateUnreadBadge(1);
				}
			};
			RemoteConfigManager.fetchRemoteConfig();
		}
		// Each subscription goes into disposables so onDestroy releases all three at once.
		Disposable playerDisposable = RxBus.getDefault().toObservable(DurationEvent.class)
				.compose(SubscribeOnTransformer.instance)
				.subscribe(new MainAudioPlayerConsumer(this));
		disposables.add(playerDisposable);
		Disposable refreshDisposable = RxBus.getDefault().toObservable(ResourceHolder.class)
				.compose(SubscribeOnTransformer.instance)
				.subscribe(new MainUpdateConsumer(this));
		disposables.add(refreshDisposable);
		Disposable notifyMsgDisposable = RxBus.getDefault().toObservable(NotifyMsg.class)
				.compose(SubscribeOnTransformer.instance)
				.subscribe(new MainRefreshConsumer(this));
		disposables.add(notifyMsgDisposable);
	}

	/**
	 * Shows or hides the unread marker on the history row; the shared red point is turned off only
	 * when hasMessageBadge is also false. Example: a count of 0 while a message is unread clears
	 * the history icon but keeps the red point visible.
	 */
	private void updateUnreadBadge(int count) {
		if (count > 0) {
			hasNewsBadge = true;
			redPointView.setVisibility(View.VISIBLE);
			historyText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.red_circle, 0);
		} else {
			hasNewsBadge = false;
			historyText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			if (!hasMessageBadge) {
				redPointView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fetches the user's followed labels, flags every entry as followed, stores them through
	 * FollowLabelHelper and posts a FollowLabelHolder event on RxBus. A bizCode other than 10000
	 * throws inside doOnNext, ending the stream in onError, where it is ignored, so nothing is
	 * saved or posted.
	 */
	private void loadFollowLabels() {
		ApiService apiService = ApiFactory.createService(ApiService.class);
		Observable<BaseResponse<List<FollowLabelData>>> follows = apiService.userFollows(null)
				.compose(IoIoTransformer.INSTANCE);
		follows.doOnNext(listBaseResponse -> {
					if (listBaseResponse.bizCode != 10000) {
						throw new RuntimeException("bizcode err");
					}})
				.map(listBaseResponse -> listBaseResponse.data)
				.map(followLabelData -> {
					for (FollowLabelData data : followLabelData) {
						data.setFollowed(true);
					}
					return followLabelData;
				})
				.subscribe(new Observer<List<FollowLabelData>>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(List<FollowLabelData> listBaseResponse) {
						FollowLabelHelper.saveFollowLabels(listBaseResponse);
						FollowLabelData data = new FollowLabelData();
						data.id = "";
						RxBus.getDefault().post(new FollowLabelHolder(data));
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onComplete() {
					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before it is handled.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * A data URI is routed through UIBusService and nothing else runs; otherwise integer and
	 * boolean extras pick a tab or a news channel.
	 */
	private void handleIntent(Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			UIBusService uiBusService = ServiceLocator.getService(UIBusService.class);
			if (uiBusService != null) {
				uiBusService.openUri(data, intent.getExtras());
			}
			return;
		}
		// A value of 1 opens the "topic" channel in the news fragment and 2 selects the vskit tab;
		// the default -1 does neither.
		int defaultNavIndex = intent.getIntExtra("DEFAULT_NIVAGITION_ITEM", -1);
		if (defaultNavIndex == 1) {
			newsFragment.selectPageByChannelId("topic");
		} else if (defaultNavIndex == 2) {
			bottomNav.setSelectedItemId(R.id.tab_vskit);
		}
		// "myFollowing" takes precedence over "default_channel_item": it closes the drawer and
		// opens the "topic" channel.
		if (intent.getBooleanExtra("myFollowing", false)) {
			drawerLayout.closeDrawer(GravityCompat.START);
			newsFragment.selectPageByChannelId("topic");
		} else if (intent.getIntExtra("default_channel_item", -1) != -1) {
			// Shows the news tab directly and marks it current; if currentTab is already 0 when
			// showNewsTab runs, it refreshes instead of committing a transaction. Example:
			// default_channel_item 3 with DEFAULT_NIVAGITION_ITEM 0 ends on the news tab at the
			// "for_you" page.
			bottomNav.setSelectedItemId(R.id.tab_news);
			showNewsTab();
			currentTab = 0;
			drawerLayout.closeDrawer(GravityCompat.START);
			newsFragment.onResume();
			if (defaultNavIndex == 0) {
				newsFragment.selectPageByChannelId("for_you");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Account views are refreshed on every resume, which also requests the message count again
		// for a logged-in user.
		refreshAccountUi();
		// Posted to meContainer so the tip runs on a later main-loop pass rather than inside
		// onResume.
		meContainer.post(new CountryTipRunnable(this));
		BadgeManager.refresh(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered and the reference cleared, then all RxBus subscriptions are
		// disposed.
		if (accountReceiver != null) {
			LoginReceiver receiver = accountReceiver;
			receiver.localBroadcastManager.unregisterReceiver(receiver);
		}
		accountReceiver = null;
		RxBus.disposeComposite(disposables);
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the main activity's own exit animation after finishing.
		overridePendingTransition(R.anim.main_activity_in, R.anim.main_activity_out);
	}

	/**
	 * Logged out, the message row and counter are hidden and default texts and icons shown. Logged
	 * in, the message count is requested asynchronously while name and profile hint are set at
	 * once; the avatar loads only when both a URL and an ImageLoader are present, otherwise the
	 * previous image stays.
	 */
	public final void refreshAccountUi() {
		Account account = AccountHelper.getInstance().getAccount();
		if (account == null) {
			messageContainer.setVisibility(View.GONE);
			userIcon.setImageResource(R.drawable.me_logo);
			meIcon.setImageResource(R.drawable.ic_login);
			loginText.setText(R.string.login_or_reg);
			registerHintText.setText(R.string.register_hint);
			msgView.setVisibility(View.GONE);
			msgNumText.setVisibility(View.GONE);
		} else {
			Call callMsg = ApiFactory.createService(ApiService.class).getNewMessageCount();
			callMsg.enqueue(new Callback<MessageCountResponse>() {
				@Override
				public void onResponse(Call<MessageCountResponse> call, Response<MessageCountResponse> response) {
					// A cancelled call leaves the views as they are.
					if (call.isCanceled()) {
						return;
					}
					if (response.isSuccessful() && response.body() != null && response.body().isSuccessful()) {
						int msgCount = response.body().msgCount;
						// Counts are capped for display: 0 hides the counter, 1 to 9 show the
						// digit, and 12 shows "9+".
						if (msgCount == 0) {
							msgNumText.setVisibility(View.GONE);
						} else if (msgCount < 10) {
							msgNumText.setVisibility(View.VISIBLE);
							msgNumText.setText(String.valueOf(msgCount));
						} else {
							msgNumText.setVisibility(View.VISIBLE);
							msgNumText.setText("9+");
						}
						// Sets hasMessageBadge and the messages row marker; the red point is
						// hidden only if hasNewsBadge is also false.
						if (msgCount > 0) {
							hasMessageBadge = true;
							redPointView.setVisibility(View.VISIBLE);
							messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.red_circle, 0);
						} else {
							hasMessageBadge = false;
							messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
							if (!hasNewsBadge) {
								redPointView.setVisibility(View.GONE);
							}
						}
					} else {
						// An unsuccessful HTTP or business response is handled like a network
						// failure, clearing the message badge.
						onFailure(call, null);
					}
				}

				@Override
				public void onFailure(Call<MessageCountResponse> call, Throwable t) {
					if (!hasNewsBadge) {
						redPointView.setVisibility(View.GONE);
					}
					hasMessageBadge = false;
					messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
				}
			});
			// These run before the count request completes, so the message row is visible while
			// the count loads.
			msgView.setVisibility(View.VISIBLE);
			messageContainer.setVisibility(View.VISIBLE);
			String myName = AccountHelper.getInstance().getDisplayName();
			loginText.setText(myName);
			registerHintText.setText(R.string.edit_profile);
			String avatarUrl = AccountHelper.getInstance().getAvatarUrl();
			ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
			if (imageLoader != null) {
				if (!TextUtils.isEmpty(avatarUrl)) {
					imageLoader.loadImage(this, avatarUrl, userIcon, R.drawable.ic_login, R.drawable.ic_login);
				}
			}
		}
	}

	/**
	 * Shows the news fragment, creating and adding it on first use; if news is already current it
	 * only refreshes. Callers set currentTab afterwards, because this check reads the previous
	 * value.
	 */
	private void showNewsTab() {
		if (currentTab == 0) {
			newsFragment.refresh();
		} else {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			hideAllFragments(ft);
			if (newsFragment == null) {
				newsFragment = NewsFragment.getInstance();
				ft.add(R.id.fragment_contents, newsFragment);
			} else {
				ft.show(newsFragment);
			}
			// commitAllowingStateLoss lets the swap go through even after the activity state has
			// been saved.
			ft.commitAllowingStateLoss();
		}
		// The audio bar is only ever shown here, never hidden; see updateAudioPlayer.
		updateAudioPlayer(PlayerServiceManager.getInstance().player != null);
	}


	/**
	 * Same pattern as showNewsTab for the listening fragment (tab 4), and also resets the news tab
	 * icon to its home state.
	 */
	public final void showListeningTab() {
		if (currentTab == 4) {
			listenFragment.refresh();
		} else {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			hideAllFragments(ft);
			if (listenFragment == null) {
				listenFragment = ListenHomeFragment.newInstance();
				ft.add(R.id.fragment_contents, listenFragment);
			} else {
				ft.show(listenFragment);
			}
			ft.commitAllowingStateLoss();
		}
		updateNewsTabIcon(false);
		updateAudioPlayer(PlayerServiceManager.getInstance().player != null);
	}

	private void setSaveModeChecked(boolean checked) {
		saveModeSwitch.setChecked(checked);
	}

	/**
	 * Switches the news tab between its home and refresh icon and title. A refresh request is
	 * ignored unless the news tab is selected, while a reset always applies. Example: called with
	 * true while the video tab is selected, nothing changes.
	 */
	public final void updateNewsTabIcon(boolean isRefresh) {
		MenuItem item = bottomNav.getMenu().findItem(R.id.tab_news);
		int selectedItemId = bottomNav.getSelectedItemId();
		if (isRefresh && R.id.tab_news != selectedItemId) {
			return;
		}
		if (!isRefresh) {
			item.setIcon(R.drawable.selector_home_bottom);
			item.setTitle(R.string.home);
		} else {
			item.setIcon(R.drawable.selector_refresh_bottom);
			item.setTitle(R.string.refresh);
		}
	}

	/**
	 * Hides every tab fragment created so far; the null checks skip fragments never created.
	 */
	private void hideAllFragments(FragmentTransaction ft) {
		if (newsFragment != null) {
			ft.hide(newsFragment);
		}
		if (footballFragment != null) {
			ft.hide(footballFragment);
		}
		if (videosFragment != null) {
			ft.hide(videosFragment);
		}
		if (vskitFragment != null) {
			ft.hide(vskitFragment);
		}
		if (listenFragment != null) {
			ft.hide(listenFragment);
		}
	}

	@Override
	public void onClick(View v) {
		// Every row except the country row reports an analytics event before acting. The request
		// codes 1, 1006 and 1007 used here are matched in onActivityResult.
		switch (v.getId()) {
			case R.id.about_us_container: {
				AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_about_us");
				UIBusService uiBusService = ServiceLocator.getService(UIBusService.class);
				// The page address carries the current language and country codes as query
				// parameters.
				uiBusService.openUri(Uri.parse("https://www.news-app.example/about?lang=" +
						CountryManager.getLanguageCode() + "&country=" + CountryManager.getCountryCode()), null);
			}
			break;
			case R.id.country_language_container:
				startActivity(new Intent(this, CountryManagerActivity.class));
				break;
			case R.id.feedback_container: {
				AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_feedback");
				UIBusService uiBusService = ServiceLocator.getService(UIBusService.class);
				uiBusService.openUri(Uri.parse("https://www.news-app.example/feedback?lang=" +
						CountryManager.getLanguageCode() + "&country=" + CountryManager.getCountryCode()), null);
			}
			break;
			case R.id.following_container:
				AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_myfollowing");
				startActivity(new Intent(this, MyFollowingActivity.class));
				break;
			case R.id.history_container:
				AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_history");
				startActivityForResult(new Intent(this, ReadHistoryActivity.class), 1006);
				break;
			case R.id.ll_container:
				// Without an account the row starts login and refreshes the drawer if an account
				// comes back; with one it opens the profile screen, filling extras from
				// accountInfo when that is loaded.
				Account account = AccountHelper.getInstance().getAccount();
				if (account == null) {
					AccountHelper.getInstance().login(MainActivity.this, new LoginResultListener() {
						@Override
						public void onLoginResult(Account account, boolean isLogin) {
							if (account != null) {
								refreshAccountUi();
							}
						}
					});
				} else {
					Intent intent = new Intent(this, UserInfoActivity.class);
					AccountInfo info = AccountHelper.getInstance().accountInfo;
					if (info != null && account != null) {
						intent.putExtra("first_name", info.firstName);
						intent.putExtra("last_name", info.lastName);
						intent.putExtra("account_number", AccountHelper.getInstance().getDisplayName());
						intent.putExtra("email", info.email);
						intent.putExtra("date_of_birth", info.birthday);
						intent.putExtra("gender", info.gender);
						intent.putExtra("nick_name", info.nickname);
						intent.putExtra("avatar", info.avatar);
					}
					startActivityForResult(intent, 1);
				}
				// Reported in both branches, with a null page id unlike the other rows.
				AnalyticsReporter.reportNewsEvent(null, null, "button_click", "refer_personal_center");
				break;
			case R.id.message_container:
				AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_message");
				startActivityForResult(new Intent(this, MessageActivity.class), 1007);
				break;
			case R.id.msg:
				// This entry builds its event through ReportEventBuilder, then opens the same
				// screen with the same request code as the message row.
				ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
				builder.action = "button_click";
				builder.referrer = "message";
				AnalyticsReporter.reportEvent(builder.build());
				startActivityForResult(new Intent(this, MessageActivity.class), 1007);
				break;
			case R.id.offline:
				AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_offline");
				OfflineActivity.startWithTab(this, 0);
				break;
			case R.id.saved_container:
				AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_saved");
				OfflineActivity.startWithTab(this, 1);
				break;
			case R.id.setting_container:
				AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_setting");
				startActivity(new Intent(this, SettingActivity.class));
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the profile screen returns OK, account info is fetched again and the drawer
		// refreshed on success.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			AccountHelper.getInstance().fetchAccountInfo(new AccountHelper.LoginCallback() {
				@Override
				public void onSuccess2() {
					refreshAccountUi();
				}

				@Override
				public void onFailure2() {

				}
			});
		}
		// Returning from history reapplies the news badge from RemoteConfigManager.attemptCount;
		// any value above zero shows it.
		if (requestCode == 1006) {
			updateUnreadBadge(RemoteConfigManager.attemptCount);
		}
		// Returning from messages clears the counter and message badge whatever the result code,
		// and marks everything read through BadgeManager.
		if (requestCode == 1007) {
			msgNumText.setVisibility(View.GONE);
			BadgeManager.markAllRead(true);
			hasMessageBadge = false;
			messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			if (!hasNewsBadge) {
				redPointView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A back press that the video player takes (leaving full screen) goes no further.
		if (PlayerManager.getInstance(App.instance).handleBackPressed()) {
			return;
		}
		// The first press shows the toast and sets the flag, and run clears it 2000 ms later; a
		// second press within those two seconds finishes the activity, a later one shows the toast
		// again.
		if (backPressedOnce) {
			finish();
		} else {
			Toast.makeText(this, R.string.again, Toast.LENGTH_SHORT).show();
			backPressedOnce = true;
			new Handler().postDelayed(this, 2000);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A fresh bundle is passed, so nothing the base class writes reaches outState.
		super.onSaveInstanceState(new Bundle());
	}

	@Override
	public final void onComplete(@NonNull Task<Void> task) {
		// On a successful fetch the values are activated and two flags copied into
		// App.preferenceStore and the main shared preferences; a failed fetch changes nothing.
		if (task.isSuccessful()) {
			FirebaseRemoteConfig.getInstance().activateFetched();
			boolean newsA = FirebaseRemoteConfig.getInstance().getBoolean("latest_news_a");
			App.preferenceStore.setBoolean("latest_news_a", newsA);

			boolean rfu = FirebaseRemoteConfig.getInstance().getBoolean("report_for_you_remote_config");

			SharedPrefsProvider.getMainPrefs().edit().putBoolean("rfu_old_remote_config", rfu).apply();

		}
	}

	/**
	 * update audio player
	 *
	 * @param isShow whether a listening player is active
	 */
	private void updateAudioPlayer(boolean isShow) {
		// A false argument does nothing; the video tab hides the bar itself.
		if (isShow) {
			if (audioPlayerView != null)
				audioPlayerView.showPlayer();
			return;
		}
	}

	@Override
	public void run() {
		// Posted from onBackPressed with a 2000 ms delay, this ends the double-press window.
		backPressedOnce = false;
	}

	/**
	 * Public so AddBadgeRunnable can reach the menu view inside it.
	 */
	public BottomNavigationView bottomNav;
	/**
	 * One red point shared by the news and message badges; it is hidden only when hasNewsBadge and
	 * hasMessageBadge are both false.
	 */
	ImageView redPointView;
	private TextView historyText;
	TextView messageText;
	private SwitchCompat saveModeSwitch;
	View meContainer;
	private ImageView meIcon;

	/**
	 * Removes a badge AddBadgeRunnable put on a tab, found by its -1234 tag. The scan runs from
	 * last child to first and stops after one removal, so when a tab has two badges, a call
	 * removes the newer one.
	 */
	final void removeBadgeView(@IdRes int tabId) {
		BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
		View view = menuView.findViewById(tabId);
		if (view instanceof FrameLayout) {
			FrameLayout frameLayout = (FrameLayout) view;
			for (int i = frameLayout.getChildCount() - 1; i >= 0; --i) {
				View child = frameLayout.getChildAt(i);
				Object tag = child.getTag();
				if (tag instanceof Integer && ((Integer) tag) == -1234) {
					frameLayout.removeView(child);
					break;
				}
			}
		}
	}

	/**
	 * Dismissed and cleared when the me button opens the drawer.
	 */
	PopupWindow popupWindow;
	AudioPlayerView audioPlayerView;
	LoginReceiver accountReceiver;
	boolean hasNewsBadge, hasMessageBadge;

	/**
	 * Returning true for every item keeps the tapped item shown as selected.
	 */
	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case R.id.tab_news: {
				AnalyticsReporter.reportNewsEvent(null, null, "button_click", "tab_news");

				logoView.setImageResource(R.drawable.news_logo);
				showNewsTab();
				currentTab = 0;
				break;
			}
			case R.id.tab_football: {
				AnalyticsReporter.reportNewsEvent(null, null, "button_click", "tab_football");

				logoView.setImageResource(R.drawable.news_logo);
				// The team picker opens only on the first football tap, after which the stored
				// flag is set to false.
				if (RemoteConfigManager.getFirstClickFootball()) {
					SelectTeamActivity.start(this);
					RemoteConfigManager.setFirstClickFootball(false);
				}
				// Reselecting the current tab refreshes its fragment; otherwise the others are
				// hidden and this one is added on first use or shown.
				if (currentTab == 1) {
					footballFragment.refresh();
				} else {
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					hideAllFragments(ft);
					if (footballFragment == null) {
						footballFragment = FootballTabFragment.getInstance();
						ft.add(R.id.fragment_contents, footballFragment);
					} else {
						ft.show(footballFragment);
					}
					ft.commitAllowingStateLoss();
				}
				updateAudioPlayer(PlayerServiceManager.getInstance().player != null);
				currentTab = 1;
				break;
			}
			case R.id.tab_video: {
				logoView.setImageResource(R.drawable.news_logo);
				AnalyticsReporter.reportNewsEvent(null, null, "button_click", "tab_video");
				if (currentTab == 3) {
					videosFragment.refresh();
				} else {
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					hideAllFragments(ft);
					if (videosFragment == null) {
						videosFragment = VideosFragment.newInstance();
						ft.add(R.id.fragment_contents, videosFragment);
					} else {
						ft.show(videosFragment);
					}
					ft.commitAllowingStateLoss();
				}
				updateNewsTabIcon(false);
				// Video is the only tab that hides the audio bar.
				if (audioPlayerView != null) {
					audioPlayerView.hidePlayer();
				}
				currentTab = 3;
				break;
			}
			case R.id.tab_vskit: {
				AnalyticsReporter.reportNewsEvent(null, null, "button_click", "tab_vskit");

				if (currentTab == 2) {
					vskitFragment.refresh();
				} else {
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					hideAllFragments(ft);
					if (vskitFragment == null) {
						vskitFragment = VskitListFragment.newInstance();
						ft.add(R.id.fragment_contents, vskitFragment);
					} else {
						ft.show(vskitFragment);
					}
					ft.commitAllowingStateLoss();
				}
				updateNewsTabIcon(false);
				updateAudioPlayer(PlayerServiceManager.getInstance().player != null);

				// The vskit tab uses its own logo; every other tab sets news_logo.
				logoView.setImageResource(R.drawable.vskit_logo);
				currentTab = 2;
				break;
			}
			case R.id.tab_listening: {
				logoView.setImageResource(R.drawable.news_logo);
				AnalyticsReporter.reportNewsEvent(null, null, "button_click", "tab_listen");

				// currentTab is set only after showListeningTab, which compares against the
				// previous value to choose between refresh and switch.
				showListeningTab();
				currentTab = 4;
				break;
			}
			default:
		}
		return true;
	}
}
