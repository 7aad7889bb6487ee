/*
 * Builds the about screen: it inflates a layout, finds three text views and then styles their
 * string resources with spans. Two descriptions get red ranges, and a thanks line gets two
 * tappable links. setView reads the view fields, so it has to run after the lookups in
 * onCreateView.
 */
package com.veltatix.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltatix.recognizer.R;

public class AboutUsFragment extends BaseFragment
{
    private TextView tvAboutHordingDesc;
    private TextView tvAboutFace;
    private TextView tvHans;

    public static AboutUsFragment newInstance()
    {
        return new AboutUsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.about_us, null);

        tvAboutHordingDesc = (TextView) v.findViewById(R.id.about_hording_desc);
        tvAboutFace = (TextView) v.findViewById(R.id.about_face);
        tvHans = (TextView) v.findViewById(R.id.thank_1);

        setView();

        return v;
    }


    private void setView()
    {
        // Span offsets are fixed character indexes with an exclusive end, so 7 to 11 colours the
        // four characters at indexes 7 through 10; a resource shorter than 25 characters makes
        // setSpan throw.
        SpannableString sp = new SpannableString(getText(R.string.about_us_about_hording_desc));
        sp.setSpan(new ForegroundColorSpan(Color.RED), 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.RED), 12, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvAboutHordingDesc.setText(sp);

        SpannableString sp1 = new SpannableString(getText(R.string.about_us_about_face_desc));
        sp1.setSpan(new ForegroundColorSpan(Color.RED), 6, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvAboutFace.setText(sp1);

        SpannableString sp2 = new SpannableString(getText(R.string.about_thank_1));
        sp2.setSpan(new URLSpan("http://thanks.example/"), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new URLSpan("mailto:contact@mail.example"), 20, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvHans.setText(sp2);

        // Without LinkMovementMethod the URLSpans are drawn but taps never reach them, so the
        // links would not open.
        tvHans.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
