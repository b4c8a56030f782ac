/*
 * Wraps support-library fragment transactions. addFragment commits a plain add. beginSwitch
 * returns a FragmentSwitcher that opens one transaction when it is created, can set animations,
 * and commits through replaceInto or addWithBackStack.
 */
package com.sellarel.mcloud.util;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sellarel.framework.fragment.BaseFragment;

public class FragmentUtils {

    public static void addFragment(FragmentManager fm, BaseFragment fragment, int id) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(id, fragment);
        transaction.commit();
    }

    public static void replaceFragment(FragmentManager fm, BaseFragment fragment, int id) {
        beginSwitch(fm, fragment).replaceInto(id);
    }

    public static FragmentSwitcher beginSwitch(FragmentManager fm, BaseFragment fragment) {
        return new FragmentSwitcher(fm, fragment);
    }

    public static class FragmentSwitcher {

        FragmentManager fm;
        FragmentTransaction transaction;
        BaseFragment fragment;

        /**
         * The transaction begins here, so setAnimations must come before replaceInto or
         * addWithBackStack. Commit each switcher only once, since a second commit of the same
         * transaction throws.
         */
        public FragmentSwitcher(FragmentManager fm, BaseFragment fragment) {
            this.fm = fm;
            transaction = fm.beginTransaction();
            this.fragment = fragment;
        }

        public FragmentSwitcher setAnimations(int enter, int exit, int enterPop, int exitPop) {
            transaction.setCustomAnimations(enter, exit, enterPop, exitPop);
            return this;
        }

        public void replaceInto(int containerId) {
            transaction.replace(containerId, fragment).commit();
        }

        public void addWithBackStack(int containerId) {
            // The back-stack entry is named after the fragment's simple class name.
            // commitAllowingStateLoss lets this run after state is saved, but the change may be
            // lost on restore.
            transaction.addToBackStack(fragment.getClass().getSimpleName()).add(containerId, fragment).commitAllowingStateLoss();
        }

    }

}
