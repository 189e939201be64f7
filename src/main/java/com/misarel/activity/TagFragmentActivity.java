/*
 * Keeps one fragment visible in a container and switches between fragments by tag with the support
 * fragment manager. showFragment detaches the current fragment, then reattaches an existing
 * fragment with the requested tag or adds a new one from the subclass's getFragment.
 * visibleFragment records the choice at once, although the commit runs later.
 */
package com.misarel.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public abstract class TagFragmentActivity extends BaseFragmentActivity {

    private Fragment visibleFragment;

    protected void showFragment(int containerViewId, String fragmentTag) {
        // Asking for the tag already shown does nothing.
        if (visibleFragment == null || !fragmentTag.equals(visibleFragment.getTag())) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (visibleFragment != null) {
                fragmentTransaction.detach(visibleFragment);
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            visibleFragment = (fragment != null) ? fragment : getFragment(fragmentTag);
            if (fragment == null) {
                fragmentTransaction.add(containerViewId, visibleFragment, fragmentTag);
            }
            else {
                fragmentTransaction.attach(fragment);
            }
            fragmentTransaction.commit();
        }
    }
    
    public Fragment getVisibleFragment() {
    	return visibleFragment;
    }

    protected abstract Fragment getFragment(String fragmentTag);

}
