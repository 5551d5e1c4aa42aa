/*
 * Process-wide cache that keeps at most one fragment per class, creating each one on first request
 * with its no-argument constructor.
 */
package com.torronex.charge.fly.view.frg;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {
    public static final int FRAGMENT_INSTRUCTION = 0;

    private static FragmentFactory instance = new FragmentFactory();

    public Map<Class<Fragment>, Fragment> fragments = new HashMap<>();

    private FragmentFactory() {
    }

    public static FragmentFactory getInstance() {
        return instance;
    }

    /**
     * A cache hit returns the stored instance; on a miss, a new instance is made by reflection and
     * stored, and null is returned if instantiation fails.
     */
    public <T extends Fragment> T get(Class clz) {
        try {
            Fragment fragment = fragments.get(clz);
            if (fragment == null) {
                fragment = (Fragment) clz.newInstance();
                fragments.put(clz, fragment);
            }
            return (T) fragment;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
