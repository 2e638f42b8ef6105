/*
 * Records where a view sits in the view hierarchy as a list of ViewPathNode entries, each a type
 * name plus an index, together with an optional resource entry name and a root label. The list is
 * kept leaf-first: getPath(View) walks from the view up through its parents, so element 0
 * describes the view itself, while toString prints the root label and then the nodes from last to
 * first, giving a root-to-leaf string such as DecorView/FrameLayout[0]/TextView[2]#title.
 * getPath(String) parses that string back into the same leaf-first order, and fromJsonObject and
 * toJsonObject carry the same fields as JSON. match and startWith compare paths, and the two
 * pattern builders turn a path into wildcard text.
 */
package com.netease.caipiao.dcsdk.callback.type;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.netease.caipiao.dcsdk.callback.tagging.ActivityViewTagger;
import com.netease.caipiao.dcsdk.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPath {
    /**
     * Modes for toKVCPattern and toRePattern: MATCH_SELF keeps every index, MATCH_SIBLINGS targets
     * only the last comma-style index in the string, and MATCH_ALL targets indices written as *;
     * any other value behaves like MATCH_SELF.
     */
    public static final int MATCH_ALL = 2;
    public static final int MATCH_SELF = 0;
    public static final int MATCH_SIBLINGS = 1;

    /**
     * Leaf-first node list, replaced wholesale by setPath and fromJsonObject, and handed out
     * directly by getPath() so that getPath(View) and getPath(String) add nodes to it in place.
     */
    private List<ViewPathNode> path = new LinkedList<>();
    /**
     * Written as the first segment by toString; getPath(View) and getPath(String) never set it, so
     * both leave this default, and match and startWith do not compare it.
     */
    private String pathRoot = "DecorView";
    private String resEntryName;

    public ViewPath() {
    }

    /**
     * The node list is replaced only when the path array has entries; array items that are not
     * objects come back null from optJSONObject and are then skipped because
     * ViewPathNode.fromJsonObject returns null for them. Returns null only for a null argument.
     */
    public static ViewPath fromJsonObject(JSONObject obj) {
        if (obj != null) {
            ViewPath path = new ViewPath();
            path.setPathRoot(Utils.getStringFromJsonObject(obj, "pathRoot"));
            path.setResEntryName(Utils.getStringFromJsonObject(obj, "resEntryName"));

            if (obj.has("path") && !obj.isNull("path")) {
                JSONArray array = obj.optJSONArray("path");

                if (array != null && array.length() > 0) {
                    List<ViewPathNode> pathNodes = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObj = array.optJSONObject(i);
                        ViewPathNode node = ViewPathNode.fromJsonObject(itemObj);
                        if (node != null) {
                            pathNodes.add(node);
                        }
                    }
                    path.setPath(pathNodes);
                }
            }
            return path;
        }
        return null;
    }

    /**
     * Returns the entry name of the view's id, or null when the view is null or the lookup throws,
     * as it does for a view without an id.
     */
    public static String getEntryNameForView(View view) {
        String entryName = null;

        if (view != null) {
            try {
                Context context = view.getContext();
                Resources res = context.getResources();
                entryName = res.getResourceEntryName(view.getId());
            } catch (Exception e) {
                //ignore
            }
        }
        return entryName;
    }

    public static ViewPath getPath(View view) {
        return getPath(view, null);
    }

    // 提供对 ResEntryName 的缺省替换来复用这段逻辑，比如 RadioButton
    public static ViewPath getPath(View view, String defResEntryName) {
        if (view != null) {
            // A CompoundButton always replaces the supplied default with its checked state, so the
            // same button gives different paths when checked and unchecked, and its id's entry
            // name is never looked up.
            if (view instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) view;
                if (compoundButton.isChecked()) {
                    defResEntryName = "checked";
                } else {
                    defResEntryName = "unchecked";
                }
            }

            ViewPath path = new ViewPath();
            View currentView = view;
            // Each pass adds the node for currentView and then moves up; the loop stops at the
            // first view whose parent is not a View, so the topmost view gets no node and is
            // represented only by pathRoot.
            while (currentView != null) {
                View parent = null;
                if (currentView.getParent() instanceof View) {
                    parent = (View) currentView.getParent();
                } else {
                    break;
                }

                ViewPathNode node = new ViewPathNode();
                String index = null;
                String viewType = currentView.getClass().getSimpleName();

                String fragmentIndex = null, fragmentRoot = null, tagIndex = null;
                // Tag data is read before the index is chosen because its fragment root sets the
                // node's view type in every branch, including pager and list children.
                ViewInfo viewInfo = ActivityViewTagger.getViewInfo(currentView);
                if (viewInfo != null) {
                    fragmentIndex = viewInfo.getFragmentIndex();
                    fragmentRoot = viewInfo.getFragmentRoot();
                    tagIndex = viewInfo.getIndex();
                }

                // Container parents decide the index first: a ViewPager child gets the pager's
                // current item, while adapter-backed parents give "-1," plus the child's adapter
                // position, e.g. "-1,3" for position 3, or "-1,-1" when the child has no position.
                if (parent instanceof ViewPager) {
                    int pageIndex = ((ViewPager) parent).getCurrentItem();
                    index = String.valueOf(pageIndex);
                } else if (parent instanceof ListView) {
                    int itemIndex = ((ListView) parent).getPositionForView(currentView);
                    index = "-1," + itemIndex;
                } else if (parent instanceof RecyclerView) {
                    int itemIndex = ((RecyclerView) parent).getChildAdapterPosition(currentView);
                    index = "-1," + itemIndex;
                } else if (parent instanceof AdapterView) {
                    int itemIndex = ((AdapterView) parent).getPositionForView(currentView);
                    index = "-1," + itemIndex;
                } else {
                    if (!TextUtils.isEmpty(fragmentIndex)) { //Fragment
                        index = fragmentIndex;
                    } else if (!TextUtils.isEmpty(tagIndex)) {
                        index = tagIndex;
                    } else {
                        //兜底：先标记父View的子元素，再重新查询index
                        ActivityViewTagger.tagView(parent);
                        // The lookup is repeated because tagView on the parent may have just
                        // attached index data to this child; if there is still none, the node
                        // falls back to "-2".
                        ViewInfo updatedViewInfo = ActivityViewTagger.getViewInfo(currentView);
                        if (updatedViewInfo != null && !TextUtils.isEmpty(updatedViewInfo.getIndex())) {
                            index = updatedViewInfo.getIndex();
                        } else {
                            index = "-2";
                        }
                    }
                }

                node.setIndex(index);

                if (!TextUtils.isEmpty(fragmentRoot)) {
                    node.setViewType(fragmentRoot);
                } else {
                    node.setViewType(viewType);
                }
                path.getPath().add(node);
                currentView = parent;
            }

            // 未提供 ResEntryName 时尝试从 view 获取
            if (!TextUtils.isEmpty(defResEntryName)) {
                path.setResEntryName(defResEntryName);
            } else {
                // A failed lookup, such as for a view without an id, leaves resEntryName null,
                // which match treats as equal only to another null.
                try {
                    Context context = view.getContext();
                    Resources res = context.getResources();
                    String entryName = res.getResourceEntryName(view.getId());
                    path.setResEntryName(entryName);
                } catch (Exception e) {
                    //ignore
                }
            }

            return path;
        }
        return null;
    }

    /**
     * Parses the root-to-leaf text produced by toString. Everything after the first # becomes the
     * entry name; segments that do not contain Type[index], including a leading DecorView, are
     * dropped. Example: DecorView/FrameLayout[0]/TextView[2]#title yields nodes TextView[2],
     * FrameLayout[0] and entry name title. Returns null for a null or empty command.
     */
    public static ViewPath getPath(String command) {
        if (!TextUtils.isEmpty(command)) {
            ViewPath path = new ViewPath();
            int index = command.indexOf("#");
            if (index != -1) { // 包含 ResEntryName
                String entryName = command.substring(index + 1);
                path.setResEntryName(entryName);
                command = command.substring(0, index);
            }

            String[] strPathNodeArray = command.split(Pattern.quote("/"));
            if (strPathNodeArray != null && strPathNodeArray.length > 0) {
                for (String strPathNode : strPathNodeArray) {
                    ViewPathNode node = ViewPathNode.parse(strPathNode);
                    if (node != null) {
                        // Inserting at position 0 reverses the segment order into the leaf-first
                        // layout that getPath(View) produces.
                        path.getPath().add(0, node);
                    }
                }
            }
            return path;
        }
        return null;
    }

    /**
     * Looks up the entry name of the given id, not of rootView's own id, through rootView's
     * resources; returns null when rootView is null or the lookup throws.
     */
    public static String mockEntryNameForRadioGroupItem(View rootView, int idIndex) {
        String entryName = null;

        if (rootView != null) {
            try {
                Context context = rootView.getContext();
                Resources res = context.getResources();
                entryName = res.getResourceEntryName(idIndex);
            } catch (Exception e) {
                //ignore
            }
        }
        return entryName;
    }

    public static String mockEntryNameForTabLayoutItem(int index) {
        return "tab" + index;
    }

    public List<ViewPathNode> getPath() {
        return path;
    }

    public String getPathRoot() {
        return pathRoot;
    }

    public String getResEntryName() {
        return resEntryName;
    }

    /**
     * Two paths match when their entry names are equal or both null and both hold the same
     * non-zero number of nodes that match pairwise, with * indices as wildcards. A path with no
     * nodes matches only the identical object.
     */
    public boolean match(ViewPath viewPath) {
        if (viewPath == null) {
            return false;
        } else if (this == viewPath) {
            return true;
        }

        if (resEntryName != null ? !resEntryName.equals(viewPath.getResEntryName()) :
                viewPath.getResEntryName() != null) {
            return false;
        }

        if (path.size() > 0) {
            if (path.size() == viewPath.getPath().size()) {
                ListIterator<ViewPathNode> iter1 = path.listIterator();
                ListIterator<ViewPathNode> iter2 = viewPath.getPath().listIterator();
                while (iter1.hasNext() && iter2.hasNext()) {
                    ViewPathNode node1 = iter1.next();
                    ViewPathNode node2 = iter2.next();
                    if (node1 != null ? !node1.match(node2) : node2 != null) {
                        return false;
                    }
                }

                // 循环在任一 Iterator 结束时退出，这里还需判定两者都已遍历完
                if (iter1.hasNext() || iter2.hasNext()) {
                    return false;
                }

                return true;
            }
        }
        return false;
    }

    public void setPath(List<ViewPathNode> path) {
        this.path = path;
    }

    public void setPathRoot(String pathRoot) {
        this.pathRoot = pathRoot;
    }

    public void setResEntryName(String resEntryName) {
        this.resEntryName = resEntryName;
    }

    /**
     * 判断当前VieWPath是否是被ViewPath的子View节点
     * 遍历ViewPath和被ViewPath，如果任意一组VieWPathNode不同，则不是子View节点
     */
    public boolean startWith(ViewPath viewPath) {
        if (this == viewPath) {
            return true;
        }

        //空路径或比当前路径更长的路径不匹配
        if (viewPath == null || viewPath.getPath() == null || viewPath.getPath().size() <= 0 || viewPath.getPath().size() > this.path.size()) {
            return false;
        }

        // Both lists are leaf-first, so counting back from their last elements aligns the roots:
        // with this = [C, B, A] and the argument = [B, A], A is checked against A and B against B,
        // and C is never examined. Entry names are not compared.
        List<ViewPathNode> viewPathNodes = viewPath.getPath();
        int size1 = viewPath.getPath().size();
        int size2 = this.path.size();
        for (int i = 0; i < viewPathNodes.size(); i++) {
            ViewPathNode node1 = viewPathNodes.get(size1 - 1 - i);
            ViewPathNode node2 = this.path.get(size2 - 1 - i);

            if (node2 == null) {
                return false;
            } else {
                if (!node2.match(node1)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The path key is written only when there are nodes; a null resEntryName leaves its key absent
     * because org.json drops keys put with a null value.
     */
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("pathRoot", pathRoot);
            obj.put("resEntryName", resEntryName);

            if (path != null && path.size() > 0) {
                JSONArray array = new JSONArray();
                for (ViewPathNode node : path) {
                    if (node != null) {
                        JSONObject itemObj = node.toJsonObject();
                        array.put(itemObj);
                    }
                }
                obj.put("path", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Builds a string in which the selected index becomes *. The text is reversed so that
     * replaceFirst hits the last comma-style index, the one nearest the leaf: for
     * DecorView/ListView[0]/LinearLayout[-1,3]/TextView[0], MATCH_SIBLINGS turns the reversed 3,1-
     * into * and, once reversed back, yields .../LinearLayout[*]/TextView[0]. An empty path gives
     * an empty string.
     */
    public String toKVCPattern(int matchType) {
        String command = toString();
        String kvcPattern = "";

        if (!TextUtils.isEmpty(command)) {
            StringBuilder kvcPatternBuilder = new StringBuilder(command);
            kvcPattern = kvcPatternBuilder.reverse().toString();
            String tempPattern;
            switch (matchType) {
                case MATCH_SIBLINGS:
                    tempPattern = kvcPattern.replaceFirst("[\\d-]+,[\\d-]+", new StringBuilder("*").reverse().toString());
                    break;
                case MATCH_ALL:
                    tempPattern = kvcPattern.replaceAll("\\*", new StringBuilder("*").reverse().toString());
                    break;
                default:
                    tempPattern = kvcPattern;
                    break;
            }
            kvcPattern = new StringBuilder(tempPattern).reverse().toString();
        }
        return kvcPattern;
    }

    /**
     * Builds a regular expression from toString. In the reversed text each [ becomes [\ and each ]
     * becomes ]\, which read \[ and \] after the final reversal, so brackets match literally.
     * MATCH_SIBLINGS swaps the last comma-style index for [\d,-]+ and MATCH_ALL swaps every *,
     * e.g. LinearLayout[-1,3] becomes LinearLayout\[[\d,-]+\]. The replacement text is written
     * reversed, and with doubled backslashes, because it is inserted into the reversed string and
     * backslash is an escape character in replacement strings.
     */
    public String toRePattern(int matchType) {
        String command = toString();
        String rePattern = "";

        if (!TextUtils.isEmpty(command)) {
            StringBuilder rePatternBuilder = new StringBuilder(command);
            rePattern = rePatternBuilder.reverse().toString();

            rePattern = rePattern.replaceAll(Pattern.quote("["), "[\\\\");
            rePattern = rePattern.replaceAll(Pattern.quote("]"), "]\\\\");

            String tempPattern;
            switch (matchType) {
                case MATCH_SIBLINGS:
                    tempPattern = rePattern.replaceFirst("[\\d-]+,[\\d-]+", new StringBuilder("[\\\\d,-]+").reverse().toString());
                    break;
                case MATCH_ALL:
                    tempPattern = rePattern.replaceAll("\\*", new StringBuilder("[\\\\d,-]+").reverse().toString());
                    break;
                default:
                    tempPattern = rePattern;
                    break;
            }
            rePattern = new StringBuilder(tempPattern).reverse().toString();
        }
        return rePattern;
    }

    @Override
    public String toString() {
        // An empty path prints as an empty string, dropping pathRoot and resEntryName as well;
        // otherwise the nodes are emitted from the last element back to element 0, giving
        // root-to-leaf order.
        if (path.size() > 0) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(pathRoot);
            for (int i = path.size() - 1; i >= 0; i--) {
                strBuilder.append("/");
                strBuilder.append(path.get(i));
            }

            if (!TextUtils.isEmpty(resEntryName)) {
                strBuilder.append("#");
                strBuilder.append(resEntryName);
            }

            return strBuilder.toString();
        }
        return "";
    }
}
