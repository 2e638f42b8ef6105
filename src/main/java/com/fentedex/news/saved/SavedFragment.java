/*
 * Shows the signed-in user's saved articles and videos in a list, lets the user tick entries and
 * remove them, and keeps counts in step with broadcasts from other screens. onCreateView and
 * setUserVisibleHint both go through initData, which either shows the login prompt or calls
 * loadData; loadData asks SavedRepository for the list and hands it to SavedListAdapter. The
 * adapter calls back through SelectionListener to toggle edit mode and record ticks in checkedMap.
 * delete sends the ticked entries to the repository, and only on success does deleteInternal drop
 * them from dataList. A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, patches like, comment and share counts in dataList in place.
 */
package com.fentedex.news.saved;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.service.LoginResultListener;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.widget.LoadingView;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedFragment extends NewsBaseFragment implements View.OnClickListener, SavedListAdapter.SelectionListener {

    public static final String TAG = "SavedFragment";
    private View root;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private SavedListAdapter adapter;
    private LinearLayout noLoginContainer;
    private TextView loginBtn;

    private ConstraintLayout operationContainer;
    private TextView selectAllView, deleteView;
    /**
     * Keys are content ids and values are their content types. updateDeleteCnt and selectAll fill
     * it, its size drives the delete label, and delete sends its entries.
     */
    private HashMap checkedMap = new HashMap();
    /**
     * Holds the list last shown, including the header item of view type 3 and the footer item of
     * view type 4 that SavedRepository adds. The receiver, selectAll and deleteInternal all read
     * it.
     */
    private List<SavedItem> dataList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // The three actions handled by StatusReceiver are registered with the activity's
            // LocalBroadcastManager, so only broadcasts sent inside the app arrive. Without an
            // activity, no receiver is created.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_like_status");
            intentFilter.addAction("action_comment_numbers");
            intentFilter.addAction("ACTION_ARTICLE_STATUS_SHARE");
            picModeReceiver = new StatusReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(picModeReceiver, intentFilter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, but its children are looked up
        // again and a fresh empty adapter is attached each time. The list is filled only once
        // initData loads it.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_saved, container, false);
        }
        recyclerView = root.findViewById(R.id.save_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SavedListAdapter(this, getActivity(), new ArrayList<SavedItem>());
        adapter.selectionListener = this;
        recyclerView.setAdapter(adapter);

        loadingView = root.findViewById(R.id.saved_loading);
        // Tapping the loading view retries the fetch, for example after onError has shown its
        // hint.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        noLoginContainer = root.findViewById(R.id.no_login_container);
        loginBtn = root.findViewById(R.id.regiter_or_login);
        operationContainer = root.findViewById(R.id.operation_container);
        selectAllView = root.findViewById(R.id.save_select);
        deleteView = root.findViewById(R.id.save_delete);


        loginBtn.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        initData();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(picModeReceiver);
    }

    /**
     * Rebuilds the screen from the current login state. With no account, the login prompt replaces
     * the list; with one, any leftover edit mode is turned off and the saved list is fetched
     * again. Returns early until onCreateView has inflated the view.
     */
    public void initData() {
        if (root == null)
            return;
        Account account = AccountHelper.getInstance().getAccount();
        if (account == null) {
            noLoginContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingView.hide();
        } else {
            noLoginContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Leaving edit mode before reloading keeps the selection bar from staying visible over
            // a freshly loaded list.
            if (adapter != null && adapter.isEditMode) {
                adapter.isEditMode = false;
                operationContainer.setVisibility(View.GONE);
            }
            loadData();

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the page becomes visible, but only after the view exists. Calls before
        // onCreateView are ignored because the views are not yet bound.
        if (isVisibleToUser && root != null) {
            initData();
        }
    }

    private void loadData() {
        loadingView.showLoading(null);

        // getSavedData reports only through onData and onError, so onSuccess stays empty here.
        ResultCallback resultCallback = new ResultCallback<List<SavedItem>>() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onData(List<SavedItem> data) {
                loadingView.hide();
                // The repository wraps every fetched list in a header and a footer item, so a size
                // of 2 means nothing is saved. For example, header, one article and footer give a
                // size of 3, which is shown.
                if (data.size() > 2) {
                    // The received list object itself becomes dataList, so the receiver and the
                    // delete steps work on the same list that was passed to setItems.
                    dataList = data;
                    adapter.setItems(dataList);
                } else {
                    loadingView.showEmpty(0, null, null);
                }
            }

            @Override
            public void onError() {
                loadingView.showHint(0, null, null);
            }
        };

        SavedRepository.getInstance().getSavedData(resultCallback);
    }

    /**
     * Receiver for broadcast actions.
     */
    private StatusReceiver picModeReceiver;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.regiter_or_login) {
            AccountHelper.getInstance().login(getActivity(), new LoginResultListener() {
                @Override
                public void onLoginResult(Account account, boolean isRegister) {
                    // After a login that returns an account, the list is shown and fetched. A null
                    // account leaves the prompt in place.
                    if (account != null) {
                        noLoginContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        loadData();
                    }
                }
            });
        } else if (id == R.id.save_delete) {
            delete();
        } else if (id == R.id.save_select) {
            selectAll();
        }

    }

    /**
     * Handle receiver with broadcast actions.
     */
    private final class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A like event updates only the first article whose id matches, then stops. Videos are
            // never matched because only ListArticle data is checked.
            if ("action_like_status".equals(action)) {
                String articleId = intent.getStringExtra("key_article_id");
                boolean doLike = intent.getBooleanExtra("key_like_status", false);
                if (TextUtils.isEmpty(articleId)) {
                    return;
                }
                for (int i = 0; i < dataList.size(); i++) {
                    Object obj = (dataList.get(i)).data;
                    if (obj instanceof ListArticle) {
                        ListArticle article = (ListArticle) obj;
                        if (TextUtils.equals(articleId, article.id)) {
                            // likeNum moves by one in the event's direction: 10 becomes 11 on a
                            // like and 9 on an unlike. The like flag is stored as the string "1"
                            // or "0".
                            if (doLike) {
                                article.likeNum++;
                            } else {
                                article.likeNum--;
                            }
                            article.like = doLike ? "1" : "0";
                            // The payload is passed to the adapter's bind call for position i, so
                            // the row can refresh just its like part.
                            adapter.notifyItemChanged(i, "like");
                            return;
                        }
                    }
                }
            } else if ("action_comment_numbers".equals(action)) {
                String articleId = intent.getStringExtra("key_article_id");
                // A missing extra defaults to 0, and that value is then written as the comment
                // count.
                int articleComment = intent.getIntExtra("key_comment_numbers", 0);
                articleUpdateComment(articleId, articleComment);
            } else if ("ACTION_ARTICLE_STATUS_SHARE".equals(action)) {
                String articleId = intent.getStringExtra("key_article_id");
                if (TextUtils.isEmpty(articleId)) {
                    return;
                }
                for (int i = 0; i < dataList.size(); i++) {
                    Object data = (dataList.get(i)).data;
                    if (data instanceof ListArticle) {
                        ListArticle article = (ListArticle) data;
                        // The isShare check raises each article's share count at most once. A
                        // repeated event for an article already marked shared changes nothing.
                        if (TextUtils.equals(articleId, article.id) && !article.isShare) {
                            article.shareNum++;
                            article.isShare = true;
                            adapter.notifyItemChanged(i, "share");
                            return;
                        }
                    }
                }
            }

        }
    }

    @Override
    public void editModelClick() {
        if (adapter.isEditMode) {
            operationContainer.setVisibility(View.VISIBLE);
        } else {
            operationContainer.setVisibility(View.GONE);
        }
        checkedMap.clear();
        // A null id and a type of -1 skip the map update and only reset the delete label.
        updateDeleteCnt(false, null, -1);
    }

    @Override
    public void updateDeleteCnt(boolean isChecked, String id, int type) {
        // Only a call with both an id and a type other than -1 changes the map. Re-ticking an id
        // just overwrites its type, so it is never counted twice.
        if (!TextUtils.isEmpty(id) && type != -1) {
            if (isChecked) {
                checkedMap.put(id, type);
            } else {
                checkedMap.remove(id);
            }
        }
        // With no ticks, the plain delete label is shown. Otherwise the count is formatted in; for
        // example, three ticked items put 3 into delete_cnt.
        if (checkedMap.size() == 0) {
            deleteView.setText(getResources().getString(R.string.delete));
        } else {
            String delStr = TextFormatter.getFormattedString(getContext(), R.string.delete_cnt, checkedMap.size());
            deleteView.setText(delStr);
        }
    }

    @Override
    public boolean isChecked(String id) {
        // Reports an id as ticked when checkedMap holds a non-null value for it.
        return checkedMap.get(id) != null;
    }

    private void selectAll() {
        // The selectAll flag and full redraw let the adapter draw every row as ticked. The loop
        // below records the same items in checkedMap.
        adapter.selectAll = true;
        adapter.notifyDataSetChanged();
        for (SavedItem savedItem : dataList) {
            // Only article view types 1, 2, 5, 7 and 8 and video type 0 are added. Header and
            // footer items fall through the switch; for example, header, two articles, one video
            // and footer give a count of 3.
            switch (savedItem.viewType) {
                case 1:
                case 2:
                case 5:
                case 7:
                case 8:
                    ListArticle article = (ListArticle) savedItem.data;
                    checkedMap.put(article.id, article.contentType);
                    break;
                case 0:
                    ListVideo video = (ListVideo) savedItem.data;
                    checkedMap.put(video.id, video.contentType);
                    break;
            }
        }
        String delStr = TextFormatter.getFormattedString(getContext(), R.string.delete_cnt, checkedMap.size());
        deleteView.setText(delStr);
    }

    private void delete() {
        // With nothing ticked, an error toast is shown and no request is sent.
        if (checkedMap.size() == 0) {
            ToastUtils.makeErrorText(getActivity(), getString(R.string.no_content_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        Set set = checkedMap.keySet();
        Iterator iterator = set.iterator();
        int i = 0;
        // Each ticked id becomes an object with contentId and contentType, placed at consecutive
        // indexes in a JSON array. The array's string form is what deleteContentList sends.
        JSONArray array = new JSONArray();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            try {
                JSONObject object = new JSONObject();
                object.put("contentId", id);
                object.put("contentType", checkedMap.get(id));
                array.put(i, object);
            } catch (JSONException e) {
            }
            i++;
        }
        // The list changes only in onSuccess, after the server confirms. onError shows a toast and
        // leaves dataList and the ticks as they were.
        ResultCallback<List<SavedItem>> resultCallback = new ResultCallback<List<SavedItem>>() {
            @Override
            public void onSuccess() {
                deleteInternal();
            }

            @Override
            public void onData(List<SavedItem> data) {

            }

            @Override
            public void onError() {
                ToastUtils.makeErrorText(getActivity(), getString(R.string.wrong), Toast.LENGTH_SHORT).show();
            }
        };
        SavedRepository.getInstance().deleteContentList(array.toString(), resultCallback);
    }

    /**
     * Rebuilds dataList without any article or video whose id is ticked, keeping the header, the
     * footer and any other view type, then leaves edit mode and resets the selection.
     */
    private void deleteInternal() {
        List<SavedItem> savedItemList = new ArrayList<>();
        Set set = checkedMap.keySet();
        for (SavedItem savedItem : dataList) {
            switch (savedItem.viewType) {
                case 1:
                case 2:
                case 5:
                case 7:
                case 8:
                    ListArticle article = (ListArticle) savedItem.data;
                    if (!set.contains(article.id)) {
                        savedItemList.add(savedItem);
                    }
                    break;
                case 0:
                    ListVideo video = (ListVideo) savedItem.data;
                    if (!set.contains(video.id)) {
                        savedItemList.add(savedItem);
                    }
                    break;
                default:
                    savedItemList.add(savedItem);
                    break;
            }
        }
        // The old list object is emptied before dataList is pointed at the filtered list.
        dataList.clear();
        dataList = null;
        dataList = savedItemList;

        adapter.isEditMode = false;
        adapter.setItems(dataList);

        // The toast reads set.size() before editModelClick clears checkedMap. Because set is a
        // live key view of that map, swapping these two steps would report 0 deleted.
        ToastUtils.makeText(getActivity(), TextFormatter.getFormattedString(getContext(), R.string.cnt_delete_successfully, set.size()), Toast.LENGTH_SHORT).show();
        editModelClick();
        // When only the header and footer are left, everything was deleted, so the empty state is
        // shown.
        if (dataList.size() == 2) {
            loadingView.showEmpty(0, null, null);
        }
    }

    /**
     * Sets the first matching article's comment count to the broadcast value and redraws that row
     * with the comment payload. An empty id or no match changes nothing.
     */
    private void articleUpdateComment(String articleId, int articleComment) {
        if (TextUtils.isEmpty(articleId)) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            Object data = (dataList.get(i)).data;
            if (data instanceof ListArticle) {
                ListArticle article = (ListArticle) data;
                if (TextUtils.equals(articleId, article.id)) {
                    article.commentNum = articleComment;
                    adapter.notifyItemChanged(i, "comment");
                    return;
                }
            }
        }
    }

}
