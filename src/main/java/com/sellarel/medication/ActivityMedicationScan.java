/*
 * Shows the camera preview and tries to decode an EAN-13 barcode in every preview frame. The first
 * code decoded starts a lookup, and the lookingUp flag makes later frames return at once until
 * that lookup fails or finds nothing, after which scanning resumes. onPause releases the camera
 * and onResume reopens it. If the surface already exists at resume, onResume runs the surface
 * setup itself, because the holder callbacks fire only when the surface is created or changed.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.EAN13Reader;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.api.MedicationRequests;
import com.sellarel.medication.base.BaseMedicationActivity;
import com.sellarel.medication.bean.MedicationBarcodeResult;
import com.sellarel.medication.rx.MedicationSubscriber;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Scans the barcode of a medicine box with the camera and looks it up (/api/medicineBarcode);
 * the medicines found are returned as "MedicineItemList" with RESULT_OK.
 */
public class ActivityMedicationScan extends BaseMedicationActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * One reader is reused for every frame, and it recognises only EAN-13, so other barcode kinds
     * are never reported.
     */
    private final EAN13Reader reader = new EAN13Reader();
    private Camera camera;
    /**
     * True from the moment a code is sent for lookup until the lookup fails or returns no
     * medicines; while it is true, frames are skipped so one box is not looked up many times.
     */
    private boolean lookingUp;

    /**
     * The account travels as a Serializable extra under "Account:current_account", which
     * preLoadData reads back into userData.
     */
    public static void start(Activity activity, Account account, int requestCode) {
        Intent starter = new Intent(activity, ActivityMedicationScan.class);
        starter.putExtra("Account:current_account", (Serializable) account);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void preLoadData(android.os.Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        userData = (Account) getIntent().getSerializableExtra("Account:current_account");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_medication_scan);
        SurfaceView preview = (SurfaceView) findViewById(R.id.sv_scan_preview);
        preview.getHolder().addCallback(this);
        try {
            // If the camera cannot be opened, the screen closes; a null return is instead caught
            // by the null checks in the surface callbacks.
            camera = Camera.open();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void initActionBar() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.actionbar_left);
        btnBack.setImageResource(R.drawable.public_ic_back);
        btnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.add_medication);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            // A failure here is only printed, and surfaceChanged still starts the preview.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        // This rotates only the preview shown on screen; the bytes passed to onPreviewFrame keep
        // the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is removed before stopping, so no frame is delivered while the surface
            // is going away.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (lookingUp) {
            return;
        }
        // The preview size is read on every frame, and in the default NV21 layout the luminance
        // plane comes first, so for a 640x480 preview the first 307200 bytes are used.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The whole frame is scanned (offset 0,0, full size, not mirrored). decode throws a
            // ReaderException subclass when the frame holds no EAN-13 code.
            lookUp(reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText());
        } catch (ReaderException e) {
            // no EAN-13 code in this frame: wait for the next one
        }
    }

    private void lookUp(String barcode) {
        // The flag is set before the request, so frames that arrive while the request runs return
        // at once.
        lookingUp = true;
        addSubscription(MedicationRequests.scanBarcodeWithCache(userData.getAccessToken(), barcode)
                .subscribe(new MedicationSubscriber(this) {
                    @Override
                    public void onNext(Object o) {
                        onResult((MedicationBarcodeResult) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Clearing the flag after the base error handling lets the next frame
                        // start a new lookup.
                        lookingUp = false;
                    }

                    public void onResult(MedicationBarcodeResult result) {
                        ArrayList<SearchMedicineItem> items = result.getItems();
                        // A null or empty list shows a toast and turns scanning back on instead of
                        // returning a result.
                        if (items == null || items.isEmpty()) {
                            ToastUtil.show(ActivityMedicationScan.this, R.string.medication_scan_not_found);
                            lookingUp = false;
                            return;
                        }
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("MedicineItemList", items);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is null here only after onPause released it or a previous open failed.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                finish();
                return;
            }
            SurfaceHolder holder = ((SurfaceView) findViewById(R.id.sv_scan_preview)).getHolder();
            // When the surface is already valid, its callbacks will not run again, so they are
            // called directly; surfaceChanged does not use the zero format and size.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                surfaceCreated(holder);
                surfaceChanged(holder, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera is released while paused, and the field is cleared so that onResume opens it
        // again.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // This releases a camera that is still held; after onPause has run, the field is already
        // null and nothing happens here.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
