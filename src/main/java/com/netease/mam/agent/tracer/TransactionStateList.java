/*
 * Holds the states of a redirect chain in order, starting with the original request, and turns
 * them into one nested structure. The result is either JSON or TransactionState objects linked to
 * one another. States are appended through addState, and both conversions treat each later entry
 * as the redirection of the one before it.
 */
package com.netease.mam.agent.tracer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionStateList implements JSONSerializable{
    private List<TransactionState> lists;

    public TransactionStateList(List<TransactionState> lists) {
        // Copies the given list, so later changes to that list do not affect this object;
        // getLists, in contrast, returns the internal list itself.
        this.lists = new ArrayList<TransactionState>(lists);
    }

    public TransactionStateList() {
        this.lists = new ArrayList<TransactionState>();
    }

    void addState(TransactionState state) {
        lists.add(state);
    }

    public List<TransactionState> getLists() {
        return lists;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        if (!lists.isEmpty()) {
            /**
             * 重定向group的root state
             */
            JSONObject rootJsonObject  = lists.get(0).toJSONObject();

            // For states A, B and C, the result is A whose redirection key holds B, whose
            // redirection key holds C. A null child stops the chain and returns what was built so
            // far; an empty list gives null.
            if (lists.size() > 1) {
                JSONObject tmpParentJsonObject = rootJsonObject;
                for(int i=1; i< lists.size(); i++) {
                    JSONObject child = lists.get(i).toJSONObject();
                    if (child != null) {
                        tmpParentJsonObject.put(TransactionState.getJsonKey("redirection"), child);
                        tmpParentJsonObject = child;
                    } else {
                        return rootJsonObject;
                    }
                }
            }

            return rootJsonObject;
        }
        return null;
    }

    /**
     * 把重定向的Group，组装成一个单一的，可以直接用来进行 build() 的 transactionState
     */
    TransactionState buildRedirectGroupState() {
        // The list must not be empty, because get(0) would throw.
        TransactionState resultState = lists.get(0);
        TransactionState lastState = lists.get(lists.size() - 1);

        if (lists.size() > 1) {
            TransactionState rootState = resultState;
            for (int i = 1; i < lists.size(); i++) {
                TransactionState state = lists.get(i);
                if (state != null) {
                    // Only the last entry is checked. When its status is 301 or 302 it is left
                    // unlinked, so for A, B, C with C at 302 the result is A linked to B alone.
                    if (i == lists.size() - 1) {
                        // 重定向的URL返回的statusCode 不正确时，抛弃当前的数据
                        if (lastState.getStatusCode() == 301 || lastState.getStatusCode() == 302 ) {
                            return resultState;
                        }
                    }
                    rootState.setRedirectionState(state);
                    rootState = state;
                } else {
                    break;
                }
            }
        }
        return resultState;
    }
}
