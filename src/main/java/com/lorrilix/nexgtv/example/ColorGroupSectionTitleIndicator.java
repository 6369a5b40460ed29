/*
 * Shows a section title in the fast-scroller indicator of a RecyclerView, accepting any object as
 * the section. Each section change rewrites both the title text and its color.
 */
package com.lorrilix.nexgtv.example;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrilix.nexgtv.R;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class ColorGroupSectionTitleIndicator extends SectionTitleIndicator<Object> {

    public ColorGroupSectionTitleIndicator(Context context) {
        super(context);
    }

    public ColorGroupSectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorGroupSectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(Object section) {
        // String.valueOf turns a null section into the text "null" instead of throwing, and the
        // color is applied again on every call.
        setTitleText(String.valueOf(section));
        setIndicatorTextColor(getResources().getColor(R.color.white));
    }
}
