/*
 * Base class for the app's fragments: it retains each instance across activity recreation and
 * wraps fragment transactions in add, replace and pop helpers. Every add or replace helper ends in
 * the six-argument operateFragment. That method begins a transaction on the host activity's
 * support fragment manager, adds or replaces, can set a transition and a back-stack entry, then
 * commits either normally or allowing state loss. The helpers call getActivity(), so they only
 * work while the fragment is attached.
 */
package com.veltatix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class BaseFragment extends Fragment
{
    /**
     * Stays null here; a subclass must assign it before calling setProgressBarVisible or
     * setProgressBarInvisible, which dereference it directly.
     */
    protected ProgressBar progressBar = null;

    public static final int FRAGMENT_ADD = 0;
    public static final int FRAGMENT_REPLACE = 1;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A retained fragment object survives a configuration change of its activity, so its
        // fields keep their values and onCreate is not run again for it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void setProgressBarVisible()
    {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void setProgressBarInvisible()
    {
        // INVISIBLE hides the bar but keeps its layout space, unlike GONE.
        progressBar.setVisibility(View.INVISIBLE);
    }


    /**
     * 取得到Fragment就要跑來pop掉現在的Fragment
     */
    protected void popCurrentFragment()
    {
        // Pops the top back-stack entry synchronously rather than scheduling it; with an empty
        // back stack nothing changes.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * 增加下一個新的Fragment
     *
     * @param backStack 是否加入backstack
     */
    protected void addNewFragment(int layout, BaseFragment fragment, boolean backStack)
    {
        operateFragment(FRAGMENT_ADD, layout, fragment, backStack);
    }

    /**
     * 增加下一個新的Fragment
     *
     * @param backStack 是否加入backstack
     */
    protected void addNewFragment(int layout, BaseFragment fragment, int transit, boolean backStack)
    {
        operateFragment(FRAGMENT_ADD, layout, fragment, transit, backStack, false);
    }

    /**
     * 改變Fragment(replace)
     *
     * @param backStack 是否加入backstack
     */
    protected void changeFragmentViaReplace(int layout, BaseFragment fragment, boolean backStack)
    {
        operateFragment(FRAGMENT_REPLACE, layout, fragment, -999, backStack, false);
    }

    /**
     * 改變Fragment(replace)
     *
     * @param backStack 是否加入backstack
     */
    protected void changeFragmentViaReplace(int layout, BaseFragment fragment, int transit, boolean backStack)
    {
        operateFragment(FRAGMENT_REPLACE, layout, fragment, transit, backStack, false);
    }

    /**
     * 改變Fragment(replace, 並可設定是否為stateless, commitAllowingStateLoss)
     *
     * @param backStack 是否加入backstack
     */
    protected void changeFragmentViaReplace(int layout, BaseFragment fragment, boolean backStack, boolean stateless)
    {
        // With stateless true the transaction uses commitAllowingStateLoss, which does not throw
        // after the activity has saved its state, at the cost of the change being lost if the
        // activity is then restored.
        operateFragment(FRAGMENT_REPLACE, layout, fragment, -999, backStack, stateless);
    }

    /**
     * 操作Fragment的變動
     */
    private void operateFragment(int operation, int layout, BaseFragment fragment, boolean backStack)
    {
        operateFragment(operation, layout, fragment, -999, backStack, false);
    }

    /**
     * 操作Fragment的變動
     *
     * @param backStack 是否加入backstack
     * @param stateless 是否不考慮狀態, commitAllowingStateLoss
     */
    private void operateFragment(int operation, int layout, BaseFragment fragment, int transit, boolean backStack, boolean stateless)
    {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // An operation code other than the two constants matches no case, so the transaction is
        // committed with neither add nor replace.
        switch (operation)
        {
            case FRAGMENT_ADD:
                ft.add(layout, fragment);
                break;
            case FRAGMENT_REPLACE:
                ft.replace(layout, fragment);
                break;
        }

        // Only this exact value skips setTransition; every other number is passed on as a
        // transition.
        if (transit != -999)
            ft.setTransition(transit);

        // For a fragment that is already added, show makes sure it is visible in case it was
        // hidden.
        if (fragment.isAdded())
            ft.show(fragment);

        // The back-stack entry has a null name; pressing back reverses the whole transaction,
        // including the add or replace.
        if (backStack)
            ft.addToBackStack(null);

        if (!stateless)
            ft.commit();
        else
            ft.commitAllowingStateLoss();
    }
}
