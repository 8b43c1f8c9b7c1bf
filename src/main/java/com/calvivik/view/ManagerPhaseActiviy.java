/*
 * Lists the user's saved phrases fetched from the server and lets the user add, edit or delete
 * them. loadPhaseData runs the query off the main thread through EMobileTask and builds Phase
 * objects from the returned phrases array. Its success callback swaps them into the phases field,
 * installs a fresh PhaseAdapter, and wires tap and long-press listeners that read from that same
 * list. Tapping a row or the bottom bar opens AddOrEditPhaseActivity with request code 100, and a
 * RESULT_OK answer triggers a reload. Long-press asks for confirmation, sends a delete request and
 * reloads on success.
 */
package com.calvivik.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Phase;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.AlertDialog;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理常用语
 */
public class ManagerPhaseActiviy extends BaseActivity implements View.OnClickListener {
    private ListView list_view;
    /**
     * Holds the rows currently shown; the click listeners index it by list position, so it must
     * stay the same list the adapter was built from.
     */
    private List<Phase> phases = new ArrayList<Phase>(1);

    /**
     * Starts true and is not reassigned in this class, so finish always hands RESULT_OK back to
     * the caller.
     */
    private boolean hasDataChanged = true;
    /**
     * Progress view shown while the phrase query runs, and hidden when the query succeeds or
     * fails.
     */
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_phase_layout);
        loading = findViewById(R.id.loading);
        findViewById(R.id.bottom_layout).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(R.string.phase_set);
        findViewById(R.id.top_back).setOnClickListener(this);
        list_view = (ListView)findViewById(R.id.list_view);
        // Fetches the phrases as soon as the views are bound; the list view is set visible only in
        // the success callback.
        loadPhaseData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is used both for adding and for editing, so any successful return from
        // AddOrEditPhaseActivity reloads the whole list; other results go to the base class.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            loadPhaseData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the loading view, then queries the server asynchronously and rebuilds the list on
     * success. Called from onCreate, after an add or edit returns, and after a successful delete.
     */
    public void loadPhaseData(){
        loading.setVisibility(View.VISIBLE);
        EMobileTask.doAsync(this, null, null, new Callable<List<Phase>>() {
                    @Override
                    public List<Phase> call() throws Exception {

                        List<Phase> list = new ArrayList<Phase>(1);
                        // The server root is Constants.serverAdd with "/client.do" removed, and
                        // the phrase endpoint with type=query is appended to it.
                        JSONObject result = EMobileHttpClient.getInstance(ManagerPhaseActiviy.this).getAndGetJson(Constants.serverAdd.replace("/client.do","") + "/mobile/plugin/1/list/PhraseJson.jsp?type=query");
                        // getJSONArray throws if the response has no phrases array, so no list is
                        // built in that case.
                        JSONArray jsonArray = result.getJSONArray("phrases");
                        for (int i = 0; i < jsonArray.length();i ++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Phase phase = new Phase();
                            phase.setName(ActivityUtil.getDataFromJson(jsonObject,"name"));
                            phase.setValue(ActivityUtil.getDataFromJson(jsonObject, "value"));
                            // The id is kept as a string and later sent back both in the delete
                            // request and as the phaseId extra.
                            phase.id = ActivityUtil.getDataFromJson(jsonObject, "id");
                            list.add(phase);
                        }
                        return list;
                    }
                }, new com.calvivik.view.task.Callback<List<Phase>>() {
                    @Override
                    public void onCallback(List<Phase> result) {
                        loading.setVisibility(View.GONE);
                        list_view.setVisibility(View.VISIBLE);
                        // The previous list is emptied and the reference is replaced by the new
                        // result, which is also what the adapter below wraps, so listener
                        // positions and adapter rows line up.
                        if(phases != null) {
                            phases.clear();
                        }
                        phases = result;
                        // A new adapter is created on every reload rather than updating the old
                        // one.
                        list_view.setAdapter(new PhaseAdapter(result));
                        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                final Phase phase = phases.get(position);
                                // Opens the editor in edit mode with the phrase's value as content
                                // and its id, under the same request code 100 that
                                // onActivityResult reloads on.
                                Intent intent = new Intent(ManagerPhaseActiviy.this,AddOrEditPhaseActivity.class);
                                intent.putExtra("isEidtMode", true);
                                intent.putExtra("content",phase.getValue());
                                intent.putExtra("phaseId", phase.id);
                                startActivityForResult(intent, 100);
                            }
                        });
                        list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                // The phrase is captured as final so the delete request, built
                                // later once the dialog is confirmed, uses the row that was
                                // long-pressed.
                                final Phase phase = phases.get(position);
                                AlertDialog alertDialog = new AlertDialog(ManagerPhaseActiviy.this).builder();
                                alertDialog.setTitle(getString(R.string.tip));
                                alertDialog.setMsg(getString(R.string.confirm_deletion) + "?");
                                alertDialog.setPositiveButton("", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The delete goes through the same async helper, passing
                                        // the being-processed text as the third argument where the
                                        // query passes null.
                                        EMobileTask.doAsync(ManagerPhaseActiviy.this, null, getString(R.string.being_processed_please_wait), new Callable<Boolean>() {
                                            @Override
                                            public Boolean call() throws Exception {
                                                JSONObject result = EMobileHttpClient.getInstance(ManagerPhaseActiviy.this).getAndGetJson(Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/1/list/PhraseJson.jsp?type=delete&id=" + phase.id);
                                                // Only a flag equal to the string "true" counts as
                                                // success; any other value, including a missing
                                                // flag, returns false.
                                                if("true".equals(ActivityUtil.getDataFromJson(result, "flag"))) {
                                                    return true;
                                                }
                                                return false;
                                            }
                                        }, new com.calvivik.view.task.Callback<Boolean>() {
                                            @Override
                                            public void onCallback(Boolean result) {
                                                if(result) {
                                                    ActivityUtil.DisplayToast(ManagerPhaseActiviy.this, getString(R.string.doc_delete_success));
                                                   // On success the list is fetched again from the
                                                   // server rather than the row being removed locally.
                                                   loadPhaseData();
                                                } else {
                                                    ActivityUtil.DisplayToast(ManagerPhaseActiviy.this, getString(R.string.delete_failed));
                                                }
                                            }
                                        }, new com.calvivik.view.task.Callback<Exception>() {
                                            @Override
                                            public void onCallback(Exception result) {
                                                // A thrown exception shows the same failure toast as
                                                // a false flag.
                                                ActivityUtil.DisplayToast(ManagerPhaseActiviy.this, getString(R.string.delete_failed));
                                            }
                                        });
                                    }
                                });
                                alertDialog.setNegativeButton("", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                alertDialog.show();
                                // Returning true consumes the long press, so it is not also
                                // delivered as a normal item click.
                                return true;
                            }
                        });
                    }
                }, new com.calvivik.view.task.Callback<Exception>() {
                    @Override
                    public void onCallback(Exception result) {
                        // On failure only the loading view is hidden; the previous list and
                        // adapter stay as they were.
                        loading.setVisibility(View.GONE);
                    }
                },
                false,false);
    }

    /**
     * Builds the App Indexing API action for this page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("ManagerPhaseActiviy Page") // TODO: Define a title for the content shown.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onClick(View v) {
        // Back and the sure button both finish through the overridden finish; the bottom bar opens
        // the editor without the isEidtMode extra, under request code 100.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.bottom_layout:
                Intent intent = new Intent(this,AddOrEditPhaseActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.sure:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        if(hasDataChanged) {
            // The result is set before super.finish so that the caller receives it.
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Adapter over the phrase list; it stores the list in the inherited datas field and shows each
     * phrase's name.
     */
    class PhaseAdapter extends SwipeBaseAdapter {

        public PhaseAdapter(List datas) {
            this.datas = datas;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // View recycling: a row is inflated and its Holder stored as the tag only when
            // convertView is null, and reused rows get their Holder back from the tag.
            if(convertView == null) {
                convertView = View.inflate(ManagerPhaseActiviy.this, R.layout.input_new_edit_item, null);
                holder = new Holder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (Holder)convertView.getTag();
            }
            // Items are cast back to Phase because datas is a raw list.
            Phase phase = (Phase)datas.get(position);
            holder.text.setText(phase.getName());
            return convertView;
        }
    }

    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    class Holder {
        TextView text;
    }
}
