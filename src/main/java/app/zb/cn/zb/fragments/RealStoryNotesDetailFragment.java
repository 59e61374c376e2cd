/*
 * Shows one diary note handed in through setData: its message, a date line with a day count, and
 * up to nine thumbnails in a three-row grid. onCreateView finds the views, wires the click
 * handlers, then binds the stored note, so setData must be called before the view is created.
 * Tapping a thumbnail opens a full-screen pager over the collected image URLs. The title-bar
 * button deletes the note on the server, then asks any AddRealStoryNotesFragment still on the
 * app's stack to reload before popping back.
 */
package app.zb.cn.zb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.model.ImageModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.ReportlDetailParser;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class RealStoryNotesDetailFragment extends BaseFragment implements View.OnClickListener {

    private ImageView real1IV;
    private ImageView real2IV;
    private ImageView real3IV;
    private ImageView real4IV;
    private ImageView real5IV;
    private ImageView real6IV;
    private ImageView real7IV;
    private ImageView real8IV;
    private ImageView real9IV;
    private LinearLayout image2LL;
    private LinearLayout image3LL;
    private TextView messageTV;
    private TextView currNoteDateTV;
    /**
     * Set by setData(NotesListModel) and read by bindData and deleteNote; when it is null,
     * bindData leaves every view as inflated.
     */
    private ReportlDetailParser.NotesListModel notesListModel;
    /**
     * Image URLs in grid order, filled by bindData and passed whole to the image pager.
     */
    private LinkedList<String> imageList = new LinkedList<>();
    /**
     * One-based position of the tapped thumbnail: real1IV gives 1 and real9IV gives 9.
     */
    private int currImage = 0;
    private TextView titleText;
    private Button titleMenuRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.real_story_notes_detail_fragment, container, false);
        // initEvent ends by calling bindData, so the view fields must be assigned first.
        initView(view);
        initEvent(view);
        return view;
    }

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.title_text)).setText("删除");
        real1IV = (ImageView) view.findViewById(R.id.real1_iv);
        real2IV = (ImageView) view.findViewById(R.id.real2_iv);
        real3IV = (ImageView) view.findViewById(R.id.real3_iv);
        real4IV = (ImageView) view.findViewById(R.id.real4_iv);
        real5IV = (ImageView) view.findViewById(R.id.real5_iv);
        real6IV = (ImageView) view.findViewById(R.id.real6_iv);
        real7IV = (ImageView) view.findViewById(R.id.real7_iv);
        real8IV = (ImageView) view.findViewById(R.id.real8_iv);
        real9IV = (ImageView) view.findViewById(R.id.real9_iv);
        image2LL = (LinearLayout) view.findViewById(R.id.image2_ll);
        image3LL = (LinearLayout) view.findViewById(R.id.image3_ll);
        messageTV = (TextView) view.findViewById(R.id.message_tv);
        titleText = (TextView) view.findViewById(R.id.title_text);
        currNoteDateTV = (TextView) view.findViewById(R.id.curr_report_date_tv);
        titleMenuRight = (Button) view.findViewById(R.id.title_menu_right1);
    }

    /**
     * Registers this fragment as the click listener for the back button, the delete button and all
     * nine thumbnails, then fills the views from the note.
     */
    private void initEvent(View view) {
        view.findViewById(R.id.title_left_button).setOnClickListener(this);
        titleMenuRight.setOnClickListener(this);
        real1IV.setOnClickListener(this);
        real2IV.setOnClickListener(this);
        real3IV.setOnClickListener(this);
        real4IV.setOnClickListener(this);
        real5IV.setOnClickListener(this);
        real6IV.setOnClickListener(this);
        real7IV.setOnClickListener(this);
        real8IV.setOnClickListener(this);
        real9IV.setOnClickListener(this);
        bindData();
    }

    @Override
    protected void setData() {
        titleText.setText("日记详情");
        titleMenuRight.setText("删除");
    }

    /**
     * Only stores the model; the views are filled later by bindData during onCreateView.
     */
    public void setData(ReportlDetailParser.NotesListModel notesListModel) {
        this.notesListModel = notesListModel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_button:
                // Back returns to the previous fragment at once.
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.title_menu_right1:
                deleteNote();
                break;
            case R.id.real1_iv:
                currImage = 1;
                showBigImage();
                break;
            case R.id.real2_iv:
                currImage = 2;
                showBigImage();
                break;
            case R.id.real3_iv:
                currImage = 3;
                showBigImage();
                break;
            case R.id.real4_iv:
                currImage = 4;
                showBigImage();
                break;
            case R.id.real5_iv:
                currImage = 5;
                showBigImage();
                break;
            case R.id.real6_iv:
                currImage = 6;
                showBigImage();
                break;
            case R.id.real7_iv:
                currImage = 7;
                showBigImage();
                break;
            case R.id.real8_iv:
                currImage = 8;
                showBigImage();
                break;
            case R.id.real9_iv:
                currImage = 9;
                showBigImage();
                break;
            default:
                break;
        }
    }

    /**
     * Hands the pager the full URL list and the one-based tapped position, marked as not local
     * files, so it can start on the tapped image and page through the rest.
     */
    private void showBigImage() {
        ImageModel imageModel = new ImageModel();
        imageModel.setCurrSelector(currImage);
        imageModel.setImageNameList(imageList);
        imageModel.setIsLocation(false);
        mMainActivity.openImageViewPagerActivity(imageModel);
    }

    private void bindData() {
        if (notesListModel != null) {
            messageTV.setText(notesListModel.getMessage());
            // Keeps the part of the date before the first space and appends the day count in a
            // fixed phrase.
            currNoteDateTV.setText(notesListModel.getDate().substring(0, notesListModel.getDate().indexOf(" "))+"第( " + notesListModel.getDays() + ") 天");
            List<ReportlDetailParser.ImageModel> imageModelList = notesListModel.getImageModelList();
            // An empty or null image list leaves only the inflated grid state, with no URLs
            // collected.
            if (imageModelList != null && imageModelList.size() > 0) {
                // Images fill a 3x3 grid; the second and third rows are shown only when needed
                for (int i = 0; i < imageModelList.size(); i++) {
                    // URLs are appended in list order, so list index i matches thumbnail i + 1 and
                    // the pager position set in onClick.
                    imageList.add(imageModelList.get(i).getImgurl());
                    ImageView iv = null;
                    // The first thumbnail is never made visible here. The second and third rows
                    // are revealed on their first image: with five images, index 3 shows image2LL
                    // and real4IV, index 4 shows real5IV, and image3LL stays hidden.
                    if (i == 0) {
                        iv = real1IV;
                    } else if (i == 1) {
                        iv = real2IV;
                        real2IV.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        iv = real3IV;
                        real3IV.setVisibility(View.VISIBLE);
                    } else if (i == 3) {
                        iv = real4IV;
                        image2LL.setVisibility(View.VISIBLE);
                        real4IV.setVisibility(View.VISIBLE);
                    } else if (i == 4) {
                        iv = real5IV;
                        real5IV.setVisibility(View.VISIBLE);
                    } else if (i == 5) {
                        iv = real6IV;
                        real6IV.setVisibility(View.VISIBLE);
                    } else if (i == 6) {
                        iv = real7IV;
                        image3LL.setVisibility(View.VISIBLE);
                        real7IV.setVisibility(View.VISIBLE);
                    } else if (i == 7) {
                        iv = real8IV;
                        real8IV.setVisibility(View.VISIBLE);
                    } else if (i == 8) {
                        iv = real9IV;
                        real9IV.setVisibility(View.VISIBLE);
                    }
                    // Picasso loads each URL asynchronously; centerCrop together with fit scales
                    // the image to the ImageView's measured size and crops it.
                    Picasso.with(getActivity()).load(imageModelList.get(i).getImgurl()).centerCrop().fit().into(iv);
                }
            }
        }
    }

    /**
     * Shows a progress dialog, posts the note id to the delete endpoint and handles the JSON
     * result on the callback; every path through the callbacks closes the dialog.
     */
    private void deleteNote() {
        showMyProgressDialog(getString(R.string.base_request));
        // RequestUtil builds the form parameters for the note id; notesListModel must have been
        // set.
        RequestParams params = RequestUtil.getNoteDelete(mMainActivity, notesListModel.getNoteid());

        AsyncHttpClient client = new AsyncHttpClient();

        client.post("https://app.notes-service.example/V1/Note/Delete/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                // A reply counts as a success only when its parsed code equals
                // BaseParser.SUCCESS_CODE; an HTTP success with any other code shows the failure
                // toast and stays on this screen.
                if (BaseParser.SUCCESS_CODE.equals(BaseParser.parser(response).getCode())) {
                    ToastUtil.showToastCustom(mMainActivity, "小主，删除日记成功了~");
                    // Looks up the list screen on the app's own fragment stack and reloads it, so
                    // the deleted note no longer appears after returning.
                    AddRealStoryNotesFragment addRealStoryNotesFragment = (AddRealStoryNotesFragment) AppFragmentManager.getAppManager().getStrackFragment(AddRealStoryNotesFragment.class);
                    if (addRealStoryNotesFragment != null) {
                        addRealStoryNotesFragment.loadData();
                    }
                    // Pops only after the success toast and the reload request.
                    getFragmentManager().popBackStackImmediate();
                } else {
                    ToastUtil.showToastCustom(mMainActivity, "小主，删除日记失败了~");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads end here, so the dialog is closed and the generic
                // request-error toast is shown for either kind of failed response.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A non-JSON error body is dropped and forwarded as a null JSON object, so one
                // handler covers both failure shapes.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
}
