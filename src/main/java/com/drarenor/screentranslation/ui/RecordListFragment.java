/*
 * Shows the signed-in user's translation history as a pull-to-refresh list, or an empty panel with
 * a login button when nobody is signed in. onCreateView first builds the records list and its
 * adapter and registers a local broadcast receiver. It then wires the views and attaches the
 * refresh listener. Pull-down and load-more both go through loadRecords, which asks for this
 * user's records ten at a time and either replaces or extends the list the adapter reads. Login
 * and sign-out broadcasts switch the screen between list and empty panel while the fragment lives,
 * and onDestroy unregisters the receiver.
 */
package com.drarenor.screentranslation.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.footer.BallPulseView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.adapter.RecordAdapter;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.base.BaseFragment;
import com.drarenor.screentranslation.bean.RecordList;
import com.drarenor.screentranslation.bean.TransRecord;
import com.drarenor.screentranslation.util.JsonHolder;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * 描述：翻译历史记录界面
 */

public class RecordListFragment extends BaseFragment {
    private View emptyView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private Button loginButton;
    private TextView emptyMessage;

    /**
     * Built in registerLoginReceiver over the same list object as records, so changing records and
     * then calling notifyDataSetChanged is what updates the screen.
     */
    private RecordAdapter recordAdapter;
    /**
     * Holds every record loaded so far; its size is the offset passed for the next load-more
     * request.
     */
    private List<TransRecord> records;

    public static RecordListFragment newInstance() {
        RecordListFragment fragment = new RecordListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_record_list, container, false);
        // Must run before initViews, because it creates records and recordAdapter, and initViews
        // hands recordAdapter to the RecyclerView, which would otherwise receive null.
        registerLoginReceiver();
        initViews(contentView);
        setRefreshListener();
        return contentView;
    }

    public void initViews(View contentView) {
        emptyView = findChildView(contentView, R.id.frag_record_empty_view);
        loginButton = findChildView(contentView, R.id.view_empty_btn_login);
        emptyMessage = findChildView(contentView, R.id.view_empty_tv_message);
        recyclerView = findChildView(contentView, R.id.frag_record_list);
        refreshLayout = findChildView(contentView, R.id.frag_record_refresh_view);

        ProgressLayout headerView = new ProgressLayout(context);
        headerView.setColorSchemeResources(R.color.red, R.color.blue, R.color.yellow, R.color.green);
        BallPulseView footerView = new BallPulseView(context);
        footerView.setNormalColor(ContextCompat.getColor(context, R.color.colorPrimary));
        footerView.setAnimatingColor(ContextCompat.getColor(context, R.color.colorPrimary));
        footerView.setIndicatorColor(ContextCompat.getColor(context, R.color.colorPrimary));

        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(footerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recordAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_drvider_drawable));
        recyclerView.addItemDecoration(dividerItemDecoration);

        setOnClick(loginButton);

        // app.ready is the login flag set at startup from stored user data; it decides which of
        // the two layouts is shown first.
        if (app.ready) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadmore(true);
            // The delayed startRefresh runs after onCreateView has returned, so by then
            // setRefreshListener has attached the listener that turns it into loadRecords(0).
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.startRefresh();
                }
            }, 500);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyMessage.setText("登录后可以查看翻译历史记录");
            loginButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadmore(false);
        }
    }

    public void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-down always reloads from offset 0, which makes handleResponse clear the
                // list before adding the results.
                loadRecords(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more passes the number of records already held, so after two full loads of
                // 10 the next call is loadRecords(20).
                loadRecords(records.size());
            }
        });
    }

    /**
     * page is 0 for a fresh load or the count of records already shown; nothing is requested while
     * no user is signed in.
     */
    private void loadRecords(final int page) {
        if (app.ready) {
            Map<String, String> where = new HashMap<>();
            where.put("uid", app.user.getObjectId());
            // The filter serializes to a JSON object with the single key uid, so only this user's
            // records are asked for.
            String whereJson = JsonHolder.getJson().toJson(where);

            // Requests at most 10 records starting at offset page, ordered by createdAt with a
            // leading minus for descending order.
            ServiceFactory.createLeanCloudApi()
                    .queryRecords(whereJson, 10, page, "-createdAt")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Response<RecordList>>() {

                        public void handleResponse(Response<RecordList> response) {
                            if (response != null) {
                                RecordList recordList = response.body();
                                if (recordList != null) {
                                    // A fresh load replaces the list; a later load that returns
                                    // nothing means everything has been fetched, so a toast is
                                    // shown and the existing list is kept.
                                    if (page == 0) {
                                        records.clear();
                                    } else {
                                        if (recordList.getResults().isEmpty()) {
                                            showToast("已全部加载完成！");
                                        }
                                    }
                                    records.addAll(recordList.getResults());
                                    recordAdapter.notifyDataSetChanged();
                                    // An empty list after a signed-in load shows the empty panel
                                    // with a no-records message and hides the login button, since
                                    // the user is already signed in.
                                    if (records.isEmpty()) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        loginButton.setVisibility(View.GONE);
                                        emptyMessage.setText("暂无翻译记录");
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Both indicators are finished on error as well as on completion,
                            // because the call does not record whether it came from a pull-down or
                            // a load-more.
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                            showToast("加载翻译记录失败，请重试！");
                        }

                        @Override
                        public void onNext(Response<RecordList> response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onComplete() {
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                        }

                    });
        }
    }

    @Override
    public void onViewClicked(int id) {
        if (id == R.id.view_empty_btn_login) {
            // Opens the login screen; a later action_login_success broadcast, handled by
            // loginReceiver, reloads the list.
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Besides registering for the two login actions, this creates the list and adapter;
     * LocalBroadcastManager delivers only broadcasts sent within this app.
     */
    public void registerLoginReceiver() {
        records = new ArrayList<>();
        recordAdapter = new RecordAdapter(records);
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("action_login_success");
        loginFilter.addAction("action_sign_out_success");
        LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, loginFilter);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Login shows the list, fetches the first page and enables both gestures; sign-out
            // restores the same empty panel initViews shows when nobody is signed in, hiding the
            // old records without clearing them.
            if ("action_login_success".equals(intent.getAction())) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadRecords(0);
                refreshLayout.setEnableRefresh(true);
                refreshLayout.setEnableLoadmore(true);
            } else if ("action_sign_out_success".equals(intent.getAction())) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyMessage.setText("登录后可以查看翻译历史记录");
                loginButton.setVisibility(View.VISIBLE);
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadmore(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The catch only prints the stack trace, so a failed unregister does not interrupt
        // destruction.
        try {
            if (loginReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
