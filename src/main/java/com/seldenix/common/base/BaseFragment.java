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
 * Registers with LogicTimer in c(...) and unregisters in i0(); subclasses override onTimer only
 * when they need the ticks.
 */
public class BaseFragment extends Fragment implements LogicTimer.ITimerListener {
    private boolean userHidden = false;

    /**
     * 判断当前的Fragment(即View)是否是被隐藏状态，包括了Fragment的嵌套层级中的所有父Fragment隐藏状态
     */
    protected boolean isHiddenInHierarchy() {

        // The cast requires E() to return null or a BaseFragment, or it throws ClassCastException.
        // The recursion reports hidden when any BaseFragment up the chain is hidden.
        BaseFragment parentFragment = (BaseFragment) E();
        if (parentFragment != null && parentFragment.isHiddenInHierarchy()) {
            return true;
        }
        return userHidden;
    }

    public boolean isTopLogicPage() {

        return i() != null && V() && UtilSystem.isTopActivity(SwapLogicGlobal.appContext, i().getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View a(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void onTimer(int time) {
        //子类有需要重写即可
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // Keep this paired with the unregister in i0() so every registration is removed.
        LogicTimer.getInstance().register(this);

    }

    @Override
    public void i0() {
        super.i0();
        LogicTimer.getInstance().unregister(this);

    }

    @Override
    public void m0() {
        super.m0();

    }

    @Override
    public void n0() {
        super.n0();
    }

    @Override
    public void q(boolean isVisibleToUser) {
        super.q(isVisibleToUser);
        // Stored inverted and starts false, so a fragment never passed through q counts as
        // visible.
        this.userHidden = !isVisibleToUser;
    }
}
