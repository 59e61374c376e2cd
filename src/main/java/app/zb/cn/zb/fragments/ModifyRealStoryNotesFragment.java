/*
 * Screen for writing or editing a diary entry made of text and up to nine photos. onCreateView
 * inflates the layout, binds the views, then sends every photo slot and button to the single
 * onClick handler. Tapping a photo slot records its number in currImage and opens the image
 * picker. onActivityResult reads that number back to choose which slot gets the returned picture
 * and which next slot to reveal. bindData fills the text and the first six slots from a loaded
 * report and keeps its id in reportId.
 */
package app.zb.cn.zb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.parser.GetReportlParser;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Description: 创建、修改真实故事日记
 */
public class ModifyRealStoryNotesFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Request code passed to startActivityForResult, so onActivityResult can tell the picker's
     * result apart from any other.
     */
    private final int  REQUEST_IMAGE                = 601; // 选择图片 code
    /**
     * Sent as the picker's max_select_count; onActivityResult also accepts only a result with
     * exactly one path, so each tap fills one slot.
     */
    private int                maxSelectImage       = 1;   //每次最多选择 1 张图片
    /**
     * Slot number, 1 to 9, of the last tapped image. onClick sets it before the picker opens and
     * onActivityResult reads it when the result returns, so it must not change in between.
     */
    private int                currImage            = 1;    //当前选择图片的按钮
    private String             caseId;
    /**
     * Stays empty until bindData copies in the id of a loaded report.
     */
    private String             reportId             ="";   // 编辑日记，报告 id

    private Button  titleMenuRight1;
    private ImageView          real1IV;
    private ImageView          real2IV;
    private ImageView          real3IV;
    private ImageView          real4IV;
    private ImageView          real5IV;
    private ImageView          real6IV;
    private ImageView          real7IV;
    private ImageView          real8IV;
    private ImageView          real9IV;
    private LinearLayout       image2LL;
    private EditText           evaluateET;

    /**
     * Folder named zb inside the shared public Pictures directory.
     */
    private File               mediaStorageDir      = new File(
            Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "zb");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_real_story_notes_fragment,
                container, false);
        // initView must run first, because initEvent attaches listeners to the ImageView fields
        // that initView assigns; before that they are null.
        initView(view);
        initEvent(view);
        return view;
    }

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.title_text)).setText("写日记");

        real1IV = (ImageView) view.findViewById(R.id.real1_iv);
        real2IV = (ImageView) view.findViewById(R.id.real2_iv);
        real3IV = (ImageView) view.findViewById(R.id.real3_iv);
        real4IV = (ImageView) view.findViewById(R.id.real4_iv);
        real5IV = (ImageView) view.findViewById(R.id.real5_iv);
        real6IV = (ImageView) view.findViewById(R.id.real6_iv);
        real7IV = (ImageView) view.findViewById(R.id.real7_iv);
        real8IV = (ImageView) view.findViewById(R.id.real8_iv);
        real9IV = (ImageView) view.findViewById(R.id.real9_iv);

        // Container that is shown once the fourth slot is filled, either from a picker result or
        // by bindData.
        image2LL = (LinearLayout) view.findViewById(R.id.image2_ll);

        evaluateET = (EditText) view.findViewById(R.id.evaluate_et);

    }

    private void initEvent(View view) {
        view.findViewById(R.id.title_left_button).setOnClickListener(this);
        view.findViewById(R.id.submit_bt).setOnClickListener(this);

        real1IV.setOnClickListener(this);
        real2IV.setOnClickListener(this);
        real3IV.setOnClickListener(this);
        real4IV.setOnClickListener(this);
        real5IV.setOnClickListener(this);


        real6IV.setOnClickListener(this);

        real7IV.setOnClickListener(this);
        real8IV.setOnClickListener(this);
        real9IV.setOnClickListener(this);
    }

    @Override
    protected void setData() {

    }

    public void setData(String caseId) {
        this.caseId = caseId;
    }



    @Override
    public void onClick(View v) {
        // Each slot case stores its number and then opens the picker; keep that order, because the
        // result handler reads currImage to find the slot.
        switch (v.getId()) {
            case R.id.submit_bt:  //提交
                createReport();
                break;
            case R.id.real1_iv:
                currImage = 1;
                selectMuitImage();
                break;
            case R.id.real2_iv:
                currImage = 2;
                selectMuitImage();
                break;
            case R.id.real3_iv:
                currImage = 3;
                selectMuitImage();
                break;
            case R.id.real4_iv:
                currImage = 4;
                selectMuitImage();
                break;
            case R.id.real5_iv:
                currImage = 5;
                selectMuitImage();
                break;
            case R.id.real6_iv:
                currImage = 6;
                selectMuitImage();
                break;
            case R.id.real7_iv:
                currImage = 7;
                selectMuitImage();
                break;
            case R.id.real8_iv:
                currImage = 8;
                selectMuitImage();
                break;

            case R.id.real9_iv:
                currImage = 9;
                selectMuitImage();
                break;
            case R.id.title_left_button:
                // Leaves the screen by popping the back stack at once, without keeping the text or
                // images.
                getFragmentManager().popBackStackImmediate();
                break;
            default:
                break;
        }
    }

    /**
     * Launches the picker with the camera option and multi mode, but with a cap of maxSelectImage
     * (1), under REQUEST_IMAGE.
     */
    private void selectMuitImage() {  //打开图片选择器
        Intent intent = new Intent(mMainActivity,
                MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count",
                maxSelectImage);
        // 设置选择模式
        intent.putExtra("select_count_mode",
                MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or with a result code other than OK such as a
        // cancelled picker, go only to super and change nothing here.
        if (requestCode == REQUEST_IMAGE) {
            // RESULT_OK is the Activity constant, read through the host activity reference.
            if (resultCode == mMainActivity.RESULT_OK) {
                // Get the result list of select image paths
                List<String> path = data
                        .getStringArrayListExtra("select_result");
                // Stays null only if currImage is outside 1 to 9, a value onClick never sets.
                ImageView iv = null;

                // A list with any size other than one is ignored, so the screen stays as it was.
                if (path != null && path.size() > 0 && path.size() == 1) {
                    // Slot n keeps the chosen file path as its tag and makes slot n+1 visible,
                    // building a chain. For example, picking for slot 3 tags real3IV and reveals
                    // real4IV, while slot 9 reveals nothing further.
                    if (currImage == 1) {
                        iv = real1IV;
                        real1IV.setTag(path.get(0));
                        real2IV.setVisibility(View.VISIBLE);
                    } else if (currImage == 2) {
                        iv = real2IV;
                        real2IV.setTag(path.get(0));
                        real3IV.setVisibility(View.VISIBLE);
                    } else if (currImage == 3) {
                        iv = real3IV;
                        real3IV.setTag(path.get(0));
                        real4IV.setVisibility(View.VISIBLE);
                    } else if (currImage == 4) {
                        // The fourth photo also reveals the second row container.
                        image2LL.setVisibility(View.VISIBLE);
                        iv = real4IV;
                        real4IV.setTag(path.get(0));
                        real5IV.setVisibility(View.VISIBLE);
                    } else if (currImage == 5) {
                        iv = real5IV;
                        real5IV.setTag(path.get(0));
                        real6IV.setVisibility(View.VISIBLE);
                    } else if (currImage == 6) {
                        iv = real6IV;
                        real6IV.setTag(path.get(0));
                        real7IV.setVisibility(View.VISIBLE);

                    } else if (currImage == 7) {
                        iv = real7IV;
                        real7IV.setTag(path.get(0));
                        real8IV.setVisibility(View.VISIBLE);

                    } else if (currImage == 8) {
                        iv = real8IV;
                        real8IV.setTag(path.get(0));
                        real9IV.setVisibility(View.VISIBLE);

                    } else if (currImage == 9) {
                        iv = real9IV;
                        real9IV.setTag(path.get(0));
                    }

                    // The path is loaded as a local file. The gray placeholder shows while Picasso
                    // decodes, and centerCrop with fit scales the image to the slot's size.
                    File imageFile = new File(path.get(0));
                    Picasso.with(getActivity()).load(imageFile)
                            .placeholder(R.color.gray_l4).centerCrop().fit()
                            .into(iv);

                }


            }
        }
    }

    private void getReport() {
    }

    /**
     * Fills the form from a report: the message goes into the text field and image list index i
     * goes into slot i+1, following the same reveal chain as the picker. Tags here hold
     * GetReportImgModel objects rather than path strings, so code that reads the tags meets both
     * types.
     */
    private void bindData(GetReportlParser.GetReportModel getReportModel) {
        reportId = getReportModel.getId();

        evaluateET.setText(getReportModel.getMessage());
        List<GetReportlParser.GetReportImgModel> imgs = new ArrayList<>();
        List<GetReportlParser.GetReportImgModel> list = getReportModel.getImgList();

        // A null or empty image list leaves every slot as the layout set it.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {


                // Only indices 0 to 5 are handled and later entries are skipped; filling slot 6
                // here does not reveal slot 7.
                if (i == 0) {
                    real1IV.setTag(list.get(i));
                    real2IV.setVisibility(View.VISIBLE);
                    // Loaded from the model's URL with fit only, without the placeholder and
                    // centerCrop that the picker path uses.
                    Picasso.with(getActivity()).load(list.get(i).getImgurl()).fit()
                            .into(real1IV);

                } else if (i == 1) {
                    real2IV.setTag(list.get(i));
                    real3IV.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(list.get(i).getImgurl()).fit()
                            .into(real2IV);
                } else if (i == 2) {
                    real3IV.setTag(list.get(i));
                    real4IV.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(list.get(i).getImgurl()).fit()
                            .into(real3IV);
                } else if (i == 3) {
                    image2LL.setVisibility(View.VISIBLE);
                    real4IV.setTag(list.get(i));
                    real5IV.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(list.get(i).getImgurl()).fit()
                            .into(real4IV);
                } else if (i == 4) {
                    real5IV.setTag(list.get(i));
                    real6IV.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(list.get(i).getImgurl()).fit()
                            .into(real5IV);
                } else if (i == 5) {
                    real6IV.setTag(list.get(i));
                    Picasso.with(getActivity()).load(list.get(i).getImgurl()).fit()
                            .into(real6IV);
                }
            }
        }

    }

    private void createReport() {
    }

}
