/*
 * Turns a flat organization list into a tree of Node objects and flattens it depth-first into the
 * shared allCache list. A first pass groups nodes by parent id, and a second pass attaches each
 * node's children and looks up its user count in the local database. The Publisher only signals
 * completion by emitting 1, while the real result is left in allCache.
 */
package com.calvivik.view.rx;

import com.calvivik.view.bean.HrmOrganization;
import com.calvivik.view.bean.HrmResponseBean;
import com.calvivik.view.bean.Node;
import com.calvivik.view.common.constant.HrmOrganizationCache;
import com.calvivik.view.sqlite.HrmResourceDAO;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;

/**
 * @ClassName: HrmOrganizationRootTreeFunction
 * @Description:部门树结构数据协助转换者
 */

public class HrmOrganizationRootTreeFunction implements Function<HrmResponseBean<HrmOrganization>, Publisher<Integer>> {

    /**
     * allCache is owned by the caller and only appended to here. Nodes end up in pre-order: a
     * parent, then each child followed by that child's whole subtree.
     */
    private List<Node> allCache;
    private boolean shouldShowCheckBox;

    public HrmOrganizationRootTreeFunction(List<Node> cache) {
        this(cache, false);
    }

    public HrmOrganizationRootTreeFunction(List<Node> cache, boolean checkboxStatus) {
        this.allCache = cache;
        shouldShowCheckBox = checkboxStatus;
    }

    @Override
    public Publisher<Integer> apply(HrmResponseBean<HrmOrganization> bean) {


        /****************把数据组装成 父id->子id   一对多结构*********************/
        Map<String, ArrayList<Node>> refer = new HashMap<String, ArrayList<Node>>();
        List<HrmOrganization> list = bean.getData();
        ArrayList<Node> list2 = new ArrayList<>();
        for (HrmOrganization organization : list) {
            String pid = organization.getPid();

            // An empty pid is treated as "-1", which marks a top-level organization.
            if (pid.isEmpty()) {
                pid = "-1";
            }
            // A top-level organization's id is rewritten to "0" before it becomes a node, so the
            // node is built from the rewritten id.
            if ("-1".equals(pid)) {
                organization.setId("0");
            }

            if (!refer.containsKey(pid)) {
                refer.put(pid, new ArrayList<Node>());
            }
            Node ogIt = HrmOrganizationCache.translateOrganizationToNode(organization);
            list2.add(ogIt);
            boolean shouldShowCheckBoxIt = false;

            // A checkbox is shown only when the feature is on and the id starts with 'd'. For
            // example, "d12" gets one, but the root, renamed to "0", never does.
            if (shouldShowCheckBox && organization.getId().charAt(0) == 'd')
                shouldShowCheckBoxIt = true;
            ogIt.setCheckBox(shouldShowCheckBoxIt);
            refer.get(pid).add(ogIt);

        }
        /***************把一对多结构转换为树结构***********************/
        for (Node node : list2) {
            String nodeValue = node.getValue();
            // Values starting with 'd' are departments. substring(1) drops the prefix, so "d12"
            // counts users for department "12". Both havePeople and childCount come from that user
            // count, not from sub-nodes.
            if (nodeValue.charAt(0) == 'd') {
                int count = HrmResourceDAO.getInstance().countUserByDeptId(node.getValue().substring(1));
                node.setHavePeople(count > 0);
                node.setChildCount(count);
            }

            // Children are attached in the order they appeared in the response. Any node that gets
            // children is marked as having both sub-companies and sub-departments.
            if (refer.containsKey(nodeValue)) {
                for (Node nn : refer.get(nodeValue)) {
                    node.add(nn);
                    nn.setParent(node);
                }
                node.setHaveSubCom(true);
                node.setHaveSubDepart(true);
            }
        }
        // Only the first top-level node and its descendants enter allCache. Other nodes whose pid
        // is "-1" stay out of it.
        ArrayList<Node> nodes = refer.get("-1");
        Node root = nodes.get(0);
        allCache.add(root);
        doChildren(root);
        return Flowable.just(1);
    }

    /**
     * Recursive pre-order walk. For root R with children A (child A1) and B, allCache gains R, A,
     * A1, B.
     */
    private void doChildren(Node parent) {
        for (Node child : parent.getChildren()) {
            allCache.add(child);
            if (child.getChildren().size() > 0)
                doChildren(child);
        }
    }
}
