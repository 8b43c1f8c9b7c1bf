/*
 * Converts organization records into tree nodes and streams one level of the organization
 * hierarchy. getOrganizations hands the parent ID to HrmOrganizationFlowable and runs it on the io
 * scheduler with buffered backpressure.
 */
package com.calvivik.view.common.constant;

import com.calvivik.view.R;
import com.calvivik.view.bean.HrmOrganization;
import com.calvivik.view.bean.HrmResponseBean;
import com.calvivik.view.bean.Node;
import com.calvivik.view.rx.HrmOrganizationFlowable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class HrmOrganizationCache {

    private static final String TAG = "HrmOrganizationCache";

    /**
     * Nodes get no checkbox and the house icon. The company flag is true only when the type is
     * exactly "subcompany", and a null type throws NullPointerException.
     */
    public static Node translateOrganizationToNode(HrmOrganization org) {
        Node node = new Node(org.getName(), org.getId());
        node.setCheckBox(false);
        node.setIcon(R.drawable.house);
        node.setCom(org.getType().contentEquals("subcompany"));
        return node;
    }

    public static Flowable<HrmResponseBean<HrmOrganization>> getOrganizations(String parentId){
        return Flowable.create(new HrmOrganizationFlowable(parentId), BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    public static class ResponseBean extends HrmResponseBean<HrmOrganization>{}

}
