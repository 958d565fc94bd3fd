package com.seldenix.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.seldenix.common.uilogic.LogicTimer;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.UtilSystem;

/**
 * Registers with LogicTimer in onCreate(...) and unregisters in onDestroy(); subclasses override onProgress only
 * when they need the ticks.
 */
public class BaseFragment extends Fragment implements LogicTimer.ITimerListener {
    private boolean userHidden = false;

    /**
     * 判断当前的Fragment(即View)是否是被隐藏状态，包括了Fragment的嵌套层级中的所有父Fragment隐藏状态
     */
    protected boolean isHiddenInHierarchy() {

        // The cast requires getParentFragment() to return null or a BaseFragment, or it throws ClassCastException.
        // The recursion reports hidden when any BaseFragment up the chain is hidden.
        BaseFragment parentFragment = (BaseFragment) getParentFragment();
        if (parentFragment != null && parentFragment.isHiddenInHierarchy()) {
            return true;
        }
        return userHidden;
    }

    public boolean isTopLogicPage() {

        return getActivity() != null && isVisible() && UtilSystem.isTopActivity(SwapLogicGlobal.appContext, getActivity().getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onProgress(int time) {
        //子类有需要重写即可
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep this paired with the unregister in onDestroy() so every registration is removed.
        LogicTimer.getInstance().addListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogicTimer.getInstance().removeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored inverted and starts false, so a fragment never passed through setUserVisibleHint counts as
        // visible.
        this.userHidden = !isVisibleToUser;
    }
}
