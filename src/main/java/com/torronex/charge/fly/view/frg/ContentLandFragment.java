/*
 * Landscape main content that logs its lifecycle under the "sck220" tag, inflates the landscape
 * main layout, and puts the shared InstructionFragment from FragmentFactory into the flInstruction
 * container.
 */
package com.torronex.charge.fly.view.frg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torronex.charge.fly.R;

public class ContentLandFragment extends Fragment{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i("sck220", "land...onCreate: ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.i("sck220", "land...onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.i("sck220", "land...onDestroyView: ");
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_main_new_land,container,false);
        addInstructionFragment();
        Log.i("sck220", "land...onCreateView: ");
        return contentView;
    }

    /**
     * The fragment is added through the activity's fragment manager rather than a child manager,
     * and the commit allows state loss so it works even after state has been saved.
     */
    private void addInstructionFragment() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.flInstruction, FragmentFactory.getInstance().get(InstructionFragment.class))
                .commitAllowingStateLoss();
    }
}
