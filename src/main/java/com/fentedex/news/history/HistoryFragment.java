/*
 * Shows stored reading-history rows in a paged list, with an edit mode for selecting and deleting
 * them. refresh clears the shared dataList and reloads the first 50 rows from the history DAO, and
 * loadData appends 20 more each time the footer asks to load more. Each checkbox change comes back
 * from the adapter through updateDeleteCnt, and isChecked answers from deleteList. delete removes
 * the rows in deleteList, clears the selection and calls refresh again. A LoadService wrapper
 * switches the root view between loading, no-data and success states.
 */
package com.fentedex.news.history;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.data.HistoryDao;
import com.fentedex.news.data.HistoryDb;
import com.fentedex.news.data.ListHistory;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.IoIoTransformer;
import com.fentedex.news.widget.LoadMoreFooterView;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.transsnet.news.more.common.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends NewsBaseFragment implements
    View.OnClickListener, HistoryAdapter.OnHistoryCheckedListener,
    com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
    public static final String TAG = "HistoryFragment";

    /**
     * Bundle key under which newInstance stores its boolean argument.
     */
    public static final String IS_USED_FOR_HISTORY = "is_used_for_history";

    private SmartRefreshLayout mSmartRefreshLayout;
    private ConstraintLayout operationContainer;
    private TextView selectAllView;
    private TextView deleteView;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * Rows currently checked for deletion. Membership checks and removals go through ListHistory
     * equality.
     */
    private List<ListHistory> deleteList = new ArrayList<>();
    /**
     * Passed to the adapter by reference, so it is always changed in place (clear, addAll) and
     * followed by notifyDataSetChanged, never replaced.
     */
    private List<ListHistory> dataList = new ArrayList<>();
    /**
     * Reset to 0 by refresh. Paging offsets are taken from dataList.size() instead.
     */
    int pageNum;
    /**
     * Load-state service wrapped around the inflated layout. refresh switches it between its
     * states.
     */
    private LoadService register;

    /**
     * Stores the flag in the fragment arguments bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static HistoryFragment newInstance(boolean isUserFroHistory) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_USED_FOR_HISTORY, isUserFroHistory);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
            .addCallback(new LoadingCallback())
            .addCallback(new NoDataCallback())
            .addCallback(new ErrorCallback());
        // Start in the loading state. It stays there until refresh receives its first result and
        // shows success or no-data.
        builder.defaultCallback = LoadingCallback.class;
        register = builder.build()
            .register(view, new LoadCallback.OnReloadListener() {
                @Override
                public void onReload(View v) {
                }
            });
        // Return the wrapper's root view rather than the inflated view, so the state views can
        // cover the content.
        return register.rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.save_recycler);
        mSmartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        // Pull-to-refresh is off and load-more is on but not automatic, so the footer must be
        // pulled to reach onLoadMore and loadData.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setRefreshFooter(new LoadMoreFooterView(getContext()));
        mSmartRefreshLayout.setOnLoadMoreListener(this);
        mSmartRefreshLayout.setEnableLoadMore(true);
        mSmartRefreshLayout.setEnableAutoLoadMore(false);
        mSmartRefreshLayout.finishRefresh();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets dataList itself, so later additions in refresh and loadData appear
        // after a notify.
        adapter = new HistoryAdapter(this, getActivity(), dataList);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        operationContainer = view.findViewById(R.id.operation_container);
        selectAllView = view.findViewById(R.id.save_select);
        deleteView = view.findViewById(R.id.save_delete);
        deleteView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        // Runs last because initData needs adapter, operationContainer and recyclerView to be set.
        initData();
    }

    /**
     * Leaves edit mode, hides the select/delete bar and reloads from the first page. Nothing
     * happens to the list when adapter is still null.
     */
    public void initData() {
        recyclerView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setEditMode(false);
            operationContainer.setVisibility(View.GONE);
            refresh();
        }
    }

    @SuppressLint("CheckResult")
    private void loadData() {
        final HistoryDao dao = HistoryDb.getInstance(App.instance).historyDao();
        Observable.create(e -> {
            List<ListHistory> data = dao.getData(dataList.size(), 20);
            e.onNext(data);
            e.onComplete();
        })
            .compose(IoMainTransformer.INSTANCE)
            .subscribe(
                (Consumer<List<ListHistory>>) listHistories -> {
                    // An empty page marks the footer as having no more data, so further pulls stop
                    // offering a load.
                    if (listHistories.isEmpty()) {
                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                        return;
                    }
                    dataList.addAll(listHistories);
                    mSmartRefreshLayout.finishLoadMore(true);
                    adapter.notifyDataSetChanged();
                });
    }

    @SuppressLint("CheckResult")
    private void refresh() {
        // Clearing first makes the new rows replace the old ones, and it resets the offset
        // loadData will use next.
        dataList.clear();
        pageNum = 0;
        final HistoryDao dao = HistoryDb.getInstance(App.instance).historyDao();
        Observable.create(e -> {
            List<ListHistory> data = dao.getData(0, 50);
            e.onNext(data);
            e.onComplete();
        })
            .compose(IoMainTransformer.INSTANCE)
            .subscribe(
                (Consumer<List<ListHistory>>) listHistories -> {
                    // An empty table shows the no-data state instead of the list.
                    if (listHistories.isEmpty()) {
                        register.showCallback(NoDataCallback.class);
                        return;
                    }
                    register.showSuccess();
                    dataList.addAll(listHistories);
                    adapter.notifyDataSetChanged();
                });
        // Independent of the list query above: counts all rows and, when there are more than 500,
        // calls deleteOffset500, so a count of 501 triggers it and 500 does not. The result never
        // touches the views.
        Observable.create((ObservableOnSubscribe<Integer>) e -> {
            int count = dao.getCount();
            e.onNext(count);
            e.onComplete();
        })
            .compose(IoIoTransformer.INSTANCE)
            .subscribe(
                new Consumer<Integer>() {
                    @Override
                    public void accept(Integer count) throws Exception {
                        if (count > 500) {
                            HistoryDb.getInstance(App.instance).historyDao().deleteOffset500();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Routes the bar's two buttons: delete removes the checked rows, select checks every
        // loaded row.
        int id = v.getId();
        if (id == R.id.save_delete) {
            delete();
        } else if (id == R.id.save_select) {
            selectAll();
        }
    }

    /**
     * Flips the adapter's edit mode, shows the select/delete bar only while editing, and empties
     * deleteList so each toggle starts with nothing selected. Returns the new mode so the caller
     * can relabel its button.
     */
    public boolean editModelClick() {
        adapter.setEditMode(!adapter.editMode);
        adapter.notifyDataSetChanged();
        boolean editModel = adapter.editMode;
        if (editModel) {
            operationContainer.setVisibility(View.VISIBLE);
        } else {
            operationContainer.setVisibility(View.GONE);
        }
        deleteList.clear();
        updateDeleteNum();
        return editModel;
    }

    @Override
    public void updateDeleteCnt(boolean checked, ListHistory history) {
        if (checked) {
            deleteList.add(history);
        } else {
            deleteList.remove(history);
        }
        updateDeleteNum();
    }

    private void updateDeleteNum() {
        // With nothing selected the button shows the plain delete string. Otherwise it shows
        // delete_cnt formatted with the count, e.g. 3 when three rows are checked.
        if (deleteList.size() == 0) {
            deleteView.setText(getResources().getString(R.string.delete));
        } else {
            deleteView.setText(
                TextFormatter.getFormattedString(getContext(), R.string.delete_cnt,
                    deleteList.size()));
        }
    }

    @Override
    public boolean isChecked(ListHistory history) {
        return deleteList.contains(history);
    }

    private void selectAll() {
        // Marks every loaded row as selected in three places: the adapter's allSelected flag, each
        // row's checked field and deleteList. Rows on pages not yet fetched are not included.
        adapter.allSelected = true;
        adapter.notifyDataSetChanged();
        for (ListHistory history : dataList) {
            history.checked = true;
        }
        // Clear before adding so rows that were already checked are not counted twice.
        deleteList.clear();
        deleteList.addAll(dataList);
        updateDeleteNum();
    }

    private void delete() {
        // With nothing selected, only a toast is shown and the DAO is not called.
        if (deleteList.isEmpty()) {
            ToastUtils.makeText(getContext(), App.instance.getString(R.string.no_content_selected),
                0).show();
            return;
        }
        // Snapshot the selection into a new array so the background delete is unaffected by later
        // changes to deleteList.
        final ListHistory[] historys = deleteList.toArray(new ListHistory[deleteList.size()]);
        Observable.create((ObservableOnSubscribe<Integer>) e -> {
            int delete = HistoryDb.getInstance(App.instance)
                .historyDao().delete(historys);
            e.onNext(delete);
            e.onComplete();
        })
            .compose(IoMainTransformer.INSTANCE)
            .subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Integer integer) {
                    // The toast reports the count the DAO returns, not deleteList.size().
                    String deleteMsg = TextFormatter
                        .getFormattedString(App.instance, R.string.cnt_delete, integer);
                    ToastUtils.makeText(getContext(), deleteMsg,
                        0).show();
                    deleteList.clear();
                    updateDeleteNum();
                    // Reloads from the first page, so paging starts over. Edit mode itself is left
                    // unchanged.
                    refresh();
                }

                @Override
                public void onError(Throwable e) {
                    // On failure deleteList is kept, so the same rows stay selected for another
                    // try.
                    ToastUtils.makeText(getContext(),
                        App.instance.getString(R.string.failed_delete),
                        0).show();
                }

                @Override
                public void onComplete() {

                }
            });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadData();
    }

}
