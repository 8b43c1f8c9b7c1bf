/*
 * Skeleton for syncing locally stored person records with the server, with subclasses supplying
 * the local data and optional hooks. subscribe runs before, loads the old data (optionally
 * emitting it first) and indexes it by "ID". It then posts to the server and copies local-only
 * fields onto matching new records. Finally it deletes all previously known IDs, inserts the
 * server list and emits it. Any failure goes to onError.
 */
package com.calvivik.view.rx;

import com.alibaba.fastjson.JSON;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.common.FlowableException;
import com.calvivik.view.common.constant.HRMResourceCache;
import com.calvivik.view.sqlite.HrmResourceDAO;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.LogUtil;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;

/**
 * @ClassName: HrmResourceFlowable
 * @Description: 人员本地数据和网络数据比对，并更新
 */

public abstract class HrmResourceFlowable implements FlowableOnSubscribe<List<Map<String, String>>> {
    private static final String TAG = "HrmResourceFlowable";

    //是网络请求参数对
    protected NameValuePair[] getParamPair() {
        return new NameValuePair[]{

        };
    }

    protected void before() {
    }

    protected abstract List<Map<String, String>> getOldData() throws Exception;

    /**
     * When true, the subscriber receives the local list first and the server list later, so it can
     * get two onNext calls.
     */
    protected boolean shouldPostOldData() {
        return false;
    }

    protected void onOldDataTraversal(Map<String, String> mapIt) {
    }

    /**
     * When false, only the local data is traversed. Nothing is fetched, deleted or inserted, and
     * only the optional first emission happens.
     */
    protected boolean isNeedRequestNewData() {
        return true;
    }

    protected void onNewDataTraversal(Map<String, String> mapIt) {
    }


    /**
     * Deletes the given IDs through HrmResourceDAO. Subclasses may override this to narrow what
     * gets removed.
     */
    protected void deleteOldData(String... ids) {
        HrmResourceDAO.getInstance().deleteUserById(ids);
    }


    @Override
    public void subscribe(FlowableEmitter<List<Map<String, String>>> emitter) {

        try {
            before();
            List<Map<String, String>> msgList = getOldData();
            if (shouldPostOldData()) {
                LogUtil.d(TAG, "取得本地用户数据，先发送订阅者：" + msgList.size());
                emitter.onNext(msgList);
            }

            LogUtil.d(TAG, "开始比对数据");
            // Local records keyed by "ID". If two records share an ID, the later one wins.
            Map<Object, Map<String, String>> bak = new HashMap<Object, Map<String, String>>();//id -> 本地数据
            for (Map<String, String> mapIt : msgList) {
                bak.put(mapIt.get("ID"), mapIt);
                onOldDataTraversal(mapIt);
            }

            if (isNeedRequestNewData()) {
                StringBuffer sb = new StringBuffer();
                sb.append(Constants.serverAdd);
                String response = EMobileApplication.mClient.post(sb.toString(), getParamPair());
                LogUtil.d(TAG, "取得新数据：" + response);
                HRMResourceCache.ResponseBean bean = JSON.parseObject(response, HRMResourceCache.ResponseBean.class);
                if (bean.getErrorno() == null || Integer.valueOf(bean.getErrorno()) == 0) {
                    List<Map<String, String>> results = bean.getData();
                    for (Map<String, String> mapIt : results) {
                        // For an ID already known locally, belongto, selectdNum and selected are
                        // carried over from the local record. For example, a locally selected
                        // person stays selected after the refresh.
                        Map<String, String> old = bak.get(mapIt.get("ID"));
                        if (old != null) {
                            mapIt.put("belongto", old.get("belongto"));
                            mapIt.put("selectdNum", old.get("selectdNum"));
                            mapIt.put("selected", old.get("selected"));
                        }
                        // Every server record is stamped with the same kind of sync time: the
                        // current epoch milliseconds at the moment it is processed.
                        mapIt.put("syncTime", String.valueOf(System.currentTimeMillis()));
                        // A missing PYName is filled from the pinyin initials of Name. A null Name
                        // is treated as "".
                        if (StringUtils.isEmpty(mapIt.get("PYName")))
                            mapIt.put("PYName", ActivityUtil.getPinYinHeadChar(StringUtils.defaultString(mapIt.get("Name"), "")));
                        onNewDataTraversal(mapIt);
                    }

                    // Every locally known ID is deleted, not only the ones the server dropped, and
                    // then the whole server list is inserted. Local records absent from the
                    // response are therefore gone afterwards.
                    deleteOldData(bak.keySet().toArray(new String[]{}));

                    HrmResourceDAO.getInstance().insertDataFromResponse(results);
                    emitter.onNext(results);
                } else {
                    // The exception is caught below and passed to emitter.onError.
                    throw new FlowableException(bean.getErrorno(), bean.getError());
                }
            }

        } catch (Throwable e) {
            // Throwable is caught, so errors from getOldData, the HTTP call or parsing all reach
            // the subscriber this way.
            emitter.onError(e);
        } finally {
            // After onError, the RxJava emitter ignores this onComplete. It only ends the stream
            // on the success path.
            emitter.onComplete();
        }

    }
}
