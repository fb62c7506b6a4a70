/*
 * Base fragment that gets its view from the subclass's no-argument onCreateView, then calls init,
 * before returning the view; the inflater, container and saved state are ignored.
 */
package com.quabemex.dianjing.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：子类给出视图，然后初始化
 */
public abstract class BaseFragment extends Fragment {

    public abstract View onCreateView();

    public abstract void init();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView();
        init();
        return view;
    }
}
