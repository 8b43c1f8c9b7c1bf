/*
 * Attaches a freshly fetched level of child organizations to an already loaded parent node. The
 * new nodes go into allCache directly after the parent, and the stream then continues with the
 * parent's people taken from HRMResourceCache. Department children get their user count from the
 * local database, as in the root tree.
 */
package com.calvivik.view.rx;

import com.calvivik.view.bean.HrmOrganization;
import com.calvivik.view.bean.HrmResponseBean;
import com.calvivik.view.bean.Node;
import com.calvivik.view.common.constant.HRMResourceCache;
import com.calvivik.view.common.constant.HrmOrganizationCache;
import com.calvivik.view.sqlite.HrmResourceDAO;

import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;

/**
 * 把子部门挂到父节点下并插入缓存，再取父部门的人员
 */

public class HrmOrganizationSubTreeFunction implements Function<HrmResponseBean<HrmOrganization>, Publisher<List<Map<String, String>>>> {
    private List<Node> allCache;
    private Node parent;

    public HrmOrganizationSubTreeFunction(List<Node> cache, Node parent) {
        allCache = cache;
        this.parent = parent;
    }

    @Override
    public Publisher<List<Map<String, String>>> apply(HrmResponseBean<HrmOrganization> bean) {

        // The index is read once before the loop, and every new node is inserted at parentIndex +
        // 1. As a result, children A, B, C appear in allCache as parent, C, B, A. If the parent is
        // not in allCache, indexOf gives -1 and the nodes are inserted at the start.
        int parentIndex = allCache.indexOf(parent);
        List<HrmOrganization> list = bean.getData();
        for (HrmOrganization organization : list) {
            Node ogIt = HrmOrganizationCache.translateOrganizationToNode(organization);
            String nodeValue = ogIt.getValue();
            if (nodeValue.charAt(0) == 'd') {
                int count = HrmResourceDAO.getInstance().countUserByDeptId(ogIt.getValue().substring(1));
                ogIt.setHavePeople(count > 0);
                ogIt.setChildCount(count);
            }
            ogIt.setParent(parent);
            parent.add(ogIt);
            allCache.add(parentIndex + 1, ogIt);

        }
        // The user list is looked up by the parent's value, not by any of the new children.
        return HRMResourceCache.getFullUserInfoByDepartment(parent.getValue());
    }
}
