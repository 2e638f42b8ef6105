/*
 * Shows a row of league filters above a pager with one match page per filter, and keeps the two in
 * step. When built, the filter list is Recommend and All followed by the labels in the shared
 * RemoteConfigManager.followLabels. If that list is empty and no config has been read yet,
 * initFilter fetches the league config from the common config service instead of building.
 * onViewCreated and each reload tap run initView, which rebuilds the filters and then one pager
 * page per entry currently in filters. Selecting a filter moves the pager to the page with the
 * same index.
 */
package com.fentedex.news.football.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.App;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.football.adapter.LeagueFilterAdapter;
import com.fentedex.news.football.adapter.MatchPagerAdapter;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.rtlviewpager.RtlViewPager;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Instrumented
public class MatchFilterFragment extends Fragment implements LeagueFilterAdapter.OnSelectListener {
    /**
     * Ids of the two fixed leading filters; each is passed to MatchFragment.newInstance for its
     * page.
     */
    public static final String ALL = "All";
    public static final String RECOMMEND = "Recommend";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Pages rebuilt in initViewpager in the same order as filters, so filter index i and page
     * index i match.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private LoadService register;

    private String mParam1;
    private String mParam2;
    private RecyclerView mListLeague;
    private RtlViewPager mVp;
    /**
     * Filter entries in display order; cleared and refilled each time initFilter gets past its
     * fetch check.
     */
    ArrayList<FollowLabelData> filters = new ArrayList<>(8);
    /**
     * Set once a config response carries a configValue; after that initFilter no longer fetches,
     * even if followLabels is still empty.
     */
    private boolean init = false;

    public MatchFilterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MatchFilterFragment.
     */
    public static MatchFilterFragment newInstance(String param1, String param2) {
        MatchFilterFragment fragment = new MatchFilterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each TraceMachine.enterMethod in this class is paired with an exitMethod before the
        // method returns.
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        TraceMachine.exitMethod();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(), "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", null);
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_match_filter, container, false);
        // Loading is the default, so the view shows loading until initFilter calls showSuccess or
        // the fetch ends in the empty or error state.
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(0, R.string.empty_matches))
                .addCallback(new ErrorCallback());
        builder.defaultCallback = LoadingCallback.class;
        // A reload tap calls initView again. Filters and pages replace the existing list contents.
        register = builder.build()
                .register(inflate, new LoadCallback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        initView();
                    }
                });
        View view = register.loadLayout;
        TraceMachine.exitMethod();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found inside the wrapper returned from onCreateView; initView needs both
        // before it runs.
        mListLeague = view.findViewById(R.id.list_league);
        mVp = view.findViewById(R.id.vp);
        initView();
    }

    final void initView() {
        // Without a context the fragment is not attached, so nothing is built.
        if (getContext() == null) {
            return;
        }
        // setScanScroll is called with false, and the offscreen limit keeps up to ten pages on
        // each side of the current one alive.
        mVp.setScanScroll(false);
        mVp.setOffscreenPageLimit(10);
        // initFilter runs first because initViewpager reads filters; when initFilter only starts a
        // fetch, the pager is built from what filters already holds, which is empty on the first
        // run.
        initFilter();
        initViewpager();
    }

    private void initViewpager() {
        if (getContext() == null) {
            return;
        }
        // Clearing first keeps the page list the same length as filters on every rebuild.
        fragmentList.clear();
        for (FollowLabelData filter : filters) {
            Fragment fragment = MatchFragment.newInstance("Matches", filter.id);
            fragmentList.add(fragment);
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        MatchPagerAdapter adapter = new MatchPagerAdapter(getChildFragmentManager(), fragmentList, Collections.emptyList());
        mVp.setAdapter(adapter);
    }

    private void initFilter() {
        // Fetch only when no labels are cached and no config was read yet; if init is true, the
        // list is built with just Recommend and All.
        if (RemoteConfigManager.followLabels.isEmpty()) {
            if (!init) {
                getFootballFollowConfig();
                return;
            }
        }
        mListLeague.setVisibility(View.VISIBLE);
        filters.clear();
        // Recommend and All always take indexes 0 and 1, so league labels start at index 2 in both
        // the filter list and the pager.
        FollowLabelData recommendLabel = new FollowLabelData();
        recommendLabel.displayName = App.instance.getString(R.string.football_recommend);
        recommendLabel.id = RECOMMEND;
        filters.add(recommendLabel);
        FollowLabelData allLabel = new FollowLabelData();
        allLabel.displayName = App.instance.getString(R.string.football_all);
        allLabel.id = ALL;
        filters.add(allLabel);
        // followLabels is static shared state filled by getFootballFollowConfig, so another
        // instance of this fragment reuses it without fetching.
        filters.addAll(RemoteConfigManager.followLabels);
        register.showSuccess();
        LeagueFilterAdapter adapter = new LeagueFilterAdapter(getContext(), filters, this);
        mListLeague.setAdapter(adapter);
    }

    @Override
    public void onSelect(int index) {
        mVp.setCurrentItem(index, false);
    }

    public void getFootballFollowConfig() {
        // The request body is a JSON array with one query object naming the league list config key
        // and the operator id from CountryManager.
        JSONArray param = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", "common");
            jsonObject.put("namespace", "application");
            jsonObject.put("operId", CountryManager.getOperatorId());
            jsonObject.put("configKey", "football_league_list_v2");
        } catch (JSONException e) {
        }
        param.put(jsonObject);
        ApiFactory.createService(ApiService.class).getCommonConfig(param.toString()).enqueue(new Callback<BaseResponse<JsonArray>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonArray>> call, Response<BaseResponse<JsonArray>> response) {
                if (response.isSuccessful()) {
                    // Responses that arrive after the activity is finishing or the fragment is
                    // detached are dropped without changing any state view.
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing() || isDetached()) {
                        return;
                    }
                    // This is set once the body passes the check. A bad bizCode or missing data
                    // shows the error state, and a reload tap fetches again.
                    BaseResponse<JsonArray> body = response.body();
                    if (body == null || body.bizCode != 10000 || body.data == null || body.data.size() == 0) {
                        register.showCallback(ErrorCallback.class);
                        return;
                    }

                    List<FollowLabelData> list = new ArrayList<>();
                    // Only the first element of data is read; its configValue holds the league
                    // list as a JSON string.
                    JsonElement valueElement = body.data.get(0).getAsJsonObject().get("configValue");
                    if (valueElement == null) {
                        register.showCallback(ErrorCallback.class);
                        return;
                    }
                    init = true;
                    String valueStr = valueElement.getAsString();
                    // An empty configValue skips parsing and posts MatchFilterInitTask to the main
                    // thread, leaving followLabels as it was.
                    if (TextUtils.isEmpty(valueStr)) {
                        ThreadUtils.postToMain(new MatchFilterInitTask(MatchFilterFragment.this));
                        return;
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(valueStr);
                        // Each entry needs followId, competitionLogo and competitionName;
                        // getString throws JSONException on a missing key, which drops the whole
                        // list and shows the empty state.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String followId = jsonObject.getString("followId");
                            String logo = jsonObject.getString("competitionLogo");
                            String name = jsonObject.getString("competitionName");
                            FollowLabelData labelData = new FollowLabelData();
                            labelData.setLogo(logo);
                            labelData.setId(followId);
                            labelData.setDisplayName(name);
                            list.add(labelData);
                        }
                        // The parsed list replaces the shared labels only after every entry
                        // parsed, so a partial parse never reaches followLabels.
                        RemoteConfigManager.followLabels.clear();
                        RemoteConfigManager.followLabels.addAll(list);
                        // An array with zero entries parses without error but leaves followLabels
                        // empty, so the empty state is shown.
                        if (RemoteConfigManager.followLabels.isEmpty()) {
                            register.showCallback(EmptyCallback.class);
                            return;
                        }
                        ThreadUtils.postToMain(new MatchFilterInitRunnable(MatchFilterFragment.this));
                    } catch (JSONException e) {
                        register.showCallback(EmptyCallback.class);
                        e.printStackTrace();
                    }
                } else {
                    // A status outside 200 to 299 fails isSuccessful and shows the error state.
                    register.showCallback(ErrorCallback.class);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonArray>> call, Throwable t) {
                // Transport failures also end in the error state; a reload tap then runs initView,
                // which fetches again while init is false.
                register.showCallback(ErrorCallback.class);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reports start and stop to ApplicationStateMonitor under this fragment's class name.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}
