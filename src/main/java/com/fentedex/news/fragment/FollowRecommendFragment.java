/*
 * Shows a row of follow tabs and a child fragment for the selected tab. The tab list comes from
 * JSON cached in shared preferences or, when that cache is missing or empty, from a remote config
 * request whose result is also cached. Entries with a version above CURRENT_CONFIG_VERSION are
 * dropped on both paths. Selecting a tab hides every cached child and shows or adds that tab's
 * fragment in one transaction. A counter of followed topics is refreshed on resume, on view
 * creation and on two event-bus events, which are subscribed only between onResume and onPause.
 */
package com.fentedex.news.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.adapter.FollowTabAdapter;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.CommonConfigResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.base2.FlagHolder;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.myfollow.MyFollowingActivity;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐
 */
public final class FollowRecommendFragment extends NewsBaseFragment {

  /**
   * Must match the literal key newInstance writes into the arguments.
   */
  private static final String KEY_TYPE = "type";
  public static final String FRAGMENT_FOLLOW = "Follow";
  /**
   * When the "type" argument equals this, isExplore becomes true in onCreate.
   */
  public static final String ACTIVITY_EXPLORE = "Explore";

  public static final Companion Companion = new Companion((byte) 0);

  private String type;

  private Animator animator;
  private boolean isExplore;

  /**
   * 缓存当前app support的版本号，超过这个版本的配置不做支持
   */
  private int CURRENT_CONFIG_VERSION = 1;

  /**
   * Keyed by channelId with weak references, so a child that has been garbage collected is rebuilt
   * the next time its tab is selected.
   */
  private final HashMap<String, WeakReference<Fragment>> fragmentsMap = new HashMap<>();
  /**
   * The adapter receives this same list instance, and bindData clears and refills it on each bind.
   */
  private final ArrayList<ChannelData> tabs = new ArrayList<>();

  /**
   * Created in onCreateView; callbacks null-check it because network results can arrive when it is
   * not set.
   */
  private LoadService<?> loadService;

  private CompositeDisposable compositeDisposable;

  /**
   * In-flight guard: set true before a remote request and reset in both the success and the error
   * callback, so only one request runs at a time.
   */
  private boolean getChannelFromRemote;
  private final FollowTabAdapter.OnFollowTabSelectListener onSelectListener =
          new FollowTabAdapter.OnFollowTabSelectListener() {
    @Override
    public void onTabSelected(ChannelData channelData) {
      // Each tab click is reported with the channel id before the content switches.
      AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder()
              .setFromType(channelData.channelId)
              .setAction("button_click")
              .setReferrer("channel_topic")
              .build());
      FragmentTransaction ft = getChildFragmentManager().beginTransaction();
      // Hiding every cached child first leaves only the selected tab's fragment visible after the
      // commit.
      hideContents(ft);
      WeakReference<Fragment> weakReference = fragmentsMap.get(channelData.channelId);
      Fragment fragment = weakReference != null ? weakReference.get() : null;
      if (fragment == null) {
        // The match ignores case, so any casing of this id opens the ranking fragment instead of a
        // topics fragment.
        if ("popular_on_more".equalsIgnoreCase(channelData.channelId)) {
          RankingTopicsFragment rankingTopicsFragment =
                  RankingTopicsFragment.Companion.newInstance(channelData);
          weakReference = new WeakReference<Fragment>(rankingTopicsFragment);
          fragmentsMap.put(channelData.channelId, weakReference);
          fragment = rankingTopicsFragment;
          ft.add(R.id.container, fragment);
        } else {
          FollowTopicsFragment followTopicsFragment =
                  FollowTopicsFragment.Companion.create(channelData);
          weakReference = new WeakReference<Fragment>(followTopicsFragment);
          fragmentsMap.put(channelData.channelId, weakReference);
          fragment = followTopicsFragment;
          ft.add(R.id.container, fragment);
        }
      } else {
        if (fragment.isAdded()) {
          ft.show(fragment);
        } else {
          ft.add(R.id.container, fragment);
        }
      }

      // Unlike commit, this does not throw if the state was already saved, but the change can be
      // lost on restore.
      ft.commitAllowingStateLoss();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(new Bundle());

    if (getArguments() != null) {
      type = getArguments().getString(KEY_TYPE);
      isExplore = ACTIVITY_EXPLORE.equals(type);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshStartReadingBtn();
    // The subscriptions made here are disposed in onPause, so bus events update the counter only
    // while the fragment is resumed.
    registRxbus();
  }

  @Override
  public void onPause() {
    super.onPause();
    RxBus.disposeComposite(compositeDisposable);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      ((RecyclerView) getView().findViewById(com.fentedex.news.R.id.tabLayout)).scrollToPosition(0);
      loadTabs();
    }
  }

  private void registRxbus() {
    Disposable disposable = RxBus.getDefault().toObservable(FollowLabelHolder.class)
            .compose(RxTransformers.<FollowLabelHolder>defaultTransformer())
            .subscribe(new Consumer<FollowLabelHolder>() {
      @Override
      public void accept(FollowLabelHolder followLabelHolder) {
        refreshStartReadingBtn();
      }
    });

    Disposable disposable2 = RxBus.getDefault().toObservable(FlagHolder.class)
            .compose(RxTransformers.<FlagHolder>defaultTransformer())
            .subscribe(new Consumer<FlagHolder>() {
      @Override
      public void accept(FlagHolder flagHolder) {
        refreshStartReadingBtn();
      }
    }, NoOpConsumer.INSTANCE);
    // A fresh composite is made on every resume; onPause disposes the previous one.
    compositeDisposable = new CompositeDisposable();
    compositeDisposable.addAll(disposable, disposable2);
  }

  private void refreshStartReadingBtn() {
    List<FollowLabelData> list = FollowLabelHelper.getFollowCache();

    // Only topics and special coverages count as followed topics
    List<FollowLabelData> filterList = new ArrayList<>();
    for (FollowLabelData item : list) {
      // Example: a cache holding two Tag entries and one entry of another type counts 2.
      if ("SpCoverage".equals(item.followType) || "Tag".equals(item.followType)) {
        filterList.add(item);
      }
    }

    if (filterList.size() == 0) {
      LinearLayout linearLayout = (LinearLayout) getView().findViewById(com.fentedex.news.R.id.topics_following);
      // 8 is View.GONE, so the counter row is hidden when nothing is followed; 0 is View.VISIBLE
      // in the other branches.
      linearLayout.setVisibility(8);
    } else if(filterList.size() == 1) {
      TextView textView = (TextView) getView().findViewById(com.fentedex.news.R.id.topics_num);
      textView.setText((CharSequence)"1");
      textView = (TextView) getView().findViewById(com.fentedex.news.R.id.topics_text);
      textView.setText((CharSequence)this.getString(com.transsnet.news.more.common.R.string.topic_following));
      LinearLayout linearLayout = (LinearLayout) getView().findViewById(com.fentedex.news.R.id.topics_following);
      linearLayout.setVisibility(0);
    } else {
      TextView textView = (TextView) getView().findViewById(com.fentedex.news.R.id.topics_num);
      textView.setText((CharSequence)String.valueOf(filterList.size()));
      textView = (TextView) getView().findViewById(com.fentedex.news.R.id.topics_text);
      textView.setText((CharSequence)this.getString(com.transsnet.news.more.common.R.string.topics_following));
      LinearLayout linearLayout = (LinearLayout) getView().findViewById(com.fentedex.news.R.id.topics_following);
      linearLayout.setVisibility(0);
    }

  }

  public Animator getAnimator() {
    return animator;
  }

  public void setAnimator(Animator animator) {
    this.animator = animator;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View inflate = inflater.inflate(com.transsnet.news.more.common.R.layout.fragment_follow_recommend, container, false);
    // Loading is the default state, so the wrapped layout shows a loading view until bindData
    // calls showSuccess or a failure state is shown.
    loadService = new LoadServiceBuilder.Builder()
            .addCallback(new LoadingCallback())
            .addCallback(new EmptyCallback(0, com.transsnet.news.more.common.R.string.no_related_try_again))
            .addCallback(new ErrorCallback())
            .addCallback(new NetworkErrorCallback())
            .setDefaultCallback(LoadingCallback.class)
            .build()
            .register(inflate, new LoadCallback.OnReloadListener() {
              @Override
              public void onReload(View v) {
                if (loadService != null) {
                  loadService.showCallback(LoadingCallback.class);
                }
                loadTabs();
              }
            });
    // The returned view is the load layout wrapping the inflated one, so getView() later returns
    // that wrapper and lookups go through it.
    return loadService != null ? (View)loadService.getLoadLayout() : null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initView reads getView(), so it can only run once onCreateView has returned a view.
    initView();
    loadTabs();
  }

  private void initView() {
    LinearLayout linearLayout = (LinearLayout) getView().findViewById(com.fentedex.news.R.id.topics_following);
    linearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg) {
        startActivity(new Intent(getActivity(), MyFollowingActivity.class));
      }
    });
    refreshStartReadingBtn();
  }

  private void hideContents(FragmentTransaction transaction) {
    for (Map.Entry<String, WeakReference<Fragment>> entry : fragmentsMap.entrySet()) {
      // Entries whose fragment was collected stay in the map and are skipped here.
      Fragment fragment = entry.getValue().get();
      if (fragment != null) {
        transaction.hide(fragment);
      }
    }

  }

  @SuppressLint({"CheckResult"})
  private void loadTabs() {
    boolean remote = false;
    SharedPreferences prefer = SharedPrefsProvider.getMainPrefs();
    String cache = prefer.getString(SharedPrefsProvider.followTabsCache, "");
    // Emptiness is checked on the parsed list before version filtering, so a cache whose every
    // entry is too new binds an empty tab list and skips the remote bind.
    if (cache.length() > 0) {
      Gson gson = new Gson();

      ArrayList<ChannelData> data = (ArrayList)gson.fromJson(cache, (new ChannelListTypeToken()).getType());
      if (!((Collection)data).isEmpty()) {
        Iterator iterator = data.iterator();

        while(iterator.hasNext()) {
          ChannelData item = (ChannelData)iterator.next();
          // Example: cached entries with versions 1 and 2 against CURRENT_CONFIG_VERSION 1 leave
          // only the version-1 entry.
          if (item.version > CURRENT_CONFIG_VERSION) {
            iterator.remove();
          }
        }

        this.bindData((List)data);
      } else {
        remote = true;
      }
    } else {
      remote = true;
    }

    // The remote request is always attempted; remote only decides whether its result is bound, or
    // merely written to the cache for the next load.
    this.getChannelFromRemote(remote);
  }

  /**
   * Setting this to true from outside blocks every remote request until a callback resets it, and
   * no callback comes when no request is in flight.
   */
  public boolean getGetChannelFromRemote() {
    return getChannelFromRemote;
  }

  public void setGetChannelFromRemote(boolean getChannelFromRemote) {
    this.getChannelFromRemote = getChannelFromRemote;
  }

  @SuppressLint({"CheckResult"})
  private void getChannelFromRemote(final boolean shouldBind) {
    try {
      // A call made while a request is in flight does nothing, so its shouldBind value is dropped.
      if (!getChannelFromRemote) {
        getChannelFromRemote = true;
        JSONArray jsonArray = new JSONArray();
        // Example: language code "en" gives the key "topic_channels_version_en"; only response
        // items with exactly this key are used.
        final String configKey = "topic_channels_version_" + CountryManager.getLanguageCode();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appId", "common");
        jsonObject.put("namespace", "application");
        jsonObject.put("operId", CountryManager.getOperatorId());
        jsonObject.put("configKey", configKey);
        // The request body is a JSON array holding this single config query.
        jsonArray.put(jsonObject);
        ApiService apiService = ApiFactory.createService(ApiService.class);
        Observable observable = apiService
                .getCommonConfigObsevable(jsonArray.toString())
                .compose(RxTransformers.ioToMainTransformer());
        observable.subscribe(new Consumer() {
          @Override
          public final void accept(Object o) {
            BaseResponse response = (BaseResponse) o;
            // The guard is reset before parsing, so a later call can start a new request even if
            // parsing fails.
            getChannelFromRemote = false;
            List list = (List) response.data;
            ArrayList data = null;
            for (CommonConfigResponse item : (List<CommonConfigResponse>) list) {
              if (configKey.equals(item.getConfigKey())) {
                String configValue = item.getConfigValue();
                if (configValue != null) {
                  Gson gson = new Gson();
                  data = (ArrayList) gson.fromJson(configValue, (new RemoteChannelListTypeToken()).getType());
                  if (data != null) {
                    Iterator iterator = data.iterator();

                    while (iterator.hasNext()) {
                      ChannelData cdata = (ChannelData) iterator.next();
                      if (cdata.version > CURRENT_CONFIG_VERSION) {
                        iterator.remove();
                      }
                    }

                    if (!((Collection) data).isEmpty()) {
                      // The unfiltered config value is cached, and loadTabs filters it again by
                      // version when it reads it back.
                      SharedPrefsProvider.getMainPrefs().edit().putString(SharedPrefsProvider.followTabsCache, configValue).apply();
                      if (shouldBind) {
                        bindData((List) data);
                      }
                    }
                  }
                }
              }
            }
            // The empty view appears when no matching key was found, its value parsed to null, or
            // filtering left no supported entry.
            if ((data == null || data.isEmpty()) && shouldBind) {
              if (loadService != null) {
                loadService.showCallback(EmptyCallback.class);
              }
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public final void accept(Throwable e) {
            // On failure with shouldBind false the error is ignored, so tabs already bound from
            // the cache stay on screen.
            getChannelFromRemote = false;
            if (shouldBind) {
              // Connection and DNS failures show the network-error view; any other throwable shows
              // the generic error view.
              if (e instanceof ConnectException || e instanceof UnknownHostException) {
                if (loadService != null) {
                  loadService.showCallback(NetworkErrorCallback.class);
                }
                return;
              }
              if (loadService != null) {
                loadService.showCallback(ErrorCallback.class);
              }
            }
          }});
      }
    } catch (Throwable thrown) {
      // Exceptions thrown while building the request, such as a JSONException from put, reach the
      // caller unwrapped.
      throw rethrow(thrown);
    }
  }

  /**
   * Each bind shows the content state, replaces the tab list and installs a new adapter, so tab
   * selection starts again from the adapter's initial state.
   */
  private void bindData(List<? extends ChannelData> data) {
    // No context or view means the fragment is detached or its view is gone, so nothing is bound.
    if (this.getContext() == null || getView() == null) {
      return;
    }
    if (loadService != null) {
      loadService.showSuccess();
    }

    tabs.clear();
    tabs.addAll(data);
    RecyclerView recyclerView = (RecyclerView) getView().findViewById(com.fentedex.news.R.id.tabLayout);
    if (recyclerView != null) {
      FollowTabAdapter adapter1 = new FollowTabAdapter(tabs, onSelectListener);
      recyclerView.setAdapter(adapter1);
    }
  }

  /**
   * The title is stored under the "type" key; passing ACTIVITY_EXPLORE makes the fragment an
   * explore instance.
   */
  public static final FollowRecommendFragment newInstance(String title) {
    FollowRecommendFragment fragment = new FollowRecommendFragment();
    Bundle bundle = new Bundle();
    bundle.putString("type", title);
    fragment.setArguments(bundle);

    return fragment;
  }

  // Rethrows checked exceptions (such as JSONException) unchanged without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(byte marker) {
      this();
    }
  }
}
