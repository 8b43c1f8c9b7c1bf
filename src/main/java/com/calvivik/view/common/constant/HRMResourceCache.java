/*
 * Builds RxJava streams of people records, each as a map of string fields, by giving
 * HrmResourceFlowable subclasses their own hooks. getOldData supplies rows from the local
 * HrmResourceDAO, the traversal hooks collect IDs, deleteOldData limits deletion to those IDs, and
 * getParamPair supplies the request parameters for the getUserSimple method. In the by-ID lookup,
 * getOldData must run before the other hooks, since it is the only place idsList is created. Every
 * stream uses a buffering backpressure strategy and subscribes on the io scheduler.
 */
package com.calvivik.view.common.constant;

import com.alibaba.fastjson.JSON;
import com.calvivik.view.bean.HrmResponseBean;
import com.calvivik.view.rx.HrmResourceFlowable;
import com.calvivik.view.sqlite.HrmResourceDAO;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.LogUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HRMResourceCache {

    private static final String TAG = "HRMResourceCache";

    private static ArrayList<Map<String, String>> mHRMResourceList;

    /**
     * 获取所有人员
     */
    public static ArrayList<Map<String, String>> getAllUserList() {
        // Reads every stored person row straight from the DAO, synchronously on the calling
        // thread.
        return HrmResourceDAO.getInstance().queryAllResource();
    }

    /**
     * 清除人员选中状态
     */
    public static void cleanSelectedData() {
        // Clears the selection flag on the stored people rows through the shared transaction
        // helper.
        SQLTransaction.getInstance().resetPeopleUnseletect();
    }


    /**
     * Delegates with shouldPostOldData set to false.
     */
    public static Flowable<List<Map<String, String>>> getFullUserInfos(String... ids) {
        return getFullUserInfos(false, ids);
    }

    /**
     * Resolves people by ID and requests from the server only the IDs that are missing or stale
     * locally. For example, with ids a, b and c, where a is cached and synced a minute ago and b
     * was synced five minutes ago, traversal removes only a, so b and c are deleted locally and
     * sent as keyword "b,c".
     */
    public static Flowable<List<Map<String, String>>> getFullUserInfos(final boolean shouldPostOldData, final String... ids) {
        return Flowable.create(new HrmResourceFlowable() {

            private ArrayList<String> idsList;

            @Override
            protected boolean shouldPostOldData() {
                return shouldPostOldData;
            }

            @Override
            protected List<Map<String, String>> getOldData() throws Exception {
                // A null or empty ids array throws here, so idsList is never created for that
                // stream and no lookup or request is built.
                if (ids != null && ids.length != 0) {
                    idsList = new ArrayList<>(Arrays.asList(ids));
                } else {
                    throw new Exception();
                }
                List<Map<String, String>> dataByUserIds;
                try {
                    dataByUserIds = HrmResourceDAO.getInstance().getDataByUserIds(ids);
                } catch (StringIndexOutOfBoundsException e) {
                    dataByUserIds = Collections.emptyList();
                }
                return dataByUserIds;
            }

            @Override
            protected void onOldDataTraversal(Map<String, String> map) {
                // Drops an ID only when it was actually requested and its row is still fresh. A
                // row whose syncTime is missing or not numeric makes isSyncExpired throw.
                if (idsList.contains(map.get("ID")) && !isSyncExpired(map)) {
                    idsList.remove(map.get("ID"));
                }
            }

            @Override
            protected void deleteOldData(String... ids) {
                // Ignores the IDs passed in and deletes only the IDs still left in idsList, which
                // are the missing or stale ones.
                super.deleteOldData(idsList.toArray(new String[0]));
            }

            @Override
            protected boolean isNeedRequestNewData() {
                // Skips the network when every requested ID was found fresh in the cache.
                return super.isNeedRequestNewData() && !idsList.isEmpty();
            }

            @Override
            protected NameValuePair[] getParamPair() {
                // The remaining IDs are sent comma-joined in one keyword, for example "b,c".
                NameValuePair[] pairs = {
                        new BasicNameValuePair("type", "ids"),
                        new BasicNameValuePair("sessionkey", Constants.sessionKey),
                        new BasicNameValuePair("method", "getUserSimple"),
                        new BasicNameValuePair("keyword", StringUtils.join(idsList, ","))
                };
                // Logs the outstanding IDs as JSON at error level.
                LogUtil.e(TAG, JSON.toJSONString(idsList));
                return pairs;
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    /**
     * Treats syncTime as epoch milliseconds and counts a row as expired once more than 120000 ms
     * (two minutes) have passed. A row synced 90 s ago gives false and one synced 150 s ago gives
     * true. Long.valueOf throws NumberFormatException on a null or non-numeric value.
     */
    public static boolean isSyncExpired(Map<String, String> map) {
        String syncTime = map.get("syncTime");
        long time = Long.valueOf(syncTime);
        long l = System.currentTimeMillis() - time;
        return l > 1000 * 60 * 2;
    }

    public static Flowable<List<Map<String, String>>> search(String keyword, int page) {
        // Uses a page size of 20.
        return search(keyword, page, 20);
    }

    public static Flowable<List<Map<String, String>>> search(final String keyword, final int page, final int size) {
        // A null or empty keyword, or a size of zero or less, returns one empty list without
        // touching the cache or the network.
        if (!StringUtils.isEmpty(keyword) && size > 0) {
            return Flowable.create(new HrmResourceFlowable() {
                private ArrayList<String> idsList;

                {
                    // Creates the list up front so traversal can add to it without a null check.
                    idsList = new ArrayList<>();
                }

                @Override
                protected List<Map<String, String>> getOldData() {
                    // Search reads nothing from the cache, so its results come only from the
                    // server response.
                    return Collections.emptyList();
                }

                @Override
                protected void deleteOldData(String... ids) {
                    // Deletes the stored rows whose IDs arrived in the response. The list is
                    // filled only by onNewDataTraversal, so it stays empty if that hook has not
                    // run yet.
                    super.deleteOldData(idsList.toArray(new String[0]));
                }

                @Override
                protected NameValuePair[] getParamPair() {
                    return new NameValuePair[]{
                            new BasicNameValuePair("pageIndex", String.valueOf(page)),
                            new BasicNameValuePair("sessionkey", Constants.sessionKey),
                            new BasicNameValuePair("method", "getUserSimple"),
                            new BasicNameValuePair("keyword", keyword),
                            new BasicNameValuePair("pageSize", String.valueOf(size))
                    };
                }

                @Override
                protected void onNewDataTraversal(Map<String, String> map) {
                    idsList.add(map.get("ID"));
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
        } else {
            // Emits a single empty list and completes.
            return Flowable.just(new ArrayList(0));
        }
    }

    public static Flowable<List<Map<String, String>>> getFullUserInfoByDepartment(String deptID) {
        // Defaults to also posting the locally cached department members.
        return getFullUserInfoByDepartment(deptID, true);
    }

    public static Flowable<List<Map<String, String>>> getFullUserInfoByDepartment(final String deptID, final boolean shouldPostOldData) {
        // Only IDs starting with 'd' are handled, and any other value yields an empty list. The
        // local query uses the full ID, while the request strips the prefix, so "d12" is sent as
        // keyword "12".
        if (deptID != null && !deptID.isEmpty() && deptID.charAt(0) == 'd') {
            return Flowable.create(new HrmResourceFlowable() {
                @Override
                protected boolean shouldPostOldData() {
                    return shouldPostOldData;
                }

                @Override
                protected List<Map<String, String>> getOldData() {
                    return HrmResourceDAO.getInstance().queryUserByDeptId(deptID);
                }

                @Override
                protected NameValuePair[] getParamPair() {
                    return new NameValuePair[]{
                            new BasicNameValuePair("type", "departmentID"),
                            new BasicNameValuePair("sessionkey", Constants.sessionKey),
                            new BasicNameValuePair("method", "getUserSimple"),
                            new BasicNameValuePair("keyword", deptID.substring(1))
                    };
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
        } else {
            return Flowable.just(new ArrayList(0));
        }
    }

    /**
     * Fetches the current session's subordinates. This request has no keyword and no cache read,
     * and the IDs collected from the response decide which stored rows are deleted.
     */
    public static Flowable<List<Map<String, String>>> getFullUserInfoBySubordinate() {
        return Flowable.create(new HrmResourceFlowable() {
            private ArrayList<String> idsList;

            {
                idsList = new ArrayList<>();
            }

            @Override
            protected List<Map<String, String>> getOldData() {
                return Collections.emptyList();
            }

            @Override
            protected NameValuePair[] getParamPair() {
                return new NameValuePair[]{
                        new BasicNameValuePair("type", "subordinate"),
                        new BasicNameValuePair("sessionkey", Constants.sessionKey),
                        new BasicNameValuePair("method", "getUserSimple"),
                };
            }

            @Override
            protected void onNewDataTraversal(Map<String, String> map) {
                idsList.add(map.get("ID"));
            }

            @Override
            protected void deleteOldData(String... ids) {
                super.deleteOldData(idsList.toArray(new String[0]));
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    /**
     * Declares a search contract with a run step and a reset that takes a new keyword. No
     * implementation of it appears here.
     */
    public interface ISearchRx {
        void doSearch();

        void reset(String keyword);
    }

    /**
     * Names a concrete response type whose generic element is fixed to a string map.
     */
    public static class ResponseBean extends HrmResponseBean<Map<String, String>> {
    }

}
