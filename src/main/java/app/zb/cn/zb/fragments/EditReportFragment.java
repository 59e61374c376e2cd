/*
 * Runs a screen for writing one day's report on an order. The caller first hands over the order
 * through setData(model); the overridden setData() then fills in the project picture, names,
 * hospital and operation date, and fetches any report already stored for today. That fetch fills
 * the text box and up to six photo slots. The six slots share one kind of state: each slot's view
 * tag holds what is sent for that slot, which is a picked local path, a fetched image model, or a
 * re-saved File. Tapping a slot opens the picker, a single returned image fills that slot and
 * reveals the next one, and submitting sends the text and all six tags.
 */
package app.zb.cn.zb.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.GetReportlParser;
import app.zb.cn.zb.parser.MyOrderParser;
import app.zb.cn.zb.utils.DateUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑报告
 */
public class EditReportFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The project picture plus six photo slots; each slot keeps its upload value in its view tag,
     * not in a field.
     */
    private ImageView projectIV, real1IV, real2IV, real3IV, real4IV, real5IV, real6IV;
    private TextView projectNameTV, doctorNameTV, doctorHospitalTV, bigHeroNameTV, projectDateTV, currReportDateTV;
    private EditText evaluateET;
    private LinearLayout image2LL;
    /**
     * Sent with the picker intent and checked again in onActivityResult, so only results from this
     * picker are handled.
     */
    private final int REQUEST_IMAGE = 601; // 相册请求Code
    /**
     * Passed as the picker's max_select_count; onActivityResult acts only when exactly one path
     * comes back, which matches this limit of 1.
     */
    private int maxSelectImage = 1; // 最大选择图片数量
    /**
     * Set by onClick before the picker opens and read in onActivityResult to choose which slot
     * gets the image; values 1 to 6 map to real1IV to real6IV.
     */
    private int currImage = 1; // 当前操作图片
    private MyOrderParser.MyOrderModel myOrderModel; // 传递的数据
    /**
     * Stays empty until bindData copies the id of a fetched report; createReport always sends it,
     * so an empty value goes out when no report exists yet.
     */
    private String reportId = ""; // 报告ID
    /**
     * A "zb" folder under the public Pictures directory; each Target in bindData creates it on
     * first use if it is missing.
     */
    private File mediaStorageDir = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "zb"); // 保存地址
    /**
     * Picasso holds a Target only weakly, so the screen keeps the Targets that re-save those pictures.
     */
    private final List<Target> targets = new ArrayList<Target>();

    /**
     * Inflates without attaching to the container (false), then caches views before wiring
     * listeners, because initEvent uses the slot fields that initView sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_report_fragment, container, false);
        initView(view);
        initEvent(view);
        return view;
    }

    /**
     * Besides caching views, this sets the title to "写报告" and the right menu text to "我的报告";
     * setData, onClick and the callbacks all rely on these fields being non-null.
     */
    private void initView(View view) {
        ((TextView) view.findViewById(R.id.title_text)).setText("写报告");
        ((TextView) view.findViewById(R.id.title_menu_right1)).setText("我的报告");
        projectIV = (ImageView) view.findViewById(R.id.project_iv);
        real1IV = (ImageView) view.findViewById(R.id.real1_iv);
        real2IV = (ImageView) view.findViewById(R.id.real2_iv);
        real3IV = (ImageView) view.findViewById(R.id.real3_iv);
        real4IV = (ImageView) view.findViewById(R.id.real4_iv);
        real5IV = (ImageView) view.findViewById(R.id.real5_iv);
        real6IV = (ImageView) view.findViewById(R.id.real6_iv);
        image2LL = (LinearLayout) view.findViewById(R.id.image2_ll);
        projectNameTV = (TextView) view.findViewById(R.id.project_name_tv);
        doctorNameTV = (TextView) view.findViewById(R.id.doctor_name_tv);
        doctorHospitalTV = (TextView) view.findViewById(R.id.doctor_hospital_tv);
        bigHeroNameTV = (TextView) view.findViewById(R.id.big_hero_name_tv);
        projectDateTV = (TextView) view.findViewById(R.id.project_date_tv);
        currReportDateTV = (TextView) view.findViewById(R.id.curr_report_date_tv);
        evaluateET = (EditText) view.findViewById(R.id.evaluate_et);
    }

    /**
     * Only the back button, the submit button and the six photo slots get the listener; the
     * project picture is not clickable.
     */
    private void initEvent(View view) {
        view.findViewById(R.id.title_left_button).setOnClickListener(this);
        view.findViewById(R.id.submit_bt).setOnClickListener(this);
        real1IV.setOnClickListener(this);
        real2IV.setOnClickListener(this);
        real3IV.setOnClickListener(this);
        real4IV.setOnClickListener(this);
        real5IV.setOnClickListener(this);
        real6IV.setOnClickListener(this);
    }

    /**
     * Does nothing unless setData(model) ran first, so the caller must pass the order before this
     * hook runs.
     */
    @Override
    protected void setData() {
        if (myOrderModel != null) {
            if (!StringUtil.isEmpty(myOrderModel.getPicurl())) {
                Picasso.with(mMainActivity).load(myOrderModel.getPicurl()).into(projectIV);
            }
            projectNameTV.setText(myOrderModel.getProjectname());
            doctorNameTV.setText(myOrderModel.getDoctorname());
            doctorHospitalTV.setText(myOrderModel.getHospitalname());
            bigHeroNameTV.setText(myOrderModel.getEscortname());
            projectDateTV.setText(myOrderModel.getOperatetime());
            // Takes the part of the operation time before its first space as the start date, so
            // operatetime must hold a space between date and time; the label reads today's date,
            // two spaces, then "第 N 天", where N is whatever DateUtil.getDiffDays returns for the
            // start date and today.
            currReportDateTV.setText(DateUtil.getCurrentDate() + "  第 " + DateUtil.getDiffDays(myOrderModel.getOperatetime().substring(0, myOrderModel.getOperatetime().indexOf(" ")), DateUtil.getCurrentDate()) + " 天");
            // Fetched last, so the order fields already show while the progress dialog is up.
            getReport();
        }
    }

    /**
     * Only stores the order; nothing is shown until the overridden setData() runs.
     */
    public void setData(MyOrderParser.MyOrderModel myOrderModel) {
        this.myOrderModel = myOrderModel;
    }

    /**
     * Each slot case records its number in currImage before opening the picker, so
     * onActivityResult knows where to put the result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_button:
                // popBackStackImmediate returns to the previous screen at once, so nothing here
                // runs after the fragment is gone.
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.submit_bt: // 发布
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
        }
    }

    /**
     * Asks the picker for multi mode with a camera entry, but with a maximum of one image, so at
     * most one path returns.
     */
    private void selectMuitImage() {
        // 打开图片选择
        Intent intent = new Intent(mMainActivity, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", maxSelectImage);
        // 设置模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * The base call runs first so other request codes still reach it; this method handles
     * REQUEST_IMAGE only when the result is OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == mMainActivity.RESULT_OK) {
            // 获取返回的图片列表
            List<String> path = data.getStringArrayListExtra("select_result");
            // Any result other than exactly one path leaves every slot and tag unchanged.
            if (path != null && path.size() > 0 && path.size() == 1) {
                Picasso picasso = Picasso.with(mMainActivity);
                ImageView iv = null;
                // Each branch tags its slot with the picked file path and reveals the next slot;
                // slot 4 also shows image2LL, the second row, and slot 6 reveals nothing.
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
                }
                // Picasso's centerCrop needs a resize, so the image is scaled to the slot's
                // current width and height; the slot was already on screen when tapped, so it has
                // been laid out. The gray color shows while the file decodes.
                File imageFile = new File(path.get(0));
                picasso.load(imageFile)
                        .resize(iv.getWidth(), iv.getHeight())
                        .placeholder(R.color.gray)
                        .centerCrop().into(iv);
            }
        }
    }

    /***
     * 获取报告
     */
    private void getReport() {
        // The dialog stays up until one of the two callbacks below closes it.
        showMyProgressDialog(getString(R.string.base_request));
        // The request is keyed by the order id and today's date, so only today's report is
        // fetched.
        RequestParams params = RequestUtil.getReport(mMainActivity, myOrderModel.getOid(), DateUtil.getCurrentDate());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://app.reportservice.example/V1/Order/GetReport/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                BaseModel baseModel = GetReportlParser.parser(response);
                // A success code with no result object means no report exists yet, and the screen
                // stays empty; any other code shows the same "创建失败" toast that createReport uses.
                if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode())) {
                    if (baseModel.getResultClass() != null) {
                        // The result object is cast to GetReportModel, which is the type
                        // GetReportlParser is expected to put there.
                        bindData((GetReportlParser.GetReportModel) baseModel.getResultClass());
                    }
                } else {
                    ToastUtil.showToast(mMainActivity, "创建失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Closes the dialog and shows the generic request error string; the slots and text
                // keep whatever they held.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }

    /**
     * Adds the Target to the list and returns it unchanged so it can be passed straight into
     * Picasso's into(); the shown code only adds entries and never removes them.
     */
    private Target keep(Target target) {
        targets.add(target);
        return target;
    }

    /***
     * 绑定数据
     *
     * @param getReportModel
     */
    private void bindData(GetReportlParser.GetReportModel getReportModel) {
        // Keeping the fetched id means a later submit refers to this same report.
        reportId = getReportModel.getId();
        evaluateET.setText(getReportModel.getMessage());
        // Images are placed by list index, index 0 into slot 1 up to index 5 into slot 6; with
        // more than six images, the extra ones match no branch and are ignored.
        List<GetReportlParser.GetReportImgModel> list = getReportModel.getImgList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    // Each slot is first tagged with the image model, then loaded twice: once into
                    // the view for display and once into a kept Target that saves a local copy.
                    // Until that copy is saved, createReport sends the model's toString for this
                    // slot.
                    real1IV.setTag(list.get(i));
                    real2IV.setVisibility(View.VISIBLE);
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(real1IV);
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(keep(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                                // The file is named by the current time in milliseconds, for
                                // example 1700000000000.jpg, inside the zb folder.
                                File file = new File(mediaStorageDir + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
                                FileOutputStream ostream = null;
                                try {
                                    ostream = new FileOutputStream(file);
                                    // Re-encoded as JPEG at quality 80. On an exception the stack
                                    // trace is printed, and the slot keeps the image model as its tag.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                                    ostream.close();
                                    // The tag becomes the saved File, whose toString is its path,
                                    // so a submit after this point sends the local copy's path.
                                    real1IV.setTag(file.getAbsoluteFile());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A failed load leaves the slot tagged with the image model.
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    }));
                } else if (i == 1) {
                    // Slot 2 follows the same steps as slot 1: tag with the model, reveal slot 3,
                    // show the image and save a copy that replaces the tag.
                    real2IV.setTag(list.get(i));
                    real3IV.setVisibility(View.VISIBLE);
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(real2IV);
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(keep(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                                File file = new File(mediaStorageDir + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
                                FileOutputStream ostream = null;
                                try {
                                    ostream = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                                    ostream.close();
                                    // As with slot 1, the saved File replaces the image model as
                                    // slot 2's tag.
                                    real2IV.setTag(file.getAbsoluteFile());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    }));
                } else if (i == 2) {
                    // Slot 3 repeats the same steps and reveals slot 4.
                    real3IV.setTag(list.get(i));
                    real4IV.setVisibility(View.VISIBLE);
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(real3IV);
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(keep(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                                File file = new File(mediaStorageDir + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
                                FileOutputStream ostream = null;
                                try {
                                    ostream = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                                    ostream.close();
                                    // Only a successful save swaps slot 3's tag to the File.
                                    real3IV.setTag(file.getAbsoluteFile());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    }));
                } else if (i == 3) {
                    // The fourth image opens the second row, just as picking into slot 4 does in
                    // onActivityResult.
                    image2LL.setVisibility(View.VISIBLE);
                    real4IV.setTag(list.get(i));
                    real5IV.setVisibility(View.VISIBLE);
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(real4IV);
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(keep(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                                File file = new File(mediaStorageDir + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
                                FileOutputStream ostream = null;
                                try {
                                    ostream = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                                    ostream.close();
                                    // Slot 4's tag becomes the saved File after the copy is
                                    // written.
                                    real4IV.setTag(file.getAbsoluteFile());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    }));
                } else if (i == 4) {
                    // Slot 5 repeats the same steps and reveals slot 6.
                    real5IV.setTag(list.get(i));
                    real6IV.setVisibility(View.VISIBLE);
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(real5IV);
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(keep(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                                File file = new File(mediaStorageDir + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
                                FileOutputStream ostream = null;
                                try {
                                    ostream = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                                    ostream.close();
                                    // Slot 5's tag becomes the saved File after the copy is
                                    // written.
                                    real5IV.setTag(file.getAbsoluteFile());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    }));
                } else if (i == 5) {
                    // The last slot reveals nothing more; it still gets both the model tag and the
                    // saving Target.
                    real6IV.setTag(list.get(i));
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(real6IV);
                    Picasso.with(mMainActivity).load(list.get(i).getImgurl()).into(keep(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                                File file = new File(mediaStorageDir + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
                                FileOutputStream ostream = null;
                                try {
                                    ostream = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                                    ostream.close();
                                    // Slot 6's tag becomes the saved File after the copy is
                                    // written.
                                    real6IV.setTag(file.getAbsoluteFile());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    }));
                }
            }
        }
    }

    /***
     * 创建报告
     */
    private void createReport() {
        // Blank evaluation text stops the submit with a toast, before any dialog or request.
        if (StringUtil.isEmpty((evaluateET.getText().toString()))) {
            ToastUtil.showToast(mMainActivity, "请填写评价内容");
            return;
        }
        showMyProgressDialog(getString(R.string.base_request));
        // Sends the order id, reportId and text, then the six slot tags in order from slot 1 to
        // slot 6, each turned into a string; a tag may be a picked path, a saved File or a fetched
        // image model.
        RequestParams params = RequestUtil.getReportCreate(mMainActivity, myOrderModel.getOid(), reportId, evaluateET.getText().toString(), real1IV.getTag().toString(), real2IV.getTag().toString(), real3IV.getTag().toString(), real4IV.getTag().toString(), real5IV.getTag().toString(), real6IV.getTag().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://app.reportservice.example/V1/Report/Create/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                // Only the result code is needed here, so the general BaseParser is used instead
                // of the report parser.
                BaseModel baseModel = BaseParser.parser(response);
                if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode())) {
                    ToastUtil.showToast(mMainActivity, "创建成功");
                    // On success the screen closes right away; on a failure code it stays open,
                    // with its text and photos intact, for another try.
                    getFragmentManager().popBackStackImmediate();
                } else {
                    ToastUtil.showToast(mMainActivity, "创建失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A network failure leaves all input in place so the user can submit again.
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }
}
