/*
 * Collects identity-verification details (area, names, document type and number, and up to three
 * document photos), uploads each photo as soon as it is picked, and submits the whole record to
 * the account service. On creation, initViews wires every view and calls loadKycData. loadKycData
 * locks the form and then asks for the area list and the saved record; the saved status decides
 * whether the form is reopened for editing, shown read-only, or prefilled from a rejected attempt.
 * Photo picks come back through onActivityResult, which stores the server path returned by each
 * upload. updateSubmitState and submitKyc check those paths and the text fields before anything is
 * sent.
 */
package com.mellenia.oem.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mellenia.oem.R;
import com.mellenia.oem.data.AreaKYC;
import com.mellenia.oem.data.KYCData;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.helper.PhotoHelper;
import com.bumptech.glide.Glide;
import com.magic.imageselector.utils.UriUtils;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.MessageEvent;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pickwindow.PickPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KYCVerifyActivity extends SwipeBaseActivity {

    /**
     * Request codes tell the area chooser apart from the three photo pickers when results return
     * to onActivityResult; pickImage hands the photo codes to the selector unchanged.
     */
    private static final int REQUEST_AREA = 800;
    private static final int REQUEST_POSITIVE_PHOTO = 801;
    private static final int REQUEST_RESERVE_PHOTO = 802;
    private static final int REQUEST_HAND_HELD_PHOTO = 803;

    private ImageView areaArrow;
    private TextView areaText;
    private ImageView certificateArrow;
    private TextView certificateText;
    private TextView statusText;
    private Button submitButton;
    private ImageView backButton;

    private RelativeLayout statusLayout;

    private RelativeLayout areaLayout;

    private RelativeLayout positiveLayout;
    private RelativeLayout reserveLayout;
    private RelativeLayout handHeldLayout;
    private EditText lastNameEditText;
    private EditText firstNameEditText;
    private RelativeLayout certificateLayout;
    private EditText idNumberEditText;
    private ImageView positivePhoto;
    private ImageView reservePhoto;
    private ImageView handHeldPhoto;
    private TextView positiveUploadText;
    private TextView reserveUploadText;
    private TextView handHeldUploadText;

    private ImageView positiveUploadIcon;
    private ImageView reserveUploadIcon;
    private ImageView handHeldUploadIcon;

    /**
     * Country code sent as the nationality on submit; it is replaced by the area chooser's "short"
     * extra or by a rejected record's nationality.
     */
    private String countryCode = "CN";
    /**
     * Display name of the chosen area. It is compared with the localized str_china string to
     * decide whether the document type is locked to ID card.
     */
    private String areaName;
    /**
     * Document type constant from KYCData. showIdTypePicker highlights row idType - 1, so that
     * method relies on its row order matching these constant values.
     */
    private int idType = KYCData.KYC_IDTYPE_IDCARD;

    /**
     * Last record returned by getKYC. The areas callback reads it to swap a short nationality code
     * for its long name when the record arrived before the area list.
     */
    private KYCData kycData;

    /**
     * Server paths from a successful upload or from a saved record; null or empty means no photo
     * yet. updateSubmitState and submitKyc require the first two, and the hand-held one is
     * optional.
     */
    private String positivePhotoPath;
    private String reservePhotoPath;
    private String handHeldPhotoPath;
    /**
     * Filled by the getAreas response and searched by getLongAreaName. Until that response arrives
     * it is empty, and lookups fall back to the short code.
     */
    private List<AreaKYC> areaList = new ArrayList<>();

    /**
     * Dispatches on the request code. An area result updates the area text and the document-type
     * lock. A photo result turns the first selected path into a file, re-encodes it into a
     * temporary file and uploads that. While the upload runs, the slot shows its sample image and
     * an animated loading icon.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AREA) {
            // 0 equals Activity.RESULT_CANCELED, so a selection is applied only when the chooser
            // returns that code together with data.
            if (resultCode == 0 && data != null) {
                countryCode = data.getStringExtra("short");
                areaName = data.getStringExtra("area");
                if (!TextUtils.isEmpty(areaName)) {
                    areaText.setText(areaName);
                }
                // Picking the area whose name equals str_china hides the arrow, disables the
                // certificate row and forces the ID-card type. Any other area re-enables the row
                // so showIdTypePicker can run, and keeps the current idType.
                if (getString(R.string.str_china).equals(areaName)) {
                    this.certificateArrow.setVisibility(View.GONE);
                    this.certificateLayout.setEnabled(false);
                    this.certificateText.setText(R.string.str_id_card);
                    this.idType = KYCData.KYC_IDTYPE_IDCARD;
                } else {
                    this.certificateArrow.setVisibility(View.VISIBLE);
                    this.certificateLayout.setEnabled(true);
                }
            }
        } else if (requestCode == REQUEST_POSITIVE_PHOTO) {
            // Only the first entry of the selector's select_result list is used.
            if (data != null) {
                List<String> selectList = data.getStringArrayListExtra("select_result");
                Uri selectUri = UriUtils.pathToUri(this, selectList.get(0));

                File pickedFile = UtilSystem.uriToFile(selectUri, this);
                // Without a local file nothing on screen changes and no upload starts.
                if (pickedFile == null) {
                    return;
                }
                // The picked image is decoded and written out again by UtilSystem.bitmapToFile, so
                // the upload sends that new file rather than the picked one.
                Bitmap bitmap = BitmapFactory.decodeFile(pickedFile.getAbsolutePath());
                File photoFile = UtilSystem.bitmapToFile(bitmap);

                // Until the upload answers, the slot shows the first ID-card sample and the upload
                // icon plays the bundled loading GIF.
                this.positivePhoto.setImageResource(R.drawable.id_sample1);
                this.positiveUploadIcon.setVisibility(View.VISIBLE);
                Glide.with(this).load("file:///android_asset/preloading.gif").into(this.positiveUploadIcon);

                // The callback first restores the static upload icon, which stops the animation on
                // either outcome. Success needs both code OK and message Success. The preview is
                // then decoded again from the picked URI, and the returned server path is stored
                // before updateSubmitState re-checks the button. If that URI can no longer be
                // opened, the path is not stored even though the upload worked. On failure the
                // server message is shown and the path keeps its previous value.
                BTAccount.getInstance().uploadImage(photoFile, new IResponse<String>() {
                    @Override
                    public void onResponse(String code, String message, String path) {
                        positiveUploadIcon.setImageResource(R.drawable.icon_upload);
                        if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                            positiveUploadIcon.setVisibility(View.GONE);
                            ContentResolver contentResolver = getContentResolver();
                            try {
                                Bitmap bitmap = UtilSystem.decodeUri(contentResolver, selectUri);
                                positivePhoto.setImageBitmap(bitmap);
                                positivePhotoPath = path;

                                updateSubmitState();
                            } catch (FileNotFoundException e) {
                            }
                        } else {
                            ToastUtil.show(KYCVerifyActivity.this, message);
                        }
                        // The re-encoded temporary file is deleted whatever the outcome.
                        photoFile.delete();
                    }
                });
            }
        } else if (requestCode == REQUEST_RESERVE_PHOTO) {
            // Same flow as the front photo, for the second slot: the second ID-card sample is
            // shown while uploading, and success fills reservePhotoPath.
            if (data != null) {
                List<String> selectList = data.getStringArrayListExtra("select_result");
                Uri selectUri = UriUtils.pathToUri(this, selectList.get(0));
                File pickedFile = UtilSystem.uriToFile(selectUri, this);
                if (pickedFile == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(pickedFile.getAbsolutePath());
                File photoFile = UtilSystem.bitmapToFile(bitmap);

                this.reservePhoto.setImageResource(R.drawable.id_sample2);
                this.reserveUploadIcon.setVisibility(View.VISIBLE);
                Glide.with(this).load("file:///android_asset/preloading.gif").into(this.reserveUploadIcon);

                BTAccount.getInstance().uploadImage(photoFile, new IResponse<String>() {
                    @Override
                    public void onResponse(String code, String message, String path) {
                        reserveUploadIcon.setImageResource(R.drawable.icon_upload);
                        if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                            reserveUploadIcon.setVisibility(View.GONE);
                            ContentResolver contentResolver = getContentResolver();
                            try {
                                Bitmap bitmap = UtilSystem.decodeUri(contentResolver, selectUri);
                                reservePhoto.setImageBitmap(bitmap);
                                reservePhotoPath = path;
                                updateSubmitState();
                            } catch (FileNotFoundException e) {
                            }
                        } else {
                            ToastUtil.show(KYCVerifyActivity.this, message);
                        }
                        photoFile.delete();
                    }
                });
            }
        } else if (requestCode == REQUEST_HAND_HELD_PHOTO) {
            // Same flow for the hand-held slot. Its path is sent on submit when present, but the
            // submit button does not wait for it.
            if (data != null) {
                List<String> selectList = data.getStringArrayListExtra("select_result");
                Uri selectUri = UriUtils.pathToUri(this, selectList.get(0));
                File pickedFile = UtilSystem.uriToFile(selectUri, this);
                if (pickedFile == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(pickedFile.getAbsolutePath());
                File photoFile = UtilSystem.bitmapToFile(bitmap);

                this.handHeldPhoto.setImageResource(R.drawable.id_sample3);
                this.handHeldUploadIcon.setVisibility(View.VISIBLE);
                Glide.with(this).load("file:///android_asset/preloading.gif").into(this.handHeldUploadIcon);

                BTAccount.getInstance().uploadImage(photoFile, new IResponse<String>() {
                    @Override
                    public void onResponse(String code, String message, String path) {
                        handHeldUploadIcon.setImageResource(R.drawable.icon_upload);
                        if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                            handHeldUploadIcon.setVisibility(View.GONE);
                            ContentResolver contentResolver = getContentResolver();
                            try {
                                Bitmap bitmap = UtilSystem.decodeUri(contentResolver, selectUri);
                                handHeldPhoto.setImageBitmap(bitmap);
                                handHeldPhotoPath = path;
                                updateSubmitState();
                            } catch (FileNotFoundException e) {
                            }
                        } else {
                            ToastUtil.show(KYCVerifyActivity.this, message);
                        }
                        photoFile.delete();
                    }
                });
            }
        }
    }

    /**
     * The layout must be set before initViews, because initViews looks up every view by id and
     * starts loadKycData straight away.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_kyc_verify);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Opens a bottom popup listing passport, ID card and driver's licence, each paired with its
     * KYCData constant. Picking a row stores that constant in idType, shows its label and calls
     * refreshIdTypeUi. Because refreshIdTypeUi clears all three photo paths, submitKyc will not
     * send after a type change until the photos are uploaded again.
     */
    private void showIdTypePicker() {
        // Rows are zero-based, so the highlighted row is idType - 1; for example, an idType of 2
        // highlights index 1, the second row.
        Integer selectIndex = idType - 1;
        List<Pair<String, Object>> pickArray = new ArrayList<Pair<String, Object>>();
        Pair typeItem0 = new Pair(getString(R.string.str_passport), KYCData.KYC_IDTYPE_PASSPORT);
        pickArray.add(typeItem0);
        Pair typeItem1 = new Pair(getString(R.string.str_id_card), KYCData.KYC_IDTYPE_IDCARD);
        pickArray.add(typeItem1);
        Pair typeItem2 = new Pair(getString(R.string.str_driver_license), KYCData.KYC_IDTYPE_DRIVER_LISENCE);
        pickArray.add(typeItem2);
        PopupWindow pickPopupWindow = new PickPopupWindow(this, pickArray, selectIndex, new PickPopupWindow.PickListener() {
            @Override
            public void onPick(String value, Object type) {
                idType = (Integer) type;
                certificateText.setText(value);
                refreshIdTypeUi();
            }
        });
        pickPopupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that taps outside the
        // popup can dismiss it.
        pickPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        pickPopupWindow.showAtLocation(certificateLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shared by the last-name, first-name and ID-number fields, so every edit, including text set
     * by code, re-checks the submit button.
     */
    private TextWatcherImpl textWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            updateSubmitState();
        }
    };

    /**
     * The button is enabled only when both names are non-empty, the ID number has at least 6
     * characters, and the front and back photo paths are set. For example, a 5-character ID number
     * keeps it disabled whatever photos exist. The hand-held path is not checked. submitKyc
     * repeats these rules, so a button left enabled from earlier state still cannot send an
     * incomplete record.
     */
    private void updateSubmitState() {
        String lastName = lastNameEditText.getText().toString();
        String firstName = firstNameEditText.getText().toString();
        String idNumber = idNumberEditText.getText().toString();
        if (lastName.length() >= 1 && firstName.length() >= 1 && idNumber.length() >= 6) {
            if (!TextUtils.isEmpty(positivePhotoPath) && !TextUtils.isEmpty(reservePhotoPath)) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Applies idType to the certificate label and to the sample images and captions of the photo
     * slots. Passport hides the hand-held slot; ID card and driver's licence show it. Any other
     * value leaves the views as they are. The method always ends by clearing the three photo
     * paths, so callers that restore saved photos must set the paths after calling it, as
     * loadKycData does.
     */
    private void refreshIdTypeUi() {
        if (idType == KYCData.KYC_IDTYPE_PASSPORT) {
            this.certificateText.setText(R.string.str_passport);

            this.positivePhoto.setImageResource(R.drawable.passport_sample1);
            this.reservePhoto.setImageResource(R.drawable.passport_sample2);
            this.positiveUploadText.setText(R.string.str_upload_passport);
            ((TextView) findViewById(R.id.tv_positive_info)).setText(R.string.str_passport_sample1);
            this.reserveUploadText.setText(R.string.str_upload_hold_passport);
            ((TextView) findViewById(R.id.tv_reserve_info)).setText(R.string.str_passport_sample2);

            this.handHeldLayout.setVisibility(View.GONE);
        } else if (idType == KYCData.KYC_IDTYPE_IDCARD) {
            this.certificateText.setText(R.string.str_id_card);

            this.positivePhoto.setImageResource(R.drawable.id_sample1);
            this.reservePhoto.setImageResource(R.drawable.id_sample2);
            this.handHeldPhoto.setImageResource(R.drawable.id_sample3);

            this.positiveUploadText.setText(R.string.str_upload_positive);
            ((TextView) findViewById(R.id.tv_positive_info)).setText(R.string.str_id_sample1);
            this.reserveUploadText.setText(R.string.str_upload_reverse);
            ((TextView) findViewById(R.id.tv_reserve_info)).setText(R.string.str_id_sample2);
            this.handHeldUploadText.setText(R.string.str_upload_hand_held);
            ((TextView) findViewById(R.id.tv_hand_held_info)).setText(R.string.str_id_sample3);

            this.handHeldLayout.setVisibility(View.VISIBLE);
        } else if (idType == KYCData.KYC_IDTYPE_DRIVER_LISENCE) {
            this.certificateText.setText(R.string.str_driver_license);

            this.positivePhoto.setImageResource(R.drawable.driving_sample1);
            this.reservePhoto.setImageResource(R.drawable.driving_sample2);
            this.handHeldPhoto.setImageResource(R.drawable.driving_sample3);

            this.positiveUploadText.setText(R.string.str_upload_driver_main);
            ((TextView) findViewById(R.id.tv_positive_info)).setText(R.string.str_driver_sample1);
            this.reserveUploadText.setText(R.string.str_upload_driver_vice);
            ((TextView) findViewById(R.id.tv_reserve_info)).setText(R.string.str_driver_sample1);
            this.handHeldUploadText.setText(R.string.str_upload_driver_hold);
            ((TextView) findViewById(R.id.tv_hand_held_info)).setText(R.string.str_driver_sample2);

            this.handHeldLayout.setVisibility(View.VISIBLE);
        }
        // Cleared to empty strings; TextUtils.isEmpty treats these the same as null, so both mean
        // a missing photo.
        this.positivePhotoPath = "";
        this.reservePhotoPath = "";
        this.handHeldPhotoPath = "";
    }

    /**
     * Runs once from initViews. With no user account it returns before locking anything or
     * fetching. Otherwise it disables every input and sends two separate requests: getAreas fills
     * areaList, and getKYC uses the saved status to choose which inputs to unlock and what to
     * prefill. Nothing here orders the two responses.
     */
    private void loadKycData() {
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        if (userAccount == null) {
            return;
        }
        // An account already marked active hides the arrows and photo slots and shows the passed
        // label on a disabled button. The getKYC response below may still change the screen.
        if (userAccount.getKyc_status() == UserAccount.KYC_STATUS_ACTIVE) {
            areaArrow.setVisibility(View.GONE);
            certificateArrow.setVisibility(View.GONE);
            positiveLayout.setVisibility(View.GONE);
            reserveLayout.setVisibility(View.GONE);
            handHeldLayout.setVisibility(View.GONE);
            submitButton.setText(R.string.str_review_passed);
            submitButton.setEnabled(false);
        }

        // Every input starts disabled. Only a getKYC response with status 1 or 4 turns them back
        // on, so a failed request leaves the form read-only.
        this.areaLayout.setEnabled(false);
        this.lastNameEditText.setEnabled(false);
        this.firstNameEditText.setEnabled(false);
        this.certificateLayout.setEnabled(false);
        this.idNumberEditText.setEnabled(false);
        this.positivePhoto.setEnabled(false);
        this.positiveUploadIcon.setEnabled(false);
        this.positiveUploadText.setEnabled(false);
        this.reservePhoto.setEnabled(false);
        this.reserveUploadIcon.setEnabled(false);
        this.reserveUploadText.setEnabled(false);
        this.handHeldPhoto.setEnabled(false);
        this.handHeldUploadIcon.setEnabled(false);
        this.handHeldUploadText.setEnabled(false);

        BTMarket.getInstance().getAreas(new IResponse<List<AreaKYC>>() {
            @Override
            public void onResponse(String code, String message, List<AreaKYC> data) {
                // A null or empty list leaves the previous areaList in place.
                if (data != null && data.size() > 0) {
                    areaList.clear();
                    areaList.addAll(data);
                    // If the saved record arrived first, its area text may still show the short
                    // code; the long name found in the new list replaces it here.
                    if (kycData != null) {
                        if (!TextUtils.isEmpty(kycData.getNationality())) {
                            areaText.setText(getLongAreaName(kycData.getNationality()));
                        }
                    }
                }
            }
        });

        BTAccount.getInstance().getKYC(new IResponse<KYCData>() {
            @Override
            public void onResponse(String code, String message, KYCData data) {
                // Any response other than OK with Success leaves kycData unset and the form
                // locked.
                if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                    kycData = data;
                    if (kycData != null) {
                        // status 1 or 4 leaves the form editable
                        if (kycData.getKyc_status() == 1 || kycData.getKyc_status() == 4) {
                            areaLayout.setEnabled(true);
                            lastNameEditText.setEnabled(true);
                            firstNameEditText.setEnabled(true);
                            certificateLayout.setEnabled(true);
                            idNumberEditText.setEnabled(true);
                            positivePhoto.setEnabled(true);
                            positiveUploadIcon.setEnabled(true);
                            positiveUploadText.setEnabled(true);
                            reservePhoto.setEnabled(true);
                            reserveUploadIcon.setEnabled(true);
                            reserveUploadText.setEnabled(true);
                            handHeldPhoto.setEnabled(true);
                            handHeldUploadIcon.setEnabled(true);
                            handHeldUploadText.setEnabled(true);

                            // Status 4 also shows the rejection reason in the status banner and
                            // refills the form from the saved record, so the user only changes
                            // what was rejected.
                            if (kycData.getKyc_status() == 4) {
                                statusLayout.setVisibility(View.VISIBLE);
                                statusLayout.setBackgroundColor(Color.parseColor("#45fd3a3a"));
                                statusText.setText(getString(R.string.str_kyc_rejected) + " : " + kycData.getKyc_reject_reason());
                                statusText.setTextColor(Color.parseColor("#fd3a3a"));
                                findViewById(R.id.iv_warn).setBackgroundResource(R.drawable.icon_alert_red);
                                // If the area list has not arrived yet, this shows the raw code
                                // until the areas callback swaps in the long name.
                                areaText.setText(getLongAreaName(kycData.getNationality()));
                                if (!TextUtils.isEmpty(kycData.getNationality())) {
                                    countryCode = kycData.getNationality();
                                }
                                lastNameEditText.setText(kycData.getLast_name());
                                firstNameEditText.setText(kycData.getFirst_name());
                                // refreshIdTypeUi clears the photo paths, so it must run before
                                // the saved paths are restored below.
                                idType = kycData.getId_type();
                                refreshIdTypeUi();
                                idNumberEditText.setText(kycData.getId_no());
                                if (!TextUtils.isEmpty(kycData.getId_photo1())) {
                                    // Stored paths have no scheme, so https: is prefixed for
                                    // loading. The field keeps the bare path, and a resubmit sends
                                    // it unchanged.
                                    Glide.with(KYCVerifyActivity.this).load("https:" + kycData.getId_photo1()).into(positivePhoto);
                                    positiveUploadIcon.setVisibility(View.GONE);
                                    positivePhotoPath = kycData.getId_photo1();
                                }
                                if (!TextUtils.isEmpty(kycData.getId_photo2())) {
                                    Glide.with(KYCVerifyActivity.this).load("https:" + kycData.getId_photo2()).into(reservePhoto);
                                    reserveUploadIcon.setVisibility(View.GONE);
                                    reservePhotoPath = kycData.getId_photo2();
                                }
                                if (!TextUtils.isEmpty(kycData.getId_photo3())) {
                                    Glide.with(KYCVerifyActivity.this).load("https:" + kycData.getId_photo3()).into(handHeldPhoto);
                                    handHeldUploadIcon.setVisibility(View.GONE);
                                    handHeldPhotoPath = kycData.getId_photo3();
                                }
                                // Needed because restoring the paths does not fire the text
                                // watcher. The setText calls above ran while the paths were still
                                // cleared, so their checks saw no photos.
                                updateSubmitState();
                            } else {
                                // Status 1 opens the now-enabled form blank, without a banner.
                                statusLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Any other status shows the saved record read-only: fields filled,
                            // arrows and photo slots hidden, and inputs still disabled from above.
                            areaText.setText(getLongAreaName(kycData.getNationality()));
                            lastNameEditText.setText(kycData.getLast_name());
                            firstNameEditText.setText(kycData.getFirst_name());
                            idType = kycData.getId_type();
                            // refreshIdTypeUi can make the hand-held slot visible, which is why
                            // the slots are hidden after it.
                            refreshIdTypeUi();
                            idNumberEditText.setText(kycData.getId_no());

                            areaArrow.setVisibility(View.GONE);
                            certificateArrow.setVisibility(View.GONE);

                            positiveLayout.setVisibility(View.GONE);
                            reserveLayout.setVisibility(View.GONE);
                            handHeldLayout.setVisibility(View.GONE);

                            // Status 5 shows the passed label. Statuses 2 and 3 show the reviewing
                            // banner and bring back only the photo slots that have a saved photo.
                            // Any other status keeps the read-only form and leaves the button text
                            // unchanged.
                            if (kycData.getKyc_status() == 5) {
                                submitButton.setText(R.string.str_review_passed);
                                submitButton.setEnabled(false);
                                statusLayout.setVisibility(View.GONE);
                            } else if (kycData.getKyc_status() == 3 || kycData.getKyc_status() == 2) {
                                submitButton.setText(R.string.str_reviewing);
                                submitButton.setEnabled(false);

                                statusLayout.setVisibility(View.VISIBLE);
                                statusLayout.setBackgroundColor(Color.parseColor("#45d9a459"));
                                statusText.setText(getString(R.string.str_kyc_verification) + getString(R.string.str_reviewing));
                                statusText.setTextColor(Color.parseColor("#d9a459"));
                                findViewById(R.id.iv_warn).setBackgroundResource(R.drawable.icon_alert_yellow);
                                if (!TextUtils.isEmpty(kycData.getId_photo1())) {
                                    Glide.with(KYCVerifyActivity.this).load("https:" + kycData.getId_photo1()).into(positivePhoto);
                                    positiveUploadIcon.setVisibility(View.GONE);
                                    positivePhotoPath = kycData.getId_photo1();
                                    positiveLayout.setVisibility(View.VISIBLE);
                                }
                                if (!TextUtils.isEmpty(kycData.getId_photo2())) {
                                    Glide.with(KYCVerifyActivity.this).load("https:" + kycData.getId_photo2()).into(reservePhoto);
                                    reserveUploadIcon.setVisibility(View.GONE);
                                    reservePhotoPath = kycData.getId_photo2();
                                    reserveLayout.setVisibility(View.VISIBLE);
                                }
                                if (!TextUtils.isEmpty(kycData.getId_photo3())) {
                                    Glide.with(KYCVerifyActivity.this).load("https:" + kycData.getId_photo3()).into(handHeldPhoto);
                                    handHeldUploadIcon.setVisibility(View.GONE);
                                    handHeldPhotoPath = kycData.getId_photo3();
                                    handHeldLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The request code given to the selector comes back in onActivityResult and chooses which slot
     * receives the photo.
     */
    private void pickImage(int reqCode) {
        PhotoHelper.INSTANCE.openSelector((Context) this, reqCode);
    }

    /**
     * Searches areaList in order by short name and returns the long name of the first match. It
     * returns the input unchanged when the list is empty or has no match, for example before
     * getAreas answers. A null input matches an entry only if that entry's short name is also
     * null.
     */
    private String getLongAreaName(String shortName) {
        for (int i = 0; i < areaList.size(); i++) {
            AreaKYC data = areaList.get(i);
            if (data != null) {
                if (TextUtils.equals(data.getShort_name(), shortName)) {
                    return data.getLong_name();
                }
            }
        }
        return shortName;
    }

    /**
     * Repeats the checks of updateSubmitState and returns silently when they fail, then builds a
     * new record from the inputs. The local kycData hides the field of the same name, so the
     * fetched record is left untouched.
     */
    private void submitKyc() {
        String lastName = lastNameEditText.getText().toString();
        String firstName = firstNameEditText.getText().toString();
        String idNumber = idNumberEditText.getText().toString();
        if (lastName.length() < 1 || firstName.length() < 1 || idNumber.length() < 6) {
            return;
        }
        if (TextUtils.isEmpty(positivePhotoPath) || TextUtils.isEmpty(reservePhotoPath)) {
            return;
        }

        KYCData kycData = new KYCData();
        kycData.setKyc_type(1);
        kycData.setNationality(countryCode);
        kycData.setLast_name(lastName);
        kycData.setFirst_name(firstName);
        kycData.setId_type(idType);
        kycData.setId_no(idNumber);

        kycData.setId_photo1(positivePhotoPath);
        kycData.setId_photo2(reservePhotoPath);
        // The hand-held path is added only when one was uploaded or restored.
        if (!TextUtils.isEmpty(handHeldPhotoPath)) {
            kycData.setId_photo3(handHeldPhotoPath);
        }

        // Status 3 is sent with the request and copied into the cached account on success;
        // loadKycData shows this status as under review the next time the screen opens.
        kycData.setKyc_status(3);

        BTAccount.getInstance().updateKYC(kycData, new IResponse<Void>() {
            @Override
            public void onResponse(String code, String message, Void result) {
                // On success the cached account is updated without a refetch, a kyc_msg event is
                // posted on the default EventBus, and result code 1 goes back to the caller before
                // the screen closes. On failure the form stays open and shows the server message.
                if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                    ToastUtil.show(KYCVerifyActivity.this, getString(R.string.str_submit_success));
                    UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                    if (userAccount != null) {
                        userAccount.setKyc_status(3);
                        userAccount.setKyc_type(idType);
                    }
                    EventBus.getDefault().post(new MessageEvent("kyc_msg"));
                    setResult(1);
                    finish();
                } else {
                    ToastUtil.show(KYCVerifyActivity.this, message);
                }
            }
        });
    }

    /**
     * Looks up every view, attaches listeners, then loads data and checks the button. loadKycData
     * must run after all lookups, because it changes the photo, icon and caption views as soon as
     * it starts.
     */
    @Override
    public void initViews() {
        super.initViews();
        statusLayout = findViewById(R.id.rl_kyc_status);
        statusText = findViewById(R.id.tv_kyc_status);

        positiveLayout = findViewById(R.id.rl_positive);
        reserveLayout = findViewById(R.id.rl_reserve);
        handHeldLayout = findViewById(R.id.rl_hand_held);

        this.lastNameEditText = findViewById(R.id.et_last_name);
        // The watcher is attached before loadKycData fills these fields, so prefilled text also
        // re-checks the button.
        this.lastNameEditText.addTextChangedListener(textWatcher);
        this.firstNameEditText = findViewById(R.id.et_first_name);
        this.firstNameEditText.addTextChangedListener(textWatcher);
        this.areaLayout = findViewById(R.id.rl_area);
        this.areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KYCVerifyActivity.this, AreaKYCActivity.class);
                intent.putExtra("area", areaText.getText());
                // The chooser's reply comes back in onActivityResult under REQUEST_AREA.
                ActivityCompat.startActivityForResult(KYCVerifyActivity.this, intent, REQUEST_AREA, null);
            }
        });
        // The click listener above reads areaText only when the row is clicked, so looking it up
        // after the listener is registered still works.
        this.areaText = findViewById(R.id.tv_area);
        this.areaArrow = findViewById(R.id.iv_area);
        this.certificateLayout = findViewById(R.id.rl_certificate);
        this.certificateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // areaName is refreshed from the visible text. The type picker opens only when an
                // area is shown and it is not the str_china name; otherwise a click does nothing,
                // which matches the locked ID-card state.
                areaName = KYCVerifyActivity.this.areaText.getText().toString();
                if (!TextUtils.isEmpty(areaName)) {
                    if (!getString(R.string.str_china).equals(areaName)) {
                        showIdTypePicker();
                    }
                }
            }
        });
        this.certificateText = findViewById(R.id.tv_certificate);
        this.certificateArrow = findViewById(R.id.iv_certificate);
        this.idNumberEditText = findViewById(R.id.et_id_number);
        this.idNumberEditText.addTextChangedListener(textWatcher);
        this.positivePhoto = findViewById(R.id.iv_id_positive);
        // Each slot's image, upload icon and caption all start the same picker request, so a tap
        // on any of the three picks a photo for that slot.
        this.positivePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(REQUEST_POSITIVE_PHOTO);
            }
        });
        this.positiveUploadIcon = findViewById(R.id.iv_upload_positive);
        this.positiveUploadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(REQUEST_POSITIVE_PHOTO);
            }
        });
        this.positiveUploadText = findViewById(R.id.tv_upload_positive);
        this.positiveUploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(REQUEST_POSITIVE_PHOTO);
            }
        });
        this.reservePhoto = findViewById(R.id.iv_id_reserve);
        this.reservePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(REQUEST_RESERVE_PHOTO);
            }
        });
        this.reserveUploadIcon = findViewById(R.id.iv_upload_reserve);
        this.reserveUploadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(REQUEST_RESERVE_PHOTO);
            }
        });
        this.reserveUploadText = findViewById(R.id.tv_upload_reserve);
        this.reserveUploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(REQUEST_RESERVE_PHOTO);
            }
        });
        this.handHeldPhoto = findViewById(R.id.iv_hand_held);
        this.handHeldPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(REQUEST_HAND_HELD_PHOTO);
            }
        });
        this.handHeldUploadIcon = findViewById(R.id.iv_upload_hand_held);
        this.handHeldUploadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(REQUEST_HAND_HELD_PHOTO);
            }
        });
        this.handHeldUploadText = findViewById(R.id.tv_upload_hand_held);
        this.handHeldUploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(REQUEST_HAND_HELD_PHOTO);
            }
        });

        this.submitButton = findViewById(R.id.btn_bind);
        // The button's enabled state comes from updateSubmitState and the status handling in
        // loadKycData; submitKyc checks the input again on its own.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitKyc();
            }
        });
        this.backButton = findViewById(R.id.iv_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so the caller receives the default result.
                finish();
            }
        });
        // The fields are still empty here, so updateSubmitState disables the button until user
        // input or a prefilled record meets the rules.
        loadKycData();
        updateSubmitState();
    }
}
