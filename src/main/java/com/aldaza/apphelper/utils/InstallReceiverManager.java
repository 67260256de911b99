/*
 * Wraps a broadcast receiver for package removals. register starts it on the given context and
 * unregister stops it, and each removal is passed on as a bare package name.
 */
package com.aldaza.apphelper.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener the name of each package that is removed while it is registered.
 */
public class InstallReceiverManager {
    public interface OnPackageRemovedListener {
        void onPackageRemoved(String packageName);
    }

    private final Context context;
    private final OnPackageRemovedListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && intent.getData() != null) {
                // The data is a package: uri whose scheme-specific part is the package name; for
                // example, package:com.x gives com.x.
                listener.onPackageRemoved(intent.getData().getSchemeSpecificPart());
            }
        }
    };

    public InstallReceiverManager(Context context, OnPackageRemovedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // The removal broadcast carries a package uri, so the filter matches it only with this
        // scheme.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
