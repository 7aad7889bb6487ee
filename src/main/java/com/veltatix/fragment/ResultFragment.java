/*
 * Builds the result screen from a JSON reply passed in as a fragment argument. The reply's code
 * picks one of three texts, and only a found result leaves Share visible. The Facebook client is
 * static and shared, so the activity can forward the login result to the same instance; it is
 * created only by an onCreate that finds it null. Share posts at once when the session is valid;
 * otherwise it asks for the publish permission and posts from loginListener.
 */
package com.veltatix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.veltatix.obj.Tools;
import com.veltatix.recognizer.FaceRecognizer;
import com.veltatix.recognizer.R;

/**
 * Shows the recognition reply. Share posts a found result to Facebook; the login's result comes
 * back through FaceRecognizer.onActivityResult, which hands it to facebook.authorizeCallback.
 */
public class ResultFragment extends BaseFragment
{
    /**FACEBOOK Key****/
    public static final String KEY_FACEBOOK = "YOUR_FACEBOOK_APP_ID";
    public static final String[] PERMISSIONS = { "publish_stream" };
    private static final String KEY_RESULT = "result";
    public static Facebook facebook;

    private Tools tools = new Tools();
    private String result;
    private TextView tvResult;
    private Button btnShare;

    public static ResultFragment newInstance(String result)
    {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString(KEY_RESULT, result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        result = getArguments().getString(KEY_RESULT);
        // The client is created once per process. Later fragments reuse it, along with any session
        // it already holds.
        if (facebook == null)
            facebook = new Facebook(KEY_FACEBOOK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.result, null);
        tvResult = (TextView) v.findViewById(R.id.result_text);
        btnShare = (Button) v.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(shareListener);

        // The code is compared as text against the decimal form of the constants. A reply that
        // matches neither constant, such as one that is not JSON, falls through to the error text.
        String code = tools.extractDataFromJSON(result, Tools.CODE_CODE);
        if (String.valueOf(Tools.RESULT_FOUND).equals(code))
        {
            tvResult.setText(getString(R.string.result_found, tools.extractDataFromJSON(result, Tools.CODE_NAME),
                    tools.extractDataFromJSON(result, Tools.CODE_SCORE), tools.extractDataFromJSON(result, Tools.CODE_COMMENT)));
        }
        else
        {
            // Not-found and error both hide Share, so sharing is offered only for a found result.
            tvResult.setText(String.valueOf(Tools.RESULT_NO_FOUND).equals(code) ? R.string.result_not_found : R.string.result_error);
            btnShare.setVisibility(View.GONE);
        }
        return v;
    }

    private OnClickListener shareListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // With no valid session, authorize starts the login under request code
            // FaceRecognizer.FACEBOOK. loginListener continues only after the activity passes that
            // result back.
            if (facebook.isSessionValid())
                postToFeed();
            else
                facebook.authorize(getActivity(), PERMISSIONS, FaceRecognizer.FACEBOOK, loginListener);
        }
    };

    private Facebook.DialogListener loginListener = new Facebook.DialogListener()
    {
        @Override
        public void onComplete(Bundle values)
        {
            postToFeed();
        }

        @Override
        public void onCancel()
        {
            Toast.makeText(getActivity(), R.string.result_toast_error, Toast.LENGTH_SHORT).show();
        }
    };

    private void postToFeed()
    {
        try
        {
            // The message combines name, score and result URL into the share text, and link
            // carries the same URL again on its own.
            Bundle params = new Bundle();
            params.putString("message", getString(R.string.result_share_message, tools.extractDataFromJSON(result, Tools.CODE_NAME),
                    tools.extractDataFromJSON(result, Tools.CODE_SCORE), tools.extractDataFromJSON(result, Tools.CODE_RESULT_URL)));
            params.putString("link", tools.extractDataFromJSON(result, Tools.CODE_RESULT_URL));
            // The request runs on the calling thread. Anything it throws, like a failure while
            // building the parameters, lands in the catch and shows the error toast instead of the
            // shared one.
            facebook.request("me/feed", params, "POST");
            Toast.makeText(getActivity(), R.string.result_toast_shared, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.result_toast_error, Toast.LENGTH_SHORT).show();
        }
    }
}
