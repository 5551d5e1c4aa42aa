/*
 * Scrolling instruction text at the top of the main screen, shown in a MarqueeTextView and padded
 * in proportion to screen width.
 */
package com.torronex.charge.fly.view.frg;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torronex.charge.fly.R;
import com.torronex.charge.fly.view.view.MarqueeTextView;
import com.dalrator.library.utils.DisplayUtils;

/**
 * 首页滚动说明的文字
 */

public class InstructionFragment extends Fragment {

    private MarqueeTextView tvContent;
    public String content;

    /**
     * Stores the text in the arguments so it is restored when the fragment is recreated.
     */
    public static InstructionFragment newInstance(String content) {
        InstructionFragment instructionFragment = new InstructionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        instructionFragment.setArguments(bundle);
        return instructionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made without arguments, as FragmentFactory's reflective construction does,
        // gets empty text.
        content = getArguments() == null ? "" : getArguments().getString("content");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (tvContent != null) {
            // After rotation, the marquee is given the new screen width.
            tvContent.updateWindowWidth(DisplayUtils.getScreenWidth());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_instruction, container, false);
        tvContent = contentView.findViewById(R.id.tvContent);
        tvContent.setText(content);
        // Each side gets 10/800 of the screen width; for example, a 1280 px screen gives 16 px.
        tvContent.setPadding(DisplayUtils.getScreenWidth() * 10 / 800, 0, DisplayUtils.getScreenWidth() * 10 / 800, 0);
        return contentView;
    }
}
