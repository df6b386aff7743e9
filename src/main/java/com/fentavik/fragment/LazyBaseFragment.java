/*
 * Fixes the order of a fragment's setup: the subclass's createView must assign rootView, initViews
 * then binds it, and loadData runs only after the view has been returned and attached. The other
 * methods forward to the host activity, which is cast on each call, so they require the fragment
 * to be attached to a SideTransitionBaseActivity.
 */
package com.fentavik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentavik.activity.SideTransitionBaseActivity;
import com.ky.syntask.exception.KyException;

/**
 * Base of the step and form fragments: createView sets rootView, initViews binds it, and loadData
 * runs once each time the view has been created. Loading, request threads, errors and permissions
 * go through the hosting SideTransitionBaseActivity.
 */
public abstract class LazyBaseFragment extends Fragment {

    protected View rootView;

    protected abstract void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If createView leaves rootView null, the fragment gets no view and onViewCreated, and
        // with it loadData, is not called.
        createView(inflater, container, savedInstanceState);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    private SideTransitionBaseActivity host() {
        // The cast fails for any other activity type, and getActivity() is null once the fragment
        // is detached, so forwarding calls then throw.
        return (SideTransitionBaseActivity) getActivity();
    }

    public void showLoading() {
        host().showLoading();
    }

    public void showLoading(Thread thread) {
        host().showLoading(thread);
    }

    public void dismissLoading() {
        // Only dismissLoading and handleTaskError skip the call when detached; the other
        // forwarding methods need an attached host.
        if (getActivity() != null) {
            host().dismissLoading();
        }
    }

    public void addTaskThread(Thread thread) {
        host().addTaskThread(thread);
    }

    public void startThread(Thread thread) {
        host().startThread(thread);
    }

    public void handleTaskError(int resultCode, KyException e) {
        if (getActivity() != null) {
            host().handleTaskError(resultCode, e);
        }
    }

    public boolean checkPermission(Activity activity, String permission, int requestCode) {
        return host().checkPermission(activity, permission, requestCode);
    }

    public boolean isCameraAvailable() {
        return host().isCameraAvailable();
    }

    public void showPermissionDialog(int messageRes, String permission) {
        host().showPermissionDialog(messageRes, permission);
    }
}
